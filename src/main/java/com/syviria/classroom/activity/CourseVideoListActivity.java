/*
 * Shows video courses in a two-column grid whose loading and paging are driven by
 * ClassRoomPresenter. initData hands the presenter the adapter and the same videoClassList that
 * the adapter and getVideoSuccess read. When the presenter reports the filter conditions through
 * getCondition, the grade and course-type popups are built. A pick in either popup runs through
 * the listener field, which updates the header label and forwards the pick to the SortCallback
 * that passes its type to the presenter. The loading, failure and empty views are switched by the
 * view callbacks, and binding the last row asks for the next page.
 */
package com.syviria.classroom.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.VideoClassItem;
import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.classroom.api.model.VideoClassModel;
import com.syviria.classroom.dialog.CourseTypePopWindow;
import com.syviria.classroom.dialog.GradeTypePopWindow;
import com.syviria.classroom.dialog.VideoClassSortListener;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.classroom.iview.IClassRoomView;
import com.syviria.classroom.presenter.ClassRoomPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 视频课
 */
public class CourseVideoListActivity extends BaseActivity<ClassRoomPresenter> implements IClassRoomView, View.OnClickListener {

    private TextView titleText;
    private RecyclerView recyclerView;
    private VideoClassListAdapter videosAdapter;
    /**
     * Passed to the presenter in initVideoClassList and read by the adapter, so this one instance
     * must stay in place and not be reassigned.
     */
    private List<VideoClassModel> videoClassList = new ArrayList<>();

    private LoadingDialog loading;
    private ViewGroup mLoadFailed;
    private RelativeLayout mRlLoading;
    protected LinearLayout llNoClass;
    private LinearLayout llSort;
    private TextView tvGradeSort;
    private TextView tvTypeSort;
    /**
     * Holds the grade list the presenter delivers through changeGrade.
     */
    List<Courseparams.Grade> gradeList;
    /**
     * Replaced on every setData call and null until the first condition list arrives, which is why
     * the listener checks it before forwarding.
     */
    private SortCallback callback;
    private CourseTypePopWindow courseTypePop;
    private GradeTypePopWindow gradeTypePop;
    /**
     * One instance is attached to both popups: it sets the tapped header's label, then hands the
     * same ConditionModel to callback.
     */
    private VideoClassSortListener listener = new VideoClassSortListener() {
        @Override
        public void onGradeSort(ConditionModel conditionModel) {
            tvGradeSort.setText(conditionModel.getName());
            if (callback != null) {
                callback.onGradeSort(conditionModel);
            }
        }

        @Override
        public void onCourseSort(ConditionModel conditionModel) {
            tvTypeSort.setText(conditionModel.getName());
            if (callback != null) {
                callback.onCourseSort(conditionModel);
            }
        }
    };

    @Override
    public int initView(Bundle bundle) {
        return R.layout.activity_course_video_list;
    }

    @Override
    public void initData(Bundle bundle) {

        titleText = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recyclerView);
        mLoadFailed = findViewById(R.id.load_failed);
        mRlLoading = findViewById(R.id.rl_loading);
        mLoadFailed.setOnClickListener(this);
        llNoClass = findViewById(R.id.ll_no_class);
        llSort = findViewById(R.id.ll_sort);
        tvGradeSort = findViewById(R.id.tv_grade_sort);
        tvGradeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // The popup stays null until getCondition has delivered the filter options, so
                // taps before that do nothing and log no event.
                if (gradeTypePop != null) {
                    MobclickAgent.onEvent(context, "x_arkt_spkc_qbnjsx");
                    showGradePop(llSort);
                }
            }
        });
        tvTypeSort = findViewById(R.id.tv_type_sort);
        tvTypeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (courseTypePop != null) {
                    MobclickAgent.onEvent(context, "x_arkt_spkc_qblxsx");
                    showTypePop(llSort);
                }
            }
        });
        titleText.setText(getString(R.string.video_classroom));
        // Two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        videosAdapter = new VideoClassListAdapter();
        recyclerView.setAdapter(videosAdapter);
        // The loading dialog opened here is closed by getCondition on success or by fail on error.
        showLoading();
        // The adapter and list must be registered with the presenter before any request can fill
        // them.
        mPresenter.initVideoClassList(videosAdapter, videoClassList);
        mPresenter.getConditionList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the presenter to reload the list every time the activity comes back to the
        // foreground.
        mPresenter.refreshVideoClass();
    }

    @Override
    public ClassRoomPresenter obtainPresenter() {
        return new ClassRoomPresenter(this, this);
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused; the isAdded check keeps the same fragment from
        // being shown twice.
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
        mLoadFailed.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoading() {
        if (loading != null && loading.isAdded()) {
            // Allowing state loss lets the dialog close even after the activity state has been
            // saved, where a plain dismiss would throw.
            loading.dismissAllowingStateLoss();
        }
        mLoadFailed.setVisibility(View.GONE);
        // Also hides the empty-state view; getVideoSuccess sets it again from the list size.
        llNoClass.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        if (loading != null && loading.isAdded()) {
            loading.dismissAllowingStateLoss();
        }
        llNoClass.setVisibility(View.GONE);
        mLoadFailed.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterChooseCourse() {

    }

    @Override
    public void changeGrade(List<Courseparams.Grade> mGradeList) {
        gradeList = mGradeList;
    }

    @Override
    public void getCondition(ConditionListModel model) {
        // A successful condition response is what closes the initial loading dialog.
        dismissLoading();
        setData(model, new SortCallback() {
            @Override
            public void onGradeSort(ConditionModel conditionModel) {
                Map<String, String> params = new HashMap<>();
                params.put("name", conditionModel.getName());
                MobclickAgent.onEvent(context, "x_arkt_spkc_qbnj", params);
                tvGradeSort.setText(conditionModel.getName());
                // Only the type goes to the presenter; the name is used just for the label and the
                // analytics event.
                mPresenter.setSortGradeType(conditionModel.getType());
            }

            @Override
            public void onCourseSort(ConditionModel conditionModel) {
                Map<String, String> params = new HashMap<>();
                params.put("name", conditionModel.getName());
                MobclickAgent.onEvent(context, "x_arkt_spkc_qblx", params);
                tvTypeSort.setText(conditionModel.getName());
                mPresenter.setSortCourseType(conditionModel.getType());
            }
        });
    }

    @Override
    public void getVideoSuccess() {
        // The empty view appears only when the shared list holds zero items after a load.
        showNoClass(videoClassList.size() == 0);
    }

    @Override
    public void fail() {
        // dismissLoading hides the failure view, so showLoadFailed must run after it for the view
        // to stay visible.
        dismissLoading();
        showLoadFailed();
    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // A tap on the failure view retries the same two requests the first load made.
        if (view.getId() == R.id.load_failed) {
            showLoading();
            mPresenter.refreshVideoClass();
            mPresenter.getConditionList();
        }
    }

    private class VideoClassListAdapter extends RecyclerView.Adapter<VideoClassItem> {

        @NonNull
        @Override
        public VideoClassItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoClassItem(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoClassItem holder, int position) {
            holder.setData(videoClassList.get(position));
            // The model is stored as the view tag so the click handler reads the item bound at
            // click time; a new listener is set on every bind.
            holder.itemView.setTag(videoClassList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "x_arkt_spkc_kcfm");
                    VideoClassModel videoClassModel = (VideoClassModel) view.getTag();
                    // Logged-out users are sent to login instead of the course screen.
                    if (MethodUtil.getInstance().isUserLogin(context)) {
                        ARouter.getInstance().build("/classroom/VideoClassListActivity")
                                .withInt("courseId", videoClassModel.getCourseId())
                                .withString("courseUrl", videoClassModel.getCourseCoverUrl())
                                .withString("courseName", videoClassModel.getCourseName()).navigation();
                    } else {
                        MethodUtil.getInstance().goLogin(context);
                    }
                }
            });

            // Runs on every bind of the last position, not just once, so scrolling back to the end
            // calls nextVideoPage again.
            if (position == videoClassList.size() - 1) {
                mPresenter.nextVideoPage();
            }
        }

        @Override
        public int getItemCount() {
            return videoClassList.size();
        }


    }

    /**
     * The popups are built only on the first call, from that model's lists. Later calls, such as a
     * retry after failure, keep the old options and only reattach the listener and swap the
     * callback.
     */
    public void setData(ConditionListModel conditionListModel, SortCallback sortCallback) {
        if (gradeTypePop == null) {
            // Both popups are created together, so courseTypePop is non-null whenever gradeTypePop
            // is.
            gradeTypePop = new GradeTypePopWindow(CourseVideoListActivity.this, conditionListModel.getGradeTypeList());
            courseTypePop = new CourseTypePopWindow(CourseVideoListActivity.this, conditionListModel.getCourseTypeList());
        }
        gradeTypePop.setListener(listener);
        courseTypePop.setListener(listener);
        callback = sortCallback;
    }

    public void showNoClass(boolean isShow) {
        if (isShow) {
            llNoClass.setVisibility(View.VISIBLE);
        } else {
            llNoClass.setVisibility(View.GONE);
        }
    }

    public void showGradePop(View view) {
        if (gradeTypePop != null) {
            // The popup opens anchored below the view passed in, which both header taps give as
            // the sort bar.
            gradeTypePop.showAsDropDown(view);
        }
    }

    public void showTypePop(View view) {
        if (courseTypePop != null) {
            courseTypePop.showAsDropDown(view);
        }
    }

    /**
     * Receives a filter choice after the popup listener has already updated the header label.
     */
    public interface SortCallback {

        void onGradeSort(ConditionModel conditionModel);

        void onCourseSort(ConditionModel conditionModel);
    }
}
