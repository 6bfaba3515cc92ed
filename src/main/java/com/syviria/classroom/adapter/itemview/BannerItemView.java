package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.BannerAdapter;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.presenter.CoursePresenter;
import com.syviria.classroom.widget.CircleIndicator;
import com.syviria.common.base.BaseItem;

import java.util.List;

/**
 * The banner row of the course pages: a looping pager of banners with its dots, moving on every
 * 3 seconds while the row is shown. A tap is reported through the presenter, when one is given.
 */
public class BannerItemView extends BaseItem {
    private static final long INTERVAL = 3000;
    private final ViewPager vpBanner;
    private final CircleIndicator indicator;
    private final View layoutBanner;
    private final CoursePresenter presenter;
    private List<CourseBanner> banners;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (banners != null && banners.size() > 1) {
                vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1, true);
                vpBanner.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerItemView(Context context, ViewGroup parent, CoursePresenter presenter) {
        super(context, parent, R.layout.item_course_banner);
        this.presenter = presenter;
        layoutBanner = findViewById(R.id.layoutBanner);
        vpBanner = findViewById(R.id.vpBanner);
        indicator = findViewById(R.id.indicator);
        vpBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops the timer; it starts again once the pager is at rest.
                vpBanner.removeCallbacks(next);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    vpBanner.postDelayed(next, INTERVAL);
                }
            }
        });
    }

    public void bindData(List<CourseBanner> list) {
        if (list == banners && vpBanner.getAdapter() != null) {
            return;
        }
        banners = list;
        vpBanner.removeCallbacks(next);
        if (list == null || list.isEmpty()) {
            layoutBanner.setVisibility(View.GONE);
            return;
        }
        layoutBanner.setVisibility(View.VISIBLE);
        BannerAdapter adapter = new BannerAdapter(mContext, list);
        if (presenter != null) {
            adapter.setBannerClick(new BannerAdapter.BannerClick() {
                @Override
                public void onBannerClick(int bannerId) {
                    presenter.clickBanner(bannerId);
                }
            });
        }
        vpBanner.setAdapter(adapter);
        // A looping pager starts in the middle of a multiple of the count, so it can go both ways.
        if (list.size() > 1) {
            vpBanner.setCurrentItem(list.size() * 100, false);
            vpBanner.postDelayed(next, INTERVAL);
        }
        indicator.setViewPager(vpBanner, list.size());
    }
}
