package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.CommentArticleFragment;
import com.syviria.dreambook.fragment.CommentBookFragment;
import com.syviria.dreambook.fragment.CommentDreamMomentsFragment;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 *Description: 梦境评论Activity
 */

public class CommentActivity extends ToolbarActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments = new ArrayList<>();
    private TabAdapter tabAdapter;
    private String[] tabTitles = null;
    private int[] unreadCounts = null;
    public int userId = 0;//当前用户id
    public String userName = null;
    public String userAvatarUrl = "";
    public int userLevel = 0;
    public String firstTimestamp = "";
    public String secondTimestamp = "";
    public String thirdTimestamp = "";
    /**
     * Holds the most recently created instance, and stays null until the first onCreate.
     */
    private static CommentActivity instance;


    private Boolean isLoaded = false;

    public static CommentActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);
        instance = this;
        // Title order must match the fragment order in initTabs and the unreadCounts indices:
        // book, dream moments, article.
        tabTitles = new String[]{getString(R.string.book_text),getString(R.string.dream_text_t),getString(R.string.zixun_text)};
        // One unread count per tab, all starting at zero.
        unreadCounts = new int[tabTitles.length];
        initTabs();
        loadUserInfo();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager_content);


        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabLayout.setupWithViewPager(viewPager);

        fragments.add(new CommentBookFragment());
        fragments.add(new CommentDreamMomentsFragment());
        fragments.add(new CommentArticleFragment());

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));

        viewPager.setAdapter(tabAdapter);

        // Called after setAdapter, this rebuilds the tabs from the adapter's page titles, so the
        // tab count follows fragments.size().
        tabLayout.setupWithViewPager(viewPager);

        //预加载相邻的2页
        viewPager.setOffscreenPageLimit(2);

        // Custom views are set after setupWithViewPager, because repopulating the tabs would drop
        // them.
        this.refreshTabCustomViews();
        tabLayout.addOnTabSelectedListener(new TabSelectionColorListener());
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        MXRDBManager userManager = MXRDBManager.getInstance(this);
        userId = userManager.getLoginUserID();
        userName = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        userAvatarUrl = userManager.getLoginUserImgPath();
        userLevel = userManager.getLoginAccountType();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Always returns RESULT_OK with the three timestamps, which stay empty strings unless set
        // elsewhere.
        intent.putExtra(".timestamp1", firstTimestamp);
        intent.putExtra(".timestamp2", secondTimestamp);
        intent.putExtra(".timestamp3", thirdTimestamp);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    class TabSelectionColorListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Relies on refreshTabCustomViews having set a tab_item custom view on every tab.
            TextView tvTabName = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            tvTabName.setTextColor(getResources().getColor(R.color.text_blue_color));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tvTabName = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            tvTabName.setTextColor(getResources().getColor(R.color.text_normal_color));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public void refreshTabCustomViews() {
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabLayout.getTabAt(i).setCustomView(tabAdapter.createTabView(i));
        }
    }

    public class TabAdapter extends FragmentPagerAdapter {

        private List<ImageView> tabBadgeViews = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public View createTabView(int position) {
            View view = LayoutInflater.from(CommentActivity.this).inflate(R.layout.tab_item, null);
            TextView tvMonthDay = (TextView) view.findViewById(R.id.tab_name);
            ImageView imgHasNewMessage = (ImageView) view.findViewById(R.id.img_has_new_message);

            // Badges are appended in creation order, and updateBadges maps unreadCounts[i] to the
            // i-th one, so tabs must be created in position order.
            tabBadgeViews.add(imgHasNewMessage);
            tvMonthDay.setText(tabTitles[position]);
            // The first tab starts selected, and the listener only recolors tabs on later
            // selection changes.
            if (position == 0) {
                tvMonthDay.setTextColor(getResources().getColor(R.color.text_blue_color));
            }

            return view;
        }

        public void updateBadges() {
            // Needs at least as many badge views as unread counts, or get(i) throws.
            for (int i = 0; i < unreadCounts.length; i++) {
                if (unreadCounts[i] > 0) {
                    tabBadgeViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    tabBadgeViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    public CommentDreamMomentsFragment getDreamMomentsFragment() {
        // Returns null until all three fragments exist. Index 1 is the dream moments fragment as
        // added in initTabs.
        if (fragments != null && fragments.size() > 2) {
            return (CommentDreamMomentsFragment) fragments.get(1);
        }
        return null;
    }

    public int[] getUnreadCounts() {
        return unreadCounts;
    }

    public TabAdapter getTabAdapter() {
        return tabAdapter;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
