/*
 * Confirms a book award together with the shipping contact. It shows the first award's name and
 * the receiver's name, phone and address, and offers a modify button only when there is exactly
 * one award. Confirm passes the first award to ConfirmClickListener.confirm, and modify calls
 * modify(). Everything is built in the constructor, so awardList must be non-empty and
 * receiverInfo non-null at creation.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.user.R;
import com.syviria.user.model.entity.ReceiverInfo;
import com.syviria.user.model.entity.VipNoticeDetail;

import java.util.ArrayList;

public class VipBookAwardsDialog  extends Dialog{

    private Button sure;

    private View rootView;

    private TextView awardsStr;

    private TextView receiverTv;

    private TextView telTv;

    private TextView addressTv;

    /**
     * Must be set before either button is tapped, because both clicks call it without a check.
     */
    private ConfirmClickListener confirmClickListener;

    private ArrayList<VipNoticeDetail> awardList;

    private ReceiverInfo receiverInfo;

    private Button modify;

    private Context context;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public interface ConfirmClickListener {

        void confirm(VipNoticeDetail vipNoticeDetail);

        void modify();

    }

    /**
     * Back presses and outside taps do not close the dialog; the callbacks decide.
     */
    public VipBookAwardsDialog(Context context, ArrayList<VipNoticeDetail> awardList, ReceiverInfo receiverInfo) {
        super(context, R.style.MMTheme_DataSheet);
        this.context = context;
        this.awardList = awardList;
        this.receiverInfo = receiverInfo;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_book_awards, null);
        initView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

    }

    private void initView(View rootView) {
        sure = rootView.findViewById(R.id.sure);
        modify = rootView.findViewById(R.id.modify);
        awardsStr = rootView.findViewById(R.id.dv_book_awards_txt);
        receiverTv = rootView.findViewById(R.id.receiver_tv);
        telTv = rootView.findViewById(R.id.tel_tv);
        addressTv = rootView.findViewById(R.id.address_tv);
        // Only the first award's name goes into the text, whatever the list size.
        awardsStr.setText(context.getResources().getString(R.string.book_awards,awardList.get(0).getAwardName()));



        // Each line is a fixed label followed by the receiver field.
        receiverTv.setText("收货人："+receiverInfo.getName());
        telTv.setText("电话："+receiverInfo.getPhone());
        addressTv.setText("地址："+receiverInfo.getAddress());

        // One award shows the modify button; two or more hide it.
        if(awardList.size() ==1){
            modify.setVisibility(View.VISIBLE);
        }else {
            modify.setVisibility(View.GONE);
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always confirms the first award, even when the list holds more.
                confirmClickListener.confirm(awardList.get(0));
            }
        });

        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves editing to the listener; the dialog stays open.
                confirmClickListener.modify();
            }
        });
    }
}
