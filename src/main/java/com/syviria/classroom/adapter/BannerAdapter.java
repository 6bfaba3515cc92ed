/*
 * Feeds a ViewPager with rounded banner images and routes banner taps. With two or more banners
 * the page count is Integer.MAX_VALUE and each position maps to a banner by modulo, so the pager
 * can keep scrolling in one direction. A tap checks login and opens a course page, web page or
 * video list according to the banner type. It then reports the banner id to the optional
 * BannerClick listener and sends an analytics event.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {
    /**
     * Banner type values matched against CourseBanner.getType; any other type opens nothing but
     * still triggers the callback and the event.
     */
    private static final String COURSE = "course";
    private static final String URL = "url";
    private static final String VIDEO = "video";
    private Context context;
    private List<CourseBanner> bannerList;

    private BannerClick bannerClick;
    public interface BannerClick {
        void onBannerClick(int bannerId);
    }

    public BannerAdapter(Context context, List<CourseBanner> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no pages, and a single banner gives one page without looping;
        // three banners give Integer.MAX_VALUE positions, and position 7 shows banner 7 % 3 = 1.
        if (bannerList == null || bannerList.isEmpty()) {
            return 0;
        } else if (bannerList.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild all pages on notifyDataSetChanged, which
        // is how a list set through setList becomes visible.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RoundedImageView imageView;
        // Every position gets a fresh view. Child indexes do not match adapter positions.
        imageView = new RoundedImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setCornerRadius(DensityUtil.dip2px(context, 5));
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView);
        LoadImageHelper.loadURLImage(imageView, bannerList.get(position % bannerList.size()).getImageUrl(), 0);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最新广告点击
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                // Users who are not logged in are sent to login and nothing else happens: no
                // navigation, callback or event.
                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                    return;
                }

                // The banner is looked up again at click time, so after setList the same position
                // may open a different banner.
                CourseBanner banner = bannerList.get(position % bannerList.size());


                String type = banner.getType();
                if (COURSE.equals(type)) {
                    //打开课程详情页

                    if (!MethodUtil.getInstance().isUserLogin(context)) {
                        MethodUtil.getInstance().goLogin(context);
                        return;
                    } else {

                        // content is read as the course id; if it is null or not a number, the
                        // banner id is used instead, e.g. content "42" opens course 42 and content
                        // "abc" opens the banner's own id.
                        int courseId = 0;
                        try {
                            courseId = Integer.parseInt(banner.getContent());
                        } catch (Exception ex) {
                            courseId = banner.getBannerId();
                        }

                        ARouter.getInstance().build("/classroom/ClassInfoActivity")
                                .withString("courseName", banner.getCourseName())
                                .withInt("courseId", courseId)
                                .navigation();
                    }

                } else if (URL.equals(type)) {
                    //打开新闻页
                    ARouter.getInstance().build("/oldApp/WorldLinkActivity")
                            .withString("MessageUrl", UrlConfig.wordLink(banner.getContent()))
                            .withString("MessageImageUrl", UrlConfig.wordLink(banner.getImageUrl()))
                            .withString("MessageTitle", UrlConfig.wordLink(banner.getName()))
                            .navigation();

                } else if (VIDEO.equals(type)) {
                    if (!MethodUtil.getInstance().isUserLogin(context)) {
                        MethodUtil.getInstance().goLogin(context);
                        return;
                    } else {
                        // Unlike the course branch there is no fallback id here, and the callback
                        // and event below still run when parsing fails.
                        try {
                            ARouter.getInstance().build("/classroom/VideoClassListActivity")
                                    .withInt("courseId", Integer.parseInt(banner.getContent()))
                                    .withString("courseName", banner.getCourseName())
                                    .navigation();
                        } catch (NumberFormatException ex) {
                            // content is not a numeric id: no video page is opened.
                        }
                    }
                }

                // Reached for every logged-in single tap, whatever the banner type.
                bannerC(banner.getBannerId());

                Map<String, String> banner_sucess = new HashMap<>();
                // The event carries the user id as a string parameter.
                banner_sucess.put("userId", "" + UserCacheManage.get().getUserId());
                MobclickAgent.onEvent(context, "x_arkt_banner", banner_sucess);
            }
        });
        return imageView;
    }

    /**
     * Without a listener set, taps still navigate and log the event.
     */
    private void bannerC(int bannerId) {
        if (bannerClick != null) {
            bannerClick.onBannerClick(bannerId);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that was created for this position.
        container.removeView((View) object);
    }

    public void setList(List<CourseBanner> list) {
        // Only swaps the reference; the caller needs notifyDataSetChanged for the pages to change.
        this.bannerList = list;
    }

    public void setBannerClick(BannerClick bannerClick) {
        this.bannerClick = bannerClick;
    }
}
