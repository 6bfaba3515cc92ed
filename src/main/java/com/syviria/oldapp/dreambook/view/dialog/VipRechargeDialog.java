/*
 * Shows three membership purchase options in a centered dialog and reports the chosen option or a
 * close request through ClickListenerInterface. The caller passes a price list; when
 * Dialog.onCreate runs, init reads its first three entries, fills each option's price row, picks
 * the button text from the user's stored VIP flag and adds bonus-day text. The tap handler maps
 * each option row to the matching VipPrice kept in a field, so those fields must be filled in init
 * before any tap. setClickListener must be called before the dialog is shown, because taps call
 * the listener directly.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.personal.VipPrice;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;

import java.util.ArrayList;

public class VipRechargeDialog extends Dialog {
    private TextView oneMonthTxt;
    private TextView threeMonthTet;
    private TextView oneYearTxt;
    private ImageView tvClose;
    private TextView oneMonthFinalPrice;
    private TextView twoMonthFinalPrice;
    private TextView threeMonthFinalPrice;
    private TextView oneMonthOriginalMoney;
    private TextView twoMonthOriginalMoney;
    private TextView threeMonthOriginalMoney;

    private RelativeLayout oneMonthTxtRlt;
    private RelativeLayout threeMonthTetRlt;
    private RelativeLayout oneYearTxtRlt;
    private RelativeLayout oneMonthOriginalMoneyRlt;
    private RelativeLayout twoMonthOriginalMoneyRlt;
    private RelativeLayout threeMonthOriginalMoneyRlt;
    private TextView tvVipKind1Info;
    private TextView tvVipKind2Info;
    private TextView tvVipKind3Info;

    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private VipPrice vipPriceType1;
    private VipPrice vipPriceType2;
    private VipPrice vipPriceType3;
    /**
     * Must hold at least three entries; only indexes 0 to 2 are read, and a shorter list makes
     * init throw.
     */
    private ArrayList<VipPrice> vipPriceArrayList;
    public interface ClickListenerInterface {
        void doIntent(VipPrice vipPrice);
        void doClose();

    }

    /**
     * Only keeps the context and list; nothing is read from the list until onCreate runs init.
     */
    public VipRechargeDialog(Context context, ArrayList<VipPrice> vipPriceArrayList) {
        super(context, R.style.vipCustomDialog);//定义dialog的样式
        this.context = context;
        this.vipPriceArrayList = vipPriceArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * Binds all views first, then fills the three options in list order, so the first list entry
     * goes to the first row on screen.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_recharge_dialog_layout, null);
        setContentView(view);
        oneMonthTxt = (TextView) view.findViewById(R.id.tv_vip_kind1_buy);
        threeMonthTet = (TextView) view.findViewById(R.id.tv_vip_kind2_buy);
        oneYearTxt = (TextView) view.findViewById(R.id.tv_vip_kind3_buy);
        oneMonthTxtRlt = (RelativeLayout) view.findViewById(R.id.tv_vip_kind1_buy_rlt);
        threeMonthTetRlt = (RelativeLayout) view.findViewById(R.id.tv_vip_kind2_buy_rlt);
        oneYearTxtRlt = (RelativeLayout)view.findViewById(R.id.tv_vip_kind3_buy_rlt);
        tvClose = (ImageView)view.findViewById(R.id.ui_close);
        oneMonthFinalPrice = (TextView)view.findViewById(R.id.tv_vip_kind1_money);
        twoMonthFinalPrice = (TextView)view.findViewById(R.id.tv_vip_kind2_money);
        threeMonthFinalPrice = (TextView)view.findViewById(R.id.tv_vip_kind3_money);
        oneMonthOriginalMoney = (TextView)view.findViewById(R.id.tv_vip_kind1_original_money);
        twoMonthOriginalMoney = (TextView)view.findViewById(R.id.tv_vip_kind2_original_money);
        threeMonthOriginalMoney = (TextView)view.findViewById(R.id.tv_vip_kind3_original_money);
        oneMonthOriginalMoneyRlt = (RelativeLayout)view.findViewById(R.id.tv_vip_kind1_original_money_rlt);
        twoMonthOriginalMoneyRlt = (RelativeLayout)view.findViewById(R.id.tv_vip_kind2_original_money_rlt);
        threeMonthOriginalMoneyRlt = (RelativeLayout)view.findViewById(R.id.tv_vip_kind3_original_money_rlt);
        tvVipKind1Info = (TextView)view.findViewById(R.id.tv_vip_kind1_info);
        tvVipKind2Info = (TextView)view.findViewById(R.id.tv_vip_kind2_info);
        tvVipKind3Info = (TextView)view.findViewById(R.id.tv_vip_kind3_info);
        // The selected VipPrice objects are kept in fields because the click handler passes them
        // back to the caller.
        vipPriceType1 = vipPriceArrayList.get(0);

        // An isDiscount of 0 shows the plain price and hides the original-price row; any other
        // value shows the discount price with the original price beside it. For example, price 30
        // and discountPrice 25 with isDiscount 1 show "￥25" and "原价￥30".
        if(vipPriceType1.getIsDiscount() == 0) {
            oneMonthFinalPrice.setText("￥"+vipPriceType1.getPrice());
            oneMonthOriginalMoneyRlt.setVisibility(View.GONE);
        }else {
            oneMonthFinalPrice.setText("￥"+vipPriceType1.getDiscountPrice());
            oneMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
            oneMonthOriginalMoney.setText("原价￥"+vipPriceType1.getPrice());
        }

        vipPriceType2 = vipPriceArrayList.get(1);
        if(vipPriceType2.getIsDiscount() == 0) {
            twoMonthFinalPrice.setText("￥"+vipPriceType2.getPrice());
            twoMonthOriginalMoneyRlt.setVisibility(View.GONE);
        }else {
            twoMonthFinalPrice.setText("￥"+vipPriceType2.getDiscountPrice());
            twoMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
            twoMonthOriginalMoney.setText("原价￥"+vipPriceType2.getPrice());
        }

        vipPriceType3 = vipPriceArrayList.get(2);
        if(vipPriceType3.getIsDiscount() == 0) {
            threeMonthFinalPrice.setText("￥"+vipPriceType3.getPrice());
            threeMonthOriginalMoneyRlt.setVisibility(View.GONE);
        }else {
            threeMonthFinalPrice.setText("￥"+vipPriceType3.getDiscountPrice());
            threeMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
            threeMonthOriginalMoney.setText("原价￥"+vipPriceType3.getPrice());
        }

        // A VIP flag of exactly 1 labels all three buttons with the renew string; any other value
        // uses the open-up string.
        if(DBUserManager.getInstance().getVipFlag(context) == 1){
            oneMonthTxt.setText(context.getResources().getString(R.string.vip_re_new));
            threeMonthTet.setText(context.getResources().getString(R.string.vip_re_new));
            oneYearTxt.setText(context.getResources().getString(R.string.vip_re_new));
        }else {
            oneMonthTxt.setText(context.getResources().getString(R.string.vip_open_up));
            threeMonthTet.setText(context.getResources().getString(R.string.vip_open_up));
            oneYearTxt.setText(context.getResources().getString(R.string.vip_open_up));
        }

        // Only the first option's present days decide whether bonus text is shown; when it is
        // above zero, all three rows get text built from their own day counts, even a count of 0
        // for the other two.
        if(vipPriceType1.getPresentDays() > 0){
            tvVipKind1Info.setText(context.getString(R.string.vip_give_content,vipPriceType1.getPresentDays()));
            tvVipKind2Info.setText(context.getString(R.string.vip_give_content,vipPriceType2.getPresentDays()));
            tvVipKind3Info.setText(context.getString(R.string.vip_give_content,vipPriceType3.getPresentDays()));
        }
        //绑定监听事件
        oneMonthTxtRlt.setOnClickListener(new clickListener());
        // Listeners go on the row layouts, not the inner text views, so the whole row is the tap
        // target and the handler matches the row ids.
        threeMonthTetRlt.setOnClickListener(new clickListener());
        oneYearTxtRlt.setOnClickListener(new clickListener());
        tvClose.setOnClickListener(new clickListener());

        // Centers the window and sizes it to its content; the changed attributes apply only after
        // setAttributes writes them back.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that MoreClickPreventUtil reports as a double click are ignored, so a quick
            // second tap does not start a second purchase.
            if (!MoreClickPreventUtil.isDoubleClick()) {
                int id = v.getId();
                // Each row id returns the VipPrice taken from the same list index in init: row 1
                // gives entry 0, row 2 entry 1, row 3 entry 2.
                if (id == R.id.tv_vip_kind1_buy_rlt) {
                    clickListenerInterface.doIntent(vipPriceType1);
                } else if (id == R.id.tv_vip_kind2_buy_rlt) {
                    clickListenerInterface.doIntent(vipPriceType2);
                } else if (id == R.id.tv_vip_kind3_buy_rlt) {
                    clickListenerInterface.doIntent(vipPriceType3);
                }else if(id == R.id.ui_close){
                    clickListenerInterface.doClose();
                }
            }
        }

    }

    /**
     * Replaces any earlier listener; a single receiver handles both the purchase and close
     * callbacks.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

}
