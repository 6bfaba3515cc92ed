/*
 * Shows a purchase dialog for a zone package and compares the user's remaining balance with the
 * package price. setPrice must be called before the view is created, because initView reads price,
 * alreadyDiscountPrice and reminMXZ once to fill the labels and choose the button text. A tap on
 * the purchase area opens RechargeActivity when the balance is short; otherwise it sends a buy
 * request for suitId. On success the dialog posts a shelf-zone change event, closes itself, shows
 * a confirmation dialog and notifies the PayListener.
 */
package com.syviria.bookhome.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.IZonePackageDetail;
import com.syviria.bookhome.networkinterface.response.ZonePackageDetailModel;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ZonePackagePayDialog extends DialogFragment implements View.OnClickListener {
    private Context mContext;
    private PayListener listener;
    /**
     * Close control; tapping it dismisses the dialog without paying.
     */
    Button llcolse;
    TextView tvprice;
    TextView tvCoupon;
    TextView tvPriceTitle;
    private RelativeLayout mRlPurchase;
    private ProgressBar mPbLoading;
    private TextView mTvPurchaseContent;
    private TextView mNoEnoughText;
    /**
     * 商品金额
     */
    private int price;
    ImageView ivGo;
    /**
     * 满减优惠
     */
    private int alreadyDiscountPrice;
    /**
     * Package id sent in the buy request; it stays 0 unless setPrice supplies one.
     */
    private int suitId =0;
    /**
     * 剩余的木小主
     */
    int reminMXZ;


    public static ZonePackagePayDialog newInstance() {
        return new ZonePackagePayDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//设置对话框无标题
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_dz_pay_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initView(view);
        initListener();
    }

    private void initListener() {
        llcolse.setOnClickListener(this);
        mRlPurchase.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
    }

    /**
     * @param price                商品价格
     * @param alreadyDiscountPrice 满减优惠
     * @param reminMXZ             剩余的木小主
     */
    public void setPrice(int suitId, int price, int alreadyDiscountPrice, int reminMXZ) {
        // The values only land in fields; calling this after the view exists leaves the labels
        // unchanged, because they are set only once, in initView.
        this.suitId = suitId;
        this.alreadyDiscountPrice = alreadyDiscountPrice;
        this.price = price;
        this.reminMXZ=reminMXZ;
    }

    private void initView(View view) {
        llcolse = (Button) view.findViewById(R.id.btn_close);
        tvPriceTitle = (TextView) view.findViewById(R.id.tv_price);
        tvprice = (TextView) view.findViewById(R.id.tv_book_price);
        tvCoupon = (TextView) view.findViewById(R.id.tv_coupon_choose);
        mRlPurchase = (RelativeLayout) view.findViewById(R.id.rl_purchase);
        mPbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        mTvPurchaseContent = (TextView) view.findViewById(R.id.tv_purchase_content);
        mNoEnoughText = (TextView) view.findViewById(R.id.tv_mxz_no_enough);

        ivGo = (ImageView) view.findViewById(R.id.iv_go);
        tvprice.setText(price + "");
        dealmoney();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_close) {
                dismiss();
        } else if (id == R.id.rl_purchase) {
                goTopay();
        }
    }

    private void dealmoney() {

        // The balance check uses price alone, and alreadyDiscountPrice is only displayed. With
        // price 30, a balance of 20 shows the not-enough notice and the recharge text. A balance
        // of 30 or more hides the notice and shows the confirm text.
        if (reminMXZ < price) {
            mNoEnoughText.setVisibility(View.VISIBLE);
            mNoEnoughText.setText(R.string.mxz_not_enough);
            mTvPurchaseContent.setText(R.string.recharge_immediately);
            tvPriceTitle.setText(price + "");
            tvCoupon.setText(alreadyDiscountPrice + "");
        } else {
            tvPriceTitle.setText(price + "");
            tvCoupon.setText(alreadyDiscountPrice + "");
            mNoEnoughText.setVisibility(View.GONE);
            mTvPurchaseContent.setText("确定");
        }
    }

    public void goTopay() {
        // Repeats dealmoney's comparison so the action matches the label. The recharge screen
        // receives the needed amount as NEED_MXB and the balance as TOTAL_MXB, for example 30 and
        // 20, and this dialog then closes.
        if (reminMXZ < price) {
            Intent intent = new Intent(mContext, RechargeActivity.class);
            intent.putExtra("NEED_MXB", price);
            intent.putExtra("TOTAL_MXB", reminMXZ);
            intent.putExtra("TYPE", 0);
            startActivity(intent);
            dismiss();
        } else {
            zonePaySave();
        }
    }

    public void zonePaySave() {
        // Gson turns PayModel into a JSON object such as {"suitId":7} for suitId 7. The request
        // runs on the io scheduler and results arrive on the main thread, and only onNext is
        // overridden here.
        RetrofitClient.get().create(IZonePackageDetail.class)
                .buyPackage(new Gson().toJson(new PayModel(suitId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ZonePackageDetailModel>(getContext()) {
                    @Override
                    public void onNext(ZonePackageDetailModel returnObj) {
                        // The success dialog is shown before the listener is notified.
                        showPaySuccessDialog();
                        if (listener != null) {
                            listener.onPaySuccess();
                        }
                    }
                });
    }

    public void showPaySuccessDialog() {
        // Announces the shelf zone change on the bus and then closes this dialog; the confirmation
        // is built on mContext, the host activity, so it is not tied to this fragment.
        OttoBus.getInstance().post(new BusShelfZoneChange());
        dismiss();
        MaterialDialogUtil.getDialogCtrlView(mContext)
                .getBuilder()
                .title(R.string.info_message)
                .content(R.string.zone_pay_dialog_success)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }


    private static final class PayModel {
        /**
         * This is the only field, so Gson writes it as the suitId key of the request body.
         */
        private int suitId;

        public PayModel(int suitId) {
            this.suitId = suitId;
        }
    }

    public interface PayListener {
        void onPaySuccess();
    }
}
