package com.syviria.classroom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.BannerItemView;
import com.syviria.classroom.adapter.itemview.CourseNaviItem;
import com.syviria.classroom.adapter.itemview.CourseType1Item;
import com.syviria.classroom.adapter.itemview.CourseType2Item;
import com.syviria.classroom.adapter.itemview.CourseType3Item;
import com.syviria.classroom.adapter.itemview.EmptyItem;
import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.classroom.dialog.ActivateFailDialog;
import com.syviria.classroom.dialog.ActivateSuccessDialog;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseModuleDetail;
import com.syviria.classroom.entity.CourseNavigation;
import com.syviria.classroom.iview.ICourseView;
import com.syviria.classroom.presenter.CoursePresenter;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.model.eventbus.CourseHomeMsg;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程首页
 */
@Route(path = "/classroom/CourseHomeFragment")
public class CourseHomeFragment extends BaseFragment<CoursePresenter> implements View.OnClickListener, ICourseView {

    TextView addClass;
    TextView title;
    Toolbar toolbar;
    RelativeLayout rlLoading;
    TextView tvSearch;
    RecyclerView recyclerView;

    ImageButton IbtnSearch;

    CourseAdapter adapter;
    List<CourseModuleDetail> courseModuleDetails;
    /**
     * The next page to request, advanced in loadCourses.
     */
    int page = 1;
    int size = 100;
    boolean hasNextPage;
    /**
     * The page last requested from the list's end, so a rebind does not ask for it again.
     */
    int requestedPage = 0;

    private LoadingDialog loading;

    @Override
    public int initView() {
        return R.layout.fragment_course_home;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        addClass = (TextView) findViewById(R.id.addClass);
        addClass.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        IbtnSearch = (ImageButton) findViewById(R.id.ibtn_search);
        title.setText(getString(R.string.ar_classroom));

        courseModuleDetails = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps this same list, so addAll in loadCourses reaches it without a call to
        // setModules.
        adapter = new CourseAdapter(context, courseModuleDetails);
        recyclerView.setAdapter(adapter);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                MobclickAgent.onEvent(context, "x_arkt_dbss");
                ARouter.getInstance().build("/oldApp/BookSearchActivity")
                        .withInt("from", 3)
                        .navigation();
            }
        });

        // Registered here and unregistered in onDestroy; reInit and onUpdate receive events on the
        // main thread only while registered.
        EventBus.getDefault().register(this);
        showLoading();
        mPresenter.getCourseBanners(adapter);
        mPresenter.getCourseNavigators(adapter);
        getData();
    }

    /**
     * Reloads banners, navigation and the modules from page 1 whenever a CourseHomeMsg is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reInit(CourseHomeMsg msg) {
        // If the presenter is not yet created, the event is ignored.
        if (mPresenter == null) {
            return;
        }

        mPresenter.getCourseBanners(adapter);
        mPresenter.getCourseNavigators(adapter);
        refresh();
    }

    private void getData() {
        // Requests size entries, 100 by default, for the current page.
        mPresenter.getCourseModulesById(0, page, size);
    }

    /**
     * Resets to page 1 and empties the shared list before reloading, so the adapter starts from
     * the banner and navigation rows only.
     */
    private void refresh() {
        page = 1;
        requestedPage = 0;
        courseModuleDetails.clear();
        recyclerView.removeAllViews();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(VideoCourseModel model) {

        // Every entry with the event's course id is updated across all modules, so a course listed
        // in several modules stays consistent.
        for (int i = 0; i < courseModuleDetails.size(); i++) {
            for (int j = 0; j < courseModuleDetails.get(i).getArCourseModuleInfoDetailVoList().size(); j++) {
                if (
                        courseModuleDetails.get(i)
                                .getArCourseModuleInfoDetailVoList()
                                .get(j)
                                .getCourseId() == model.getCourseId()) {
                    courseModuleDetails.get(i)
                            .getArCourseModuleInfoDetailVoList()
                            .get(j)
                            .setVideoPlayShowTimes(model.getVideoPlayShowTimes());
                }
            }
        }


        // setModules passes the same list the adapter already holds; the full refresh redraws
        // every row, banner and navigation included.
        adapter.setModules(courseModuleDetails);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CoursePresenter obtainPresenter() {
        return new CoursePresenter(getActivity(), this);
    }

    @Override
    public void fail(int code, String msg) {

    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // As on the classroom page: adding a course takes an activation code, once logged in.
        if (view.getId() == R.id.addClass) {
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);
                return;
            }
            ActivateClassDialog dialog = new ActivateClassDialog(context);
            dialog.setCallback(new ActivateClassDialog.ActivateSusscessCallback() {
                @Override
                public void onSuccess(String content) {
                    ActivateSuccessDialog success = new ActivateSuccessDialog(context);
                    success.setSuccessContent(content);
                    success.show();
                }

                @Override
                public void onFail(String content) {
                    ActivateFailDialog fail = new ActivateFailDialog(context);
                    fail.setFailContent(content);
                    fail.show();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        // One dialog instance is reused and shown only if not already added, since adding the same
        // fragment instance twice throws.
        if (!loading.isAdded()) {
            loading.show(getChildFragmentManager(), "loading");
        }
    }

    @Override
    public void dismissLoading() {
        // Called when a modules request ends, answered or failed, so the list's end may ask again.
        requestedPage = 0;
        if (loading != null && loading.isAdded()) {
            // dismissAllowingStateLoss lets this run after the fragment's state is saved, where a
            // plain dismiss would throw.
            loading.dismissAllowingStateLoss();
        }
    }

    @Override
    public void loadCourses(List<CourseModuleDetail> data, boolean hasNextPage) {

        // A null result returns before dismissLoading, leaving the loading dialog up and the list
        // and hasNextPage unchanged.
        if (data == null) {
            return;
        }
        this.hasNextPage = hasNextPage;
        dismissLoading();
        courseModuleDetails.addAll(data);
        adapter.notifyDataSetChanged();

        // page advances only when the server reports another page, so the next getData asks for
        // the following page; on the final page it stays put.
        if (hasNextPage) {
            page++;
        }

    }

    public class CourseAdapter extends RecyclerView.Adapter<BaseItem> {

        /**
         * Banner and navigation use 10 and 11, clear of the module types 1 to 3 that
         * getItemViewType passes through from getModuleType.
         */
        public static final int TYPE_BANNER = 10;
        public static final int TYPE_NAVIGATION = 11;

        private static final int FLOOR_AREA_1 = 1;
        private static final int FLOOR_AREA_2 = 2;
        private static final int FLOOR_AREA_3 = 3;

        Context mContext;
        List<CourseModuleDetail> courseModuleDetails;
        List<CourseBanner> list;
        List<CourseNavigation> navigations;

        public CourseAdapter(Context context) {
            this.mContext = context;
        }

        public CourseAdapter(Context context, List<CourseModuleDetail> courseModuleDetails) {
            this.mContext = context;
            this.courseModuleDetails = courseModuleDetails;
        }

        public void setList(List<CourseBanner> list) {
            this.list = list;
        }

        public void setNavigation(List<CourseNavigation> navigations) {
            this.navigations = navigations;
        }

        public void setModules(List<CourseModuleDetail> data) {
            this.courseModuleDetails = data;
        }

        /**
         * Return the view type of the item at <code>position</code> for the purposes
         * of view recycling.
         * <p>
         * <p>The default implementation of this method returns 0, making the assumption of
         * a single view type for the adapter. Unlike ListView adapters, types need not
         * be contiguous. Consider using id resources to uniquely identify item view types.
         *
         * @param position position to query
         * @return integer value identifying the type of the view needed to represent the item at
         * <code>position</code>. Type codes need not be contiguous.
         */
        @Override
        public int getItemViewType(int position) {
            // Fixed layout: position 0 is the banner, 1 is navigation, and later positions map to
            // modules shifted by 2.
            if (position == 0) {
                return TYPE_BANNER;
            } else if (position == 1) {
                return TYPE_NAVIGATION;
            } else if (position > 1 && courseModuleDetails != null) {
                // The module's own type becomes the view type; onCreateViewHolder knows 1, 2 and 3
                // and gives any other value an EmptyItem.
                return courseModuleDetails.get(position - 2).getModuleType();
            } else {
                return -1;
            }

        }

        /**
         * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(ViewHolder, int)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to save a clip in memory.
         *
         * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
         *                  an adapter position.
         * @param viewtype  The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindViewHolder(ViewHolder, int)
         */
        @Override
        public BaseItem onCreateViewHolder(ViewGroup viewGroup, int viewtype) {

            switch (viewtype) {
                case TYPE_BANNER:
                    // The banner row is given the fragment's presenter.
                    return new BannerItemView(mContext, viewGroup, mPresenter);
                case TYPE_NAVIGATION:
                    return new CourseNaviItem(mContext, viewGroup);
                case FLOOR_AREA_1:
                    return new CourseType1Item(mContext, viewGroup);
                case FLOOR_AREA_2:
                    return new CourseType2Item(mContext, viewGroup);
                case FLOOR_AREA_3:
                    return new CourseType3Item(mContext, viewGroup);
            }

            return new EmptyItem(mContext, viewGroup);
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
         * position.
         * <p>
         * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the <code>position</code> parameter while acquiring the related data item and should
         * not keep a copy of it. If you need the position of an item later on (e.g. in a click
         * listener), use {@link ViewHolder#getAdapterPosition()} which will have the updated adapter
         * position.
         * <p>
         * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
         * handle effcient partial bind.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(BaseItem holder, int position) {

            if (holder instanceof BannerItemView) {
                ((BannerItemView) holder).bindData(list);
            } else if (holder instanceof CourseNaviItem) {
                ((CourseNaviItem) holder).setData(navigations);
            } else if (holder instanceof CourseType1Item) {
                ((CourseType1Item) holder).setData(courseModuleDetails.get(position - 2));
            } else if (holder instanceof CourseType2Item) {
                ((CourseType2Item) holder).setData(courseModuleDetails.get(position - 2));
            } else if (holder instanceof CourseType3Item) {
                ((CourseType3Item) holder).setData(courseModuleDetails.get(position - 2));
            }

            // Fires when the last module row is bound. Module i sits at position i + 2, so with 3
            // modules the last row is position 4 = 3 + 1. With no modules this matches the
            // navigation row at 1. More is requested only while hasNextPage is set.
            if (position == courseModuleDetails.size() + 1 && hasNextPage && requestedPage != page) {
                requestedPage = page;
                getData();
            }

        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount() {

            // Without a module list, the banner and navigation rows still show.
            if (courseModuleDetails == null) {
                return 2;
            } else {
                return courseModuleDetails.size() + 2;
            }
        }
    }


}
