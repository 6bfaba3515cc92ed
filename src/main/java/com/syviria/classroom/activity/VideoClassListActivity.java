/*
 * Shows a video course's lesson list under a header and lets the user add a course to their class,
 * buy the whole course or buy a single lesson. initData wires the views and reads the intent
 * extras. Each onResume shows a loading dialog and asks the presenter for the course detail, which
 * comes back through onLoadDetail and fills the shared courseModel and videoList that the adapter
 * and click handlers read. Purchases go from the presenter's getUserInfo to onCheckBuyType's
 * dialog, then to buyClass, then to onBuyClass, which also runs when a BuyState event arrives on
 * EventBus.
 */
package com.syviria.classroom.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.HeaderVideoClass;
import com.syviria.classroom.adapter.itemview.VideoClassListItem;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.classroom.dialog.VideoClassBuyDialog;
import com.syviria.classroom.dialog.VideoClassBuySuccessDialog;
import com.syviria.classroom.iview.IVideoClassListView;
import com.syviria.classroom.presenter.VideoClassListPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter opens this screen by this path; initData reads the "courseId", "courseName" and
 * "courseUrl" extras.
 */
@Route(path = "/classroom/VideoClassListActivity")
public class VideoClassListActivity extends BaseActivity<VideoClassListPresenter> implements IVideoClassListView {

    /**
     * Set only by a successful onLoadDetail and null before that, so the click handlers check it,
     * while onBuyClass, onCheckBuyType and the adapter use it directly.
     */
    private VideoCourseModel courseModel;
    /**
     * Starts as the "courseId" extra (0 when absent), is replaced by the loaded model's id, and is
     * sent to initDetailData on every resume.
     */
    private int courseId;
    protected TextView title_left;
    protected TextView titleText;
    protected XRecyclerView rvVideoList;
    protected RelativeLayout rl_not_free;
    protected TextView tvDetailPrice;
    protected TextView tvPay;
    protected RelativeLayout rlPay;
    private LoadingDialog loadingDialog;
    private HeaderVideoClass videoClassHeader;
    private FrameLayout fl_original_price;
    protected TextView tv_all_original_price;
    private VideoClassAdapter adapter;

    /**
     * Rows the adapter shows; each row view stores its index here as a tag, and onItemClick reads
     * it back.
     */
    private List<VideoInfoModel> videoList = new ArrayList<>();

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_video_class_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        title_left = findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the same LaunchAdsModel event that onKeyDown posts for the hardware back
                // key, then closes.
                EventBus.getDefault().post(new LaunchAdsModel());
                finish();
            }
        });
        titleText = findViewById(R.id.title_text);
        rvVideoList = findViewById(R.id.rv_video_list);
        rl_not_free = findViewById(R.id.rl_not_free);
        tvDetailPrice = findViewById(R.id.tv_detail_price);
        tvPay = findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so one press doesn't start two requests.
                if(MoreClickPreventUtil.isDoubleClick()){
                    return;
                }
                MobclickAgent.onEvent(context,"x_arkt_spkc_gmqbkc");
                // Before the detail has loaded, courseModel is null and a tap does nothing.
                if(null != courseModel) {
                    int purchaseType = courseModel.getPurchaseType();
                    // Purchase type 2 is the type whose button onLoadDetail labels "add to my
                    // class"; it calls addFreeCourses, whose result comes to onAddFreeCourse. Any
                    // other type calls getUserInfo(true, null), a whole-course request with no
                    // lesson, which leads to onCheckBuyType.
                    if(purchaseType == 2) {
                        mPresenter.addFreeCourses(courseModel.getCourseId(), purchaseType);
                    } else {
                        mPresenter.getUserInfo(true,null);
                    }
                }
            }
        });
        rlPay = findViewById(R.id.rl_pay);
        fl_original_price = findViewById(R.id.fl_original_price);
        tv_all_original_price = findViewById(R.id.tv_all_original_price);

        rvVideoList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new VideoClassAdapter();
        rvVideoList.setAdapter(adapter);
        // Both paging gestures are off; the list is reloaded only through onResume.
        rvVideoList.setPullRefreshEnabled(false);
        rvVideoList.setLoadingMoreEnabled(false);
        // The header is filled first from the intent's cover URL with buy state false and zero
        // counts, and refilled once onLoadDetail has real data.
        videoClassHeader = new HeaderVideoClass(context, rvVideoList);
        rvVideoList.addHeaderView(videoClassHeader.itemView);

        rvVideoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every child, header included, gets a 2 dp bottom gap, converted to pixels for
                // the screen density.
                outRect.bottom = DensityUtil.dip2px(context, 2.0F);
            }
        });

        courseId = getIntent().getIntExtra("courseId", 0);
        String courseName = getIntent().getStringExtra("courseName");
        titleText.setText(courseName);

        String cover_image_url = getIntent().getStringExtra("courseUrl");
        videoClassHeader.setData(cover_image_url, null, false, 0,0);

        // Needed for onBuySuccess to get BuyState events; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is created once and reused; the isAdded check keeps the same fragment from
        // being added twice when onResume runs again while it is still shown.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "loading");
        }
        // The detail is fetched again on every resume, so coming back from the video screen or a
        // purchase refreshes the buy state.
        mPresenter.initDetailData(courseId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public VideoClassListPresenter obtainPresenter() {
        return new VideoClassListPresenter(context, this);
    }

    @Override
    public void onLoadDetail(VideoCourseModel courseModel) {
        // A null model or a null lesson list shows an error toast, hides the pay bar and finishes
        // the screen 2000 ms later.
        if(courseModel == null || courseModel.getVideoList() == null) {
            ToastUtil.showSuggestionErrorToast("内容不见啦~").show();
            rlPay.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else {
            // Broadcasts the loaded model to any other EventBus subscribers before the screen
            // stores it.
            EventBus.getDefault().post(courseModel);
            this.courseModel = courseModel;
            videoList.clear();
            videoList.addAll(courseModel.getVideoList());

            // Takes the server's id so the next resume asks for the same course.
            courseId = courseModel.getCourseId();
            titleText.setText(courseModel.getCourseName());

            videoClassHeader.setData(courseModel.getCourseCoverUrl(), courseModel.getCourseDesc(), courseModel.isBuy(),courseModel.getVideoPlayShowTimes(),this.courseModel.getPurchaseType());

            adapter.notifyDataSetChanged();

            // A bought course hides the pay bar and puts the header in its bought state. Otherwise
            // the pay bar shows the price, and the header is marked added when getIsAdd() is 1.
            if (courseModel.isBuy()) {
                rlPay.setVisibility(View.GONE);

                if(videoClassHeader != null)
                    videoClassHeader.buyedState(this);
            } else {
                if(courseModel.getIsAdd() == 1) {
                    if(videoClassHeader != null)
                        videoClassHeader.addedToMyClass(this);
                }
                rlPay.setVisibility(View.VISIBLE);
                tvDetailPrice.setText(String.valueOf(courseModel.getCoursePrice()));
                // Type 2 hides the paid block and shows the add-to-my-class label. Other types
                // show the buy-all label and the original price; for example, 199 shows the price
                // frame with "199", while 0 hides the frame.
                if(this.courseModel.getPurchaseType() == 2) {
                    rl_not_free.setVisibility(View.GONE);
                    tvPay.setText(getString(R.string.video_class_add_to_myclass));
                } else {
                    rl_not_free.setVisibility(View.VISIBLE);
                    tvPay.setText(getString(R.string.video_class_buy_all));
                    int originalPrice = this.courseModel.getOriginalPrice();
                    if(originalPrice == 0) {
                        fl_original_price.setVisibility(View.GONE);
                        tv_all_original_price.setText("0");
                    }else{
                        fl_original_price.setVisibility(View.VISIBLE);
                        tv_all_original_price.setText(String.valueOf(originalPrice));
                    }
                }
            }
            if (loadingDialog != null && loadingDialog.getShowsDialog()) {
                // Dismissing with state loss allowed avoids an exception if the activity state was
                // already saved.
                loadingDialog.dismissAllowingStateLoss();
            }
        }


    }

    /**
     * Event payload for a finished purchase: itemType 1 is the whole course and 2 is one lesson
     * whose courseDetailId equals itemId. The fields are package-private and read by onBuySuccess.
     */
    public static class BuyState {
        public BuyState(int itemId, int itemType) {
            this.itemId = itemId;
            this.itemType = itemType;
        }

        int itemId;
        int itemType;
    }

    @Override
    public void onBuyClass(int itemId, int itemType) {
        if(itemType == 1) { // 全课购买，手动修改视频列表的购买状态
            courseModel.setIsBuy(1);
            for(VideoInfoModel videoInfoModel : videoList) {
                videoInfoModel.setIsBuy(1);
            }
            adapter.notifyDataSetChanged();
            rlPay.setVisibility(View.GONE);
        } else if(itemType == 2) {
            // Marks the matching lesson as bought while checking whether every lesson is now
            // bought or free. For example, with three lessons where one is free and one was
            // already bought, buying the third sets buyAllSection, which hides the pay bar and
            // flags the course as bought.
            boolean buyAllSection = true;
            for(VideoInfoModel model : videoList) {
                if (model.getCourseDetailId() == itemId)
                    model.setIsBuy(1);
                if(!(model.isBuy() || model.isFree()))
                    buyAllSection = false;
            }
            if(buyAllSection) {
                rlPay.setVisibility(View.GONE);
                courseModel.setIsBuy(1);
            }
            adapter.notifyDataSetChanged();
        }

        // Runs for any itemType, so the header and success dialog update even when the list was
        // not changed.
        videoClassHeader.setData(courseModel.getCourseCoverUrl(), courseModel.getCourseDesc(), courseModel.isBuy(), courseModel.getVideoPlayShowTimes(),courseModel.getPurchaseType());

        // The success dialog closes itself after 2000 ms if it is still showing.
        final VideoClassBuySuccessDialog dialog = new VideoClassBuySuccessDialog(context);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        }, 2000);
    }

    @Override
    public void onCheckBuyType(boolean isWholeCourse, VideoInfoModel model, double coinNum) {
        // Builds the purchase dialog from the course price, original price, chosen lesson and
        // coinNum. The user's choice calls buyClass with the course id and type 1, or the lesson
        // item id and type 2, matching the itemType values onBuyClass handles.
        VideoClassBuyDialog dialog = new VideoClassBuyDialog(this);
        dialog.setBuyInfo(isWholeCourse, courseModel.getCoursePrice(), model, coinNum,courseModel.getOriginalPrice());
        dialog.setCallback(new VideoClassBuyDialog.BuyCallback() {
            @Override
            public void onBuyResult(boolean isBuyWholeCourse, int itemId) {

                if(isBuyWholeCourse) {
                    mPresenter.buyClass(courseModel.getCourseId(), 1);
                } else {
                    mPresenter.buyClass(itemId, 2);
                }
            }
        });

        // Skips showing a window for an activity that is already finishing.
        if(!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onAddFreeCourse(int resultCode) {
        // Treats resultCode 0 as success, which hides the pay bar and marks the header as added;
        // any other code shows the failure toast.
        if(resultCode == 0) {
            rlPay.setVisibility(View.GONE);
            if(videoClassHeader != null)
                videoClassHeader.addedToMyClass(this);
            ToastUtil.showSuggestionErrorToast(getString(R.string.add_course_success)).show();
        } else {
            ToastUtil.showSuggestionErrorToast(getString(R.string.add_course_failed)).show();
        }
    }

    /**
     * MAIN thread mode keeps onBuyClass's view updates on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySuccess(BuyState buyState) {
        onBuyClass(buyState.itemId, buyState.itemType);
    }


    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            // The tag is the Integer position set in onBindViewHolder; the cast unboxes it.
            final int position = (int) view.getTag();
            final VideoInfoModel videoInfoModel = videoList.get(position);

            // A locked lesson, neither free nor bought, calls getUserInfo with true only for
            // purchase type 1, passing the lesson, which leads to onCheckBuyType. A free or bought
            // lesson logs a different analytics event for each case and opens VideoShowActivity
            // with the whole course and the tapped position.
            if (!videoInfoModel.isFree() && !videoInfoModel.isBuy()) {

                if (courseModel != null) {
                    MobclickAgent.onEvent(context,"x_arkt_spkc_dtsp");
                    boolean purchaseType = courseModel.getPurchaseType() == 1 ? true : false;
                    mPresenter.getUserInfo(purchaseType,videoInfoModel);
                } else {
                    ToastUtil.showMessage(VideoClassListActivity.this, VideoClassListActivity.this.getString(R.string.error_msg));
                }
            } else {
                if (videoInfoModel.isBuy()) {
                    MobclickAgent.onEvent(context,"x_arkt_spkc_dtsp");
                }else{
                    MobclickAgent.onEvent(context,"x_arkt_spkc_skan");
                }

                ARouter.getInstance().build("/classroom/VideoShowActivity")
                        .withSerializable("courseModel", courseModel)
                        .withInt("choosePosition", position)
                        .navigation();
            }
        }
    };

    @Override
    public void onPlayVideo(VideoInfoModel info) {
    }

    /**
     * Reads videoList and courseModel directly. Binding only happens once onLoadDetail has filled
     * the list, so courseModel is set by then.
     */
    private class VideoClassAdapter extends RecyclerView.Adapter<VideoClassListItem> {
        @Override
        public VideoClassListItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoClassListItem(context, parent);
        }

        @Override
        public void onBindViewHolder(VideoClassListItem holder, int position) {
            holder.setData(videoList.get(position), courseModel.isBuy(),courseModel.getPurchaseType());

            // Every row shares the one onItemClick listener and tells it apart only by this
            // position tag.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onItemClick);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回键，发送LaunchAdsModel事件
            // The key event still goes on to super, so the default back behaviour follows after
            // the event is posted.
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }

}
