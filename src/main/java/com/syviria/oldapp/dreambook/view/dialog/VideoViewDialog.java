/*
 * A dialog that plays one video on a TextureView through a MediaPlayer, either a whole network
 * stream, a local clip limited to a start/end window, or a raw resource. The constructors only
 * store the source and options. onCreate builds the views, and playback is created once the
 * texture surface exists. While playing, a Timer posts a message to mHandler about every 10 ms,
 * which moves the seek bar and ends local clips at mEndTime. Every way of leaving, whether back
 * button, completion, error, end time or lost focus, goes through dismiss(); the dismiss listener
 * then runs dismissDialog, which notifies the host activity and releases the player.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.SpineArActivity;
import com.syviria.oldapp.dreambook.listen.ArDialogListener;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.OnlineResourceLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the player and handles its own clicks and surface callbacks; it must be created on a
 * thread with a Looper because mHandler is built in a field initializer.
 */
public class VideoViewDialog extends Dialog implements View.OnClickListener,
		TextureView.SurfaceTextureListener {

	private Uri mUri = null;
	private TextureView mTextureView = null;
	private View mRootView = null;
	private String mPath = null;
	private Context mContext = null;
	private SeekBar mSeekbar = null;
	private ImageView mStartPauseView = null;
	/**
	 * True while the user wants playback; the pause button clears it, and the timer task and
	 * seek-complete listener check it before acting.
	 */
	private boolean mIsStart = true;
	private Timer mTimer = null;
	private Animation animation_login;
	private ImageView iv_inner_loading; // 圈圈
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private boolean mIsRotation = false;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set only when playback reaches its natural end or mEndTime; dismissDialog uses it to decide
	 * whether to record reading progress, and onWindowFocusChanged uses it to tell a finished clip
	 * from an interrupted one.
	 */
	private boolean mIsCompleted = false;
	/**
	 * Becomes true once the player can be started (after onPrepared for streams, after the
	 * start-time check for local files); until then the pause button is ignored.
	 */
	private boolean mPrepared = false;
	/**
	 * Timer period in milliseconds; the first tick runs after half of it.
	 */
	private final int INTERVAL_TIME = 10;
	private View mHeadView = null;
	private final int ASSIGN_SEEKBAR = 1;

	/**
	 * Clip window in milliseconds, passed straight to seekTo; mEndTime of -1 means play to the end
	 * of the media.
	 */
	private float mStartTime = 0;
	private float mEndTime = -1;
	/**
	 * Length of the playable window in ms, used to map between player position and seek bar
	 * progress.
	 */
	private float mDuration = 0;
	/**
	 * Copied from the seek bar's max in initView so progress maths and the bar share one scale.
	 */
	private int mMax = 0;
	// 资源
	private int mResID = -1;

	/**
	 * False only via the resource constructor; it hides the header and disables the tap-to-toggle
	 * of the header and footer.
	 */
	private boolean mCanExit = true;
	/**
	 * Set by the back button so a completion event that arrives while closing does not count the
	 * video as finished.
	 */
	private boolean mCallBack = false;
	private View videoFooterView = null;
	/**
	 * mIsStart is reset here so every showing begins in the playing state before the surface
	 * callback starts the player.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_show_layout);
		mIsStart = true;
		initView();
	}
	
	/**
	 * The spinner keeps running until the player is ready; the animation is reset and made
	 * infinite before each start.
	 */
	private void startLoadingAnim() {
		if(iv_inner_loading == null) return;
		iv_inner_loading.setVisibility(View.VISIBLE);
		iv_inner_loading.setAnimation(animation_login);
		animation_login.reset();
		animation_login.setRepeatCount(Animation.INFINITE);
		animation_login.start();
	}
	
	private void stopLoadingAnim() {
		if(iv_inner_loading == null) return;
		iv_inner_loading.clearAnimation();
		iv_inner_loading.setVisibility(View.GONE);
	}

	/**
	 * Needs mContext, which the public constructors set before the dialog is shown.
	 */
	private void initView() {
		animation_login = AnimationUtils.loadAnimation(mContext, R.anim.anim_login_inner_loading);
		iv_inner_loading = (ImageView)findViewById(R.id.iv_inner_loading);
		startLoadingAnim();
		
		orl_resource_menu = (OnlineResourceLayout)findViewById(R.id.orl_resource_menu);
		// With a null or empty path mUri stays null, and onSurfaceTextureAvailable falls back to
		// mResID.
		if (!TextUtils.isEmpty(mPath)) {
			mUri = Uri.parse(mPath);
		}
		mRootView = findViewById(R.id.fl_rootview);
		// Only with word recognition off does the root get a black background; otherwise the AR
		// view behind the transparent dialog stays visible.
		if (!enableWordRecognition) {
			mRootView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		}
		mRootView.setOnClickListener(this);
		mTextureView = (TextureView) findViewById(R.id.vv_content);
		mTextureView.setSurfaceTextureListener(this);

		// Starts as a full-width, 200 dp band until the video size is known and getLayoutParams
		// replaces it.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextureView
				.getLayoutParams();
		params.width = mScreenWidth;
		params.height = DensityUtil.dip2px(mContext, 200f);
		mTextureView.setLayoutParams(params);
		mHeadView = findViewById(R.id.ll_head_view);
		mHeadView.setOnClickListener(this);
		if(!mCanExit){
			mHeadView.setVisibility(View.GONE);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		videoFooterView = findViewById(R.id.ll_video_footer);
		videoFooterView.setOnClickListener(this);
		findViewById(R.id.iv_rotation).setOnClickListener(this);

		mSeekbar = (SeekBar) findViewById(R.id.skb_video);
		mMax = mSeekbar.getMax();
		// Dragging pauses playback and seeks on each change; releasing the thumb resumes only if
		// the user had not pressed pause.
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mIsStart) {
					if (mMediaPlayer != null && !mMediaPlayer.isPlaying()
							&& seekBar.getProgress() <= mMax) {
						mMediaPlayer.start();
						startTimer();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					if (mTextureView != null && mMediaPlayer != null) {
						// Progress maps back to a position inside the clip window, e.g. progress
						// 30 of max 100 over a 10000 ms window starting at 2000 ms seeks to 5000
						// ms.
						mMediaPlayer
								.seekTo((int) ((mDuration * progress / mMax)
										+ mStartTime));
						if (mMediaPlayer.isPlaying()) {
							stopTimer();
							mMediaPlayer.pause();
						}
					} else {
						// With no player yet, user drags are undone by snapping the bar back to 0.
						seekBar.setProgress(0);
					}
				}
				// Runs for user and timer updates alike; type 0 and type 2 report the same
				// arguments, type 1 reports different ones.
				if (progress == 100) {
					if (type == 0) {
						MXRDataCollect.getInstance().readHotStop(0, 3);
					} else if (type == 1) {
						MXRDataCollect.getInstance().readHotStop(1, 3);
					}else if( type==2 ){
						MXRDataCollect.getInstance().readHotStop(0, 3);
					}
				}
			}
		});
		mStartPauseView = (ImageView) findViewById(R.id.iv_start_pause);
		mStartPauseView.setOnClickListener(this);
		mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);

		// Routes every dismiss, whatever triggered it, into dismissDialog for cleanup and host
		// notification.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissDialog();
			}
		});
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Cancels any earlier timer first so pause/resume cycles never leave two tickers running; the
	 * task runs on the Timer thread and only sends a message, leaving view work to mHandler.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mIsStart) {
					mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
				}
			}
		}, INTERVAL_TIME / 2, INTERVAL_TIME);
	}

	/**
	 * Runs on the thread that created the dialog, so seek bar updates and dismiss happen there
	 * rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == ASSIGN_SEEKBAR) {
				if (mMediaPlayer == null) {
					return;
				}
				int progress = mMediaPlayer.getCurrentPosition();
				if (mPath != null && mPath.contains("http")) {
					// Streams have no window, so progress is position over the full duration,
					// rounded by adding .5.
					mSeekbar.setProgress((int) (progress * mMax / mDuration + .5));
				} else {
					// Local clips measure from mStartTime, e.g. start 2000, duration 10000, max
					// 100, position 7000 gives (5000*100/10000+.5) = 50.
					mSeekbar.setProgress((int) ((progress - mStartTime) * mMax
							/ mDuration + .5));
					// The end time is enforced here by polling, since the player itself would keep
					// playing past it.
					if (mEndTime != -1 && progress >= mEndTime) {
						mIsCompleted = true;
						dismiss();
					}
				}
			}
		}
	};

	/**
	 * Losing focus before the clip has finished (for example when another window appears) closes
	 * the dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!mIsCompleted && !hasFocus) {
			dismiss();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private VideoViewDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Screen size is read from the default display here and reused for all later layout and
	 * rotation maths.
	 */
	public VideoViewDialog(Context contxet, String path) {
		super(contxet, R.style.Dialog_Transparent);
		mContext = contxet;
		mPath = path;
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = window.getWindowManager().getDefaultDisplay()
				.getHeight();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Same setup as the two-argument constructor, plus the type that selects which reporting calls
	 * run.
	 */
	public VideoViewDialog(Context contxet, String path,int type) {
		super(contxet, R.style.Dialog_Transparent);
		mContext = contxet;
		mPath = path;
		this.type = type;
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = window.getWindowManager().getDefaultDisplay()
				.getHeight();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * The angle the next rotation tap will apply; it starts at 90 so the first tap turns the video
	 * sideways.
	 */
	private int mCurrentDegrees = 90;
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored before any view id is looked at.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		if (null == v) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_back) {
			if (type == 0) {
				MXRDataCollect.getInstance().readHotStop(0, 3);
			} else if (type == 1) {
				MXRDataCollect.getInstance().readHotStop(1, 3);
			}else if( type==2 ){
				MXRDataCollect.getInstance().readHotStop(0, 3);
			}
			// Flag first, then dismiss, so a completion callback during teardown returns early.
			mCallBack = true;
			dismiss();
		} else if (id == R.id.iv_start_pause) {
			// Pause/resume is refused until the player is prepared, so a stream still buffering
			// cannot be started early.
			if (mMediaPlayer == null || !mPrepared) {
				return;
			}
			if (mMediaPlayer.isPlaying()) {
				mStartPauseView.setBackgroundResource(R.drawable.select_btn_continue);
				mMediaPlayer.pause();
				mIsStart = false;
			} else {
				mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
				mMediaPlayer.start();
				startTimer();
				mIsStart = true;
			}

		} else if (id == R.id.fl_rootview) {
			setBackViewVisible();
			setHeadAndFooterGone();
		} else if (id == R.id.ll_video_footer) {
		} else if (id == R.id.iv_rotation) {
			// Applies the current angle, then advances it, so taps cycle 90, 180, 270, 0.
			switch (mCurrentDegrees) {
			case 0:// 现在是0 度
				mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth,
						mScreenHeight));
				mRootView.setTranslationX(0f);
				mRootView.setTranslationY(0f);
				mRootView.setRotation(0);
				if(null != mTextureView && null != mMediaPlayer) {
					mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false));
				}
				break;
			case 90:// 现在是90 度
				mRootView.setLayoutParams(new FrameLayout.LayoutParams(
						mScreenHeight, mScreenWidth));
				// The root is resized to height x width and shifted so its rotated centre lands
				// back on the screen centre, e.g. 1080x1920 gives a shift of 420 px left and 420
				// px down.
				mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
				mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
				mRootView.setRotation(90);
				if(null != mTextureView && null != mMediaPlayer) {
					mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(),mMediaPlayer.getVideoHeight(), true));
				}
				break;
			case 180:// 现在是180 度
				mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth,
						mScreenHeight));
				mRootView.setTranslationX(0f);
				mRootView.setTranslationY(0f);
				mRootView.setRotation(180);
				if(null != mTextureView && null != mMediaPlayer) {
					mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false));
				}
				break;
			case 270:// 现在是270 度
				mRootView.setLayoutParams(new FrameLayout.LayoutParams(
						mScreenHeight, mScreenWidth));
				mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
				mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
				mRootView.setRotation(270);
				if(null != mTextureView && null != mMediaPlayer) {
					mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), true));
				}
				
				
				break;

			}
			// Wraps 270+90 back to 0.
			mCurrentDegrees = (mCurrentDegrees + 90)%360;
		} else if (id == R.id.ll_head_view) {
		} else {
		}
	}
	
	/**
	 * Also decides in dismissDialog whether word recognition is re-enabled on the host.
	 */
	private boolean enableWordRecognition = true;//是否启用点读
	private int type = 0;//视频类型(0,1,2)

	/**
	 * Toggles header and footer independently, so if only one is visible a tap swaps which one
	 * shows.
	 */
	private void setBackViewVisible() {
		if(mHeadView == null || videoFooterView == null)return;
		if (mCanExit) {
			if (mHeadView.getVisibility() != View.VISIBLE) {
				mHeadView.setVisibility(View.VISIBLE);
			} else {
				mHeadView.setVisibility(View.GONE);
			}
			if (videoFooterView.getVisibility() != View.VISIBLE) {
				videoFooterView.setVisibility(View.VISIBLE);
			} else {
				videoFooterView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only BaseARActivity hosts are resumed and may have word recognition and the 4D video
	 * resumed; both host kinds reset state and, for finished non-zero types, save progress.
	 */
	private void dismissDialog() {
		if (mContext instanceof BaseARActivity) {
			BaseARActivity activity = (BaseARActivity) mContext;
			activity.resetState();
			activity.resumeUnity();
			if(enableWordRecognition && activity.isOnlineRead()) {
				activity.MsgEnableWordRecognitionEvent();
			}
			if (mIsCompleted) {
				// Type 0 videos never record reading progress, even when played to the end.
				if (type != 0) {
					activity.saveHotPointAndReadPercent();
					activity.addReadTime();
				}
			}
			if (activity.isCardBaiKe()) {
				activity.Msg4DVideoResumeEvent();
			}
		} else if (mContext instanceof SpineArActivity) {
			SpineArActivity activity = (SpineArActivity) mContext;
			activity.resetState();
			if (mIsCompleted) {
				if (type != 0) {
					activity.saveHotPointAndReadPercent();
					activity.addReadTime();
				}
			}
		}
		// The timer is stopped before the player is released so no tick reads a released player;
		// the player is nulled so later handler messages return early.
		stopTimer();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The external listener is told last, after the player is gone.
		if (arDialogListener != null) {
			arDialogListener.onClose();
		}
	}

	/**
	 * The player is created only here, once the texture has a surface to draw into; nothing plays
	 * before the view is laid out.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Surface s = new Surface(surface);
		try {
			if (mUri != null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setSurface(s);
				// Network paths prepare asynchronously and start in onPrepared; other paths
				// prepare on this thread and are started by the seek to mStartTime.
				if (mPath.contains("http")) {
					mMediaPlayer.setDataSource(mPath);
					mMediaPlayer.prepareAsync();
				} else {
					mMediaPlayer.setDataSource(mContext, mUri);
					mMediaPlayer.prepare();
				}
			} else if (mResID > 0) {
				mMediaPlayer = MediaPlayer.create(mContext, mResID);
				mMediaPlayer.setSurface(s);
			}
			// With no path and no positive resource id, mMediaPlayer is still null at this point
			// and the exception path below shows the toast and dismisses.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Ignored if the user already pressed back.
					if(mCallBack){
						return;
					}
					mIsCompleted = true;
					dismiss();
				}
			});
			// Returning true marks the error handled; the toast is shown only for network sources,
			// but every error closes the dialog.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mPath != null && mPath.contains("http")) {
						Toast.makeText(mContext, "视频资源有问题", Toast.LENGTH_SHORT).show();
					}
					dismiss();
					return true;
				}
			});
			// For streams the duration is only known after preparing, so mDuration, sizing and
			// start all wait for onPrepared.
			if(mPath != null && mPath.contains("http")) {
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						stopLoadingAnim();
						mPrepared = true;
						mDuration = mMediaPlayer.getDuration();
						if (null != mTextureView) {
							mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(),mMediaPlayer.getVideoHeight(), false));
						}

						mMediaPlayer.start();
						startTimer();
						setHeadAndFooterGone();
					}
					
				});
			} else {
				// Holds the media duration in ms, not a playback position.
				int progress = mMediaPlayer.getDuration();

				// An end time beyond the media is ignored for the window length, e.g. start 1000,
				// end 20000 on a 15000 ms file gives 14000.
				if (mEndTime != -1 && mEndTime <= progress) {
					mDuration = mEndTime - mStartTime;
				} else {
					mDuration = progress - mStartTime;
				}
				// Rejects an impossible window before anything plays; on success it has already
				// issued the seek whose completion starts playback.
				if (!canMediaPlay(mContext, mStartTime, mEndTime, progress,
						mMediaPlayer)) {
					dismiss();
					return;
				}
				mPrepared = true;
				stopLoadingAnim();
				if (null != mTextureView) {
					mTextureView.setLayoutParams(getLayoutParams(
							mMediaPlayer.getVideoWidth(),
							mMediaPlayer.getVideoHeight(), false));
				}

				// The timer starts before playback; until the seek completes it just reports the
				// start position.
				startTimer();
				setHeadAndFooterGone();
			}
			
			
		} catch (Exception e) {
			Log.e("DreamBook", e.getMessage());
			Toast.makeText(mContext, "视频资源有问题", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	/**
	 * Returns false, after a 2-second toast, when the start lies beyond the media (no end time) or
	 * is not before the end, e.g. start 5000 with end 3000; otherwise seeks to the start and
	 * returns true.
	 */
	private boolean canMediaPlay(Context context, float startTime,
			float endTime, final float progress, MediaPlayer mediaPlayer) {
		// Local playback never calls start() directly. It begins only when the seek to mStartTime
		// completes; a seek completed while the user has paused leaves it paused.
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mIsStart) {
					mp.start();
				}
			}
		});
		if (endTime == -1) {
			if (startTime > progress) {
				MethodUtil.getInstance().showCustomToast(context,
						context.getResources().getString(R.string.vedio_error),
						2000);
				return false;
			} else {
				mediaPlayer.seekTo((int) startTime);
			}
		} else {
			if (startTime >= endTime) {
				MethodUtil.getInstance().showCustomToast(context,
						context.getResources().getString(R.string.vedio_error),
						2000);
				return false;
			} else {
				mediaPlayer.seekTo((int) startTime);
			}
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Fits the video inside the screen keeping its aspect ratio, swapping screen sides when
	 * rotated; the smaller scale decides which side fills the parent.
	 */
	private FrameLayout.LayoutParams getLayoutParams(int videoWidth,
			int videoHeight, boolean isRotation) {
		int flag = 0;
		if (isRotation) {
			flag = 90;
		}
		float sx = 0;
		if (flag == 0) {
			sx = (float) mScreenWidth / videoWidth;
		} else {
			sx = (float) mScreenHeight / videoWidth;
		}
		float sy = 0;
		if (flag == 0) {
			sy = (float) mScreenHeight / videoHeight;
		} else {
			sy = (float) mScreenWidth / videoHeight;
		}
		FrameLayout.LayoutParams lp = null;
		// E.g. a 1280x720 video on a 1080x1920 screen: sx = 0.84, sy = 2.67, so full width and
		// height 720*0.84 = 607; rotated, both scales are 1.5 and the else branch gives width
		// 1920.
		if (sx < sy) {
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					(int) (videoHeight * sx));
			lp.gravity = Gravity.CENTER;
		} else {
			lp = new FrameLayout.LayoutParams((int) (videoWidth * sy),
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
		}
		return lp;

	}

	/**
	 * Hides the controls 5 s after playback starts or after a tap; a view shown again within that
	 * time is still hidden when it fires.
	 */
	private void setHeadAndFooterGone() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mHeadView.getVisibility() == View.VISIBLE){
					mHeadView.setVisibility(View.GONE);
				}
				if(videoFooterView.getVisibility() == View.VISIBLE){
					videoFooterView.setVisibility(View.GONE);
				}
			}
		}, 5000);
	}

	/**
	 * 视频播放dialog点读,允许启用或者禁用点读
	 * 
	 * @param context
	 * @param path
	 *            视频本地或网络路径
	 * @param enableWordRecognition
	 *            点读是否可用(true:可用，false:不可用)
	 */
	public VideoViewDialog(Context context, String path,
			boolean enableWordRecognition) {
		// Screen setup comes from the path constructor; only the word recognition choice is added.
		this(context, path);
		this.enableWordRecognition = enableWordRecognition;
	}

	/**
	 * 视频播放dialog点读
	 * 
	 * @param context
	 * @param path
	 *            视频本地或网络路径
	 * @param startTime
	 *            视频起始时间点
	 * @param endTime
	 *            视频结束时间点
	 */
	public VideoViewDialog(Context context, String path, float startTime,
			float endTime,int type) {
		// Clip windows always keep word recognition on.
		this(context, path, true);
		mStartTime = startTime;
		mEndTime = endTime;
		this.type = type;
	}

	public VideoViewDialog(Context context, String path, float startTime,
			float endTime) {
		this(context, path, true);
		mStartTime = startTime;
		mEndTime = endTime;
	}

	/**
	 * 视频播放dialog点读 默认enableWordRecognition = false
	 * 
	 * @param context
	 * @param resid
	 *            视频资源id
	 * @param canExit
	 *            是否能退出视频播放(true:能退出,false:不能退出)
	 */
	public VideoViewDialog(Context context, int resid, boolean canExit) {
		// A null path makes initView leave mUri null, so playback uses the resource id, and word
		// recognition is turned off.
		this(context, null, false);
		mResID = resid;
		mCanExit = canExit;
	}

	private OnlineResourceLayout orl_resource_menu;
	/**
	 * 展示菜单
	 */
	public void showResourceLayout(BaseARActivity activity, List<BaseAction> actionList,List<BaseEvent> list,HashMap<String,String> destMap){
		// Works only after onCreate has found the menu view; before that the call does nothing.
		if(orl_resource_menu != null) {
			orl_resource_menu.setVisibility(View.VISIBLE);
			orl_resource_menu.showResourceMenu(activity, actionList, list, destMap);
		}
	}

	private ArDialogListener arDialogListener;

	/**
	 * The listener's onClose runs at the end of dismissDialog.
	 */
	public void setArDialogListener(ArDialogListener arDialogListener) {
		this.arDialogListener = arDialogListener;
	}
}
