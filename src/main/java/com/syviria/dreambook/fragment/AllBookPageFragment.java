/*
 * Builds the all-books page. It fetches display settings from the server, picks three of them by
 * type and shows them as a three-tab pager of the first, second and third tab fragments. Control
 * runs from onViewCreated to loadSettings. Its reply is parsed into settings and posted to the
 * handler. handleMessage then fills tabTitles and the three setting fields, and setupTabs creates
 * the fragments with those settings as arguments. A failed request shows a retry view whose text
 * runs loadSettings again. Tabs use custom views, so TabSelectedListener drives colours and
 * statistics by matching each tab's text against tabTitles.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookDisplaySetting;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容展示页面
 */
public class AllBookPageFragment extends Fragment implements View.OnClickListener,MxrSafeHandler.HandlerUser{

    /**
     * Kept in a field so initHandlers can look up the progress bar after inflation.
     */
    private View rootView;

    private TabLayout  tabLayout;
    private ViewPager viewPager;
    /**
     * Backing list for the pager adapter, whose getItem and getCount read it directly.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private LinearLayout loadFailedLayout;
    private TextView loadFailedText;

    private AllBookPagerAdapter pagerAdapter;

    private MaterialProgressBar progressBar;

    /**
     * Null until the first settings reply is handled; createTabView and the tab listener index
     * into it.
     */
    private String[] tabTitles = null;

    private AllBookFirstTabFragment firstTabFragment;
    private AllBookSecondTabFragment secondTabFragment;
    private AllBookThTabFragment thirdTabFragment;

    private List<BookDisplaySetting> settings = new ArrayList<>();
    /**
     * Each setting starts empty and is replaced in handleMessage only when a setting of the
     * matching type arrives, so a missing type leaves its tab with an empty setting rather than
     * null.
     */
    private BookDisplaySetting firstSetting = null;
    private BookDisplaySetting secondSetting = null;
    private BookDisplaySetting thirdSetting = null;
    private BookDisplaySetting extraSetting = null;

    private MxrSafeHandler handler;

    public static AllBookPageFragment newInstance() {
        return new AllBookPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page_allbooks, container, false);

        initHandlers();
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once the view exists, because loadSettings immediately changes the
        // progress bar and the failure layout.
        loadSettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private void initViews(View rootView){
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager_content);
        //关联
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode spreads the three tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


        loadFailedLayout = (LinearLayout)rootView.findViewById(R.id.load_failed);
        loadFailedText = (TextView)rootView.findViewById(R.id.tv_load_failed);
        // Only the failure text, not the whole failure layout, triggers a retry.
        loadFailedText.setOnClickListener(this);
    }

    private void initHandlers(){
        handler = new MxrSafeHandler(this);
        progressBar = (MaterialProgressBar)rootView.findViewById(R.id.progressBar);
        firstSetting = new BookDisplaySetting();
        secondSetting = new BookDisplaySetting();
        thirdSetting = new BookDisplaySetting();
        extraSetting = new BookDisplaySetting();
    }

    private void setupTabs(){
        //构建适配器
        fragments.clear();
        firstTabFragment = AllBookFirstTabFragment.newInstance();
        Bundle bundle0 = new Bundle();
        // Each tab receives its setting as a Serializable under "data", which the tab fragment
        // reads back in onCreate.
        bundle0.putSerializable("data",firstSetting);
        firstTabFragment.setArguments(bundle0);
        fragments.add(firstTabFragment);
        secondTabFragment = AllBookSecondTabFragment.newInstance();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("data",secondSetting);
        secondTabFragment.setArguments(bundle1);
        fragments.add(secondTabFragment);
        thirdTabFragment = AllBookThTabFragment.newInstance();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("data",thirdSetting);
        thirdTabFragment.setArguments(bundle2);
        fragments.add(thirdTabFragment);

        // The child fragment manager is used because the tab fragments live inside this fragment.
        pagerAdapter = new AllBookPagerAdapter(getChildFragmentManager());

        // A title is null here when the reply had no setting of that type.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
        viewPager.setAdapter(pagerAdapter);

        // The custom views carry the titles and colours, and the listener reads text from them, so
        // every tab needs one before any selection happens.
        refreshTabViews();
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
    }

    public void loadSettings(){
        // Each attempt shows the spinner and hides the retry view; the callbacks reverse this on
        // success or failure.
        progressBar.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, URLS.GET_ALL_BOOK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply flagged as failed is handled the same way as a network error.
                if (ResponseChecker.isFailed(response)) {
                    progressBar.setVisibility(View.GONE);
                    loadFailedLayout.setVisibility(View.VISIBLE);
                }else {
                    String result = ResponseDecoder.decode(response.optString("Body"));

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // settings is replaced as a whole, so a reload never mixes old and new
                        // entries.
                        settings = BookDisplaySetting.parseList(jsonObject, "list");
                        handler.sendEmptyMessage(1);
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // A parse error is only printed: the spinner stays visible, no retry view
                        // appears and no tabs are built.
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                loadFailedLayout.setVisibility(View.VISIBLE);
                MXRDebug.print("error");
            }
        });

        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_load_failed://重新加载
                loadSettings();
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The array has one slot per tab, and slots are fixed by type: 1
                // goes to 0, 4 to 1, and 2 to 2. Other types are skipped. If two settings share a
                // type, the later one wins.
                tabTitles = new String[3];
                for(BookDisplaySetting setting:settings){
                    if(setting.getType() == 1){
                        firstSetting = setting;
                        tabTitles[0] = setting.getName();
                    }
                    if(setting.getType() == 4){
                        secondSetting = setting;
                        tabTitles[1] = setting.getName();
                    }
                    if(setting.getType() == 2){
                        thirdSetting = setting;
                        tabTitles[2] = setting.getName();
                    }
                }

                // Tabs are built only after this loop, because setupTabs and refreshTabViews read
                // tabTitles by index.
                setupTabs();
                break;
            default:
                break;
        }
    }

    class AllBookPagerAdapter extends FragmentStatePagerAdapter {//适配器
        public AllBookPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);//显示第position页
        }

        @Override
        public int getCount() {
            return fragments.size();//总共size页
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when the data set
            // changes, so rebuilt fragments replace the old ones.
            return POSITION_NONE;
        }

        /**
         * 用于创建Tab的自定义视图
         */
        public View createTabView(final int position) {
            // Position 0 starts blue because the first tab is selected initially; after that the
            // listener switches colours on selection changes.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.allbooks_tab_item, null);
            TextView tabTextView = (TextView) view.findViewById(R.id.tab_name);
            tabTextView.setText(tabTitles[position]);
            if (position == 0) {
                tabTextView.setTextColor(getResources().getColor(R.color.text_blue_color));
            }
            return view;
        }
    }

    /**
     * Identifies a selected tab by comparing its visible text with tabTitles in the order 1, 2, 0,
     * not by position. If the first two titles are equal, selecting the first tab records the
     * second tab's action.
     */
    class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        public TabSelectedListener() {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // getCustomView must be non-null, which holds once refreshTabViews has run for every
            // tab.
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            if(textView.getText().toString().equals(tabTitles[1])) {
                DataStatistics.getInstance(getContext()).addUmengAction("trackSecondTabSelected");
            }else if(textView.getText().toString().equals(tabTitles[2])) {
                DataStatistics.getInstance(getContext()).addUmengAction("trackThirdTabSelected");
            }else if(textView.getText().toString().equals(tabTitles[0])) {
                DataStatistics.getInstance(getContext()).addUmengAction("trackFirstTabSelected");
            }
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
     * 为每个Tab设置自定义视图
     */
    public void refreshTabViews() {
        // The adapter indexes tabTitles by the same position, so the tab count must not exceed the
        // three titles.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View view = pagerAdapter.createTabView(index);
            tab.setCustomView(view);
        }
    }
}
