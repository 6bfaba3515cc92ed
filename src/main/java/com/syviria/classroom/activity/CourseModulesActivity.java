/*
 * Shows the modules of one course template in a list, loaded through CoursePresenter by templateId
 * in pages of 100. initData binds the views, builds the adapter over the activity's own list,
 * registers for EventBus and starts the first load. loadCourses appends each page and advances the
 * page counter, and the adapter asks for the next page when the last row is bound. EventBus events
 * update play-count values in place. A load failure or a null result shows a message and closes
 * the screen after two seconds, while tapping the failure view resets to page 1 and reloads.
 */
package com.syviria.classroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.CourseType1Item;
import com.syviria.classroom.adapter.itemview.CourseType2Item;
import com.syviria.classroom.adapter.itemview.CourseType3Item;
import com.syviria.classroom.adapter.itemview.EmptyItem;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.entity.CourseModuleDetail;
import com.syviria.classroom.iview.ICourseView;
import com.syviria.classroom.presenter.CoursePresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseModulesActivity extends BaseActivity<CoursePresenter> implements ICourseView, XRecyclerView.LoadingListener, View.OnClickListener {

    protected TextView titleText;
    protected RecyclerView recyclerView;
    CourseModuleAdapter adapter;
    List<CourseModuleDetail> courseModuleDetails;
    /**
     * page is the next page to request. hasNextPage is set from each result and cleared by the
     * adapter once it has asked for that page.
     */
    int page = 1;
    int size = 100;
    boolean hasNextPage;
    int templateId;
    private LoadingDialog loading;
    private ViewGroup mLoadFailed;//加载失败
    private RelativeLayout mRlLoading;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_course_modules;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recyclerView);
        mLoadFailed = (ViewGroup) findViewById(R.id.load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mLoadFailed.setOnClickListener(this);
        // Defaults to 0 when the launching intent has no templateId.
        templateId = getIntent().getIntExtra("templateId", 0);
        String name = getIntent().getStringExtra("name");
        titleText.setText(name);
        courseModuleDetails = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds the same list instance, so addAll and clear on courseModuleDetails
        // show up after notifyDataSetChanged.
        adapter = new CourseModuleAdapter(context, courseModuleDetails);
        recyclerView.setAdapter(adapter);
        // Unregistered in onDestroy; onUpdate receives events on the main thread.
        EventBus.getDefault().register(this);
        showLoading();
        getData();
    }

    private void getData() {
        mPresenter.getCourseModulesById(templateId, page, size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(VideoCourseModel courseModel) {
        // Every lesson entry in any module whose courseId matches the event takes the event's
        // play-show count; nothing else changes.
        for (int i = 0; i < courseModuleDetails.size(); i++) {
            for (int j = 0; j < courseModuleDetails.get(i).getArCourseModuleInfoDetailVoList().size(); j++) {
                if (courseModuleDetails.get(i).getArCourseModuleInfoDetailVoList().get(j).getCourseId() == courseModel.getCourseId()) {
                    courseModuleDetails.get(i).getArCourseModuleInfoDetailVoList().get(j).setVideoPlayShowTimes(courseModel.getVideoPlayShowTimes());
                }
            }
        }
        // Passes the same list back, so the adapter keeps pointing at it before the redraw.
        adapter.setModules(courseModuleDetails);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CoursePresenter obtainPresenter() {
        return new CoursePresenter(this, this);
    }

    @Override
    public void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        // Checks isAdded so a second call while the dialog is up does not show it twice.
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
        mLoadFailed.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoading() {
        if (loading != null && loading.isAdded()) {
            // dismissAllowingStateLoss lets the dialog close even after the activity state has
            // been saved.
            loading.dismissAllowingStateLoss();
        }
        mLoadFailed.setVisibility(View.GONE);
    }

    @Override
    public void loadCourses(List<CourseModuleDetail> courseModuleDetailList, boolean hasnextpage) {
        dismissLoading();
        // A null list means there is nothing to show, so a message appears and the activity
        // finishes after 2000 ms.
        if (courseModuleDetailList == null) {
            ToastUtil.showSuggestionErrorToast("内容不见啦~").show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        hasNextPage = hasnextpage;
        // Appends rather than replaces, so pages accumulate; refresh is what clears the list.
        courseModuleDetails.addAll(courseModuleDetailList);
        adapter.notifyDataSetChanged();
        // Example: page 1 returns with hasnextpage true, so page becomes 2 and the next getData
        // asks for page 2.
        if (hasnextpage) {
            page = page + 1;
        }
    }

    @Override
    public void fail(int code, String message) {
        dismissLoading();
        ToastUtil.showSuggestionErrorToast(message).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private void showLoadFailed() {
        if (loading != null && loading.isAdded()) {
            loading.dismissAllowingStateLoss();
        }
        mLoadFailed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        //移除所有元素
        page = 1;
        // Empties the shared list with page back at 1 before reloading, so the new first page is
        // not appended to old rows.
        courseModuleDetails.clear();
        recyclerView.removeAllViews();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Requests the current page value, which loadCourses has already advanced.
        getData();
    }


    public class CourseModuleAdapter extends RecyclerView.Adapter<BaseItem> {

        private static final int FLOOR_AREA_1 = 1;
        private static final int FLOOR_AREA_2 = 2;
        private static final int FLOOR_AREA_3 = 3;
        Context mContext;
        List<CourseModuleDetail> courseModuleDetails;

        public CourseModuleAdapter(Context context) {
            this.mContext = context;
        }

        public CourseModuleAdapter(Context context, List<CourseModuleDetail> courseDetails) {
            this.mContext = context;
            this.courseModuleDetails = courseDetails;
        }

        public void setModules(List<CourseModuleDetail> courseDetails) {
            this.courseModuleDetails = courseDetails;
        }

        @Override
        public int getItemViewType(int position) {
            // A position outside the list, or an empty list, gives -1, which onCreateViewHolder
            // maps to EmptyItem. Module types 1 to 3 select the three course layouts.
            if (courseModuleDetails != null && courseModuleDetails.size() > 0 && position >= 0 && position < courseModuleDetails.size()) {
                return courseModuleDetails.get(position).getModuleType();
            }
            return -1;
        }

        @Override
        public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseItem item = null;
            switch (viewType) {
                case FLOOR_AREA_1:
                    item = new CourseType1Item(mContext, parent);
                    break;
                case FLOOR_AREA_2:
                    item = new CourseType2Item(mContext, parent);
                    break;
                case FLOOR_AREA_3:
                    item = new CourseType3Item(mContext, parent);
                    break;
                // Any other module type also gets EmptyItem.
                default:
                    item = new EmptyItem(mContext, parent);
                    break;
            }
            return item;
        }

        @Override
        public void onBindViewHolder(BaseItem holder, int position) {
            // EmptyItem holders receive no data.
            if (holder instanceof CourseType1Item) {
                ((CourseType1Item) holder).setDataShow(courseModuleDetails.get(position), position);
            } else if (holder instanceof CourseType2Item) {
                ((CourseType2Item) holder).setDataShow(courseModuleDetails.get(position), position);
            } else if (holder instanceof CourseType3Item) {
                ((CourseType3Item) holder).setDataShow(courseModuleDetails.get(position), position);
            }
            // Binding the last row loads the next page. Clearing hasNextPage first stops later
            // binds of that row from sending the same request again before the result arrives.
            if (position == courseModuleDetails.size() - 1) {
                if (hasNextPage) {
                    hasNextPage = false;
                    getData();
                }
            }
        }

        @Override
        public int getItemCount() {
            return courseModuleDetails == null ? 0 : courseModuleDetails.size();
        }
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // The failure view reloads from page 1.
        if (v.getId() == R.id.load_failed) {
            refresh();
        }
    }
}
