/*
 * Builds the buy-VIP floor of the VIP centre. The constructor sets up a vertical list of benefit
 * rows with an empty adapter and wires the buy button. After that, setData fills the title and the
 * rows. Tapping the button opens the VIP plans screen through ARouter.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;
import com.syviria.user.adapter.VipBuyVipItemAdapter;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

/**
 * The "buy VIP" floor: its title, the benefits listed, and a button to the VIP plans.
 */
public class VipBuyVipItem extends BaseItem implements View.OnClickListener {
    private TextView tvTitle;
    private VipBuyVipItemAdapter adapter;

    public VipBuyVipItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vip_buy_vip_parent);
        tvTitle = findViewById(R.id.tv_buy_vip_title);
        RecyclerView rvBuyVip = findViewById(R.id.rv_buy_vip);
        rvBuyVip.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no list, so rows appear only once setData hands one over.
        adapter = new VipBuyVipItemAdapter(context, null);
        rvBuyVip.setAdapter(adapter);
        View btnBuy = findViewById(R.id.btn_buy_vip_floor);
        btnBuy.setOnClickListener(this);
    }

    public void setData(String moduleName, List<VipCenterDetail> detailList) {
        tvTitle.setText(moduleName);
        adapter.myNotify(detailList);
    }

    @Override
    public void onClick(View v) {
        // Taps that MoreClickPreventUtil reports as repeats are dropped, so one burst of taps
        // opens the plans screen once.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
    }
}
