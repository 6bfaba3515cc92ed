/*
 * Presents a limited-time VIP promotion passed in through intent extras: a notice ("notice") plus
 * three VipPrice tiers ("priceOne", "priceTwo", "priceThree") shown as 1 month, 3 months and 1
 * year. For each tier, initVipInfo sets the title, the displayed price and an optional row of gift
 * items built by addGiftLayoutView, and tags the buy button with that tier's VipPrice. A buy tap
 * goes to login when the user is logged out. Otherwise it opens the
 * "/userinfo/VipRechargeActivity" route with the tagged price as JSON under request code 101, and
 * an OK result for that code closes this screen.
 */
package com.syviria.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipActivityNotice;
import com.syviria.user.model.entity.VipNoticeDetail;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.presenter.VipNoticePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */

public class VipNoticeActivity extends BaseActivity<VipNoticePresenter> implements View.OnClickListener {

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_vip_notice;
    }


    protected LinearLayout layoutTitle;
    protected TextView titleText;
    protected TextView tvNoticeTime;
    protected TextView tvNoticeContent;
    protected TextView tvVipBuyTitleOne;
    protected TextView tvVipBuyTipOne;
    protected TextView tvVipBuyMoneyOne;
    protected LinearLayout llVipBuyTitleOne;
    protected LinearLayout llVipGiftListOne;
    protected LinearLayout llVipBuyGiftOne;
    protected Button btnBuyOne;
    /**
     * The One, Two and Three view sets are identical blocks, bound in initVipInfo to the 1-month,
     * 3-month and 1-year tiers.
     */
    protected RelativeLayout rlActivityOne;
    protected TextView tvVipBuyTitleTwo;
    protected TextView tvVipBuyTipTwo;
    protected TextView tvVipBuyMoneyTwo;
    protected LinearLayout llVipBuyTitleTwo;
    protected LinearLayout llVipGiftListTwo;
    protected LinearLayout llVipBuyGiftTwo;
    protected Button btnBuyTwo;
    protected RelativeLayout rlActivityTwo;
    protected TextView tvVipBuyTitleThree;
    protected TextView tvVipBuyTipThree;
    protected TextView tvVipBuyMoneyThree;
    protected LinearLayout llVipBuyTitleThree;
    protected LinearLayout llVipGiftListThree;
    protected LinearLayout llVipBuyGiftThree;
    protected Button btnBuyThree;
    protected RelativeLayout rlActivityThree;


    @Override
    public void initData(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.title_text);
        // This default title stays only until initVipInfo, which replaces it with the notice name.
        titleText.setText("限时活动 快来购买");
        layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        layoutTitle.setBackgroundColor(Color.parseColor("#fed02a"));
        tvNoticeTime = (TextView) findViewById(R.id.tv_notice_time);
        tvNoticeContent = (TextView) findViewById(R.id.tv_notice_content);
        tvVipBuyTitleOne = (TextView) findViewById(R.id.tv_vip_buy_title_one);
        tvVipBuyTipOne = (TextView) findViewById(R.id.tv_vip_buy_tip_one);
        tvVipBuyMoneyOne = (TextView) findViewById(R.id.tv_vip_buy_money_one);
        llVipBuyTitleOne = (LinearLayout) findViewById(R.id.ll_vip_buy_title_one);
        llVipGiftListOne = (LinearLayout) findViewById(R.id.ll_vip_gift_list_one);
        llVipBuyGiftOne = (LinearLayout) findViewById(R.id.ll_vip_buy_gift_one);
        btnBuyOne = (Button) findViewById(R.id.btn_buy_one);
        rlActivityOne = (RelativeLayout) findViewById(R.id.rl_activity_one);
        tvVipBuyTitleTwo = (TextView) findViewById(R.id.tv_vip_buy_title_two);
        tvVipBuyTipTwo = (TextView) findViewById(R.id.tv_vip_buy_tip_two);
        tvVipBuyMoneyTwo = (TextView) findViewById(R.id.tv_vip_buy_money_two);
        llVipBuyTitleTwo = (LinearLayout) findViewById(R.id.ll_vip_buy_title_two);
        llVipGiftListTwo = (LinearLayout) findViewById(R.id.ll_vip_gift_list_two);
        llVipBuyGiftTwo = (LinearLayout) findViewById(R.id.ll_vip_buy_gift_two);
        btnBuyTwo = (Button) findViewById(R.id.btn_buy_two);
        rlActivityTwo = (RelativeLayout) findViewById(R.id.rl_activity_two);
        tvVipBuyTitleThree = (TextView) findViewById(R.id.tv_vip_buy_title_three);
        tvVipBuyTipThree = (TextView) findViewById(R.id.tv_vip_buy_tip_three);
        tvVipBuyMoneyThree = (TextView) findViewById(R.id.tv_vip_buy_money_three);
        llVipBuyTitleThree = (LinearLayout) findViewById(R.id.ll_vip_buy_title_three);
        llVipGiftListThree = (LinearLayout) findViewById(R.id.ll_vip_gift_list_three);
        llVipBuyGiftThree = (LinearLayout) findViewById(R.id.ll_vip_buy_gift_three);
        btnBuyThree = (Button) findViewById(R.id.btn_buy_three);
        rlActivityThree = (RelativeLayout) findViewById(R.id.rl_activity_three);

        // Runs last, after every view above has been looked up, because it writes to all of them.
        initVipInfo();
    }

    @Override
    public VipNoticePresenter obtainPresenter() {
        return new VipNoticePresenter(context);
    }

    /**
     * Holds the notice text and the three award lists, one for each tier.
     */
    VipActivityNotice noticeInfo;

    /**
     * Each price object also serves as its buy button's tag, which onClick reads back.
     */
    VipPrice vipPrice1;
    VipPrice vipPrice2;
    VipPrice vipPrice3;

    private void initVipInfo() {
        noticeInfo = (VipActivityNotice) getIntent().getSerializableExtra("notice");
        // Without a notice there is nothing to show, so the screen closes before any price is
        // read.
        if (noticeInfo == null) {
            finish();
            return;
        }

        titleText.setText(noticeInfo.getName());
        tvNoticeTime.setText(noticeInfo.getContentOne());
        tvNoticeContent.setText(noticeInfo.getContentTwo());


        // The three price extras are read together and each is used directly below.
        vipPrice1 = (VipPrice) getIntent().getSerializableExtra("priceOne");
        vipPrice2 = (VipPrice) getIntent().getSerializableExtra("priceTwo");
        vipPrice3 = (VipPrice) getIntent().getSerializableExtra("priceThree");


        // With a VIP flag of 1 all three buttons show vip_re_buy; any other value shows
        // vip_buy_now.
        if(DBUserManager.getInstance().getVipFlag(this) == 1){
            btnBuyOne.setText(R.string.vip_re_buy);
            btnBuyTwo.setText(R.string.vip_re_buy);
            btnBuyThree.setText(R.string.vip_re_buy);
        }else{
            btnBuyOne.setText(R.string.vip_buy_now);
            btnBuyTwo.setText(R.string.vip_buy_now);
            btnBuyThree.setText(R.string.vip_buy_now);
        }

        // Html.fromHtml is needed so the font tag colours only the duration part of the title.
        tvVipBuyTitleOne.setText(Html.fromHtml("<font color='#fce200'>1个月VIP</font>会员"));
        // An isDiscount of 0 shows the regular price; any other value shows the discount price.
        // For example, isDiscount 1 with discountPrice 18 shows "¥18".
        if(vipPrice1.getIsDiscount()==0){
            tvVipBuyMoneyOne.setText("¥"+vipPrice1.getPrice());
        }else{
            tvVipBuyMoneyOne.setText("¥"+vipPrice1.getDiscountPrice());

        }


        // A null or empty award list hides both the gift row and the tier's rl_activity block.
        if (noticeInfo.getOneMonthAwardList() != null && noticeInfo.getOneMonthAwardList().size() > 0) {
            llVipBuyGiftOne.setVisibility(View.VISIBLE);
            ArrayList<VipNoticeDetail> noticeDetails = noticeInfo.getOneMonthAwardList();
            addGiftLayoutView(llVipGiftListOne, noticeDetails);
        } else {
            llVipBuyGiftOne.setVisibility(View.GONE);
            rlActivityOne.setVisibility(View.GONE);
        }
        // The tag carries the price to onClick, so all three buttons share a single listener.
        btnBuyOne.setTag(vipPrice1);
        btnBuyOne.setOnClickListener(this);
        tvVipBuyTitleTwo.setText(Html.fromHtml("<font color='#fce200'>3个月VIP</font>会员"));
        if(vipPrice2.getIsDiscount()==0){
            tvVipBuyMoneyTwo.setText("¥"+vipPrice2.getPrice());
        }else{
            tvVipBuyMoneyTwo.setText("¥"+vipPrice2.getDiscountPrice());

        }

        if (noticeInfo.getThreeMonthAwardList() != null && noticeInfo.getThreeMonthAwardList().size() > 0) {
            llVipBuyGiftTwo.setVisibility(View.VISIBLE);
            ArrayList<VipNoticeDetail> noticeDetails = noticeInfo.getThreeMonthAwardList();
            addGiftLayoutView(llVipGiftListTwo, noticeDetails);
        } else {
            llVipBuyGiftTwo.setVisibility(View.GONE);
            rlActivityTwo.setVisibility(View.GONE);
        }
        btnBuyTwo.setTag(vipPrice2);
        btnBuyTwo.setOnClickListener(this);

        tvVipBuyTitleThree.setText(Html.fromHtml("<font color='#fce200'>1年VIP</font>会员"));
        if(vipPrice3.getIsDiscount()==0){
            tvVipBuyMoneyThree.setText("¥"+vipPrice3.getPrice());
        }else{
            tvVipBuyMoneyThree.setText("¥"+vipPrice3.getDiscountPrice());

        }
        if (noticeInfo.getOneYearAwardList() != null && noticeInfo.getOneYearAwardList().size() > 0) {
            llVipBuyGiftThree.setVisibility(View.VISIBLE);
            ArrayList<VipNoticeDetail> noticeDetails = noticeInfo.getOneYearAwardList();
            addGiftLayoutView(llVipGiftListThree, noticeDetails);
        } else {
            llVipBuyGiftThree.setVisibility(View.GONE);
            rlActivityThree.setVisibility(View.GONE);
        }
        btnBuyThree.setTag(vipPrice3);
        btnBuyThree.setOnClickListener(this);


    }

    /**
     * Fills a row with one inflated item per award. Between neighbours it puts a blank view 8dp
     * wide and 1px high, and none after the last, so 3 awards give 5 children.
     */
    private void addGiftLayoutView(LinearLayout linearLayout, List<VipNoticeDetail> noticeDetails) {
        // Clearing first means a repeated call replaces the row instead of appending duplicates.
        linearLayout.removeAllViews();
        for (int i = 0; i < noticeDetails.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_vip_notice_image, null);
            setInfo(view, noticeDetails.get(i));
            linearLayout.addView(view);
            if (i != noticeDetails.size() - 1) {
                View lineView = new View(context);
                int dp = DensityUtil.dip2px(context, 8);//设置空格宽度，可根据实际需求设置
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp, 1);
                lineView.setLayoutParams(params);
                linearLayout.addView(lineView);
            }

        }


    }


    /**
     * Binds one award to an inflated item: its image, with default_pic as placeholder, and its
     * name.
     */
    private void setInfo(View view, VipNoticeDetail vipNoticeDetail) {
        ImageView photo = (ImageView) view.findViewById(R.id.riv_gift_image);
        TextView name = (TextView) view.findViewById(R.id.tv_gift_name);
        LoadImageHelper.loadURLImage(photo, vipNoticeDetail.getAwardImage(), R.drawable.default_pic);
        name.setText(vipNoticeDetail.getAwardName());


    }

    @Override
    public void onClick(View v) {
        VipPrice vipPrice;
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // The login check comes before the id check, so any tap while logged out goes to login and
        // starts no purchase.
        if (!MethodUtil.getInstance().isUserLogin(context)) {
            MethodUtil.getInstance().goLogin(context);
            return;
        } else if (id == R.id.btn_buy_one || id == R.id.btn_buy_two || id == R.id.btn_buy_three) {
            vipPrice = (VipPrice) v.getTag();
            // The tier is sent as Gson JSON under "vipContent". Request code 101 is what
            // onActivityResult waits for.
            ARouter.getInstance().build("/userinfo/VipRechargeActivity").withString("vipContent", new Gson().toJson(vipPrice)).navigation(this,101);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 closes this screen. A cancelled purchase or any other
        // request code leaves it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                        finish();

                    break;
                default:
                    break;
            }
        }
    }
}
