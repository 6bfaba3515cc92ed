/*
 * Non-cancelable dialog announcing a VIP award. The text is chosen by the award type, and the
 * confirm button hands the same VipNoticeDetail back through ConfirmClickListener. Unlike the
 * notice dialogs, the views are built in the constructor, so the detail must be non-null when the
 * dialog is created.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.user.R;
import com.syviria.user.model.entity.VipNoticeDetail;

public class VipAwardsDialog  extends Dialog{

    private Button sure;

    private View rootView;

    private TextView awardsStr;

    /**
     * Must be set before the confirm button is tapped, because the click calls it without a check.
     */
    private ConfirmClickListener confirmClickListener;

    private VipNoticeDetail vipNoticeDetail;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public interface ConfirmClickListener {

        void confirm(VipNoticeDetail vipNoticeDetail);
    }

    /**
     * Back presses and outside taps do not close this dialog, so the confirm callback is left to
     * dismiss it.
     */
    public VipAwardsDialog(Context context, VipNoticeDetail vipNoticeDetail) {
        super(context, R.style.MMTheme_DataSheet);
        this.vipNoticeDetail = vipNoticeDetail;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_awards, null);
        initView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

    }

    private void initView(View rootView) {
        sure = rootView.findViewById(R.id.sure);
        awardsStr = rootView.findViewById(R.id.dv_awards_txt);
        // Types 2 to 5 each pick a string; any other value leaves the layout's default text.
        int awardType = vipNoticeDetail.getAwardType();
        //领取奖励的类型
        if(awardType == 2){
            awardsStr.setText(R.string.coupon_awards);
        }else if (awardType == 3){
            awardsStr.setText(R.string.mxb_awards);
        }else if (awardType == 4){
            awardsStr.setText(R.string.correct_card_awards);
        }else if (awardType == 5){
            awardsStr.setText(R.string.live_card_awards);
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes back the detail given to the constructor.
                confirmClickListener.confirm(vipNoticeDetail);
            }
        });
    }
}
