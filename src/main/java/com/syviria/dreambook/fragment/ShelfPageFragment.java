/*
 * Hosts a three-page pager: two ShelfFragment instances with the pay-record fragment between them,
 * under a TabLayout whose custom tab views are restyled when selection changes. onViewCreated
 * builds the fragment list once, wires the ViewPager, TabLayout, toolbar and click handlers, and
 * registers with EventDispatcher. It then restores the last page saved in SharedPreferences, and
 * onPageSelected saves each newly selected page back. The finish button, menu popup, refresh,
 * touch interception and update-status events all find the current page through getCurrentFragment
 * and act only when it is a ShelfFragment. The static isActive flag is true from onViewCreated
 * until onDestroyView.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.PurchaseHistoryActivity;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.BookStore;
import com.syviria.dreambook.util.EventDispatcher;
import com.syviria.dreambook.view.widget.ShelfMenuPopup;
import com.syviria.dreambook.view.widget.ShelfViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf page with tabs for the shelf, the purchase records and the recently read books.
 */
public class ShelfPageFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, ShelfFragment.ShelfActionListener, EventDispatcher.StatusListener {
    /**
     * SharedPreferences file name and key that keep the last selected page index between sessions.
     */
    private final String prefsName = "share_pre_shelf"; // SharedPreferences preferances name
    private final String pageNumKey = "page_num"; // key for SharedPreferences
    private final int tabShelfIndex = 0; // 书架
    /**
     * createTabView styles only the tab at this index as selected; any other tab gets its selected
     * style later, through onTabSelected.
     */
    private final int defaultTab = tabShelfIndex;
    /**
     * Must equal the position of ZonePayRecordFragment in initFragments, because onPageSelected
     * and setNewsDotVisible look that page up by this index.
     */
    private final int tabRecordIndex = 1; // 消费记录
    private MainManageActivity activity; // activity
    /**
     * Filled once by initFragments and kept when the view is recreated; its order sets page order,
     * the tab titles from getTabTitle and the indexes that onPageSelected switches on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(); // 书架和消费记录的碎片
    private PageAdapter pagerAdapter;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ShelfViewPager viewPager;
    private LinearLayout finishButton;
    private ImageView updateDot; // 书架小红点
    private ViewGroup menuView;
    private ShelfMenuPopup shelfMenuPopup; // 弹窗
    /**
     * Last position reported by onPageSelected; it keeps the int default 0 until a page change is
     * reported.
     */
    private int selectedTab; // 该页面用来标记页

    /**
     * Delay in milliseconds between the last message 0 and the message 1 it schedules.
     */
    private final int messageDelay = 500;

    /**
     * Debounces refresh requests: each message 0 drops any pending message 1 and posts a new one
     * 500 ms later. Calls at 0 ms and 300 ms therefore leave a single message 1, due at 800 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, messageDelay);
                    break;
                case 1:
                    break;
            }
        }

    };

    /**
     * Static, so it reflects whichever instance last ran onViewCreated (true) or onDestroyView
     * (false).
     */
    public static boolean isActive;

    /**
     * 全局layout监听取消监听
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Looks for a toolbar child TextView whose text equals the toolbar title, then moves
            // tabLayout's left margin to that view's x so the tabs line up with it. The listener
            // removes itself after this first pass, so later layouts never move the tabs again.
            TextView tab = null;
            //遍历找出tab
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView && toolbar.getTitle() != null && toolbar.getTitle().equals(((TextView) view).getText().toString())) {
                    tab = (TextView) view;
                    break;
                }
            }
            // set the tablayout margin to the TextView x.
            if (tab != null) {
                // The cast requires tabLayout's parent to be a LinearLayout; setMargins also
                // resets the top, right and bottom margins to 0.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
                layoutParams.setMargins((int) tab.getX(), 0, 0, 0);
                tabLayout.setLayoutParams(layoutParams);
                tabLayout.invalidate();
            }
            // 取消监听
            toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a MainManageActivity; any other host
        // throws ClassCastException here.
        activity = (MainManageActivity) context;
    }

    public static ShelfPageFragment newInstance() {
        return new ShelfPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf_page, container, false);
    }

    /**
     * Returns the current page from previous time.
     */
    private int getSavedPage() {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int page = prefs.getInt(pageNumKey, 0);
        // With nothing saved, page 0 is used. A saved index past the end is clamped to the last
        // page, so a saved 5 with 3 pages gives 2. The viewPager adapter must already be set,
        // which is why this is only called at the end of onViewCreated.
        if (page >= viewPager.getAdapter().getCount()) {
            page = viewPager.getAdapter().getCount() - 1;
        }
        return page;
    }

    /**
     * Saves the given page number to file.
     */
    private void saveCurrentPage(int page) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(pageNumKey, page);
        // commit writes synchronously on the calling thread; this runs on every page selection.
        editor.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isActive = true;
        // Skipping the fill when the list is non-empty keeps the same page instances when the view
        // is rebuilt for a surviving fragment object, and stops the list from growing to six
        // pages.
        if (fragments.isEmpty()) {
            initFragments(); // 初始化碎片
        }
        shelfMenuPopup = new ShelfMenuPopup(getContext(), this);
        updateDot = (ImageView) view.findViewById(R.id.point_update);
        menuView = (ViewGroup) view.findViewById(R.id.shelf_menu);
        finishButton = (LinearLayout) view.findViewById(R.id.tv_finish);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (ShelfViewPager) view.findViewById(R.id.shelf_page);
        // Child fragment manager, because the pages are nested inside this fragment rather than
        // the activity.
        pagerAdapter = new PageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter); // viewPager的碎片
        viewPager.setShelfPageFragment(this);
        viewPager.addOnPageChangeListener(this);// 回调监听
        // Keeps one page on each side of the current page alive, so with three pages the middle
        // one holds all three.
        viewPager.setOffscreenPageLimit(1);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitle("");
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after it, one per fragment.
        tabLayout.setupWithViewPager(viewPager); // 绑定
        tabLayout.addOnTabSelectedListener(this); // 监听
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i)); // 自定义tab
            }
        }
        // The purchase-history guide is asked for only while ARUtil reports that it has not been
        // shown yet.
        if (!ARUtil.getInstance().isBuyHistoryGuideShown(activity)) {
            activity.showGuideBuyHistory(true);
        }
        finishButton.setOnClickListener(this);
        menuView.setOnClickListener(this);
        // Registers for update-status callbacks, which arrive in onUpdateStatusChanged.
        EventDispatcher.getInstance().register(this); // 注册监听
        // Shows the red dot at start when BookStore already lists updated books; later changes
        // arrive through onUpdateStatusChanged and onBookRemoved.
        if (!BookStore.getInstance(getContext()).getUpdateBooks().isEmpty()) {
            updateDot.setVisibility(View.VISIBLE);
        }
        if (activity != null && Build.VERSION.SDK_INT >= 21) {
            activity.setTabBarVisible(true);
        }
        // The margin is measured in a global layout callback because toolbar children have no x
        // position until the first layout pass.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Runs last, after the adapter and the tab listener exist, so restoring page 2 also fires
        // onTabSelected and gives that tab its selected style.
        setCurrentPage(getSavedPage());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves edit mode and clears the selection on the current shelf page; on the
            // pay-record page the click does nothing.
            case R.id.tv_finish:
                Fragment fragment = getCurrentFragment();
                if (fragment != null && fragment instanceof ShelfFragment) {
                    ((ShelfFragment) fragment).onEditModeChanged(false);
                    ((ShelfFragment) fragment).clearSelection();
                }
                break;
            case R.id.shelf_menu:
                DataStatistics.getInstance(activity).clickShelfPlus();
                // Opens only if the popup is not already showing. Its y offset is the status bar
                // height plus two login_register_25 dimensions on displays taller than 2000 px, or
                // plus one login_register_30 dimension otherwise.
                if (!shelfMenuPopup.isShowing()) {
                    if (getActivity().getWindowManager().getDefaultDisplay().getHeight() > 2000) {
                        shelfMenuPopup.showAtLocation(menuView, Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.login_register_10), ARUtil.getInstance()
                                .getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.login_register_25) * 2);
                    } else {
                        shelfMenuPopup.showAtLocation(menuView, Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.login_register_10), ARUtil.getInstance()
                                .getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.login_register_30));
                    }
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null
                            && currentFragment instanceof ShelfFragment) {
                        // The popup's edit entry is enabled only when the current page is a
                        // ShelfFragment with a non-empty shelf; on the pay-record page it is
                        // always disabled.
                        boolean isEdit = !((ShelfFragment) currentFragment).isShelfEmpty();
                        if (isEdit) {
                            shelfMenuPopup.setEditEnabled(true);
                        } else {
                            shelfMenuPopup.setEditEnabled(false);
                        }
                    } else {
                        shelfMenuPopup.setEditEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        isActive = false;
        EventDispatcher.getInstance().unregister(toString());
        super.onDestroyView();
    }

    /**
     * Order matters: positions 0 and 2 are ShelfFragment built with arguments 2 and 0, and
     * position 1 is the pay-record list. getTabTitle, tabRecordIndex and onPageSelected all depend
     * on this order.
     */
    private void initFragments() {
        fragments.add(ShelfFragment.newInstance(2));
        fragments.add(ZonePayRecordFragment.newInstance());
        fragments.add(ShelfFragment.newInstance(0));
    }

    private String getTabTitle(int position) {
        // Indexed by pager position, so there must be exactly one title per fragment; a fourth
        // page would throw ArrayIndexOutOfBoundsException.
        String[] titles = {
                getResources().getString(R.string.shelf),
                getResources().getString(R.string.zone_pay_record),
                getResources().getString(R.string.shelf_last_read)
        };
        return titles[position];
    }

    private View createTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // No parent is passed, so the root layout params from the XML are not applied when
        // inflating.
        View tabView = inflater.inflate(R.layout.shelfpage_tab_item, null);

        TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);

        tabTitle.setText(getTabTitle(position));
        // No text size is set here, so each tab keeps the layout's size until updateTabStyle first
        // runs for it.
        if (position == defaultTab) {
            tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tabTitle.setTextColor(getResources().getColor(R.color.green_light));
        } else {
            tabTitle.setTypeface(Typeface.DEFAULT);
            tabTitle.setTextColor(getResources().getColor(R.color.gray_color_e5e5e5));
        }
        return tabView;
    }

    /**
     * Returns the currently displayed fragment
     */
    private Fragment getCurrentFragment() {
        // Returns null before onViewCreated has run; after that it maps the pager's current item
        // straight into the fragments list.
        if (viewPager == null) {
            return null;
        }
        int index = viewPager.getCurrentItem();
        return fragments.get(index);
    }

    @Override
    public void refreshShelf() {
        // Logs an analytics event, then switches the current shelf page into edit mode; on the
        // pay-record page only the event is logged.
        DataStatistics.getInstance(activity).pressRenewbooks();
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ShelfFragment) {
            ((ShelfFragment) fragment).onEditModeChanged(true);
        }
    }

    /**
     * Changes the current displayed page.
     *
     * @param page the page number to be displayed
     */
    public void setCurrentPage(int page) {
        // Ignored before the view exists or when page is past the last index, so saved or external
        // values cannot select a missing page.
        if (viewPager == null || page >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(page);
    }

    /**
     * Removes the given serial from the store and hides the update dot
     * once the store is empty.
     *
     * @param serialId the ID of the removed book
     */
    public void onBookRemoved(String serialId) {
        // The dot is only ever hidden here, once no updated books remain; showing it again is left
        // to onUpdateStatusChanged.
        BookStore.getInstance(activity).remove(serialId);
        if (BookStore.getInstance(getContext()).getUpdateBooks().isEmpty()) {
            updateDot.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        // Persists every selection, including programmatic ones from setCurrentPage, so the next
        // onViewCreated restores it.
        saveCurrentPage(position);
        // The shelf page and the recent page (literal 2) log analytics action names. The
        // pay-record page instead posts a BusShelfZoneChange on EventBus2.
        switch (position) {
            case tabShelfIndex:
                DataStatistics.getInstance(activity).addUmengAction("logShelfTabShow");
                break;
            case tabRecordIndex:
                EventBus2.getInstance().post(new BusShelfZoneChange());
                break;
            case 2:
                DataStatistics.getInstance(activity).addUmengAction("logRecentTabShow");
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Both selection callbacks go through updateTabStyle so that exactly one tab looks
        // selected.
        updateTabStyle(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabStyle(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        // Requires the custom view from createTabView, which holds R.id.tab_title. Selected text
        // is bold, green and sized by login_register_26 in pixels; unselected text uses
        // login_register_24 and gray.
        final TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
        if (selected) {
            tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.login_register_26));
            tabTitle.setTextColor(getResources().getColor(R.color.green_light));
        } else {
            tabTitle.setTypeface(Typeface.DEFAULT);
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.login_register_24));
            tabTitle.setTextColor(getResources().getColor(R.color.gray_color_e5e5e5));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a fragment transaction shows or hides this fragment, and shows the activity
        // tab bar again on API 21+ each time it becomes visible, as onViewCreated does.
        if (!hidden && activity != null && Build.VERSION.SDK_INT >= 21) {
            activity.setTabBarVisible(true);
        }
    }

    @Override
    public void onUpdateStatusChanged(final List<String> updatingSerials) {
        // The view work is posted with runOnUiThread so it runs on the UI thread whatever thread
        // EventDispatcher calls from. A non-empty list shows the dot and refreshes the current
        // shelf page; an empty list hides the dot.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!updatingSerials.isEmpty() && updateDot != null) {
                    updateDot.setVisibility(View.VISIBLE);
                    Fragment fragment = getCurrentFragment();
                    if (fragment != null && fragment instanceof ShelfFragment) {
                        ShelfFragment shelfFragment = (ShelfFragment) fragment;
                        shelfFragment.refreshShelf();
                    }
                } else {
                    updateDot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Blocks both ways of changing page: swiping, through setScrollEnable, and tapping, through
     * each tab view's clickable flag. This relies on TabLayout's first child being the
     * LinearLayout strip that holds the tab views.
     */
    public void setTabsEnabled(boolean enabled) {
        viewPager.setScrollEnable(enabled);

        LinearLayout group = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            View tab = group.getChildAt(i);
            if (tab != null) {
                tab.setClickable(enabled);
            }
        }
    }

    /**
     * Allows the current shelf-like fragment to decide if this event should be consumed
     *
     * @param event the event to be notified
     * @return whether to consume it
     */
    public boolean interceptTouch(MotionEvent event) {
        // Consumes the event (returns true) whenever no shelf page is current, meaning before
        // setup or on the pay-record page; otherwise the ShelfFragment decides.
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return true;
        }
        if (!(fragment instanceof ShelfFragment)) {
            return true;
        }
        ShelfFragment shelfFragment = (ShelfFragment) fragment;
        return shelfFragment.onShelfTouch(event);
    }

    @Override
    public void openDiyBook() {
        DataStatistics.getInstance(activity).pressDIYbookButton();
        Intent intent = new Intent(getActivity(), DIYBookActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void openPurchaseHistory() {
        DataStatistics.getInstance(activity).myBuyHistroy();
        Intent intent = new Intent(activity, PurchaseHistoryActivity.class);
        // Started from the activity with request code 1, so the result is delivered to the
        // activity's onActivityResult, not to this fragment's.
        activity.startActivityForResult(intent, 1);
    }

    public void updateTabTitles(boolean selected) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
            if (i != selectedTab) {
            }
        }
    }

    /**
     * VISIBLE and GONE are used, so a hidden dot takes no space in the tab.
     */
    public void setNewsDotVisible(boolean visible) {
        // The pay-record tab's custom view carries tv_tab_news. It must be called
        // after the custom views are set.
        View view = tabLayout.getTabAt(tabRecordIndex).getCustomView();
        TextView newsDot = (TextView) view.findViewById(R.id.tv_tab_news);
        if (visible) {
            newsDot.setVisibility(View.VISIBLE);
        } else {
            newsDot.setVisibility(View.GONE);
        }
    }

    public boolean isCurrentPage(int page) {
        // Needs the view to exist, since viewPager is only assigned in onViewCreated.
        return page == viewPager.getCurrentItem();
    }

    public void setEmptyState(boolean empty) {

    }

    public void onEditModeEnter() {

    }

    public void onEditModeExit() {

    }

    /**
     * Restarts the 500 ms delay of the pending message 1.
     */
    public void scheduleRefresh() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Swaps the two toolbar actions: this makes menuView visible and finishButton gone, and
     * hideFinishButton does the reverse, so exactly one of them shows after either call.
     */
    public void showFinishButton() {
        finishButton.setVisibility(View.GONE);
        menuView.setVisibility(View.VISIBLE);
    }

    public void hideFinishButton() {
        menuView.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
    }

    public void resetToFirstTab() {
        // Sets the pager and explicitly selects tab 0, both pointing at the shelf page.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
    }

    @Override
    public void onManageClicked() {
        // Logs the analytics event before the activity opens its update dialog.
        DataStatistics.getInstance(activity).addUmengAction("logManageClick");
        activity.showAllUpdateDialog();
    }

    /**
     * Serves pages straight from the fragments list. FragmentPagerAdapter calls getItem only when
     * the fragment manager holds no fragment for a position yet, so replacing list entries later
     * does not replace pages that already exist.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
