/*
 * Shows course search results in a paged list, and the stored "course" search history whenever no
 * results are shown. A submitted query, typed or taken from a tapped history chip, clears the old
 * results and shows the searching placeholder. It then asks SearchManager for page 1 and records
 * the keyword in history. SearchManager answers through loadClassData, which converts each course
 * entry to GsSearchAll.CourseBean and appends it to mCourseList, the list the adapter displays.
 * onLoadMore and onRefresh repeat the last queryStr with the page counter, and initAll must bind
 * the views before any of these paths touches them.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.adapter.SearchClassAdapter;
import com.syviria.oldapp.dreambook.manager.SearchManager;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchClassFragment extends Fragment implements BookSearchActivity.ISearchChanged
        , SearchManager.ILoadData, XRecyclerView.LoadingListener
        , View.OnClickListener {

    /**
     * Host activity, set through setActivity or in onAttach when still null. It serves as the
     * Context for the layout manager, the adapter, the history chips and resource lookups.
     */
    BookSearchActivity bookSearchActivity;
    private XRecyclerView mRvClass;

    /**
     * One-based page passed to searchAll. resetPage sets it to 1 and onLoadMore increments it;
     * loadClassData reads it to decide which loading indicator to complete.
     */
    private int currentPage = 1;
    private SearchClassAdapter classAdapter;
    private SearchManager searchManager;
    private View view;
    View viewRoot;

    private TextView tvNoHistory;
    private ImageView tvEmptyImg;
    private View rlHistory;
    private WrapTextView wtvHistory;

    private View ivClear;

    private LinearLayout searchingLayout;
    private ImageView ivSearching;
    private TextView tvSearching;

    /**
     * The same instance is handed to the adapter in initData, so it is only changed in place
     * (clear, addAll) and followed by notifyDataSetChanged.
     */
    private List<GsSearchAll.CourseBean> mCourseList = new ArrayList<>();

    /**
     * Last submitted query, reused by onRefresh and onLoadMore for further pages.
     */
    private String queryStr = "";
    /**
     * Replaced by the stored list every time showHistory runs, so it is null when nothing is
     * stored.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_search_class, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAll(view);
    }

    /**
     * Public so onQueryTextSubmit can bind the views itself when a query arrives after inflation
     * but before initialisation.
     */
    public void initAll(View view) {
        initView(view);
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity injected through setActivity wins; otherwise the host is cast, which throws
        // ClassCastException if it is not a BookSearchActivity.
        if (bookSearchActivity == null) {
            bookSearchActivity = (BookSearchActivity) getActivity();
        }
    }

    public void setActivity(BookSearchActivity bookSearchActivity) {
        this.bookSearchActivity = bookSearchActivity;
    }

    private void initView(View view) {
        tvNoHistory = view.findViewById(R.id.tvNoHistory);
        tvEmptyImg = view.findViewById(R.id.empty_image);

        rlHistory = view.findViewById(R.id.rlHistory);
        wtvHistory = view.findViewById(R.id.wtvHistory);
        // Chip taps reach onClick, which submits the chip text as a new query.
        wtvHistory.setOnItemClickListener(this);

        mRvClass = view.findViewById(R.id.rvClass);
        // Pull-to-refresh is off, so only the load-more footer triggers a request, through
        // onLoadMore.
        mRvClass.setPullRefreshEnabled(false);
        mRvClass.setLoadingMoreProgressStyle(2);
        mRvClass.setLoadingListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.VERTICAL, false);
        mRvClass.setLayoutManager(layoutManager);
        mRvClass.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the soft keyboard as soon as the user starts dragging the result list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    bookSearchActivity.scrollHideSoft();
                }
            }
        });

        ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);

        // One placeholder serves both the "searching" and the "no results" states; searching() and
        // searchNoData() swap its icon and text.
        searchingLayout = view.findViewById(R.id.no_rslt_view);
        ivSearching = view.findViewById(R.id.img_search_icon);
        tvSearching = view.findViewById(R.id.txt_no_search_rslt);
    }

    private void initData() {
        searchManager = new SearchManager();
        classAdapter = new SearchClassAdapter(bookSearchActivity, mCourseList);
        mRvClass.setAdapter(classAdapter);

        // History is shown first, then hidden again when the list still holds results, for example
        // when the view is rebuilt while the fragment keeps mCourseList.
        showHistory();
        if (mCourseList.size() > 0) {
            hideHistory();
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) return false;
        if (searchManager == null && viewRoot != null) {
            Log.d("onQueryTextSubmit: ", "initAll(viewRoot)");
            initAll(viewRoot);
        }
        hideHistory();
        // Clears the previous results before the request, so page 1 replaces them instead of being
        // appended to them.
        resetPage();
        searching();
        queryStr = query;
        searchManager.searchAll(currentPage, query, "course", this);
        // The keyword enters history as soon as the request is sent, whether or not results come
        // back.
        addKeyWordToList(query);
        return true;
    }

    @Override
    public boolean haveData() {
        return !mCourseList.isEmpty();
    }

    private void beforeQuery() {
        searchingLayout.setVisibility(View.GONE);
        if (rlHistory.getVisibility() == View.GONE) {
            showHistory();
        }
    }

    private void showHistory() {
        rlHistory.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.VISIBLE);
        searchingLayout.setVisibility(View.GONE);

        // Stored history is read fresh on each call; null leads to the empty-history branch.
        mSearchHistoryList = (ArrayList<String>) MainApplication.getApplication().getHistoryByKey("course");
        // Chips are rebuilt from scratch so repeated calls never duplicate them.
        wtvHistory.removeAllViews();
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            tvNoHistory.setVisibility(View.VISIBLE);
            tvEmptyImg.setVisibility(View.VISIBLE);
            ivClear.setVisibility(View.GONE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            tvEmptyImg.setVisibility(View.GONE);
            ivClear.setVisibility(View.VISIBLE);
            wtvHistory.setVisibility(View.VISIBLE);
            for (String content : mSearchHistoryList) {
                TextView tv = new TextView(bookSearchActivity);
                tv.setText(content);
                // getDimension returns pixels, so the unit is PX to avoid scaling the size a
                // second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookSearchActivity.getResources().getDimension(R.dimen.login_register_13));
                tv.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));

                wtvHistory.addView(tv);
            }
        }
    }


    private void hideHistory() {
        ivClear.setVisibility(View.GONE);
        rlHistory.setVisibility(View.GONE);
    }

    @Override
    public void loadClassData(GsSearchClass gsa, boolean isMoreData) {
        // When the server reports no further pages, the list stops offering load-more.
        if (!isMoreData) {
            mRvClass.setNoMore(true);
        }

        // Page 1 comes from submit or refresh, later pages from load-more, and each needs its own
        // completion call.
        if (currentPage == 1) {
            mRvClass.refreshComplete();
        } else {
            mRvClass.loadMoreComplete();
        }

        searchingLayout.setVisibility(View.GONE);
        // A null body and an empty list both end in noCourse, which shows "no results" only if
        // nothing is listed yet. An empty later page therefore leaves earlier results visible.
        if (gsa == null) {
            noCourse();
        } else {
            List<GsSearchClass.CourseBean.ListBean> course = gsa.getCourse().getList();
            if (course != null && !course.isEmpty()) {
                loadCourss(course);
            } else {
                noCourse();
            }
        }
    }

    /**
     * The remaining loader callbacks are left empty; this fragment handles only course results.
     */
    @Override
    public void loadALL(String type, GsSearchAll body) {}

    @Override
    public void loadBookData(List<StoreBook> data) {}

    @Override
    public void loadZoneData(ArrayList<SpecialTopic> requestZoneData) {}

    @Override
    public void loadFailue() {}

    private void loadCourss(List<GsSearchClass.CourseBean.ListBean> list) {
        searchingLayout.setVisibility(View.GONE);
        // Appends to the current results; resetPage has already emptied the list before page 1.
        mCourseList.addAll(castCourse(list));
        try {
            classAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each course entry into the bean type the adapter uses. Some getters feed several
     * constructor arguments (course id, name, image URL, unit count), and isFree is applied
     * afterwards through its setter.
     */
    private List<? extends GsSearchAll.CourseBean> castCourse(List<GsSearchClass.CourseBean.ListBean> list) {
        List<GsSearchAll.CourseBean> dest = new ArrayList<>();
        for (GsSearchClass.CourseBean.ListBean src : list) {
            GsSearchAll.CourseBean temp = new GsSearchAll.CourseBean(src.getCourseId(),
                    src.getCourseName(),
                    src.getCourseImageUrl(),
                    src.getCoinNum(),
                    src.getIsBuy(),
                    src.getBookNum(),
                    src.getGradeId(),
                    src.getCourseId(),
                    src.getCourseImageUrl(),
                    src.getIsSubscribed(),
                    src.getCourseName(),
                    src.getPartNum(),
                    src.getPersonNum(),
                    src.getSubjectId(),
                    src.getUnitNum(),
                    src.getUnitNum(),
                    src.getVersionId(),
                    src.getCourseType(),
                    src.getDescription(),
                    src.getVideoPlayShowTimes());

            temp.setIsFree(src.getIsFree());
            dest.add(temp);
        }

        return dest;
    }


    /**
     * Failures while showing the empty state are printed and swallowed.
     */
    private void noCourse() {
        try {
            searchNoData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Starts again at page 1 with the last query; no result view is reset apart from the list.
        resetPage();
        hideHistory();
        searchManager.searchAll(currentPage, queryStr, "course", this);
    }

    private void resetPage() {
        currentPage = 1;
        mCourseList.clear();
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page of queryStr; loadClassData appends whatever it returns.
        currentPage++;
        hideHistory();
        searchManager.searchAll(currentPage, queryStr, "course", this);

    }

    /**
     * Adds a new keyword to the front and caps the list at ten. For example, with ten entries
     * a..j, adding k drops j and gives k,a..i. A keyword already present leaves the list
     * unchanged, because the inner scan finds it on every outer pass and nothing is added.
     */
    private void addKeyWordToList(String keyword) {
        //去重加到表头
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, keyword);
        } else {
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean flag = false;
                for (String s : mSearchHistoryList) {
                    if (s.equals(keyword)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    // More than nine entries means ten or more, so the last one is dropped before
                    // the insert and the size stays at most ten.
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, keyword);
                    } else {
                        mSearchHistoryList.add(0, keyword);
                    }

                    break;
                }
            }
        }
        // The list is written back under "course" even when nothing changed.
        MainApplication.getApplication().setHistoryByKey("course", mSearchHistoryList);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone triggers no search; only submitted queries send requests.
        return false;
    }


    @Override
    public void onClick(View v) {
        // Repeated rapid taps are ignored.
        if (MoreClickPreventUtil.isDoubleClick()) return;
        int id = v.getId();

        if (id == R.id.iv_clear) {
            deleteHistory();
        } else if (v instanceof TextView && id != R.id.iv_clear &&
                id != R.id.btn_cancel && id != R.id.search_src_text && id != R.id.tv_category_search) {
            // Any other TextView tap counts as a history chip and is recorded as a statistics
            // click event.
            DataStatistics.getInstance(bookSearchActivity).BookStore_Recommend_Click();

            String str = ((TextView) v).getText().toString();
            if (!TextUtils.isEmpty(str)) {
                // The text is placed in the activity's search box without submitting it there,
                // then submitted once here.
                bookSearchActivity.mSearchView.setQuery(str, false);
                onQueryTextSubmit(str);
            }
        }

    }

    /**
     * 删除历史
     */
    private void deleteHistory() {
        // History is cleared by storing null; showHistory then reads null and shows the empty
        // state.
        MainApplication.getApplication().setHistoryByKey("course", null);
        showHistory();
    }


    private void searching() {
        searchingLayout.setVisibility(View.VISIBLE);
        // Shows the loading icon and "searching" text until loadClassData hides the placeholder.
        ivSearching.setBackgroundResource(R.drawable.icon_search_special_loading);
        tvSearching.setText(bookSearchActivity.getResources().getString(R.string.searching));
    }

    private void searchNoData() {
        // Left alone when results are already listed, so an empty extra page does not hide them.
        if (mCourseList.isEmpty()) {
            searchingLayout.setVisibility(View.VISIBLE);
            ivSearching.setBackgroundResource(R.drawable.no_book_icon);
            tvSearching.setText(bookSearchActivity.getResources().getString(R.string.search_no_data));
        }
    }
}
