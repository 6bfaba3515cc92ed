/*
 * Shows praise lists in three tabs (book, dream, article), each tab a fragment in a ViewPager.
 * onCreate stores the activity in a static field reachable through getInstance, then builds the
 * tabs with custom tab views and sets RESULT_OK. TabAdapter keeps one new-message icon per tab
 * view. updateBadges shows an icon for each positive entry of newMessageCounts, which other code
 * reaches through getNewMessageCounts. finish returns the three public timestamp strings to the
 * caller under .timestamp1 to .timestamp3.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.PraiseArticleFragment;
import com.syviria.dreambook.fragment.PraiseBookFragment;
import com.syviria.dreambook.fragment.PraiseDreamMomentsFragment;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

public class PraiseActivity extends ToolbarActivity {
    /**
     * Assigned in onCreate; getInstance returns null until a PraiseActivity has been created.
     */
    private static PraiseActivity instance = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private TabAdapter tabAdapter;
    private String[] titles = null;
    public int praiseCount = 0;
    /**
     * One count per tab, indexed like titles. onCreate fills it with zeros, and updateBadges reads
     * it.
     */
    private int[] newMessageCounts = null;
    /**
     * Starts empty and is returned by finish as .timestamp1; the next two fields become
     * .timestamp2 and .timestamp3.
     */
    public String bookTimestamp = "";
    public String dreamTimestamp = "";
    public String articleTimestamp = "";
    private Boolean hasNewMessage = false;

    public static PraiseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_layout);
        instance = this;

        // titles must exist before initTabs, because createTabView reads it and newMessageCounts
        // takes its length, which is 3.
        titles = new String[]{getString(R.string.book_text), getString(R.string.dream_text_t), getString(R.string.zixun_text)};
        newMessageCounts = new int[titles.length];
        initTabs();
        loadPraiseCount();
        // Gives the caller RESULT_OK even before finish; finish then replaces it with a result
        // that carries the timestamps.
        setResult(RESULT_OK);
    }

    private void initTabs() {

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager_content);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        fragments.add(new PraiseBookFragment());
        fragments.add(new PraiseDreamMomentsFragment());
        fragments.add(new PraiseArticleFragment());

        // tabAdapter must be created before refreshTabViews, since each custom tab view comes from
        // tabAdapter.createTabView.
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager.setAdapter(tabAdapter);
        // A limit of 2 with three pages keeps every fragment alive, whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        refreshTabViews();
        // Added after the custom views are set, because the listener reads tab.getCustomView().
        tabLayout.addOnTabSelectedListener(new TabColorListener());
    }

    /**
     * Colours a tab's tab_name label blue when the tab is selected and normal when it is not. This
     * relies on every tab having a custom view that contains tab_name.
     */
    class TabColorListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            textView.setTextColor(getResources().getColor(R.color.text_blue_color));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            textView.setTextColor(getResources().getColor(R.color.text_normal_color));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager treat every
     * page as removed and ask getItem again. getItem hands back the same fragment instances held
     * in fragments.
     */
    public class TabAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in call order by createTabView; updateBadges reads entry i as the icon of tab i.
         */
        private List<ImageView> newMessageIcons = new ArrayList<ImageView>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        public View createTabView(int position) {
            View view = LayoutInflater.from(PraiseActivity.this).inflate(R.layout.tab_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_name);
            textView.setText(titles[position]);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_has_new_message);
            newMessageIcons.add(imageView);
            // Only the first tab starts blue, matching the pager's initial page 0.
            if (position == 0) {
                textView.setTextColor(getResources().getColor(R.color.text_blue_color));
            }
            return view;
        }

        /**
         * Shows an icon for each positive count and hides the rest. For example, counts {0, 2, 0}
         * show only the second (dream) tab's icon.
         */
        public void updateBadges() {
            for (int i = 0; i < newMessageCounts.length; i++) {
                if (newMessageCounts[i] > 0) {
                    newMessageIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    newMessageIcons.get(i).setVisibility(View.GONE);
                }
            }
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
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void loadPraiseCount() {
        praiseCount = MXRDBManager.getInstance(this).getLoginUserID();
    }

    /**
     * Gives every tab a newly inflated custom view from createTabView.
     */
    public void refreshTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(tabAdapter.createTabView(i));
        }
    }

    public TabAdapter getTabAdapter() {
        return tabAdapter;
    }

    /**
     * Returns the array itself, so counts written through it are used by updateBadges.
     */
    public int[] getNewMessageCounts() {
        return newMessageCounts;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back presses also go through finish, so the caller gets the three timestamps whichever way
     * the screen closes.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(".timestamp1", bookTimestamp);
        intent.putExtra(".timestamp2", dreamTimestamp);
        intent.putExtra(".timestamp3", articleTimestamp);

        setResult(RESULT_OK, intent);
        super.finish();
    }
}
