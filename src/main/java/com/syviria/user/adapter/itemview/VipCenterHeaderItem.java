/*
 * Builds and fills the VIP center header: the user's avatar and membership texts, plus a banner
 * carousel that pages endlessly. The constructor inflates the layout, sizes the carousel, wires
 * its adapter and page transformer, then calls bindData, which reads the login state, the VIP flag
 * and the avatar path from local stores. setData later sets the membership texts, and its
 * active/expired choice depends on the isVip value that bindData stored. setData also swaps in the
 * banner list, which the inner adapter reads directly. Touches on the outer frame are forwarded to
 * the ViewPager, so swipes outside its narrower bounds still page it.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.DensityUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.user.R;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBannerItem;

import java.util.ArrayList;
import java.util.List;

public class VipCenterHeaderItem extends BaseItem {

    protected LinearLayout llBg;
    protected FrameLayout framePage; //手动把触摸事件传递给ViewPager
    protected ImageView ivUserIcon;
    protected TextView tvNewVipTip;
    protected Button btnBuyVip;
    protected RelativeLayout rlNewUserSpan;
    protected TextView tv_1_title;
    protected LinearLayout llTop1;
    protected LinearLayout llTop2;
    protected LinearLayout llTop3;
    protected LinearLayout llTop4;
    protected LinearLayout llMenu;
    protected RelativeLayout rlVipHeader;
    protected TextView tvVipMsg;
    private boolean isLogin = false;
    /**
     * Set only in bindData and stays 0 when the user is not logged in, so setData then shows the
     * expired text for accounts that have recharged.
     */
    private int isVip = 0;


    protected View rootView;
    protected ViewPager vpBannerList;
    /**
     * Starts empty, so the adapter reports zero pages until setData supplies a non-empty list;
     * setData replaces this reference with the caller's list.
     */
    private List<VipBannerItem> bannerList = new ArrayList<>();

    // 定义轮播适配器
    private BannerAdapter adapter;

    public VipCenterHeaderItem(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.vip_header_parent);
        this.mContext = mContext;
        // mContext is assigned before initView, which uses it for sizing and for building the
        // adapter.
        initView(itemView);
    }

    private void initView(View rootView) {
        vpBannerList = (ViewPager) rootView.findViewById(R.id.bannerList);
        llBg = (LinearLayout) rootView.findViewById(R.id.llBg);
        framePage = (FrameLayout) rootView.findViewById(R.id.framePage);
        ivUserIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
        tvNewVipTip = (TextView) rootView.findViewById(R.id.tv_new_vip_tip);
        btnBuyVip = (Button) rootView.findViewById(R.id.btn_buy_vip);
        rlNewUserSpan = (RelativeLayout) rootView.findViewById(R.id.rl_new_user_span);
        llTop1 = (LinearLayout) rootView.findViewById(R.id.ll_top_1);
        llTop2 = (LinearLayout) rootView.findViewById(R.id.ll_top_2);
        llTop3 = (LinearLayout) rootView.findViewById(R.id.ll_top_3);
        llTop4 = (LinearLayout) rootView.findViewById(R.id.ll_top_4);
        llMenu = (LinearLayout) rootView.findViewById(R.id.ll_menu);
        rlVipHeader = (RelativeLayout) rootView.findViewById(R.id.rl_vip_header);
        tvVipMsg = (TextView) rootView.findViewById(R.id.tv_vip_msg);
        tv_1_title = (TextView) rootView.findViewById(R.id.tv_1_title);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vpBannerList.getLayoutParams();
        // The carousel is 60dp narrower than the screen, with a 300:110 aspect ratio; e.g. a
        // 1080px screen at 3px per dp gives width 1080 - 180 = 900 and height 900 * 110 / 300 =
        // 330, using integer division.
        layoutParams.width = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 60);
        layoutParams.height = layoutParams.width * 110 / 300;
        vpBannerList.setLayoutParams(layoutParams);

        //创建适配器对象
        adapter = new BannerAdapter(mContext);
        //把适配器添加到viewpager里面
        vpBannerList.setAdapter(adapter);
        //预加载左右个2个页面
        vpBannerList.setOffscreenPageLimit(2);
        //设置view之间的距离
        vpBannerList.setPageMargin(DensityUtil.dip2px(mContext, 1));
        //设置滑动动画
        vpBannerList.setPageTransformer(true, new ZoomOutPageTransformer());

        //手动把外层的触摸事件转给ViewPager
        framePage.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns what the ViewPager's dispatch reports as consumed, so the frame
                    // claims the gesture only when the pager does.
                    return vpBannerList.dispatchTouchEvent(event);
                }
            });

        // The avatar and login state are bound only here, at construction; setData does not
        // refresh them.
        bindData();
    }

    /**
     * 动画
     */
    protected class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.9f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View page, float position) {
            //不在范围内
            if (position < -1 || position > 1) {
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            } else {
                // Pages within one page-width of centre shrink linearly from 1.0 to 0.9 as
                // |position| grows; e.g. position -0.5 gives 1.0 - 0.1 * 0.5 = 0.95, and pages
                // farther out stay at 0.9.
                float scale_factory = MAX_SCALE - MIN_SCALE;
                float positon_factory = Math.abs(position);
                //计算缩放比例因子
                float scaleFactory = MAX_SCALE - scale_factory * positon_factory;
                page.setScaleX(scaleFactory);
                page.setScaleY(scaleFactory);
            }
        }
    }

    /**
     * Banner适配器
     */
    private class BannerAdapter extends PagerAdapter {
        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty list yields zero pages, which also keeps instantiateItem from taking a
            // modulo by zero; any non-empty list reports Integer.MAX_VALUE pages, so forward
            // paging practically never ends.
            if (bannerList.size() < 1) {
                return bannerList.size();
            } else {
                // 设置成可以无限轮播。
                return Integer.MAX_VALUE;
            }
        }

        /**
         * 返回对象
         *
         * @param container ViewPager
         * @param position  POS
         * @return Object
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RoundedImageView imageView = null;
            // 设置ImageView属性
            imageView = new RoundedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(DensityUtil.dip2px(context, 3f));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView);


            // 显示图片
            LoadImageHelper.loadURLImage(imageView, bannerList.get(position % bannerList.size()).getImageUrl(), 0);
            imageView.setFLAG(bannerList.get(position % bannerList.size()));
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem casts the key back to a View.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化时强制重新创建页面
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    /**
     * 绑定数据
     */
    private void bindData() {
        if (mContext != null) {
            // The assignment inside the condition stores the login state in isLogin as it is
            // tested.
            if (isLogin = MethodUtil.getInstance().isUserLogin(mContext)) {
                isVip = DBUserManager.getInstance().getVipFlag(mContext);
                String headUrl = MXRDBManager.getInstance(mContext).getLoginUserImgPath();
                // An empty path, the literal string "null", or the markers "register" and "login"
                // all fall back to the launcher icon; any other value is loaded as an image URL,
                // and every branch crops the avatar to a circle.
                if ((!TextUtils.isEmpty(headUrl) && !"null".equals(headUrl))) {
                    if (headUrl.equals("register") || headUrl.equals("login")) {
                        Glide.with(mContext).load(R.drawable.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
                    } else {
                        Glide.with(mContext).load(headUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
                    }

                } else {
                    Glide.with(mContext).load(R.drawable.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
                }
            } else {
                tvNewVipTip.setText("未登录");
                Glide.with(mContext).load(R.drawable.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param userInfo
     */
    public void setData(UserInfo userInfo, List<VipBannerItem> bannerList) {
        // A null userInfo also returns before the banner section, so the call changes nothing.
        if (userInfo == null) {
            return;
        }
        // 0 means VIP was never recharged and gives the first-purchase texts; any other value
        // shows the end date or the expired message, chosen by isVip from bindData.
        if (userInfo.getIsRechargeVip() == 0) {
            tvNewVipTip.setText("开通VIP，看专享内容");
            btnBuyVip.setText("立即开通");
            tvVipMsg.setText(userInfo.getFirstVipDiscountText());
            tv_1_title.setText("新客专享");
        } else {
            if (isVip == 1) {
                tvVipMsg.setText("");
                tvNewVipTip.setText("到期时间->" + userInfo.getEndDate());
            } else {
                tvNewVipTip.setText("会员已过期");
                tvVipMsg.setText("立即续费，再享尊贵特权");
            }
            btnBuyVip.setText("立即续费");
            tv_1_title.setText("我的会员");
        }


        //多图轮播部分
        if (bannerList == null || bannerList.size() <= 0) {
            return;
        }
        llBg.setVisibility(View.VISIBLE);
        framePage.setVisibility(View.VISIBLE);
        // The adapter reads this field on every getCount and instantiateItem, so this assignment
        // is what brings the new banners into the pager.
        this.bannerList = bannerList;
        if (this.bannerList.size() == 0) {
            framePage.setVisibility(View.GONE);
        } else {
            llBg.setVisibility(View.GONE);
            framePage.setVisibility(View.VISIBLE);
        }

        // Because getItemPosition returns POSITION_NONE, this notify discards the pages already
        // created and rebuilds them from the new list.
        adapter.notifyDataSetChanged();
    }

}
