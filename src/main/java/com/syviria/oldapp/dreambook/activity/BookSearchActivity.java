/*
 * Runs a search screen with four tabs, each backed by a fragment. Query events from the SearchView
 * go to whichever tab fragment is current, through ISearchChanged. Typing on the first two tabs
 * also fetches keyword suggestions from the server, decrypts the reply and lists the matching
 * terms in a RecyclerView overlay; tapping a term submits it. currentQueryWords, mClickKeyWord and
 * the isLoadSearchLead flag are shared by the query callbacks, the page callback and the
 * suggestion response. initView must run before initData, because selecting the starting page
 * reads containerFragments, rvLead and mSearchAutoComplete.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.SearchAllFragment;
import com.syviria.oldapp.dreambook.fragment.SearchBookFragment;
import com.syviria.oldapp.dreambook.fragment.SearchClassFragment;
import com.syviria.oldapp.dreambook.fragment.SearchZhuanquFragment;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/oldApp/BookSearchActivity")
public class BookSearchActivity extends ToolbarActivity implements View.OnClickListener, SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener, SearchLeadAdapter.onSearchLeadItemClickListener {
    private ViewPager mViewPage;
    private TabLayout mTabLayout;
    private TextView tvCancal;

    private View mFlSearchHeader;
    private ImageView mImgBtnClose;
    public SearchView mSearchView;

    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private InputMethodManager mImm;

    private String mPressID;
    private String mBookName;
    private String mSearchFromWhere;
    private String mSearchTip;
    /**
     * Set from the SEARCH_ID extra, which becomes -1 when the intent lacks that extra.
     */
    private int mSearchID = 0;

    private final int TYPE_DEFAULT = 0;
    private final int TYPE_BOOK_CATEGORY = 1;
    /**
     * Becomes TYPE_BOOK_CATEGORY whenever the FROM_WHERE extra is non-empty, otherwise stays
     * TYPE_DEFAULT.
     */
    private int mCurSearchType = TYPE_DEFAULT;

    /**
     * Stays false until the first delayed focus runnable finishes, so the keyboard is left open on
     * the first focus gain unless a search key was passed in.
     */
    private boolean isShowSoftInput;

    private final int LOAD_BOOKDATA = 1;
    /**
     * The tab fragment that receives query events; it stays null until onPageSelected runs, and
     * the query callbacks check for that.
     */
    ISearchChanged currentFragment;
    private final int HANDLER_LOOK_COLOR_EGG = 10;
    public static final int CALLBACK_DATA = 5;
    public static final int BOOK_CATEGORY_CALLBACK_DATA = 6;
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String SEARCH_ID = "SEARCH_ID";
    private Toolbar mToolbar;

    public static final String KEY_FROM = "from";       //是从全部，图书，专区，课程？
    public static final String SEARCH_RANGE = "search_range";

    /**
     * These values double as ViewPager page indices and must match the fragment order in
     * getContainerFragments and the tab title array.
     */
    public static final int FROM_ALL = 0;       //全部
    public static final int FROM_BOOK = 1;       //图书
    public static final int FROM_ZHUANQU = 2;       //专区
    public static final int FROM_CLASS = 3;       //课程

    private SearchLeadAdapter mSearchLeadAdapter;

    private RecyclerView rvLead;
    /**
     * Gates both requesting suggestions and showing them. Code that sets the query text itself
     * clears it first, so the text-change event that follows skips the request; that event then
     * sets it back to true.
     */
    private boolean isLoadSearchLead = true;
    private List<Fragment> containerFragments;
    public static final boolean isNS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        initView();
        initData();
    }


    /**
     * KEY_FROM must be 0 to 3, because onPageSelected indexes containerFragments with it directly
     * and any other value throws.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPressID = intent.getStringExtra("pressID");
            mBookName = intent.getStringExtra("searchKey");
            mSearchFromWhere = intent.getStringExtra(FROM_WHERE);
            mSearchTip = intent.getStringExtra(SEARCH_RANGE);
            mSearchID = intent.getIntExtra(SEARCH_ID, -1);
            if (TextUtils.isEmpty(mSearchFromWhere)) {
                mCurSearchType = TYPE_DEFAULT;
            } else {
                mCurSearchType = TYPE_BOOK_CATEGORY;
            }
            int from = intent.getIntExtra(KEY_FROM, FROM_ALL);
            mViewPage.setCurrentItem(from);
            // Called directly so that currentFragment, the hint and the analytics event are set
            // for the starting page, even if the pager reports no page change.
            onPageSelected(from);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain; a passed-in search key is searched once, on the first gain.
        if (hasFocus) {
            //有传入的搜索词时直接搜索
            if (!TextUtils.isEmpty(mBookName)) {
                // Cleared so that the text-change event fired by setQuery below does not request
                // suggestions for a term that is about to be submitted.
                isLoadSearchLead = false;
                mSearchView.setQuery(mBookName, false);
                onQueryTextSubmit(mBookName);
                mBookName = null;
                // Set so that the delayed runnable below hides any keyboard opened while the field
                // took focus.
                isShowSoftInput = true;
            }
            //稍后收起软键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The keyboard is hidden only when the input method is active and
                    // isShowSoftInput is already true; after the first run the flag stays true, so
                    // each later focus gain hides it.
                    if (isKeyboardActive()) {
                        if (isShowSoftInput) {
                            hideSoftKeyBoard();
                        }
                    }
                    isShowSoftInput = true;
                }
            }, 20);


        }
    }

    /**
     * Builds containerFragments before creating the pager adapter, because the adapter keeps that
     * list and getItem serves pages from it.
     */
    private void initView() {
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPage = findViewById(R.id.viewPage);
        tvCancal = findViewById(R.id.tvCancal);
        tvCancal.setOnClickListener(this);
        mSearchView = findViewById(R.id.search_view);

        mToolbar = findViewById(R.id.toolbar);

        containerFragments = getContainerFragments();

        rvLead = findViewById(R.id.lead_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvLead.setLayoutManager(layoutManager);

        String[] tabTitle = new String[]{"全部", "图书", "专区", "课程"};
        mViewPage.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), containerFragments, tabTitle));
        mTabLayout.setupWithViewPager(mViewPage);
        mFlSearchHeader = findViewById(R.id.fl_search_header);
        mTabLayout.setOnClickListener(this);
        mViewPage.setOnClickListener(this);
        mViewPage.addOnPageChangeListener(this);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        /*
         * Get the SearchView and set the searchable configuration
         */
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Reads the searchable configuration registered for this activity's own component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        //左右间距
        int padding = getResources().getDimensionPixelSize(R.dimen.login_register_6);
        //放大镜的图片
        ImageView mMagImage = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        // One set of layout params, centred vertically, is shared by the magnifier icon and the
        // clear button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mMagImage.setLayoutParams(params);
        mMagImage.setImageResource(R.mipmap.search_icon_new);
        ImageView deleteImage = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        deleteImage.setLayoutParams(params);
        deleteImage.setImageResource(R.drawable.delete_pic);
        // Not iconified and expanded, so the text field shows right away instead of a collapsed
        // search icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);
        // The inner text field of the SearchView; onPageSelected later swaps its hint for each
        // tab.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setOnClickListener(this);
        mSearchAutoComplete.setPadding(padding, 0, padding, 0);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray_color_999999));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.gray_color_333333));
        mSearchAutoComplete.setHint(getResources().getString(R.string.at_message));
        // The size is given in raw pixels, because getDimension already returns pixels.
        mSearchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_14));
    }

    /**
     * List order fixes page order: index 0 all, 1 book, 2 zone, 3 class, matching the FROM_*
     * constants.
     */
    private List<Fragment> getContainerFragments() {

        List<Fragment> containerFragments = new ArrayList<>();
        SearchAllFragment searchAllFragment = new SearchAllFragment();
        searchAllFragment.setActivity(this);
        containerFragments.add(searchAllFragment);

        SearchBookFragment searchBookFragment = new SearchBookFragment();
        // Only the book fragment receives the activity's intent extras as arguments, so it sees
        // the same keys that initData reads.
        Bundle bookBundle = getIntent().getExtras();
        searchBookFragment.setActivity(this);
        searchBookFragment.setArguments(bookBundle);
        containerFragments.add(searchBookFragment);


        SearchZhuanquFragment searchZhuanquFragment = new SearchZhuanquFragment();
        searchZhuanquFragment.setActivity(this);
        containerFragments.add(searchZhuanquFragment);

        SearchClassFragment searchClassFragment = new SearchClassFragment();
        searchClassFragment.setActivity(this);
        containerFragments.add(searchClassFragment);

        return containerFragments;
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too quickly in a row are dropped by the shared guard.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.imgBtnClose) {
            hideSoftKeyBoard();
            finish();
        } else if (v.getId() == R.id.tvCancal) {
            // The cancel button posts the same LaunchAdsModel event as the back key before
            // closing.
            EventBus.getDefault().post(new LaunchAdsModel());
            hideSoftKeyBoard();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is posted before default handling, which for the back key closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting records an analytics event, closes the keyboard and hides the suggestion
        // list; the query is stored so that later tab switches can replay it.
        MobclickAgent.onEvent(BookSearchActivity.this, "x_arkw_ss_djss");
        hideSoftKeyBoard();
        isLoadSearchLead = false;
        currentQueryWords = query;
        rvLead.setVisibility(View.GONE);
        // The current fragment's result is returned; with no fragment yet, the flag is reset after
        // 500 ms and the submit still counts as handled.
        if (currentFragment != null) {
            return currentFragment.onQueryTextSubmit(query);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoadSearchLead = true;
                }
            }, 500);
        }
        return true;
    }

    /**
     * Holds the latest text, whether typed or submitted; onPageSelected replays it and the
     * suggestion filter matches terms against it. It starts empty, and term.contains("") is true
     * for every term.
     */
    private String currentQueryWords = "";

    @Override
    public boolean onQueryTextChange(String newText) {
        currentQueryWords = newText;
        // Clearing the text hides the list after 500 ms and clears the flag, so the first
        // character typed after clearing does not fetch suggestions.
        if (TextUtils.isEmpty(newText)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rvLead != null) {
                        rvLead.setVisibility(View.GONE);
                    }
                }
            }, 500);

            isLoadSearchLead = false;
        } else {
            // The trimmed text is what the server receives and what the response key must equal.
            mClickKeyWord = newText.trim();
            // Suggestions are requested only on the all and book tabs, or before any fragment is
            // selected.
            if (!(currentFragment instanceof SearchZhuanquFragment) && !(currentFragment instanceof SearchClassFragment)) {
                if (isLoadSearchLead) {
                    getSearchLeadKeyWords();
                }
            }
            isLoadSearchLead = true;
        }
        if (currentFragment != null) {
            return currentFragment.onQueryTextChange(newText);
        }
        return false;
    }


    /**
     * Lets a fragment switch tabs; it calls onPageSelected directly, as initData does.
     */
    public void switchTab(int pos) {
        mViewPage.setCurrentItem(pos);
        onPageSelected(pos);
    }

    /**
     * Every fragment in containerFragments must implement this, or the cast in onPageSelected
     * throws ClassCastException.
     */
    public interface ISearchChanged {
        public boolean onQueryTextChange(String newText);

        public boolean onQueryTextSubmit(String query);

        public boolean haveData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each page switch closes the keyboard, hides the suggestions and re-enables suggestion
        // loading.
        hideSoftKeyBoard();
        isLoadSearchLead = true;
        rvLead.setVisibility(View.GONE);
        currentFragment = (ISearchChanged) containerFragments.get(position);
        // The stored text is replayed as a submit, so each tab shows results for the same words;
        // typing "abc" on tab 0 and then switching to tab 1 calls onQueryTextSubmit("abc") on the
        // book fragment.
        if (!TextUtils.isEmpty(currentQueryWords)) {
            currentFragment.onQueryTextSubmit(currentQueryWords);
        }
        if (position == FROM_CLASS) {
            mSearchAutoComplete.setHint(getResources().getString(R.string.at_message_video_ar_tab));
        } else if (position == FROM_ALL) {
            mSearchAutoComplete.setHint(getResources().getString(R.string.at_message));
        } else if (position == FROM_BOOK) {
            mSearchAutoComplete.setHint(getResources().getString(R.string.at_message_book));
        } else if (position == FROM_ZHUANQU) {
            mSearchAutoComplete.setHint(getResources().getString(R.string.at_message_zone));
        }

        switch (position) {
            case FROM_ALL:
                MobclickAgent.onEvent(BookSearchActivity.this, "x_arkw_ss_djssqb");
                break;
            case FROM_BOOK:
                MobclickAgent.onEvent(BookSearchActivity.this, "x_arkw_ss_djssts");
                break;
            case FROM_ZHUANQU:
                MobclickAgent.onEvent(BookSearchActivity.this, "x_arkw_ss_djsszq");
                break;
            case FROM_CLASS:
                MobclickAgent.onEvent(BookSearchActivity.this, "x_arkw_ss_djsskc");
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The page count comes from the title array (4) and the pages from fragmentList, so both must
     * have the same length.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private String[] titleList;


        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return titleList.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }
    }

    @Override
    public void onSearchLeadItemClick(View v) {
        if (v == null) {
            return;
        }
        // The suggestion term is read from the clicked view's tag, as the adapter stored it.
        String itemString = (String) v.getTag();
        if (TextUtils.isEmpty(itemString)) {
            return;
        }
        // Cleared so that setQuery's text-change event skips the request; onQueryTextSubmit then
        // clears it again.
        isLoadSearchLead = false;
        mClickKeyWord = itemString;
        rvLead.setVisibility(View.GONE);
        mSearchView.setQuery(itemString, false);
        mSearchView.setQuery(itemString, false);
        onQueryTextSubmit(itemString);
    }


    /**
     * Either the trimmed typed text or a tapped term; it is sent as q and then compared with the
     * keys in the response.
     */
    private String mClickKeyWord;
    /**
     * Sends a GET request with q URL-encoded as UTF-8. The reply's Body field is decrypted into
     * JSON, responseHeader.status must be 0, and the suggest.bookNameSuggester key equal to
     * mClickKeyWord supplies the terms.
     */
    private void getSearchLeadKeyWords() {
        String url = null;
        try {
            url = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // ResponseHelper handles server-side error replies; nothing more is done with them
                // here.
                if (ResponseHelper.isErrorResponse(response, BookSearchActivity.this)) {
                    return;
                }
                String body = response.optString("Body");
                // Body arrives encrypted and must pass through Cryption before it can be parsed as
                // JSON.
                body = Cryption.decryption(body);
                try {
                    JSONObject respJson = new JSONObject(body);
                    JSONObject jsonObject = respJson.optJSONObject("responseHeader");
                    String status = jsonObject.optInt("status") + "";
                    if ("0".equals(status)) {
                        List<String> termAndCountList = new ArrayList<>();
                        JSONObject tempJson = respJson.optJSONObject("suggest");
                        JSONObject bookNameSuggester = tempJson.optJSONObject("bookNameSuggester");
                        Iterator keys = bookNameSuggester.keys();
                        // The list is shown first; the branches below may hide it again, depending
                        // on each key and the filtered terms.
                        rvLead.setVisibility(View.VISIBLE);
                        while (keys.hasNext()){
                            Object next = keys.next();
                            // Replies arrive asynchronously, so a key for older text no longer
                            // equals mClickKeyWord and hides the list instead of filling it.
                            if(mClickKeyWord.equals(next) && !TextUtils.isEmpty(mClickKeyWord)){
                                JSONObject jsonObject1 = bookNameSuggester.optJSONObject((String) next);
                                JSONArray suggestions = jsonObject1.optJSONArray("suggestions");
                                if (suggestions != null) {
                                    for (int i = 0; i < suggestions.length(); i++) {
                                        JSONObject tempItemJson = suggestions.optJSONObject(i);
                                        String term = tempItemJson.optString("term");
                                        // Terms are filtered against the untrimmed
                                        // currentQueryWords; with " ab" typed, mClickKeyWord is
                                        // "ab" but "abc" fails contains(" ab") and is dropped.
                                        if(term.contains(currentQueryWords)){
                                            termAndCountList.add(term);
                                        }
                                    }
                                    if(termAndCountList.isEmpty()){
                                        rvLead.setVisibility(View.GONE);
                                    }else {
                                        // A submit or tapped term while the request was in flight
                                        // clears the flag, so the late results stay hidden.
                                        if(!isLoadSearchLead){
                                            rvLead.setVisibility(View.GONE);
                                        }else {
                                            rvLead.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // The adapter is created once, on the first matching reply; later
                                // replies replace its list and refresh it.
                                if (mSearchLeadAdapter == null) {
                                    mSearchLeadAdapter = new SearchLeadAdapter(BookSearchActivity.this, termAndCountList);
                                    mSearchLeadAdapter.setOnSearchLeadItemClickListener(BookSearchActivity.this);
                                    rvLead.setAdapter(mSearchLeadAdapter);
                                } else {
                                    mSearchLeadAdapter.setList(termAndCountList);
                                    mSearchLeadAdapter.notifyDataSetChanged();
                                }

                            }else {
                                rvLead.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse error from Volley just hides the suggestion list.
                rvLead.setVisibility(View.GONE);
            }
        });
        // Volley delivers the listeners on the main thread, so they may change views directly.
        VolleyManager.getInstance().addRequest(request);
    }


    /**
     * 搜索框有焦点时移走焦点并收起软键盘
     */
    public void scrollHideSoft() {
        if (!mSearchView.hasFocus()) {
            return;
        }

        // Moving focus to the cancel text first takes focus away from the search field before the
        // keyboard is closed.
        tvCancal.requestFocus();
        hideSoftKeyBoard();
    }

    /**
     * The InputMethodManager is fetched lazily and cached in mImm, shared with isKeyboardActive.
     * With no focused view, getCurrentFocus() is null; the exception is caught and false is
     * returned.
     */
    public boolean hideSoftKeyBoard() {
        if (mImm == null) {
            mImm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        }
        boolean closeResult = false;
        try {
            closeResult = mImm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeResult;
    }

    private boolean isKeyboardActive() {
        if (mImm == null) {
            mImm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        }
        return mImm.isActive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
