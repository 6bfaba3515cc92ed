/*
 * Shows a purchase dialog where the user buys either a whole set of classes or one video, with
 * both prices, and decides whether the buy button confirms the purchase or opens a recharge
 * screen. Call setBuyInfo after construction and before showing, because it stores the prices and
 * userMxz, sets the starting selection and runs showTip. Tapping an option row updates isAllBuy
 * and the check images, and showTip then recomputes canBuy and the button text by comparing
 * userMxz with the chosen price. The buy button then either reports the choice through BuyCallback
 * or routes to RechargeActivity through ARouter, and it closes the dialog in both cases.
 */
package com.syviria.classroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.R;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.common.utils.MoreClickPreventUtil;

public class VideoClassBuyDialog extends Dialog implements View.OnClickListener{
    protected View rootView;
    protected ImageButton ibClose;
    protected RelativeLayout llBuyAll;
    protected ImageView ivBuyAllCheck;    // 全部上课
    protected TextView tvBuyAllPrice;
    protected RelativeLayout llBuySingle;
    protected ImageView ivBuySingleCheck;   // 只购买这节
    protected TextView tvBuySinglePrice;
    protected Button btnBuy;
    protected TextView tvTip;
    private boolean isAllBuy;   // 是否全买
    private int allBuyMxz;  // 全买所需要的美学值
    private VideoInfoModel singleVideo; // 单次点播需要的美学值对象
    private double userMxz; // 用户美学值
    /**
     * Starts true and is rewritten by every showTip call; the buy button reads it to choose
     * between the callback and the recharge route.
     */
    private boolean canBuy = true;  // 是否可以购买服务
    BuyCallback callback;

    private FrameLayout fl_original_price;
    /**
     * 全买原价
     */
    protected TextView tv_all_original_price;

    public VideoClassBuyDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        // The layout is inflated with no parent and its views are wired by initView before
        // setContentView attaches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_video_class_buy, null);
        initView(rootView);

        // Tapping outside closes the dialog without calling the callback.
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
    }

    private void initView(View rootView){
        fl_original_price = (FrameLayout)rootView.findViewById(R.id.fl_original_price);
        tv_all_original_price = (TextView) rootView.findViewById(R.id.tv_all_original_price);
        ivBuyAllCheck = (ImageView) rootView.findViewById(R.id.iv_buy_all_check);
        tvBuyAllPrice = (TextView) rootView.findViewById(R.id.tv_buy_all_price);
        llBuyAll = (RelativeLayout) rootView.findViewById(R.id.ll_buy_all);
        ivBuySingleCheck = (ImageView) rootView.findViewById(R.id.iv_buy_single_check);
        tvBuySinglePrice = (TextView) rootView.findViewById(R.id.tv_buy_single_price);
        llBuySingle = (RelativeLayout) rootView.findViewById(R.id.ll_buy_single);
        btnBuy = (Button) rootView.findViewById(R.id.btn_buy);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        ibClose = (ImageButton) rootView.findViewById(R.id.ib_close);

        llBuyAll.setOnClickListener(this);
        llBuySingle.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        ibClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that MoreClickPreventUtil reports as a repeat is ignored, so the buy button cannot
        // fire twice in quick succession.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if(v.getId() == R.id.ll_buy_all){
            isAllBuy = true;
            // The selected state of the two check images marks the chosen option; after either row
            // click exactly one of them is selected.
            ivBuyAllCheck.setSelected(true);
            ivBuySingleCheck.setSelected(false);
            showTip();
        }else if(v.getId() == R.id.ll_buy_single){
            isAllBuy = false;
            ivBuyAllCheck.setSelected(false);
            ivBuySingleCheck.setSelected(true);
            showTip();
        }else if(v.getId() == R.id.btn_buy){
            if(canBuy){
                if(callback != null){
                    // When no single video was given, the course detail id is sent as 0.
                    callback.onBuyResult(isAllBuy, singleVideo != null? singleVideo.getCourseDetailId():0);
                }
            }else{
                // The recharge route gets userMxz truncated to an int (12.9 becomes 12) together
                // with TYPE 1.
                ARouter.getInstance()
                        .build("/oldApp/RechargeActivity")
                        .withInt("MXB", (int) userMxz)
                        .withInt("TYPE", 1)
                        .navigation();
            }
            // The dialog closes whichever branch ran, so the user cannot press buy a second time.
            this.dismiss();
        }else if(v.getId() == R.id.ib_close){
            this.dismiss();
        }
    }

    /**
     * 设置用户选择后的回调
     * @param callback
     */
    public void setCallback(BuyCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置购买相关信息
     * @param isAllBuy
     * @param allBuyMxz
     * @param singleVideo
     * @param userMxz
     */
    public void setBuyInfo(boolean isAllBuy, int allBuyMxz, VideoInfoModel singleVideo, double userMxz){
        // When isAllBuy is true only the whole-set row stays visible, and its check image is
        // hidden.
        this.isAllBuy = isAllBuy;
        this.allBuyMxz = allBuyMxz;
        this.singleVideo = singleVideo;
        this.userMxz = userMxz;
        if(isAllBuy){
            llBuySingle.setVisibility(View.GONE);  // 只有全部购买只上传这一个布局
            ivBuyAllCheck.setVisibility(View.GONE);  // 且不会选中
        }
        // The images are reset to the single option whatever isAllBuy is; showTip and the buy
        // button use the isAllBuy field, not these images.
        ivBuySingleCheck.setSelected(true);
        ivBuyAllCheck.setSelected(false);

        tvBuyAllPrice.setText(allBuyMxz+"");
        if(singleVideo != null){
            tvBuySinglePrice.setText(""+singleVideo.getVideoPrice());
        }
        showTip();
    }

    /**
     * Same as the four-argument overload, but it also shows an original price: 0 hides
     * fl_original_price, and any other value such as 300 shows it with the text "300".
     */
    public void setBuyInfo(boolean isAllBuy, int allBuyMxz, VideoInfoModel singleVideo, double userMxz,int price){
        this.isAllBuy = isAllBuy;
        this.allBuyMxz = allBuyMxz;
        this.singleVideo = singleVideo;
        this.userMxz = userMxz;
        if(isAllBuy){
            llBuySingle.setVisibility(View.GONE);  // 只有全部购买只上传这一个布局
            ivBuyAllCheck.setVisibility(View.GONE);  // 且不会选中
        }
        ivBuySingleCheck.setSelected(true);
        ivBuyAllCheck.setSelected(false);

        tvBuyAllPrice.setText(allBuyMxz+"");
        if(singleVideo != null){
            tvBuySinglePrice.setText(""+singleVideo.getVideoPrice());
        }

        if(price == 0){
            fl_original_price.setVisibility(View.GONE);
            tv_all_original_price.setText(0+"");
        }else{
            fl_original_price.setVisibility(View.VISIBLE);
            tv_all_original_price.setText(String.valueOf(price));
        }
        showTip();
    }

    /**
     * 显示余额不足等提示信息
     */
    private void showTip(){
        // canBuy becomes false only when userMxz is strictly below the price, so a userMxz of 50
        // against an allBuyMxz of 50 still shows the confirm text and hides tvTip.
        if(isAllBuy){
            canBuy = true;
            if(userMxz < allBuyMxz){
                canBuy = false;
                btnBuy.setText("充值购买");
                tvTip.setVisibility(View.VISIBLE);
            }else{
                btnBuy.setText("确认购买");
                tvTip.setVisibility(View.GONE);
            }
        }else{
            canBuy = true;
            // This branch reads singleVideo.getVideoPrice(), so singleVideo must be set whenever
            // isAllBuy is false.
            if(userMxz < singleVideo.getVideoPrice()){
                canBuy = false;
                btnBuy.setText("充值购买");
                tvTip.setVisibility(View.VISIBLE);
            }else{
                btnBuy.setText("确认购买");
                tvTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only when canBuy is true, with the chosen option and the single video's course detail
     * id, or 0 if there is none.
     */
    public interface BuyCallback{
        /**
         * 购买结果回调
         * @param isAllBuy
         */
        void onBuyResult(boolean isAllBuy, int courseDetailId);
    }
}
