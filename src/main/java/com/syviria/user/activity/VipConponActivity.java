/*
 * Shows the detail of one VIP coupon and lets the user act on it. The coupon passed in the "model"
 * extra supplies the id for VipWelfarePresenter.getDetail. That request runs on every onResume, on
 * a retry tap and after a successful claim. The presenter answers through the VipWelfareView
 * callbacks, mainly getDetail, which replaces the stored coupon, fills the card and styles the
 * action button through setType. Tapping that button opens the coupon's page, claims it through
 * getVipWelfare (success arrives in getWelfare), or sends a non-VIP user to VipPackageActivity.
 */
package com.syviria.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.user.R;
import com.syviria.user.dialog.CouponSuccessDialog;
import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.VipWelfarePresenter;
import com.syviria.user.util.CouponManager;
import com.syviria.user.view.VipWelfareView;

import java.text.ParseException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VipConponActivity extends BaseActivity<VipWelfarePresenter> implements VipWelfareView, View.OnClickListener{

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_vip_conpon;
    }

    /**
     * Required by VipWelfareView; this screen ignores the callback.
     */
    @Override
    public void onNoticePageRefresh(VipWelfare vipWelfare) {

    }

    private ImageView ivBg;
    private ImageView ivCcon;
    private ScrollView slView;
    private TextView tvPrice;
    private TextView tvDate;
    private TextView tvType;
    private TextView tvName;
    private LinearLayout mLoadFailedLayout;
    private TextView mTvLoadFailed;
    private LoadingDialog loadingDialog;
    private LinearLayout mllNoData;

    protected View themeBanner;

    protected TextView titleLeft;
    protected TextView titleText;
    /**
     * Current coupon: first the "model" extra, then replaced by each getDetail result, so getData,
     * onClick and the success dialog always read the latest status returned.
     */
    VipWelfareItem vipWelfareItem;
    @Override
    public void initData(Bundle savedInstanceState) {
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivCcon = (ImageView) findViewById(R.id.iv_icon);
        slView = (ScrollView) findViewById(R.id.sl_view);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvName = (TextView) findViewById(R.id.tv_name);
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_text);

        mLoadFailedLayout = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mllNoData = (LinearLayout) findViewById(R.id.ll_no_data);

        mTvLoadFailed.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        titleText.setText("优惠券详情");
        tvType.setOnClickListener(this);
        // The banner is shown only above KitKat (API 20 and up) and removed from layout below
        // that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        // The card is the screen width minus 30dp, which the 15dp left and right margins take up,
        // and its height keeps a 345:480 ratio. For example, a 1080px screen at density 3 gives
        // width 1080 - 90 = 990 and height 990 * 480 / 345 = 1377 after integer division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30), (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30)) * 480 / 345);
        layoutParams.setMargins(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 75),  DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 48));
        ivBg.setLayoutParams(layoutParams);
        // getData dereferences this item, so the extra must hold a VipWelfareItem before onResume
        // first calls getData.
        vipWelfareItem = (VipWelfareItem) getIntent().getSerializableExtra("model");
        // Kept hidden until getDetail has filled the card, so no empty texts show while loading.
        slView.setVisibility(View.GONE);

    }

    /**
     * Asks for the detail of the stored coupon. The 6 matches the couponWay sent when claiming in
     * onClick.
     */
    private void getData(){
        mPresenter.getDetail(vipWelfareItem.getCouponId(), 6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onClick(View v) {
        JSONObject jsonObject;
        // Rapid repeated taps are dropped before any branch runs, so a claim cannot be sent twice
        // by a double tap.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            finish();
        }else if(v.getId() == R.id.tv_load_failed){
            getData();
        }else if(v.getId() == R.id.tv_type){
            // Only states 0 and 4 leave the button enabled in setType, so only those statuses
            // reach here for a VIP; for a non-VIP, every tap opens the purchase page whatever the
            // status.
            if(DBUserManager.getInstance().getVipFlag(this) == 1){//是vip
                if(vipWelfareItem.getStatus() == 0){
                    CouponManager.skipSpecialPage(this,vipWelfareItem);
                }else  if(vipWelfareItem.getStatus() == 4){//未领取，去领取
                    // The claim body is a JSON string with the coupon id and way 6. For example,
                    // id 12 gives {"couponId":12,"couponWay":6}.
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("couponId", vipWelfareItem.getCouponId());
                        jsonObject.put("couponWay", 6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String str = jsonObject.toString();
                    mPresenter.getVipWelfare(str);

                }
            }else{//不是Vip
                startActivity(new Intent(this, VipPackageActivity.class));

            }

        }



    }

    @Override
    public VipWelfarePresenter obtainPresenter() {
        // The activity passes itself as the VipWelfareView, which is how the callbacks below are
        // reached.
        return new VipWelfarePresenter(context,this);
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. The isAdded check keeps a second show from
        // stacking it while it is already attached.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (loadingDialog.isAdded()) {
            return;
        }
        loadingDialog.show(this);
    }

    @Override
    public void dismissLoading() {
        // Dismissing with state loss allowed lets the dialog close even if the activity state was
        // already saved.
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showNoNetwork() {
        // The failure layout offers tv_load_failed, whose tap calls getData again.
        mLoadFailedLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void getWelfare(VipWelfare vipWelfare) {//领取成功
        // The item posted is the one held before the refresh below replaces it.
        EventBus.getDefault().post(vipWelfareItem);
        getData();
        // The listener reads vipWelfareItem when tapped, not when created, so by then it may be
        // the refreshed item from getDetail.
        CouponSuccessDialog couponSuccessDialog = new CouponSuccessDialog(this, R.style.dialog, null, null, null, new CouponSuccessDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean isOpenMall) {
                dialog.dismiss();
                if(isOpenMall){
                    CouponManager.skipSpecialPage(VipConponActivity.this,vipWelfareItem);

                }
            }
        });
        couponSuccessDialog.show();


    }

    @Override
    public void getDetail(VipWelfareItem vipWelfareItem) {
        // Stored so later clicks and the success dialog use the server's status instead of the one
        // passed in the intent.
        this.vipWelfareItem = vipWelfareItem;
        tvName.setText(vipWelfareItem.getName());
        // For example, coinNum 50 shows "价值50钻".
        tvPrice.setText("价值"+vipWelfareItem.getCoinNum()+"钻");
        // A date range is shown only when both ends are present; otherwise the relative validity
        // below is used.
        if(vipWelfareItem.getEffectiveStartDate() != null && vipWelfareItem.getEffectiveEndDate() != null){
            Date statrtData = null;
            Date endDate = null;
            String entStr = "";
            String startStr = "";
            // Each parse and format has its own try, so a ParseException on one side leaves that
            // side's text at its initial value while the other side is still handled.
            try {
                statrtData = DateUtil.parse(vipWelfareItem.getEffectiveStartDate());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endDate = DateUtil.parse(vipWelfareItem.getEffectiveEndDate());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                startStr = DateUtil.formatDate(statrtData,"yyyy.M.d");

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                entStr = DateUtil.formatDate(endDate,"yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Dates use "yyyy.M.d", so month and day carry no leading zero.
            tvDate.setText("有效期"+startStr +" - "+entStr);

        }else{
            // For example, effectiveDays 7 shows "领取后7天有效". Zero or negative values show a blank
            // instead.
            if(vipWelfareItem.getEffectiveDays() > 0){
                tvDate.setText("领取后"+vipWelfareItem.getEffectiveDays()+"天有效");
            }else{
                tvDate.setText(" ");
            }

        }

        LoadImageHelper.loadURLImage(ivCcon, vipWelfareItem.getImageUrl(),
                R.drawable.bg_coupon_loading);
        setType(vipWelfareItem.getStatus());
        // The card appears only once the first detail has been bound.
        slView.setVisibility(View.VISIBLE);


    }

    /**
     * Maps a coupon status to the button's text, colours and enabled state. Only 0 and 4 get the
     * vip_text colour and the bg_purchasevip4 background and stay tappable; 1, 2, 3 and 5 are
     * white on vip_btn_bg and disabled.
     */
    private void setType(int type){
        switch (type){
            case 0://立即使用
                tvType.setText("立即使用");
                tvType.setTextColor(getResources().getColor(R.color.vip_text));
                tvType.setBackground(getResources().getDrawable(R.drawable.bg_purchasevip4));
                tvType.setEnabled(true);
                break;
            case 1://已使用
                tvType.setText("已使用");
                tvType.setTextColor(getResources().getColor(R.color.white));
                tvType.setBackground(getResources().getDrawable(R.drawable.vip_btn_bg));
                tvType.setEnabled(false);
                break;
            case 2://已过期
                tvType.setText("已过期");
                tvType.setTextColor(getResources().getColor(R.color.white));
                tvType.setBackground(getResources().getDrawable(R.drawable.vip_btn_bg));
                tvType.setEnabled(false);
                break;
            case 3://已领完
                tvType.setText("已领完");
                tvType.setTextColor(getResources().getColor(R.color.white));
                tvType.setBackground(getResources().getDrawable(R.drawable.vip_btn_bg));
                tvType.setEnabled(false);
                break;
            case 4://未领取
                // The label depends on VIP state, matching onClick, where a non-VIP tap goes to
                // VipPackageActivity instead of claiming.
                if(DBUserManager.getInstance().getVipFlag(this) == 1){
                    tvType.setText("立即领取");
                }else{
                    tvType.setText("立即开通");
                }

                tvType.setTextColor(getResources().getColor(R.color.vip_text));
                tvType.setBackground(getResources().getDrawable(R.drawable.bg_purchasevip4));
                tvType.setEnabled(true);
                break;
            case 5://未开始
                tvType.setText("未开始");
                tvType.setTextColor(getResources().getColor(R.color.white));
                tvType.setBackground(getResources().getDrawable(R.drawable.vip_btn_bg));
                tvType.setEnabled(false);
                break;
                // An unknown status leaves the button as it was.
                default:
                    break;


        }
    }
}
