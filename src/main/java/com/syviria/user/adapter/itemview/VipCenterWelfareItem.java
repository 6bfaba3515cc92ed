/*
 * Shows the VIP welfare section: a titled two-column grid of welfare entries plus three links for
 * more welfare, my welfare and tasks. The constructor stores the presenter and context, then wires
 * the click listeners and the grid adapter; setData later pushes a title and a list into that
 * adapter. A link click passes a double-click guard, logs an analytics event and opens an
 * activity. A grid item click comes back through the adapter callback and asks the presenter for
 * coupon details.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;
import com.syviria.user.activity.MyWelfareActivity;
import com.syviria.user.activity.VipTaskActivity;
import com.syviria.user.activity.VipWelfareActivity;
import com.syviria.user.adapter.VipWelfareAdapter;
import com.syviria.user.model.entity.VipCenterDetail;
import com.syviria.user.presenter.VipNewPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VipCenterWelfareItem extends BaseItem implements View.OnClickListener, VipWelfareAdapter.VipWelfareViewHolderInterface {

    protected TextView floorMore2;
    protected RecyclerView rvVipWelfare;
    protected View rootView;
    protected TextView tvVipWelfareTitle;
    protected RelativeLayout rlVipWelfare;
    protected RelativeLayout rlWelfareSpan;
    protected TextView tv_welfare_my_welfare;
    protected TextView tv_welfare_task;
    private LinearLayout ll_welfare_my_welfare, ll_welfare_task;
    private VipWelfareAdapter welfareAdapter;
    private List<VipCenterDetail> welfareList = new ArrayList<>();
    private VipNewPresenter vipNewPresenter;
    private Context mContext;

    public VipCenterWelfareItem(Context mContext, ViewGroup parent, VipNewPresenter vipNewPresenter) {
        super(mContext, parent, R.layout.vip_centre_welfare_item_parent);
        this.vipNewPresenter = vipNewPresenter;
        // mContext must be set before initView, which uses it to build the adapter and the grid
        // layout manager.
        this.mContext = mContext;
        initView(itemView);
    }

    private void initView(View rootView) {
        ll_welfare_task = (LinearLayout) findViewById(R.id.ll_welfare_task);
        ll_welfare_my_welfare = (LinearLayout) findViewById(R.id.ll_welfare_my_welfare);
        tvVipWelfareTitle = (TextView) rootView.findViewById(R.id.tv_vip_welfare_title);
        floorMore2 = (TextView) rootView.findViewById(R.id.floorMore2);
        rlWelfareSpan = (RelativeLayout) rootView.findViewById(R.id.rl_welfare_span);
        rvVipWelfare = (RecyclerView) rootView.findViewById(R.id.rv_vip_welfare);
        rlVipWelfare = (RelativeLayout) rootView.findViewById(R.id.rl_vip_welfare);
        tv_welfare_my_welfare = (TextView) rootView.findViewById(R.id.tv_welfare_my_welfare);
        tv_welfare_task = (TextView) rootView.findViewById(R.id.tv_welfare_task);

        // Each text link and the row that encloses it share this listener, and onClick treats both
        // ids of a pair as the same action.
        floorMore2.setOnClickListener(this);
        tv_welfare_my_welfare.setOnClickListener(this);
        tv_welfare_task.setOnClickListener(this);
        ll_welfare_task.setOnClickListener(this);
        ll_welfare_my_welfare.setOnClickListener(this);

        // The adapter starts with the empty welfareList; setData later hands it the real list
        // through myNotify.
        welfareAdapter = new VipWelfareAdapter(mContext, welfareList);
        welfareAdapter.setVipWelfareViewHolderInterface(this);
        // With two columns, entries fill left to right and then wrap to the next row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        rvVipWelfare.setLayoutManager(layoutManager);
        rvVipWelfare.setAdapter(welfareAdapter);
    }

    /**
     * 设置数据
     *
     * @param title
     * @param welfareList
     */
    public void setData(String title, List<VipCenterDetail> welfareList) {
        tvVipWelfareTitle.setText(title);
        // The field now refers to the caller's list, and the same list is given to the adapter.
        this.welfareList = welfareList;
        welfareAdapter.myNotify(welfareList);
    }

    @Override
    public void onClick(View v) {
        // A click that MoreClickPreventUtil judges a repeat is dropped before any event is logged
        // or activity started.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.floorMore2) {
            MobclickAgent.onEvent(mContext, "x_arkw_vip_gdfl");
            mContext.startActivity(new Intent(mContext, VipWelfareActivity.class));

        } else if (v.getId() == R.id.tv_welfare_my_welfare || v.getId() == R.id.ll_welfare_my_welfare) {//我的福利
            MobclickAgent.onEvent(mContext, "x_arkw_vip_wdflzc");
            mContext.startActivity(new Intent(mContext, MyWelfareActivity.class));

        } else if (v.getId() == R.id.tv_welfare_task || v.getId() == R.id.ll_welfare_task) {//任务操作
            MobclickAgent.onEvent(mContext, "x_arkw_vip_zrwlvip");
            mContext.startActivity(new Intent(mContext, VipTaskActivity.class));

        }
    }

    @Override
    public void onItemClicked(VipCenterDetail vipCenterDetail) {
        //获取券详情
        if (vipCenterDetail != null && vipNewPresenter != null) {
            // getDetailId must hold a decimal integer string; Integer.parseInt throws
            // NumberFormatException on anything else, including null.
            int couponId = Integer.parseInt(vipCenterDetail.getDetailId());
            vipNewPresenter.getConponDetail(couponId, 6);
        }
    }
}
