/*
 * Plays a local video clip in a full-screen dialog that the back key and outside taps cannot
 * close, drawing MediaPlayer output onto a TextureView. The player is created and prepared only
 * once the texture surface is available, and the playable window is derived there from the
 * optional start and end times. A Timer ticks every INTERVAL_TIME ms and posts to a Handler, which
 * maps the player position onto the SeekBar and closes the dialog once the end time is reached.
 * Focus changes, the play/pause button and seek drags pause or resume the player and the timer
 * together, while dismissDialog notifies the host activity and releases the player.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.util.ARUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoViewDialog extends Dialog implements View.OnClickListener, TextureView.SurfaceTextureListener {
  
  /**
   * 视频路径
   */
  private Uri mUri = null;
  
  /**
   * Render target for the player; a null check on it also guards seeking and resizing before the
   * view exists.
   */
  private TextureView mTextureView = null;
  
  /**
   * 全局布局
   */
  private View mRootView = null;
  
  /**
   * 视频目录
   */
  private String mPath = null; 
  
  /**
   * 当前上下文
   */
  private Context mContext = null;
  
  /**
   * 进度条
   */
  private SeekBar mSeekbar = null;
  
  /**
   * 播放按钮
   */
  private ImageView mStartPauseView = null;
  
  /**
   * 视频是否开始播放
   */
  private boolean mIsStart = true;
  
  /**
   * 定时器
   */
  private Timer mTimer = null;
  
  /**
   * 屏幕宽度
   */
  private int mScreenWidth = 0;
  
  /**
   * 屏幕高度
   */
  private int mScreenHeight = 0;
  
  /**
   * 是否是横屏
   */
  private boolean mIsRotation = false;

  /**
   * 播放音视频
   */
  private MediaPlayer mMediaPlayer = null;
  
  /**
   * 视频是否播放完成
   */
  private boolean mIsCompleted = false;
  
  /**
   * 轮询周期
   */
  private final int INTERVAL_TIME = 10;
  
  /**
   * 控制返回按钮的显示与隐藏的布局
   */
  private View mHeadView = null;
  
  /**
   * 跟新进度条
   */
  private final int ASSIGN_SEEKBAR = 1;
  
  /**
   * 起始时间
   */
  private float mStartTime = 0;
  
  /**
   * 截止时间
   */
  private float mEndTime = -1;
  
  /**
   * 播放时长
   */
  private float mDuration = 0;
  
  /**
   * 进度条总进度
   */
  private int mMax = 0;

  /**
   * @param context 当前上下文
   * @param theme 所有主题样式
   */
  public VideoViewDialog(Context context, int theme) {
    super(context, theme);
  }
  
  /**
   * 构造函数
   * @param context 当前上下文
   * @param path 视频地址
   */
  public VideoViewDialog(Context context, String path) {
    // Screen size is read once here and reused for both layouts; in rotated mode the width and
    // height swap roles.
    super(context, R.style.Dialog_Transparent);
    mContext = context;
    mPath = path;
    Window window = getWindow();
    // TextureView only draws in a hardware-accelerated window, so the flag is forced on this
    // dialog's window.
    window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
      WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
    mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
    window.setWindowAnimations(R.style.Dialog_Transparent);
    // Must run before setContentView, which is why it happens here rather than in onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The back key and outside taps cannot close the dialog, so every exit goes through
    // dismissDialog, which releases the player.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }
    
  /**
   * 初始化参数
   * @param context 当前上下文
   * @param path 视频所在本地路径
   * @param startTime 起始时间
   * @param endTime 结束时间
   */
  public VideoViewDialog(Context context, String path, 
    float startTime, float endTime) {
    // Times use the player's millisecond scale, since they are compared with getCurrentPosition
    // and getDuration; the default end of -1 means play to the end of the file.
    this(context, path);
    mStartTime = startTime;
    mEndTime = endTime;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_video_show_layout);
    // Starts as playing so that the first focus gain starts the player.
    mIsStart = true;
    initView();
  }
  
  /**
   * 初始化视频布局
   */
  private void initView() {
    // An empty path leaves mUri null, and onWindowFocusChanged then never starts playback.
    if (!TextUtils.isEmpty(mPath)) {
      mUri = Uri.parse(mPath);
    }
    mRootView = findViewById(R.id.fl_rootview);
    mRootView.setOnClickListener(this);
    mTextureView = (TextureView) findViewById(R.id.vv_content);
    mTextureView.setSurfaceTextureListener(this);
    mHeadView = findViewById(R.id.ll_head_view);
    mHeadView.setOnClickListener(this);
    View backView = findViewById(R.id.iv_back);
    backView.setOnClickListener(this);
    View videoFooterView = findViewById(R.id.ll_video_footer);
    videoFooterView.setOnClickListener(this);
    View rotationView = findViewById(R.id.iv_rotation);
    rotationView.setOnClickListener(this);
    mSeekbar = (SeekBar) findViewById(R.id.skb_video);
    // Read once; every progress/position conversion assumes the bar's maximum does not change
    // afterwards.
    mMax = mSeekbar.getMax();
    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes after a drag only if the user had not paused with the button, so a drag never
        // overrides a manual pause.
        if (mIsStart && mMediaPlayer != null && !mMediaPlayer.isPlaying() 
          && seekBar.getProgress() <= mMax) {
          mMediaPlayer.start();
          startTimer();
        }
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the handler's own setProgress calls arrive with fromUser false and
        // are ignored, so updating the bar does not trigger a seek.
        if (fromUser) {
          if (mTextureView != null && mMediaPlayer != null) {
            if (mIsStart) {
              stopTimer();
              mMediaPlayer.pause();
            }
            // Maps bar progress into the clip window: with mDuration 20000, mStartTime 5000, mMax
            // 100 and progress 25, this seeks to 20000*25/100+5000 = 10000 ms.
            mMediaPlayer.seekTo((int)(mDuration  * progress / mMax + mStartTime));
          } else {
            // Before the player exists, a drag snaps the bar back to the start.
            seekBar.setProgress(0);
          }
        }
      }
    });
    mStartPauseView = (ImageView) findViewById(R.id.iv_start_pause);
    mStartPauseView.setOnClickListener(this);
    mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
  }
  
  /**
   * 终止进度更新
   */
  private void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }
  
  /**
   * 开始进度条更新
   */
  private void startTimer() {
    // Cancels any running timer first, so repeated calls from focus, button and seek handlers
    // never stack several timers.
    stopTimer();
    mTimer = new Timer();
    // The task runs on the Timer's own thread, so it only posts a message and leaves player and
    // SeekBar access to the handler; first tick after 5 ms, then every INTERVAL_TIME ms, skipped
    // while paused by the user.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (mIsStart) {
          mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
        }
      }
    }, 5, INTERVAL_TIME);
  }
  
  /**
   * 根据窗口焦点更新视频播放状态
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Once playback has finished, focus changes no longer touch the player.
    if (!mIsCompleted) {
      if (hasFocus) {
        if (mUri == null || mMediaPlayer == null) {
          return;
        }
        // Regaining focus resumes only if the user had not paused with the button.
        if (mIsStart) {
          mMediaPlayer.start();
          startTimer();
        }
      } else {
        // Losing focus pauses without clearing mIsStart, so playback resumes when focus returns.
        if (mMediaPlayer != null) {
          mMediaPlayer.pause();
          stopTimer();
        }
      }
    }
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  public void onClick(View v) {
    if (null == v) {
      return;
    }
    switch (v.getId()) {
      case R.id.iv_back:
        dismissDialog();
        break;
      case R.id.fl_rootview:
        setBackViewVisible();
        break;
      case R.id.iv_start_pause:
        if (mMediaPlayer == null) {
          break;
        }
        // Pausing does not stop the timer; its ticks are suppressed because mIsStart becomes
        // false.
        if (mMediaPlayer.isPlaying()) {
          mStartPauseView.setBackgroundResource(R.drawable.select_btn_continue);
          mMediaPlayer.pause();
          mIsStart = false;
        } else {
          mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
          mMediaPlayer.start();
          mIsStart = true;
          startTimer();
        }        
        break;
      case R.id.iv_rotation:
        // Toggles between fitting the screen and a simulated landscape made by rotating the root
        // view, without changing the activity's orientation.
        if (mIsRotation) {
          mIsRotation = false;
          mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                                  mScreenWidth, mScreenHeight));
          mRootView.setTranslationX(0);
          mRootView.setTranslationY(0);
          mRootView.setRotation(0);
          if (mTextureView != null && mMediaPlayer != null) {
            mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), 
              mMediaPlayer.getVideoHeight(), false));  
          }
        } else {
          mIsRotation = true;
          mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                                  mScreenHeight, mScreenWidth));
          // The root is sized height by width and shifted so its centre lands on the screen centre
          // before rotating about that centre; on a 1080x1920 screen it becomes 1920x1080 with
          // translation (-420, 420).
          mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
          mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
          // The host activity's isOrientation flag picks the rotation direction; every other host
          // gets 90 degrees.
          if (mContext instanceof MXRARActivity) {
            if (((MXRARActivity)mContext).isOrientation()) {
              mRootView.setRotation(-90);
            } else {
              mRootView.setRotation(90);
            }
          } else {
            mRootView.setRotation(90);
          }
          if (mTextureView != null && mMediaPlayer != null) {
            mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), 
              mMediaPlayer.getVideoHeight(), true));
          }
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * 控制顶部返回按钮显示与隐藏
   */
  private void setBackViewVisible() {
    // Tapping the background toggles the header between visible and gone.
    if (mHeadView != null) {
      if (mHeadView.getVisibility() != View.VISIBLE) {
        mHeadView.setVisibility(View.VISIBLE);
      } else {
        mHeadView.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * 消失时调用的
   */
  private void dismissDialog() {
    // The host is notified first; the player is then released and set to null, so later handler
    // ticks and button clicks become no-ops.
    if (mContext instanceof MXRARActivity) {
      ((MXRARActivity)mContext).resetState();
      ((MXRARActivity)mContext).resumeUnity();  
    } else if (mContext instanceof BookDetailActivity) {
      ((BookDetailActivity)mContext).resetState();
    }
    stopTimer();
    if (mMediaPlayer != null) {
      mMediaPlayer.pause();
      mMediaPlayer.stop();
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    // Guard needed because this runs from the back button, the completion listener and the
    // end-time check, possibly after the dialog is already gone.
    if (isShowing()) {
      dismiss();
    }
  }
  
  /**
   * 处理更新进度
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(null == msg) {
        return;
      }
      switch (msg.what) {
        case ASSIGN_SEEKBAR:
          if (mMediaPlayer != null) {
            int position = mMediaPlayer.getCurrentPosition();
            // Inverse of the seek mapping, with +0.5 rounding to the nearest step: position 10000,
            // start 5000, mMax 100, duration 20000 gives 5000*100/20000+0.5 = 25.5, so progress
            // 25.
            mSeekbar.setProgress((int)((position - mStartTime) * mMax / mDuration + 0.5));
            // Reaching the end time is handled like natural completion: flagged complete, host
            // saved, dialog closed.
            if (mEndTime != -1 && position >= mEndTime) {
              mIsCompleted = true;
              if (mContext instanceof MXRARActivity) {
                ((MXRARActivity)mContext).saveHotPointAndReadPercent();
              }
              dismissDialog();
            }
          }
          break;
        default:
          break;
      }
    }
  };

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // The player is built here because it needs this surface; this callback fires only after the
    // TextureView is attached and drawable.
    Surface mSurface = new Surface(surface);
    try {
      mMediaPlayer = new MediaPlayer();
      mMediaPlayer.setDataSource(mContext, mUri);
      mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          mIsCompleted = true;
          if (mContext instanceof MXRARActivity) {
            ((MXRARActivity)mContext).saveHotPointAndReadPercent();
          }
          dismissDialog();
        }
      });
      mMediaPlayer.setSurface(mSurface);
      // Synchronous prepare; duration and video size are valid only after it returns.
      mMediaPlayer.prepare();
      int duration = mMediaPlayer.getDuration();
      // An end time beyond the file length is ignored: for a 30000 ms file with start 5000, end
      // 25000 gives a window of 20000, while end 40000 gives 25000.
      if (mEndTime != -1 && mEndTime <= duration) {
        mDuration = mEndTime - mStartTime;
      } else {
        mDuration = duration - mStartTime;
      }
      // If this check returns false the dialog closes instead of playing.
      boolean canPlay = ARUtil.getInstance().canMediaPlay(mContext, mStartTime, 
        mEndTime, duration, mMediaPlayer, 2);
      if (!canPlay) {
        dismissDialog();
      } else {
        if (mTextureView != null) {
          mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), 
                                       mMediaPlayer.getVideoHeight(), false));
        }
        // Only starts progress polling; within this class the player is started by the focus,
        // button and seek handlers.
        startTimer();
      }
    } catch (IllegalArgumentException e) {
      // Each failure is only logged, and the dialog stays open.
      Log.e("DreamBook", "VideoViewDialog onSurfaceTextureAvailable error.");
    } catch (SecurityException e) {
      Log.e("DreamBook", "VideoViewDialog onSurfaceTextureAvailable error.");
    } catch (IllegalStateException e) {
      Log.e("DreamBook", "VideoViewDialog onSurfaceTextureAvailable error.");
    } catch (IOException e) {
      Log.e("DreamBook", "VideoViewDialog onSurfaceTextureAvailable error.");
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }


  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, 
                                          int width, int height) {
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }
  
  /**
   * 获得布局参数
   * @param videoWidth 视频宽度
   * @param videoHeigth 视频高度
   * @param isRotation 是否横屏
   * @return 布局参数
   */
  private FrameLayout.LayoutParams getLayoutParams(int videoWidth, int videoHeigth, 
                                                   boolean isRotation) {
    // Scales the video to fit the screen (or the swapped size when rotated) while keeping its
    // aspect ratio; the smaller ratio wins.
    float ratioW = 1;
    float ratioH = 1;
    if (!isRotation) {
      ratioW = (float)mScreenWidth / (float)videoWidth;
      ratioH = (float)mScreenHeight / (float)videoHeigth;
    } else {
      ratioW = (float)mScreenHeight / (float)videoWidth;
      ratioH = (float)mScreenWidth / (float)videoHeigth;
    }
    FrameLayout.LayoutParams layoutParams = null;
    // Example: a 1920x1080 video on a 1080x1920 screen gives ratioW 0.5625 and ratioH about 1.78,
    // so the width fills the parent and the height becomes 1080*0.5625 = 607, centred.
    if (ratioW < ratioH) {
      layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, (int)(videoHeigth * ratioW));
      layoutParams.gravity = Gravity.CENTER;
    } else {
      layoutParams = new FrameLayout.LayoutParams(
        (int)(videoWidth * ratioH), FrameLayout.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER;
    }
    return layoutParams;
  }
}
