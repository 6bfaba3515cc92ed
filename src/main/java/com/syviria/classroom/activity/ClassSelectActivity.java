/*
 * Shows a paged course list that can be filtered by grade, subject and version, and lets the user
 * add a course, open its details or activate one. The presenter first delivers the filter options
 * to showParams, which stores them and loads page 1; each page then arrives in the two-argument
 * loadCourses, which appends it and advances currentPage. Each filter header builds a popup from
 * the stored options and records in type which filter is open, so onSelected knows which id to
 * change before reloading from page 1. onResume and the single-argument loadCourses update the
 * counts of courses already shown without rebuilding the list.
 */
package com.syviria.classroom.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.ClassSelectAdapter;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.classroom.dialog.ActivateFailDialog;
import com.syviria.classroom.dialog.ActivateSuccessDialog;
import com.syviria.classroom.dialog.CommPopWindow;
import com.syviria.classroom.dialog.VideoClassSortListener;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.classroom.iview.ISelectClassView;
import com.syviria.classroom.presenter.ClassSelectPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassSelectActivity extends BaseActivity<ClassSelectPresenter> implements CommPopWindow.ICommPopWindowInterface, ISelectClassView, XRecyclerView.LoadingListener, View.OnClickListener {

    /**
     * The three TYPE values are stored in type when a filter header is clicked and are read back
     * in onSelected to route the chosen id to gradeId, subjectId or versionId.
     */
    private static final int TYPE_GRADE = 1;
    private static final int TYPE_SUBJECT = 2;
    private static final int TYPE_VERSION = 3;
    private XRecyclerView rvClass;
    private List<Course> courseList;
    private ImageView ivBack;
    private ViewGroup mLoadFailed;
    /**
     * Counts clicks on the failure view; once it is above 6, clicks show a dialog instead of
     * retrying.
     */
    private int mClickTimes;
    private Dialog mCurrentDialog;
    private LoadingDialog loading;
    /**
     * Number of the next page to request, not of the last one loaded: loadCourses increments it
     * after each page, and resetPage puts it back to 1.
     */
    private int currentPage = 1;
    private ClassSelectAdapter classSelectAdapter;
    private ImageView ivSubject;
    private ImageView ivGrade;
    private ImageView ivVersion;
    private TextView rbGrade;
    private TextView rbSubject;
    private TextView rbVersion;
    private RelativeLayout mRlLoading;
    private LinearLayout ll_grade;
    private LinearLayout ll_subject;
    private LinearLayout ll_version;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_class_select;
    }

    private Toolbar toolbar;
    private CommPopWindow gradeTypePop;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Views, courseList and the adapter must exist before getParams, because showParams calls
        // resetPage, which clears courseList and notifies classSelectAdapter.
        initView();
        mPresenter.getParams();
        // Registration here is paired with the unregister in onDestroy, so login events reach only
        // a live activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives any String posted on the default EventBus on the main thread; only "login_from"
     * reloads the list from page 1, so courses appear in their state for the user who has just
     * logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(String s) {
        if (s != null) {
            if (s.equals("login_from")) {
                resetPage();
                getRecommendCourseList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // courseParams is non-null only after showParams has succeeded, so nothing is refreshed
        // before the first load. The index check skips an empty list or an index left over from
        // before a reset.
        if (courseParams != null) {
            if (index < courseList.size()) {
                // Page count from the stored index, assuming 30 courses per page: index 45 gives
                // 45 / 30 + 1 = 2. It is then capped at currentPage, so with currentPage 2 the
                // result stays 2.
                int pages = index / 30 + 1;
                if (pages > currentPage) {
                    pages = currentPage;
                }
                mPresenter.getRefreshCourseList(pages, gradeId, subjectId, versionId);
            }
        }
    }

    TextView addClass;
    private LinearLayout ll_sort;

    private void initView() {
        ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
        ll_subject = (LinearLayout) findViewById(R.id.ll_subject);
        ll_version = (LinearLayout) findViewById(R.id.ll_version);
        ll_sort = (LinearLayout) findViewById(R.id.ll_sort);

        ll_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter header ignores rapid repeat taps through MoreClickPreventUtil before
                // it changes type or opens a popup.
                if (MoreClickPreventUtil.isDoubleClick())
                    return;
                // Set before the popup opens; onSelected reads it to decide which filter the
                // picked row belongs to.
                type = TYPE_GRADE;
                MobclickAgent.onEvent(context, "x_arkt_arkc_qbnjsx");
                List<Courseparams.Grade> gradeLists = courseParams == null ? null : courseParams.getGradeList();
                // With no options loaded, or an empty grade list, the click does nothing and no
                // popup is shown.
                if (gradeLists != null && gradeLists.size() > 0) {
                    List<Map<String, String>> data = new ArrayList<>();
                    boolean isSelectedExit = false;
                    for (Courseparams.Grade grade : gradeLists) {
                        // Each popup row is a map with "text", "id" and an "isSelected" flag of
                        // "1" or "0". A row is flagged when its id equals the current gradeId.
                        Map<String, String> isSelectedChild = new HashMap<>();

                        isSelectedChild.put("text", grade.getName());
                        isSelectedChild.put("id", String.valueOf(grade.getId()));
                        if (gradeId == grade.getId()) {
                            isSelectedChild.put("isSelected", "1");
                            isSelectedExit = true;
                        } else {
                            isSelectedChild.put("isSelected", "0");
                        }
                        data.add(isSelectedChild);
                    }
                    // The "all grades" row has id "0" and goes to position 0. It is flagged only
                    // when no real grade matched, so with gradeId 0 and no grade of id 0, this row
                    // is the selected one.
                    Map<String, String> isSelectedChildAll = new HashMap<>();
                    isSelectedChildAll.put("text", "全部年级");
                    isSelectedChildAll.put("id", "0");
                    if (!isSelectedExit) {
                        isSelectedChildAll.put("isSelected", "1");
                    } else {
                        isSelectedChildAll.put("isSelected", "0");
                    }
                    data.add(0, isSelectedChildAll);
                    // A new popup replaces gradeTypePop on every click. It drops below ll_sort and
                    // reports the chosen row to onSelected.
                    gradeTypePop = new CommPopWindow(ClassSelectActivity.this, data);
                    gradeTypePop.setListener(ClassSelectActivity.this);
                    gradeTypePop.showAsDropDown(ll_sort);
                    // Flips the grade arrow up and sets the other two arrows down.
                    changeDrawableRight(ivGrade);
                }
            }
        });
        ll_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MoreClickPreventUtil.isDoubleClick())
                    return;
                type = TYPE_SUBJECT;
                MobclickAgent.onEvent(context, "x_arkt_arkc_kmsx");
                // Subject options use the same Courseparams.Grade type as grades. They build the
                // same row maps, compared against subjectId, with an "all subjects" row of id 0 at
                // the top.
                List<Courseparams.Grade> subjectLists = courseParams == null ? null : courseParams.getSubjectList();
                if (subjectLists != null && subjectLists.size() > 0) {
                    List<Map<String, String>> data = new ArrayList<>();
                    boolean isSelectedExit = false;
                    for (Courseparams.Grade grade : subjectLists) {
                        Map<String, String> isSelectedChild = new HashMap<>();
                        isSelectedChild.put("text", grade.getName());
                        isSelectedChild.put("id", String.valueOf(grade.getId()));
                        if (subjectId == grade.getId()) {
                            isSelectedExit = true;
                            isSelectedChild.put("isSelected", "1");
                        } else {
                            isSelectedChild.put("isSelected", "0");
                        }
                        data.add(isSelectedChild);
                    }
                    Map<String, String> isSelectedChildAll = new HashMap<>();
                    isSelectedChildAll.put("text", "全部科目");
                    isSelectedChildAll.put("id", "0");
                    if (!isSelectedExit) {
                        isSelectedChildAll.put("isSelected", "1");
                    } else {
                        isSelectedChildAll.put("isSelected", "0");
                    }
                    data.add(0, isSelectedChildAll);

                    gradeTypePop = new CommPopWindow(ClassSelectActivity.this, data);
                    gradeTypePop.setListener(ClassSelectActivity.this);
                    gradeTypePop.showAsDropDown(ll_sort);
                    changeDrawableRight(ivSubject);


                }
            }
        });
        ll_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MoreClickPreventUtil.isDoubleClick())
                    return;
                type = TYPE_VERSION;
                MobclickAgent.onEvent(context, "x_arkt_arkc_jfbbsx");
                // Version options follow the same pattern, compared against versionId, with an
                // "all versions" row of id 0 inserted first.
                List<Courseparams.Grade> versionLists = courseParams == null ? null : courseParams.getVersionList();

                if (versionLists != null && versionLists.size() > 0) {
                    List<Map<String, String>> data = new ArrayList<>();
                    boolean isSelectedExit = false;
                    for (Courseparams.Grade grade : versionLists) {
                        Map<String, String> isSelectedChild = new HashMap<>();

                        isSelectedChild.put("text", grade.getName());
                        isSelectedChild.put("id", String.valueOf(grade.getId()));
                        if (versionId == grade.getId()) {
                            isSelectedExit = true;
                            isSelectedChild.put("isSelected", "1");
                        } else {
                            isSelectedChild.put("isSelected", "0");
                        }
                        data.add(isSelectedChild);
                    }
                    Map<String, String> isSelectedChildAll = new HashMap<>();
                    isSelectedChildAll.put("text", "全部版本");
                    isSelectedChildAll.put("id", "0");
                    if (!isSelectedExit) {
                        isSelectedChildAll.put("isSelected", "1");
                    } else {
                        isSelectedChildAll.put("isSelected", "0");
                    }
                    data.add(0, isSelectedChildAll);

                    gradeTypePop = new CommPopWindow(ClassSelectActivity.this, data);
                    gradeTypePop.setListener(ClassSelectActivity.this);
                    gradeTypePop.showAsDropDown(ll_sort);
                    changeDrawableRight(ivVersion);


                }
            }
        });

        mLoadFailed = findViewById(R.id.load_failed);
        mRlLoading = findViewById(R.id.rl_loading);
        ivGrade = findViewById(R.id.ivGrade);
        ivSubject = findViewById(R.id.ivSubject);
        ivVersion = findViewById(R.id.ivVersion);
        addClass = findViewById(R.id.addClass);
        ivBack = findViewById(R.id.ivBack);
        toolbar = findViewById(R.id.toolbar);
        rbGrade = findViewById(R.id.rbGrade);
        rbSubject = findViewById(R.id.rbSubject);
        rbVersion = findViewById(R.id.rbVersion);
        rvClass = findViewById(R.id.rvClass);
        // The adapter shares courseList, so every change to that list has to be followed by a
        // notifyDataSetChanged call for the rows to update.
        rvClass.setLoadingMoreProgressStyle(2);
        ivBack.setOnClickListener(this);
        mLoadFailed.setOnClickListener(this);
        addClass.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvClass.setLayoutManager(linearLayoutManager);
        courseList = new ArrayList<>();
        classSelectAdapter = new ClassSelectAdapter(this, courseList, new ClassSelectAdapter.OnClickAddCourseListener() {
            @Override
            public void onClickAddCourse(final int id) {

                // Adding a course requires a logged-in user; otherwise the login screen is opened
                // and no request is sent.
                if (MethodUtil.getInstance().isUserLogin(ClassSelectActivity.this)) {
                    MobclickAgent.onEvent(context, "x_arkt_tjkc");
                    mPresenter.addCourse(id + "");
                } else {
                    MethodUtil.getInstance().goLogin(ClassSelectActivity.this, 2);

                }

            }

            @Override
            public void skip2Info(Course course, int index) {
                // Stores the position of the opened course so onResume can work out how many pages
                // to refresh when the user comes back. This happens even if the user is then sent
                // to log in.
                ClassSelectActivity.this.index = index;
                if (MethodUtil.getInstance().isUserLogin(ClassSelectActivity.this)) {

                    // Opens the detail screen through ARouter, passing the course id, coin price,
                    // name and purchase flag taken from the tapped item.
                    ARouter.getInstance().build("/classroom/ClassInfoActivity")
                            .withInt("courseId", course.getCourseId())
                            .withInt("price", course.getCoinNum())
                            .withString("courseName", course.getCourseName())
                            .withInt("isBuy", course.getIsBuy())
                            .navigation();
                } else {
                    MethodUtil.getInstance().goLogin(ClassSelectActivity.this, 2);

                }
            }
        });

        rvClass.setAdapter(classSelectAdapter);
        rvClass.setLoadingListener(this);
    }

    @Override
    public ClassSelectPresenter obtainPresenter() {
        return new ClassSelectPresenter(this, this);
    }

    private Courseparams courseParams;
    private int type;
    private int gradeId = 0;
    private Integer subjectId = 0;
    private Integer versionId = 0;

    @Override
    public void showParams(final Courseparams courseParams) {
        // A null parameter object means the filter options failed to load, so the failure view is
        // shown and no course request is made.
        if (courseParams != null) {
            this.courseParams = courseParams;
            resetPage();
            getRecommendCourseList();
        } else {
            showLoadFailed();
        }
    }

    @Override
    public void loadCourses(List<Course> courses, boolean hasMore) {
        // A null list signals a failed request; an empty list is still treated as a successful
        // page.
        if (courses != null) {
            dismissLoading();
            this.courseList.addAll(courses);
            // hasMore false stops XRecyclerView from offering further loads.
            rvClass.setNoMore(!hasMore);
            classSelectAdapter.notifyDataSetChanged();
            // Ends the matching spinner: on the first call after resetPage, currentPage is 1, so
            // refreshComplete runs and currentPage becomes 2. Later calls end load-more instead.
            if (1 == currentPage) {
                rvClass.refreshComplete();
            } else {
                rvClass.loadMoreComplete();
            }
            currentPage++;
        } else {
            showLoadFailed();
        }
    }

    private void showPopup(int id) {
    }

    /**
     * Resets all three arrows to point down, then points only the given one up; passing null
     * leaves all three pointing down.
     */
    private void changeDrawableRight(ImageView iv) {
        ivGrade.setImageResource(R.drawable.icon_arrows_down);
        ivSubject.setImageResource(R.drawable.icon_arrows_down);
        ivVersion.setImageResource(R.drawable.icon_arrows_down);
        if (iv != null) {
            iv.setImageResource(R.drawable.icon_arrows_up);
        }

    }


    @Override
    public void loadCourses(List<Course> courses) {
        if (courses != null) {
            dismissLoading();
            if (courseList != null) {

                for (int i = 0; i < courseList.size(); i++) {

                    for (int j = 0; j < courses.size(); j++) {
                        if (courseList.get(i).getCourseId() == courses.get(j).getCourseId()) {
                            courseList.get(i).setBookNum(courses.get(j).getBookNum());
                            courseList.get(i).setCoinNum(courses.get(j).getCoinNum());
                            courseList.get(i).setIsBuy(courses.get(j).getIsBuy());
                            courseList.get(i).setPartNum(courses.get(j).getPartNum());
                            courseList.get(i).setUnitNum(courses.get(j).getUnitNum());
                            courseList.get(i).setPersonNum(courses.get(j).getPersonNum());
                        }
                    }
                }
            }
            classSelectAdapter.notifyDataSetChanged();
        } else {
            showLoadFailed();
        }
    }

    @Override
    public void addCourseSuccess(String courseId) {
        // getIndexById returns courseList.size() when no course matches, so the bounds check skips
        // the update for an id that is not in the list.
        int position = getIndexById(courseId);
        if (position < courseList.size()) {
            courseList.get(position).setIsSubscribed(1);
        }
        classSelectAdapter.notifyDataSetChanged();
    }

    private int index;

    /**
     * Compares the id as text against each course id turned into a string. The position of the
     * first match is returned, or the list size if nothing matches.
     */
    private int getIndexById(String courseId) {
        int index = 0;
        for (Course course : courseList) {
            if (courseId.equals(course.getCourseId() + "")) {
                return index;
            }
            index++;
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick())
            return;

        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.addClass) {
            //激活课程
            if (MethodUtil.getInstance().isUserLogin(context)) {
                MobclickAgent.onEvent(this, "x_arkt_arkc_jhkc");

                ActivateClassDialog d = new ActivateClassDialog(context);
                d.setCallback(new ActivateClassDialog.ActivateSusscessCallback() {
                    @Override
                    public void onSuccess(String courseName) {
                        ActivateSuccessDialog d = new ActivateSuccessDialog(context);
                        d.setSuccessContent(courseName);
                        d.show();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ActivateFailDialog d = new ActivateFailDialog(context);
                        d.setFailContent(errorMsg);
                        d.show();
                    }
                });
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        addClass.setSelected(false);
                    }
                });
                addClass.setSelected(true);
                d.show();
            } else {
                MethodUtil.getInstance().goLogin(context);

            }
        } else if (id == R.id.load_failed) {
            // Each tap on the failure view retries from page 1 until the count passes 6. From the
            // seventh tap on, a single-button dialog with the change_net_try text is shown
            // instead.
            mClickTimes++;
            if (mClickTimes > 6) {
                mCurrentDialog = MaterialDialogUtil.getSingleButton(this);
                ((MaterialDialog) mCurrentDialog).getBuilder()
                        .content(getResources().getString(R.string.change_net_try))
                        .positiveText(getResources().getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mCurrentDialog.dismiss();
                            }
                        }).show();
            } else {
                resetPage();
                getRecommendCourseList();
            }
        } else {
            showPopup(id);
        }
    }

    private CourseVideoListActivity.SortCallback callback;

    @Override
    public void onRefresh() {
        resetPage();
        getRecommendCourseList();
    }

    private void resetPage() {
        // Clearing and notifying before the request keeps stale rows off screen. Setting page 1
        // makes loadCourses call refreshComplete rather than loadMoreComplete.
        courseList.clear();
        classSelectAdapter.notifyDataSetChanged();
        currentPage = 1;
    }

    @Override
    public void onLoadMore() {
        // Requests currentPage, which already points past the last loaded page, so the next page
        // is appended.
        getRecommendCourseList();
    }

    private void getRecommendCourseList() {
        // With no network, the failure view is shown and the presenter is not called.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            showLoading();
            mPresenter.getRecommendCourseList(currentPage, gradeId, subjectId, versionId);
        } else {
            showLoadFailed();
        }

    }

    private void showLoading() {
        // One LoadingDialog is created and reused; the isAdded check keeps it from being shown
        // twice when a second request starts before the first finishes.
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
        mLoadFailed.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        if (loading != null && loading.isAdded()) {
            // dismissAllowingStateLoss lets the dialog close even when a response arrives after
            // the activity has saved its state.
            loading.dismissAllowingStateLoss();
        }
        mLoadFailed.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        if (loading != null && loading.isAdded()) {
            loading.dismissAllowingStateLoss();
        }
        mLoadFailed.setVisibility(View.VISIBLE);
    }

    private VideoClassSortListener listener = new VideoClassSortListener() {
        @Override
        public void onCourseSort(ConditionModel sortName) {

        }

        @Override
        public void onGradeSort(ConditionModel sortName) {
            // Puts the chosen grade name on the grade header and forwards the choice to callback
            // when one is set.
            rbGrade.setText(sortName.getName());
            if (callback != null) {
                callback.onGradeSort(sortName);
            }
        }
    };

    @Override
    public void onSelected(Map<String, String> onPopSelect) {
        Log.i("gradeTypePop", "onSelected  name = " + onPopSelect.get("text"));
        // The id string comes from the row map built by the header click, so the "all" row parses
        // to 0 and clears that filter.
        int id = Integer.parseInt(onPopSelect.get("id"));
        String name = onPopSelect.get("text");
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        // Only the filter named by type is changed; the other two ids keep their values, so the
        // filters combine.
        switch (type) {
            case TYPE_GRADE:
                gradeId = id;
                rbGrade.setText(name);
                MobclickAgent.onEvent(context, "x_arkt_arkc_qbnj", name);

                break;
            case TYPE_SUBJECT:
                subjectId = id;
                rbSubject.setText(name);
                MobclickAgent.onEvent(context, "x_arkt_arkc_qbkm", name);
                break;
            case TYPE_VERSION:
                versionId = id;
                rbVersion.setText(name);
                MobclickAgent.onEvent(context, "x_arkt_arkc_qb", name);
                break;
            default:
                break;
        }
        // Any selection, including reselecting the current value, clears the list and loads page 1
        // with the updated ids.
        resetPage();
        getRecommendCourseList();


    }
}
