package com.syviria.classroom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.ChooseGradeAdapter;
import com.syviria.classroom.adapter.ClassRoomAdapter;
import com.syviria.classroom.adapter.itemview.HeaderClassRoomItem;
import com.syviria.classroom.adapter.itemview.RecommendClassItemView;
import com.syviria.classroom.adapter.itemview.VideoClassItem;
import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.classroom.api.model.VideoClassModel;
import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.classroom.dialog.ActivateFailDialog;
import com.syviria.classroom.dialog.ActivateSuccessDialog;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.classroom.iview.IClassRoomView;
import com.syviria.classroom.presenter.ClassRoomPresenter;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课堂
 */
@Deprecated
public class ClassRoomFragment extends BaseFragment<ClassRoomPresenter> implements IClassRoomView, View.OnClickListener, ChooseGradeAdapter.OnItemViewClickLinstener, RecommendClassItemView.OnClickAddCourseListener {

    TextView addClass;
    TextView title;
    Toolbar toolbar;

    ClassRoomAdapter headerAdapter;
    RelativeLayout rlLoading;
    XRecyclerView recyclerView;
    LinearLayout llSort;
    TextView tvGradeSort;
    TextView tvTypeSort;
    ImageButton IbtnSearch;
    private HeaderClassRoomItem headerItem;
    private VideoClassListAdapter videosAdapter;
    private List<VideoClassModel> videoClassList = new ArrayList<>();
    private List<Courseparams.Grade> gradeList;

    @Override
    public int initView() {
        return R.layout.fragment_classroom;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        addClass = (TextView) findViewById(R.id.addClass);
        addClass.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        llSort = (LinearLayout) findViewById(R.id.ll_sort);
        tvGradeSort = (TextView) findViewById(R.id.tv_grade_sort);
        tvGradeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                headerItem.showGradePop(llSort);
            }
        });
        tvTypeSort = (TextView) findViewById(R.id.tv_type_sort);
        tvTypeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                headerItem.showTypePop(llSort);
            }
        });
        IbtnSearch = (ImageButton) findViewById(R.id.ibtn_search);
        IbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                ARouter.getInstance().build("/oldApp/BookSearchActivity")
                        .withInt("from", 3)
                        .navigation();
            }
        });
        title.setText(getString(R.string.ar_classroom));

        // Pull-to-refresh and load-more gestures are off; further video pages are requested only
        // from the last-row bind in VideoClassListAdapter.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // Two columns, so video items sit side by side in pairs.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        videosAdapter = new VideoClassListAdapter();
        recyclerView.setAdapter(videosAdapter);

        // The header is built after the grid adapter is set and added as an XRecyclerView header,
        // so it scrolls with the grid above the video items.
        headerItem = new HeaderClassRoomItem(context, recyclerView);

        headerAdapter = headerItem.getHeadAdapter();
        headerAdapter.setAddListener(this);

        recyclerView.addHeaderView(headerItem.itemView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // When the item at position 1 is the first one visible, the sort bar shows once
                // that item's bottom has scrolled to within 49dp (converted to pixels) of the top.
                // It hides while more of that item is visible. While position 0 is first, the bar
                // keeps whatever visibility it last had.
                if (pos == 1) {
                    View view = ((GridLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(pos);

                    if (view.getBottom() - DensityUtil.dip2px(context, 49) <= 0) {
                        llSort.setVisibility(View.VISIBLE);
                    } else {
                        llSort.setVisibility(View.GONE);
                    }

                } else if (pos > 1) {
                    // Past position 1 that item has scrolled off, so the bar always shows.
                    llSort.setVisibility(View.VISIBLE);
                }
            }
        });

        mPresenter.getCourseBanners(headerAdapter);
        mPresenter.getRecommendCourseList(headerAdapter);

        // The adapter reads videoClassList directly, so this list object is the one whose contents
        // the grid shows and getVideoSuccess checks.
        mPresenter.initVideoClassList(videosAdapter,videoClassList);

        mPresenter.getConditionList();

    }

    @Override
    public ClassRoomPresenter obtainPresenter() {
        return new ClassRoomPresenter(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the user's courses and refreshes the video list; banners and
        // recommendations are not reloaded here.
        initData();
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when becoming visible with a presenter in place; this path also reloads
        // banners, which onResume does not.
        if(!hidden && mPresenter != null) {
            initData();
            mPresenter.getCourseBanners(headerAdapter);
        }
    }

    /**
     * This overload is separate from initData(Bundle): it is the lighter refresh shared by resume,
     * unhide and successful activation, and it does not look up views again.
     */
    public void initData() {
        mPresenter.getMyCourseList(headerAdapter);
        mPresenter.refreshVideoClass();
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.addClass) {
            // Without a login, the add button opens login instead of the activation dialog.
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);

            } else {

                ActivateClassDialog dialog = new ActivateClassDialog(context);

                dialog.setCallback(new ActivateClassDialog.ActivateSusscessCallback() {
                    @Override
                    public void onSuccess(String content) {
                        // After activation the user's courses, videos and recommendations are
                        // reloaded before the success dialog shows.
                        initData();
                        mPresenter.getRecommendCourseList(headerAdapter);
                        ActivateSuccessDialog dialog1 = new ActivateSuccessDialog(context);
                        dialog1.setSuccessContent(content);
                        dialog1.show();
                    }

                    @Override
                    public void onFail(String content) {
                        ActivateFailDialog dialog1 = new ActivateFailDialog(context);
                        dialog1.setFailContent(content);
                        dialog1.show();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        addClass.setSelected(false);
                    }
                });
                // The button stays selected while the dialog is open; the dismiss listener clears
                // it however the dialog closes.
                addClass.setSelected(true);
                dialog.show();

            }

        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped here before they reach onViewClicked.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        onViewClicked(view);
    }

    @Override
    public void fail() {

    }

    @Override
    public void showLoading() {
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoading() {
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(Courseparams.Grade data) {

    }

    @Override
    public void afterChooseCourse() {
        // The key is suffixed with the user id, so resetting the grade to 0 affects only the
        // signed-in user's stored value.
        PreferenceKit.putInt(this.getActivity(), PreferenceKit.Key_COURSE_GRADE + UserCacheManage.get().getUserId(), 0);
        mPresenter.getMyCourseList(headerAdapter);
        mPresenter.getRecommendCourseList(headerAdapter);
    }

    @Override
    public void changeGrade(List<Courseparams.Grade> gradeList) {
        this.gradeList = gradeList;
    }

    @Override
    public void getCondition(ConditionListModel data) {

        headerItem.setData(data, new HeaderClassRoomItem.SortCallback() {
            @Override
            public void onGradeSort(ConditionModel d) {
                tvGradeSort.setText(d.getName());
                mPresenter.setSortGradeType(d.getType());
            }

            @Override
            public void onCourseSort(ConditionModel d) {
                tvTypeSort.setText(d.getName());
                mPresenter.setSortCourseType(d.getType());
            }
        });
    }

    @Override
    public void getVideoSuccess() {
        // An empty list shows the header's no-class state; any entry hides it.
        headerItem.showNoClass(videoClassList.size() == 0);
    }

    @Override
    public void onClickAddCourse(int courseId) {
        // The presenter takes the course id as a string, so the int is converted by concatenation.
        mPresenter.addCourse("" + courseId, true, headerAdapter);
    }

    /**
     * Grid adapter over videoClassList. Tapping an item opens that course's video list, or the
     * login screen when signed out.
     */
    private class VideoClassListAdapter extends RecyclerView.Adapter<VideoClassItem> {

        /**
         * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindViewHolder(ViewHolder, int)
         */
        @Override
        public VideoClassItem onCreateViewHolder(ViewGroup parent, int viewType) {

            return new VideoClassItem(context, parent);
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
         * position.
         * <p>
         * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the <code>position</code> parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use {@link ViewHolder#getLayoutPosition()} which will
         * have the updated adapter position.
         * <p>
         * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
         * handle efficient partial bind.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(VideoClassItem holder, int position) {

            holder.setData(videoClassList.get(position));

            // The model is stored on the view so the click handler reads the item bound now, not
            // one captured when the listener was created.
            holder.itemView.setTag(videoClassList.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }

                    VideoClassModel model = (VideoClassModel) v.getTag();
                    if (MethodUtil.getInstance().isUserLogin(context)) {

                        // The course id, cover URL and name travel as route extras to the video
                        // list screen.
                        ARouter.getInstance().build("/classroom/VideoClassListActivity")
                                .withInt("courseId", model.getCourseId())
                                .withString("courseUrl", model.getCourseCoverUrl())
                                .withString("courseName", model.getCourseName())
                                .navigation();

                    } else {
                        MethodUtil.getInstance().goLogin(context);
                    }
                }
            });


            // This runs on every bind of the last row, including rebinds after data changes, so
            // the next-page call can be made more than once for the same list length.
            if (position == videoClassList.size() - 1) {
                // last item bound: load the next page
                mPresenter.nextVideoPage();
            }

        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount() {
            return videoClassList.size();
        }
    }

}
