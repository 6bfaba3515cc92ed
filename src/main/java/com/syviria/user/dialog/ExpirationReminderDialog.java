/*
 * Reminds the user that VIP is expiring and offers three renewal tiers. The days left come from
 * the cached user data, and the bonus days come from VipPrice entries of types 1, 2 and 3 passed
 * to the constructor. init runs on the first show, fills the texts and wires the taps. A tier tap
 * passes its VipPrice to ClickListenerInterface.doIntent, and the close icon calls doClose. The
 * dialog itself never dismisses, so the callbacks must do it.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipPrice;

import java.util.List;

/**
 * Description: <过期续费>
 */

public class ExpirationReminderDialog extends Dialog {

    private Context context;
    private RelativeLayout oneMonthTxtRlt;
    private RelativeLayout threeMonthTetRlt;
    private RelativeLayout oneYearTxtRlt;
    private ImageView tvClose;
    private TextView oneMonthFinalPrice;
    private TextView twoMonthFinalPrice;
    private TextView threeMonthFinalPrice;

    /**
     * The list is only scanned when the dialog is first shown.
     */
    public ExpirationReminderDialog(Context context, List<VipPrice> vipPriceArrayList) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
        this.vipPriceArrayList = vipPriceArrayList;
    }

    /**
     * Filled in init from the entry with the matching type.
     */
    private VipPrice vipPriceType1;
    private VipPrice vipPriceType2 ;
    private VipPrice vipPriceType3 ;
    private TextView reminderContent;
    private List<VipPrice> vipPriceArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_expiration_reminder_dialog_layout, null);
        setContentView(view);
        //获取dialog上面的点击事件
        oneMonthTxtRlt = view.findViewById(R.id.tv_vip_kind1_buy_rlt);
        threeMonthTetRlt = view.findViewById(R.id.tv_vip_kind2_buy_rlt);
        oneYearTxtRlt = view.findViewById(R.id.tv_vip_kind3_buy_rlt);
        tvClose = view.findViewById(R.id.ui_close);
        oneMonthFinalPrice = view.findViewById(R.id.tv_vip_kind1_money);
        twoMonthFinalPrice = view.findViewById(R.id.tv_vip_kind2_money);
        threeMonthFinalPrice = view.findViewById(R.id.tv_vip_kind3_money);
        //会员到期天数的显示
        reminderContent = view.findViewById(R.id.vrd_content_one);
        // Days until expiry, passed as the format argument of the reminder string.
        int vipOverDays = UserCacheManage.get().getVipOverDays();
        reminderContent.setText(context.getString(R.string.vip_expiration_reminder_detail, vipOverDays));

        if (vipPriceArrayList != null) {
            // Types other than 1 to 3 are ignored; if a type occurs more than once, the last entry
            // wins.
            for (int i = 0; i < vipPriceArrayList.size(); i++) {
                int type = vipPriceArrayList.get(i).getType();
                if (type == 1) {
                    vipPriceType1 = vipPriceArrayList.get(i);
                } else if (type == 2) {
                    vipPriceType2 = vipPriceArrayList.get(i);
                } else if (type == 3) {
                    vipPriceType3 = vipPriceArrayList.get(i);
                }
            }
        }

        // All three types must be present, since each one is read here. A present-days value of 30
        // gives "+送30天".
        oneMonthFinalPrice.setText("+送"+vipPriceType1.getPresentDays()+"天");
        twoMonthFinalPrice.setText("+送"+vipPriceType2.getPresentDays()+"天");
        threeMonthFinalPrice.setText("+送"+vipPriceType3.getPresentDays()+"天");

        // Each tier row and the close icon share one dispatch class that picks the action by view
        // id.
        oneMonthTxtRlt.setOnClickListener(new ClickListener());
        threeMonthTetRlt.setOnClickListener(new ClickListener());
        oneYearTxtRlt.setOnClickListener(new ClickListener());

        tvClose.setOnClickListener(new ClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Centres the window and sizes it to its content.
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Drops rapid repeated taps so a purchase is not started twice from one burst.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.tv_vip_kind1_buy_rlt) {
                clickListenerInterface.doIntent(vipPriceType1);
            } else if (id == R.id.tv_vip_kind2_buy_rlt) {
                clickListenerInterface.doIntent(vipPriceType2);
            } else if (id == R.id.tv_vip_kind3_buy_rlt) {
                clickListenerInterface.doIntent(vipPriceType3);
            } else if (id == R.id.ui_close) {
                clickListenerInterface.doClose();
            }
        }
    }

    /**
     * Must be set through setClickListener before the user taps anything, because onClick calls it
     * without a check.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doIntent(VipPrice vipPrice);

        void doClose();

    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


}
