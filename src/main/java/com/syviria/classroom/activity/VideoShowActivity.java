/*
 * Plays the videos of one course passed in the intent, with a scrolling list of its lessons below
 * the player. initData reads the course and the start index, then asks the presenter to play that
 * entry. The presenter answers through the IVideoClassListView callbacks: onPlayVideo starts a
 * stream, onCheckBuyType opens the purchase dialog and onBuyClass updates ownership. The
 * controller reports back through PlayTimeInterface. onPrepared seeks to a saved position, and
 * onBack and row switches report watched seconds via playTime. lastPosition, videoInfoModel and
 * the selected flags on the list entries together track which row is current.
 */
package com.syviria.classroom.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.VideoShowItem;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.classroom.dialog.VideoClassBuyDialog;
import com.syviria.classroom.dialog.VideoClassBuySuccessDialog;
import com.syviria.classroom.iview.IVideoClassListView;
import com.syviria.classroom.presenter.VideoClassListPresenter;
import com.syviria.classroom.widget.CacheIjkVideoView;
import com.syviria.classroom.widget.VideoPlayController;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/classroom/VideoShowActivity")
public class VideoShowActivity extends BaseActivity<VideoClassListPresenter> implements IVideoClassListView, VideoPlayController.PlayTimeInterface {

    protected RecyclerView rvVideoList;
    protected CacheIjkVideoView player;
    private VideoPlayController controller;
    private VideoClassAdapter adapter;
    private List<VideoInfoModel> videoList = new ArrayList<>();
    private VideoCourseModel courseModel;
    private int lastPosition;
    private boolean needPause;
    /**
     * Message 0 carries a saved play position in obj, sent from onPrepared; it is applied to the
     * controller only while a player view exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (player != null) {
                    // obj holds the boxed value from getPlayTime(), so it is turned back into a
                    // long through its string form.
                    controller.setProgress(Long.parseLong(msg.obj.toString()), needPause);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The entry most recently handed to onPlayVideo; onPrepared reads its saved play time. It can
     * differ from videoInfoModel, because a locked row can be selected without being played.
     */
    private VideoInfoModel playingVideoInfoModel;
    /**
     * The entry of the selected row; onBack reports play time against it.
     */
    private VideoInfoModel videoInfoModel;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_video_show;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        player = findViewById(R.id.player);
        player.setCacheEnabled(false);
        rvVideoList = findViewById(R.id.rv_video_list);
        courseModel = (VideoCourseModel) getIntent().getSerializableExtra("courseModel");
        // Defaults to 0 and is used directly as an index into videoList, so it must be within the
        // course's video list or get throws.
        lastPosition = getIntent().getIntExtra("choosePosition", 0);
        // Without a course there is nothing to show, so the screen closes at once.
        if (courseModel != null) {
            videoList.addAll(courseModel.getVideoList());
            controller = new VideoPlayController(context);
            controller.setPlayTimeInterface(this);
            player.setVideoController(controller);
            videoInfoModel = videoList.get(lastPosition);
            videoInfoModel.setSelected(true);
            mPresenter.playVideo(courseModel.getCourseId(), videoList.get(lastPosition));
            mPresenter.showVideo(videoList.get(lastPosition).getCourseDetailId(), courseModel.getCourseId());
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            rvVideoList.setLayoutManager(manager);
            adapter = new VideoClassAdapter();
            rvVideoList.setAdapter(adapter);
            rvVideoList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.bottom = DensityUtil.dip2px(context, 5);
                }
            });
            // scrollToPosition only brings the row into view. The posted runnable runs after
            // layout, when findViewByPosition can return the row, and scrolls by its top so it
            // lines up with the top of the list.
            rvVideoList.scrollToPosition(lastPosition);
            rvVideoList.post(new Runnable() {
                @Override
                public void run() {
                    View view = manager.findViewByPosition(lastPosition);
                    if (view != null)
                        rvVideoList.smoothScrollBy(0, view.getTop());
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public VideoClassListPresenter obtainPresenter() {
        return new VideoClassListPresenter(context, this);
    }

    @Override
    public void onLoadDetail(VideoCourseModel model) {
    }

    @Override
    public void onBuyClass(int detailId, int purchaseType) {
        // Broadcasts the purchase so other screens holding the same course can update.
        EventBus.getDefault().post(new VideoClassListActivity.BuyState(detailId, purchaseType));
        // Type 1 buys the whole course, so every entry is unlocked and the current row is
        // requested again. Type 2 buys one lesson, so only the entry matching detailId is unlocked
        // and played.
        if (purchaseType == 1) {
            courseModel.setIsBuy(1);
            for (VideoInfoModel videoInfoModel : videoList) {
                videoInfoModel.setIsBuy(1);
            }
            mPresenter.playVideo(courseModel.getCourseId(), videoList.get(lastPosition));
            adapter.notifyDataSetChanged();
        } else if (purchaseType == 2) {
            boolean allBuy = true;
            for (VideoInfoModel videoInfoModel : videoList) {
                if (videoInfoModel.getCourseDetailId() == detailId) {
                    videoInfoModel.setIsBuy(1);
                    mPresenter.playVideo(courseModel.getCourseId(), videoInfoModel);
                }
                // allBuy stays true only if every entry is bought or free. For example, with three
                // videos where one is free, one was bought earlier and the third is bought now,
                // the course itself is marked as bought.
                boolean buy = videoInfoModel.isBuy() || videoInfoModel.isFree();
                if (!buy && allBuy) {
                    allBuy = false;
                }
            }
            if (allBuy) {
                courseModel.setIsBuy(1);
            }
            adapter.notifyDataSetChanged();
        }
        final VideoClassBuySuccessDialog dialog = new VideoClassBuySuccessDialog(context);
        dialog.show();
        // Closes the success dialog after 2000 ms. It checks isShowing first because the user may
        // already have closed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }, 2000);
    }

    @Override
    public void onAddFreeCourse(int courseId) {
    }

    @Override
    public void onPlayVideo(VideoInfoModel videoInfoModel) {
        this.playingVideoInfoModel = videoInfoModel;
        // The previous stream is released before the new URL is set and started.
        player.release();
        player.setUrl(videoInfoModel.getVideoUrl());
        player.start();
        controller.hideBuyLayout();
    }

    @Override
    public void onCheckBuyType(boolean isWholePurchase, final VideoInfoModel videoInfoModel, double tempPrice) {
        // The dialog's choice maps to the two purchase types that onBuyClass handles. A
        // whole-course purchase sends the course id with type 1, and a single lesson sends its
        // detail id with type 2.
        final VideoClassBuyDialog dialog = new VideoClassBuyDialog(this);
        dialog.setBuyInfo(isWholePurchase, courseModel.getCoursePrice(), videoInfoModel, tempPrice, courseModel.getOriginalPrice());
        dialog.setCallback(new VideoClassBuyDialog.BuyCallback() {
            @Override
            public void onBuyResult(boolean isBuy, int detailId) {
                if (isBuy) {
                    mPresenter.buyClass(courseModel.getCourseId(), 1);
                } else {
                    mPresenter.buyClass(detailId, 2);
                }
            }
        });
        // Skips showing the dialog if the activity is already closing.
        if (!isFinishing())
            dialog.show();
    }

    @Override
    public void onPrepared(boolean isSelf) {
        // When isSelf is false, playback resumes from the saved position. A saved time of 0 or
        // less sends nothing, so the video starts from the beginning. playingVideoInfoModel must
        // already be set by onPlayVideo.
        if (!isSelf) {
            Message msg = new Message();
            msg.what = 0;
            if (playingVideoInfoModel.getPlayTime() > 0) {
                msg.obj = playingVideoInfoModel.getPlayTime();
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back handling goes to the player, and super is not called from this method.
        player.onBackPressed();
    }

    @Override
    public void onBack(long currentTime, int progress) {
        // Reports time only when the selected entry and course exist and some time has played.
        if (videoInfoModel != null && courseModel != null && currentTime > 0)
            playTime(videoInfoModel.getCourseDetailId(), courseModel.getCourseId(), currentTime, progress);
    }

    /**
     * Converts milliseconds to whole seconds. Anything under 1000 ms sends nothing. When progress
     * is 99 or more, the reported time becomes 0; for example, 125400 ms at 99 sends 0 instead of
     * 125.
     */
    public void playTime(int detailId, int courseId, long currentTime, int progress) {
        long time = currentTime / 1000;
        if (time > 0) {
            if (progress >= 99) {
                time = 0;
            }
            mPresenter.videoPlayTime(detailId, courseId, (int) time, progress);
        }
    }

    private class VideoClassAdapter extends RecyclerView.Adapter<VideoShowItem> {
        @Override
        public VideoShowItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoShowItem(VideoShowActivity.this.context, parent);
        }

        @Override
        public void onBindViewHolder(VideoShowItem holder, int position) {
            // Each row is bound with the course-level bought flag and purchase type as well as its
            // own entry. The position tag lets the shared click listener find the entry.
            holder.setData(videoList.get(position), courseModel.isBuy(), courseModel.getPurchaseType());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onItemClick);
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores rapid repeat taps and taps on the row that is already current.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int position = (int) v.getTag();
            if (lastPosition == position) {
                return;
            }
            controller.setFromStart(false);
            final VideoInfoModel videoInfoModel = videoList.get(position);
            VideoShowActivity.this.videoInfoModel = videoInfoModel;
            // Free or bought rows play. Bought and free views send different analytics events.
            if (videoInfoModel.isFree() || videoInfoModel.isBuy()) {
                if (videoInfoModel.isBuy()) {
                    MobclickAgent.onEvent(context, "x_arkt_spkc_dtsp");
                } else {
                    MobclickAgent.onEvent(context, "x_arkt_spkc_skan");
                }
                mPresenter.playVideo(courseModel.getCourseId(), videoInfoModel);
                mPresenter.showVideo(videoInfoModel.getCourseDetailId(), courseModel.getCourseId());
                // lastPosition still points at the previous row here, so the watch time of the
                // video being left is reported. This is why lastPosition is updated only at the
                // end.
                VideoInfoModel oldVideo = videoList.get(lastPosition);
                playTime(oldVideo.getCourseDetailId(), courseModel.getCourseId(), controller.getProgress(), controller.getSeekProgress());
            } else {
                // For a locked row, playback stops and the controller shows a buy overlay. Its
                // button fetches user info with a whole-purchase flag taken from purchaseType 1.
                player.release();
                MobclickAgent.onEvent(context, "x_arkt_spkc_dtsp");
                controller.showBuyLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        if (courseModel != null) {
                            boolean isWholePurchase = courseModel.getPurchaseType() == 1;
                            mPresenter.getUserInfo(isWholePurchase, videoInfoModel);
                        } else {
                            ToastUtil.showMessage(VideoShowActivity.this, getString(R.string.error_msg));
                        }
                    }
                });
            }
            // In both cases the list scrolls to the tapped row and the selection moves. Both the
            // old and new rows are refreshed before lastPosition changes.
            rvVideoList.smoothScrollBy(0, v.getTop());
            videoList.get(lastPosition).setSelected(false);
            videoList.get(position).setSelected(true);
            adapter.notifyItemChanged(lastPosition);
            adapter.notifyItemChanged(position);
            lastPosition = position;
        }
    };
}
