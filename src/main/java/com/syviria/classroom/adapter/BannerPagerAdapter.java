/*
 * Pages through banner images one per banner, without looping, and shows a toast with the banner's
 * name when a page is tapped, ignoring rapid repeat taps.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.syviria.classroom.entity.CourseBanner;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;

import java.util.List;

@Deprecated
public class BannerPagerAdapter extends PagerAdapter {
    private List<CourseBanner> bannerList;
    private Context context;

    public BannerPagerAdapter(Context context, List<CourseBanner> mPicList) {
        this.context = context;
        this.bannerList = mPicList;
    }

    @Override
    public int getCount() {
        // bannerList must be non-null; every branch returns the list size, so three banners give
        // three pages.
        if (bannerList.size() == 0) {
            return 0;
        } else if (bannerList.size() == 1) {
            return 1;
        } else {
            return bannerList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RoundedImageView imageView;
        // A new image view is added for each instantiated page.
        imageView = new RoundedImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Corners are rounded by 5dp converted to pixels for this screen.
        imageView.setCornerRadius(DensityUtil.dip2px(context, 5));
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView);
        // position indexes the list directly, which holds because the count equals the list size.
        LoadImageHelper.loadURLImage(imageView, bannerList.get(position).getImageUrl(), 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    // 防止多次点击
                    return;
                }

                // The name is read from the list when tapped, not when the page was built.
                Toast.makeText(context, bannerList.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // object is the image view returned by instantiateItem, so removing it undoes the addView
        // there.
        container.removeView((View) object);
    }
}
