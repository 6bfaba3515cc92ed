/*
 * Binds the header of a VIP purchase list: the user's name, avatar and membership status, three
 * plan cards with prices, an optional promotion row, and a once-a-day reminder dialog. The
 * constructor finds every view and points each clickable one at this item. The host then calls
 * bindData, which fills the views and stores the three plans and the notice in fields. Later
 * clicks read those fields to open the recharge or notice screens. Recharge goes through
 * showLoginDialog first, so a logged-out user gets a login prompt instead.
 */
package com.syviria.user.adapter.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.syviria.common.base.BaseItem;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.LoginTipDialog;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.user.R;
import com.syviria.user.activity.VipNoticeActivity;
import com.syviria.user.adapter.VipAdapter;
import com.syviria.user.dialog.ExpirationReminderDialog;
import com.syviria.user.model.entity.VipActivityNotice;
import com.syviria.user.model.entity.VipPrice;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Header row of the VIP list. Views are looked up once in initView, and bindData can be called
 * again to refresh them.
 */
public class VipHeaderItem extends BaseItem implements View.OnClickListener {


    TextView tvVipHello;
    CircleImageView tvVipAvatar;
    TextView tvVipName;
    TextView tvVipTime;
    TextView tvVipKind1Buy;
    TextView tvVipKind2Buy;
    TextView tvVipKind3Buy;
    RelativeLayout rlVipKind1;
    RelativeLayout rlVipKind2;
    RelativeLayout rlVipKind3;
    TextView tvVipKind1;
    TextView tvVipKind2;
    TextView tvVipKind3;
    TextView tvVipReceive;
    RelativeLayout vipActivityRlt;
    TextView vipActivityTitle;
    TextView tvVipKind1Info;
    TextView tvVipKind2Info;
    TextView tvVipKind3Info;
    /**
     * Adapter callback, used only when the free-gift "receive" button is clicked.
     */
    VipAdapter.ClickListenerInterface clickListenerInterface;
    TextView oneMonthFinalPrice;
    RelativeLayout oneMonthOriginalMoneyRlt;
    TextView oneMonthOriginalMoney;
    TextView twoMonthFinalPrice;
    RelativeLayout twoMonthOriginalMoneyRlt;
    TextView twoMonthOriginalMoney;
    TextView threeMonthFinalPrice;
    RelativeLayout threeMonthOriginalMoneyRlt;
    TextView threeMonthOriginalMoney;
    /**
     * The three plans from the last bindData, in list order 0, 1, 2. They stay null until a
     * non-empty list is bound, and click handlers check for that.
     */
    VipPrice vipPriceType1;
    VipPrice vipPriceType2;
    VipPrice vipPriceType3;
    /**
     * Replaced only when bindData gets a non-null notice, so an earlier notice is kept when null
     * is passed. The row is hidden in that case.
     */
    VipActivityNotice vipActivityNotice;
    /**
     * Kept in a field so the doClose callback can dismiss the same dialog that was shown.
     */
    ExpirationReminderDialog expirationReminderDialog;

    public VipHeaderItem(Context context, ViewGroup parent, VipAdapter.ClickListenerInterface clickListenerInterface) {
        // The layout is inflated by the superclass, so itemView exists before initView runs. The
        // listener is assigned afterwards, which works because clicks can only come after
        // construction.
        super(context, parent, R.layout.item_view_vip_header);
        initView();
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Finds every child view in itemView and sets this item as the click listener for the three
     * buy buttons, the three plan cards, the avatar, the name, the promotion row and the receive
     * button.
     */
    private void initView() {
        tvVipHello = itemView.findViewById(R.id.tv_vip_hello);
        tvVipAvatar = itemView.findViewById(R.id.tv_vip_avatar);
        tvVipName = itemView.findViewById(R.id.tv_vip_name);
        tvVipTime = itemView.findViewById(R.id.tv_vip_time);
        tvVipKind1Buy = itemView.findViewById(R.id.tv_vip_kind1_buy);
        tvVipKind2Buy = itemView.findViewById(R.id.tv_vip_kind2_buy);
        tvVipKind3Buy = itemView.findViewById(R.id.tv_vip_kind3_buy);
        rlVipKind1 = itemView.findViewById(R.id.rl_vip_kind1);
        rlVipKind2 = itemView.findViewById(R.id.rl_vip_kind2);
        rlVipKind3 = itemView.findViewById(R.id.rl_vip_kind3);
        tvVipKind1 = itemView.findViewById(R.id.tv_vip_kind1);
        tvVipKind2 = itemView.findViewById(R.id.tv_vip_kind2);
        tvVipKind3 = itemView.findViewById(R.id.tv_vip_kind3);
        tvVipReceive = itemView.findViewById(R.id.vip_get_receive);

        oneMonthFinalPrice = itemView.findViewById(R.id.tv_vip_kind1_money);
        twoMonthFinalPrice = itemView.findViewById(R.id.tv_vip_kind2_money);
        threeMonthFinalPrice = itemView.findViewById(R.id.tv_vip_kind3_money);

        oneMonthOriginalMoney = itemView.findViewById(R.id.tv_vip_kind1_original_money);
        twoMonthOriginalMoney = itemView.findViewById(R.id.tv_vip_kind2_original_money);
        threeMonthOriginalMoney = itemView.findViewById(R.id.tv_vip_kind3_original_money);

        oneMonthOriginalMoneyRlt = itemView.findViewById(R.id.tv_vip_kind1_original_money_rlt);
        twoMonthOriginalMoneyRlt = itemView.findViewById(R.id.tv_vip_kind2_original_money_rlt);
        threeMonthOriginalMoneyRlt = itemView.findViewById(R.id.tv_vip_kind3_original_money_rlt);

        vipActivityRlt = itemView.findViewById(R.id.vip_activity_title_rlt);
        vipActivityTitle = itemView.findViewById(R.id.vip_activity_title);
        tvVipKind1Info = itemView.findViewById(R.id.tv_vip_kind1_info);
        tvVipKind2Info = itemView.findViewById(R.id.tv_vip_kind2_info);
        tvVipKind3Info = itemView.findViewById(R.id.tv_vip_kind3_info);

        tvVipKind1Buy.setOnClickListener(this);
        tvVipKind2Buy.setOnClickListener(this);
        tvVipKind3Buy.setOnClickListener(this);
        rlVipKind1.setOnClickListener(this);
        rlVipKind2.setOnClickListener(this);
        rlVipKind3.setOnClickListener(this);
        tvVipAvatar.setOnClickListener(this);
        tvVipName.setOnClickListener(this);
        vipActivityRlt.setOnClickListener(this);
        tvVipReceive.setOnClickListener(this);

    }




    public void bindData(List<VipPrice> vipPriceList, VipActivityNotice vipActivityNotice) throws ParseException {
        // Card labels follow the plan order used below: card 1 is one month, card 2 three months,
        // card 3 one year. The second card's fields are named "twoMonth" even though it is the
        // three-month plan.
        tvVipKind1.setText(Html.fromHtml("<font color='#E35905'><big>1个月</big></font>VIP会员"));
        tvVipKind2.setText(Html.fromHtml("<font color='#E35905'><big>3个月</big></font>VIP会员"));
        tvVipKind3.setText(Html.fromHtml("<font color='#E35905'><big>1年</big></font>VIP会员"));

        // True only when the stored VIP flag equals 1. Any other flag value counts as non-VIP for
        // the text below.
        boolean isVip = false;
        if (MethodUtil.getInstance().isUserLogin(mContext)) {// 已登录
            User user = MXRDBManager.getInstance(mContext).getUserIfExist();
            // Names longer than 12 characters are cut to their first 12 plus "...". A 15-character
            // name shows 12 characters and the ellipsis, while a 12-character name shows
            // unchanged.
            if (user.getName().length() > 12) {
                String nickname = user.getName().substring(0, 12);
                tvVipName.setText(nickname + "...");
            } else {
                tvVipName.setText(user.getName());
            }
            isVip = DBUserManager.getInstance().getVipFlag(mContext) == 1;
            // Passes the raw flag rather than isVip, so the avatar badge gets whatever value is
            // stored.
            initAvatarImage(tvVipAvatar, DBUserManager.getInstance().getVipFlag(mContext));
            // A pending gift takes priority over the normal status: the receive button is shown
            // and the gift days replace the expiry text. This branch leaves tvVipHello and the buy
            // button labels as they were.
            if (UserCacheManage.get().getHasPresent() == 1) {
                tvVipReceive.setVisibility(View.VISIBLE);
                tvVipTime.setTextColor(mContext.getResources()
                        .getColor(R.color.vip_no));
                if (isVip) {
                    tvVipTime.setText("恭喜你，免费获得" + UserCacheManage.get().getPresentDays() + "天VIP");
                } else {
                    tvVipTime.setText("恭喜你，免费获得" + UserCacheManage.get().getPresentDays() + "天会员体验");
                }

            } else {
                tvVipReceive.setVisibility(View.GONE);
                if (isVip) {
                    tvVipHello.setVisibility(View.VISIBLE);
                    try {
                        // The end date must match yyyy-MM-dd HH:mm:ss. It is reformatted as a
                        // year-month-day date, with the remaining days wrapped in a coloured font
                        // tag for Html.fromHtml.
                        String endDateStr = UserCacheManage.get().getVipEndDate();
                        int overDays = UserCacheManage.get().getVipOverDays();
                        String str = DateUtil.formatDate(DateUtil.parse(endDateStr, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日") + "到期  " + "会员还剩<font color='#F16702'>" + overDays + "</font>" + "天";
                        Spanned mendspanned = Html.fromHtml(str);
                        tvVipTime.setTextColor(mContext.getResources()
                                .getColor(R.color.white));
                        tvVipTime.setText(mendspanned);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvVipKind1Buy.setText(R.string.vip_re_buy);
                    tvVipKind2Buy.setText(R.string.vip_re_buy);
                    tvVipKind3Buy.setText(R.string.vip_re_buy);
                } else {
                    tvVipHello.setVisibility(View.INVISIBLE);
                    tvVipTime.setTextColor(mContext.getResources()
                            .getColor(R.color.vip_no));
                    tvVipTime.setText(R.string.vip_not_yet);
                    tvVipKind1Buy.setText(R.string.vip_buy_now);
                    tvVipKind2Buy.setText(R.string.vip_buy_now);
                    tvVipKind3Buy.setText(R.string.vip_buy_now);
                }
            }
        } else {// 未登陆
            tvVipName.setText(R.string.vip_login);
            tvVipHello.setVisibility(View.INVISIBLE);
            tvVipTime.setVisibility(View.INVISIBLE);
            tvVipAvatar.setVip(0);
            tvVipKind1Buy.setText(R.string.vip_buy_now);
            tvVipKind2Buy.setText(R.string.vip_buy_now);
            tvVipKind3Buy.setText(R.string.vip_buy_now);
        }

        // Entries 0, 1 and 2 are read in turn, so the list is expected to hold the three plans in
        // card order.
        if (vipPriceList != null && vipPriceList.size() > 0) {
            vipPriceType1 = vipPriceList.get(0);
            // An isDiscount of 0 shows the list price and hides the original-price row. Any other
            // value shows the discount price with the list price beside it. For example, price 30
            // and discount price 25 with isDiscount 1 show "￥25" and "原价￥30".
            if (vipPriceType1 != null && vipPriceType1.getIsDiscount() == 0) { //无折扣
                oneMonthFinalPrice.setText("￥" + vipPriceType1.getPrice());
                oneMonthOriginalMoneyRlt.setVisibility(View.GONE);
            } else { //有折扣
                oneMonthFinalPrice.setText("￥" + vipPriceType1.getDiscountPrice());
                oneMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
                oneMonthOriginalMoney.setText("原价￥" + vipPriceType1.getPrice());
            }

            vipPriceType2 = vipPriceList.get(1);
            if (vipPriceType2 != null && vipPriceType2.getIsDiscount() == 0) { //无折扣
                twoMonthFinalPrice.setText("￥" + vipPriceType2.getPrice());
                twoMonthOriginalMoneyRlt.setVisibility(View.GONE);
            } else { //有折扣
                twoMonthFinalPrice.setText("￥" + vipPriceType2.getDiscountPrice());
                twoMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
                twoMonthOriginalMoney.setText("原价￥" + vipPriceType2.getPrice());
            }

            vipPriceType3 = vipPriceList.get(2);
            if (vipPriceType3 != null && vipPriceType3.getIsDiscount() == 0) { //无折扣
                threeMonthFinalPrice.setText("￥" + vipPriceType3.getPrice());
                threeMonthOriginalMoneyRlt.setVisibility(View.GONE);
            } else { //有折扣
                threeMonthFinalPrice.setText("￥" + vipPriceType3.getDiscountPrice());
                threeMonthOriginalMoneyRlt.setVisibility(View.VISIBLE);
                threeMonthOriginalMoney.setText("原价￥" + vipPriceType3.getPrice());
            }

            // Only the first plan's presentDays decides whether the gift reminder and the per-card
            // gift text appear. When it is 0, the info texts keep their layout defaults.
            if (vipPriceList.get(0).getPresentDays() > 0) {//买会员送
                //展示到期提示弹框
                int userId = UserCacheManage.get().getUserId();
                // The key is per user. A user id of 42 gives "isShowVipReminderDay42", and its
                // stored value is the last day the dialog was shown.
                String key = "isShowVipReminderDay" + userId;
                String value = PreferenceKit.getString(mContext,
                        key, "");
                String date = DateUtil.formatDate(new Date(),"yyyy-MM-dd");
                // The value is compared with today's date in yyyy-MM-dd form, so the dialog shows
                // at most once per calendar day per user, even if bindData runs again. An empty
                // stored value never matches, so the first bind shows it.
                if (!value.equals(date)) {
                    expirationReminderDialog = new ExpirationReminderDialog(mContext, vipPriceList);
                    expirationReminderDialog.show();
                    expirationReminderDialog.setClickListener(new ExpirationReminderDialog.ClickListenerInterface() {
                        @Override
                        public void doIntent(VipPrice v) {
                            // Tapping a plan in the dialog uses the same login gate and request
                            // code 101 as goRechageActivity.
                            if (showLoginDialog()) {
                                ARouter.getInstance().build("/userinfo/VipRechargeActivity").
                                        withString("vipContent", new Gson().toJson(v)).
                                        navigation((Activity) mContext, 101);
                            }
                        }

                        @Override
                        public void doClose() {
                            expirationReminderDialog.dismiss();
                        }
                    });

                    // The date is saved right after show, not when the dialog is closed, so a
                    // dismissed dialog still counts for today.
                    PreferenceKit.putString(mContext,
                            key, date);
                }

                // Each card's info text formats that card's own presentDays into the
                // vip_give_content string.
                tvVipKind1Info.setText(mContext.getString(R.string.vip_give_content, vipPriceType1.getPresentDays()));
                tvVipKind2Info.setText(mContext.getString(R.string.vip_give_content, vipPriceType2.getPresentDays()));
                tvVipKind3Info.setText(mContext.getString(R.string.vip_give_content, vipPriceType3.getPresentDays()));
            }
        }
        if (vipActivityNotice != null) {
            this.vipActivityNotice = vipActivityNotice;
            vipActivityRlt.setVisibility(View.VISIBLE);
            // The row is shown only when the notice has a non-empty name. Otherwise it is hidden
            // again right after being made visible.
            if (!TextUtils.isEmpty(vipActivityNotice.getName())) {
                vipActivityTitle.setText(vipActivityNotice.getName());
            } else {
                vipActivityRlt.setVisibility(View.GONE);
            }
        } else {
            vipActivityRlt.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the VIP badge from type, then picks the avatar source. An empty path, the literal
     * "null", "register" or "login" all show the default head image. Any other path is loaded with
     * the default image as fallback.
     */
    public void initAvatarImage(CircleImageView mAvatarImage, int type) {
        mAvatarImage.setVip(type);
        String imgPath = MXRDBManager.getInstance(mContext).getLoginUserImgPath();
        if (!TextUtils.isEmpty(imgPath) && !"null".equals(imgPath)) {
            if (imgPath.equals("register") || imgPath.equals("login")) {
                mAvatarImage.setImageResource(R.drawable.head_default_new);
            } else {
                ImageLoadUtils.loadImage(mContext, imgPath, mAvatarImage, R.drawable.head_default_new);
            }
        } else {
            mAvatarImage.setImageResource(R.drawable.head_default_new);
        }

    }

    /**
     * Every view registered in initView sends its click here.
     */
    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    /**
     * 点击方法
     */
    public void onViewClicked(View v) {
        // Both the buy button and the whole card of a plan trigger the same action. The analytics
        // event and saveClick are recorded even when the plan is still null and no screen opens.
        int id = v.getId();
        if (id == R.id.tv_vip_kind1_buy || id == R.id.rl_vip_kind1) {
            if (vipPriceType1 != null) {
                goRechageActivity(vipPriceType1);
            }
            MobclickAgent.onEvent(mContext, "VIP_1MonthVip_click");
            DataCollection.getInstance().saveClick(1, mContext);
        } else if (id == R.id.tv_vip_kind2_buy || id == R.id.rl_vip_kind2) {
            if (vipPriceType2 != null) {
                goRechageActivity(vipPriceType2);
            }
            MobclickAgent.onEvent(mContext, "VIP_3MonthVip_click");
            DataCollection.getInstance().saveClick(1, mContext);
        } else if (id == R.id.tv_vip_kind3_buy || id == R.id.rl_vip_kind3) {
            if (vipPriceType3 != null) {
                goRechageActivity(vipPriceType3);
            }
            MobclickAgent.onEvent(mContext, "VIP_1YearVip_click");
            DataCollection.getInstance().saveClick(1, mContext);
        } else if (id == R.id.tv_vip_avatar || id == R.id.tv_vip_name) {
            // For a logged-in user this returns true and does nothing else. Only a logged-out user
            // sees the prompt.
            showLoginDialog();
        } else if (id == R.id.vip_get_receive) {
            // Claiming a gift is left to the adapter's callback.
            clickListenerInterface.receviveVip();
        } else if (id == R.id.vip_activity_title_rlt) {
            showVipActivityNotice(vipActivityNotice);
        }
    }


    /**
     * 去登陆
     */
    private void goLoginActivity() {
        // Requires mContext to be an Activity. Request code 100 lets the host Activity see the
        // login result in onActivityResult, separately from recharge (101).
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").withInt("type", 1).navigation((Activity) mContext, 100);
    }

    /**
     * 去充值VIP，显示充值VIP界面
     */
    private void goRechageActivity(VipPrice vipPrice) {
        // The chosen plan is passed as JSON under "vipContent". mContext must be an Activity for
        // the cast and the result code 101.
        if (showLoginDialog()) {
            ARouter.getInstance().build("/userinfo/VipRechargeActivity").
                    withString("vipContent", new Gson().toJson(vipPrice)).
                    navigation((Activity) mContext, 101);
        }
    }

    /**
     * 显示登录提示对话
     */
    public boolean showLoginDialog() {

        // Returns true when logged in. Otherwise it shows a login tip dialog and returns false, so
        // callers skip their navigation. The dialog's login button opens the login screen before
        // dismissing itself.
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            final LoginTipDialog loginTipDialog = new LoginTipDialog(
                    mContext);
            loginTipDialog.show();
            loginTipDialog
                    .setLoginTipInterface(new LoginTipDialog.LoginTipInterface() {

                        @Override
                        public void onLogin() {
                            goLoginActivity();
                            loginTipDialog.dismiss();
                        }

                        @Override
                        public void onClose() {
                            loginTipDialog.dismiss();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }


    /**
     * Opens the notice screen with the notice and all three stored plans as extras. Any plan not
     * yet bound is sent as null.
     */
    public void showVipActivityNotice(VipActivityNotice vipActivityNotice) {

        mContext.startActivity(new Intent(mContext, VipNoticeActivity.class)
                .putExtra("notice", vipActivityNotice)
                .putExtra("priceOne", vipPriceType1)
                .putExtra("priceTwo", vipPriceType2)
                .putExtra("priceThree", vipPriceType3));
    }

}
