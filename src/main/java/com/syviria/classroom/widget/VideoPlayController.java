/*
 * Drives the classroom video player's custom controls on top of the library's BaseVideoController.
 * It binds the views of controller_video_player, turns play, fullscreen, back and retry taps into
 * player calls, and redraws the seek bar and time labels from the player's position. The player
 * pushes state through setPlayState and setPlayerState, which toggle the loading, error and
 * play-button views. A registered PlayTimeInterface hears when the video is prepared and gets the
 * position on back presses and on completion. The seek-bar listeners stop the progress refresh
 * during a drag and seek on release.
 */
package com.syviria.classroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.util.L;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.syviria.classroom.R;
import com.syviria.common.utils.MoreClickPreventUtil;

public class VideoPlayController extends BaseVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Every view field is filled by initView(View) from the inflated controller layout, so all of
     * them stay null until the base class calls initView().
     */
    protected ImageView fullscreen;
    protected SeekBar seekBar;
    protected LinearLayout bottomContainer;
    protected ImageView ivPlay;
    protected TextView currTime;
    protected TextView totalTime;
    protected TextView loading;
    protected TextView showProgressTime;
    protected ImageView back;
    protected View rootView;
    protected LinearLayout llBuy;
    protected LinearLayout llError;
    protected Button btnBuy;
    protected TextView tvTry;
    /**
     * Passed to PlayTimeInterface.onPrepared; completion sets it to true before the automatic
     * replay, so the prepare that follows reports true.
     */
    public boolean fromStart = false;

    public VideoPlayController(Context context) {
        this(context, null);
    }

    public VideoPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.controller_video_player;
    }

    @Override
    protected void initView() {
        super.initView();
        // rootView takes mControllerView only after super.initView() has run, so the lookups below
        // search that view.
        rootView = mControllerView;
        initView(rootView);
    }

    private void initView(View view) {
        back = (ImageView) view.findViewById(R.id.back);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) back.getLayoutParams();
        // Layout margins are raw pixels, so the back button gets 20 px of top margin above SDK 19
        // and none at or below it.
        if (Build.VERSION.SDK_INT > 19) {
            layoutParams.topMargin = 20;
        } else {
            layoutParams.topMargin = 0;
        }

        back.setOnClickListener(this);
        ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        currTime = (TextView) view.findViewById(R.id.curr_time);

        totalTime = (TextView) view.findViewById(R.id.total_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        fullscreen = (ImageView) view.findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(this);
        bottomContainer = (LinearLayout) view.findViewById(R.id.bottom_container);
        loading = (TextView) view.findViewById(R.id.loading);
        showProgressTime = (TextView) view.findViewById(R.id.showProgressTime);
        llBuy = (LinearLayout) view.findViewById(R.id.ll_buy);
        btnBuy = (Button) view.findViewById(R.id.btn_buy);
        llError = (LinearLayout) view.findViewById(R.id.ll_error);
        tvTry = (TextView) view.findViewById(R.id.tv_try);
        tvTry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that MoreClickPreventUtil judges too close together are dropped before any branch
        // runs.
        if (MoreClickPreventUtil.isDoubleClick()) return;
        int i = v.getId();
        if (i == R.id.iv_play) {
            // 播放完毕(5)或出错(-1)时重新播放
            if (mCurrentPlayState == 5 || this.mCurrentPlayState == -1) {
                mMediaPlayer.replay(true);
            } else {
                doPauseResume();
            }

        } else if (i == R.id.fullscreen) {
            doStartStopFullScreen();

        } else if (i == R.id.back) {
            // Back reuses onBackPressed, so the listener is told the position before fullscreen is
            // left or the activity finishes.
            onBackPressed();

        } else if (i == R.id.tv_try) {
            //点击错误重播
            mMediaPlayer.replay(true);
            llError.setVisibility(View.GONE);
        }
    }

    /***
     * 设置进度
     * @param percent 进度（秒）
     * @param start 为 true 时跳转后暂停
     */
    public void setProgress(long percent, boolean start) {
        // The argument is multiplied by 1000 before seekTo, so 90 becomes 90000; when start is
        // true the player pauses right after the seek. Nothing happens when no player is attached.
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(percent * 1000);
            if (start) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        switch (playerState) {
            case 10:
                L.e("PLAYER_NORMAL");
                // Leaving fullscreen restores match-parent size and unselects the fullscreen icon;
                // in fullscreen only the icon's selected state changes.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                fullscreen.setSelected(false);
                break;
            case 11:
                L.e("PLAYER_FULL_SCREEN");
                fullscreen.setSelected(true);
                break;
        }
    }

    /**
     * onPrepared carries the fromStart flag; onBack carries a position and a 0 to 100 progress,
     * sent from onBackPressed and with 100 on completion.
     */
    public interface PlayTimeInterface {
        void onPrepared(boolean fromStart);

        void onBack(long currentDuration, int progress);
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    @Override
    public void setPlayState(int playState) {
        // The state is stored before the switch so onClick can tell the completed and error states
        // from the rest.
        mCurrentPlayState = playState;
        switch (playState) {
            case 0:
                L.e("STATE_IDLE");
                hide();
                mIsLocked = false;
                mMediaPlayer.setLock(false);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                loading.setVisibility(GONE);
                break;
            case 1:
                L.e("STATE_PREPARING");
                loading.setVisibility(VISIBLE);
                llError.setVisibility(View.GONE);
                break;
            case 2:
                L.e("STATE_PREPARED");
                if (mMediaPlayer != null) {
                    // The duration is cached in the field here so the completion branch can report
                    // it.
                    duration = mMediaPlayer.getDuration();
                    if (playTimeInterface != null) {
                        playTimeInterface.onPrepared(fromStart);
                    }
                }
                break;
            case 3:
                L.e("STATE_PLAYING");
                // Posting mShowProgress starts the progress refresh; it is removed again on
                // completion and while the seek bar is dragged.
                post(mShowProgress);
                ivPlay.setSelected(true);
                loading.setVisibility(GONE);
                break;
            case 4:
                L.e("STATE_PAUSED");
                ivPlay.setSelected(false);
                break;
            case 6:
                L.e("STATE_BUFFERING");
                loading.setVisibility(VISIBLE);
                // While buffering, the play icon follows the player's real playing flag rather
                // than a fixed value.
                ivPlay.setSelected(mMediaPlayer.isPlaying());
                break;
            case 7:
                L.e("STATE_BUFFERED");
                loading.setVisibility(GONE);
                ivPlay.setSelected(mMediaPlayer.isPlaying());
                break;

            case 5:
                L.e("STATE_PLAYBACK_COMPLETED");
                if (playTimeInterface != null) {
                    // The listener gets the cached duration with progress 100, then the cache is
                    // reset to 0.
                    playTimeInterface.onBack(duration, 100);
                }
                duration = 0;
                hide();
                removeCallbacks(mShowProgress);
                mIsLocked = false;
                mMediaPlayer.setLock(false);
                //播放完毕后从头重新播放，并在1秒后暂停
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMediaPlayer.pause();
                    }
                }, 1000);

                fromStart = true;
                mMediaPlayer.replay(true);//重新播放
                break;
            case -1:
                L.e("STATE_ERROR");
                // An error hides the status view and buy overlay along with the spinner, leaving
                // only the retry overlay.
                hideStatusView();
                llError.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
                llBuy.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }
        long duration = mMediaPlayer.getDuration();
        // Only user drags reach here, and the product is computed as a long. For example progress
        // 500 of max 1000 on a 120000 ms video gives 60000, shown in both time labels.
        long newPosition = (progress * duration) / seekBar.getMax();
        if (currTime != null) {
            currTime.setText(stringForTime((int) newPosition));
            showProgressTime.setText(stringForTime((int) newPosition) + " / " + stringForTime((int) duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // With the refresh stopped, setProgress cannot move the bar away from the finger while the
        // drag lasts.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
        showProgressTime.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mMediaPlayer.getDuration();
        // Same proportion as onProgressChanged, cast to int for seekTo; the refresh and the
        // controls are restored after the seek.
        long newPosition = (duration * seekBar.getProgress()) / seekBar.getMax();
        mMediaPlayer.seekTo((int) newPosition);
        post(mShowProgress);
        show();
        showProgressTime.setVisibility(GONE);
    }

    @Override
    public void hide() {
        // Only the showing flag is cleared; no view visibility changes here.
        if (mShowing) {
            mShowing = false;
        }
    }

    public long getProgress() {
        if (null != mMediaPlayer) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getSeekProgress() {
        if (null != mMediaPlayer) {
            int position = (int) mMediaPlayer.getCurrentPosition();
            int duration = (int) mMediaPlayer.getDuration();
            if (duration > 0) {
                // Whole-number percentage: 30000 of 120000 ms gives 25; a zero or negative
                // duration, or no player, gives 0.
                return position * 100 / duration;
            }
        }
        return 0;
    }

    /**
     * Set at the prepared state and sent in the completion report; the same-named locals in other
     * methods shadow it.
     */
    private long duration = 0;

    @Override
    protected int setProgress() {
        if (mMediaPlayer == null)
            return 0;
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // The position maps onto the bar through a double: 30000 of 120000 ms on a max of
                // 1000 gives 250. A zero or negative duration disables the bar.
                int pos = (int) (1.0 * position / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = mMediaPlayer.getBufferedPercentage();
            // The buffered percentage is scaled by 10, so 40 gives 400; at 95 or more the
            // secondary bar is set to the bar's max.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
            }
        }

        if (totalTime != null)
            totalTime.setText(stringForTime(duration));

        if (currTime != null) {
            currTime.setText(stringForTime(position));
            showProgressTime.setText(stringForTime(position) + " / " + stringForTime((int) mMediaPlayer.getDuration()));
        }

        return position;
    }

    private PlayTimeInterface playTimeInterface;

    public void setPlayTimeInterface(PlayTimeInterface playTimeInterface) {
        this.playTimeInterface = playTimeInterface;
    }

    @Override
    public boolean onBackPressed() {
        // The position and percentage are reported first, so the listener hears of every back
        // press, even one that only leaves fullscreen.
        long currentDuration = getProgress();
        if (playTimeInterface != null) {
            playTimeInterface.onBack(currentDuration, getSeekProgress());
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Without a hosting activity the base class handles back on its own.
        if (activity == null) {
            return super.onBackPressed();
        }
        // In fullscreen, back forces portrait and leaves fullscreen, consuming the event;
        // otherwise the activity is finished.
        if (mMediaPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mMediaPlayer.stopFullScreen();
            return true;
        } else {
            activity.finish();
            return super.onBackPressed();
        }
    }

    //隐藏用户购买布局
    public void hideBuyLayout() {
        llBuy.setVisibility(View.GONE);
        // The bottom control bar comes back because showBuyLayout hid it.
        bottomContainer.setVisibility(View.VISIBLE);
    }

    //显示用户购买布局
    public void showBuyLayout(View.OnClickListener onClickListener) {
        // The buy overlay replaces both the error overlay and the bottom bar; the given listener
        // handles the buy button.
        llBuy.setVisibility(View.VISIBLE);
        btnBuy.setOnClickListener(onClickListener);
        llError.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }
}
