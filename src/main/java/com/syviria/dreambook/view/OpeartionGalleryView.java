/*
 * Drives the footer mode menu of the AR screen: a gallery of text items picks one mode
 * (experience, photo, optional video, photo-share), and the single record button acts on whichever
 * mode is current. Touches on the footer go to a GestureDetector whose fling callback steps the
 * selection left or right, jumping over the "●" item. In video mode a click starts or stops RecNow
 * recording. RecNow's start callback launches a 7-second VideoDownTimer that fills the progress
 * bar and stops recording when it ends. RecNow's stop callback either moves the file to DCIM on a
 * worker thread, reporting through mRecordHandler, or deletes it, depending on mIsNeedSave, which
 * stopRecord(boolean) sets beforehand. Several methods cast the context to MXRARActivity without
 * checking it.
 */
package com.syviria.dreambook.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aipai.recnow.RecNow;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.adapter.OperationGalleryAdapter;
import com.syviria.dreambook.constant.MXRConstant.UNITY_RECORD_TYPE;
import com.syviria.dreambook.constant.MXRConstant.UNITY_SHARE_TYPE;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class OpeartionGalleryView implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Minimum horizontal travel in pixels between the start and end of a fling for it to change
	 * the selection; shorter flings do nothing.
	 */
	private final static int FLING_DISTANCE = 80;
	/**
	 * Message codes sent from the save thread to mRecordHandler, so the dialog and toast are shown
	 * on the handler's thread.
	 */
	private final static int VIDEO_CREATING = 1;
	private final static int VIDEO_STOP = 2;

	private OpearationGallery mOperaGallery = null;

	private GestureDetector mGestureDetector = null;
	/**
	 * Labels in gallery order; selectItem and the fling helpers rely on this order. With the video
	 * item the list is "<<", experience, photo, video, "●", photo-share (6 entries); without it
	 * there are 5, so "●" is always at size-2 and photo-share at size-1.
	 */
	private List<String> mOperaItems = null;
	private TextView mCurrentView = null;

	private View mCameraBGParent = null;
	private OnLineReadFragment mOnLineReadFragment = null;

	private UNITY_RECORD_TYPE mUnityRecordType = UNITY_RECORD_TYPE.AR_TASTE; // 默认是AR跟随模式，即AR_TASTE
	private ProgressBar mProgressBar = null;
	private Context mContext = null;
	/**
	 * Time of the last accepted click, used for the 500 ms debounce in onClick.
	 */
	private long mCurrentTime = 0;
	private ImageView mRecordView = null;
	/**
	 * Chooses whether the next video-mode click starts or stops recording; cleared when recording
	 * stops, when startRecord fails and in the photo modes.
	 */
	private boolean mStartRecordVideo = false;
	private VideoDownTimer mVideoDownTimer = null;
	/**
	 * Read and then cleared by the RecNow stop callback: true keeps the video, false deletes it.
	 */
	private boolean mIsNeedSave = false;

	private View mParentView = null;

	public OpeartionGalleryView(Context context, View rootView, OnLineReadFragment onLineReadFragment) {
		mContext = context;
		mOnLineReadFragment = onLineReadFragment;

		// Built before initView, which hands the detector to the gallery.
		mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
		// The items must exist before initView builds the adapter from them.
		initOperaItems();
		initView(rootView);

		initRecNowListener();
	}

	/**
	 * 初始化菜单栏中的项
	 */
	private void initOperaItems() {
		mOperaItems = new ArrayList<String>();

		mOperaItems.add("<<");
		mOperaItems.add("体验");
		mOperaItems.add("拍照");
		
		// The video entry appears only when the activity reports an ARMv7 CPU, the same test
		// startRecord and stopRecord use before calling RecNow.
		if (mContext instanceof MXRARActivity && ((MXRARActivity)mContext).isARMv7CPU()) {
			mOperaItems.add("视频");
		}
		
		mOperaItems.add("●");
		mOperaItems.add("拍照分享");
	}

	/**
	 * 重置菜单选择项
	 */
	public void resetOpeartionGalleryView() {
		// Returns to experience mode; selectItem ignores this while recording or when item 1 is
		// already selected.
		selectItem(1);
	}

	/**
	 * 初始化视图
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		mOperaGallery = (OpearationGallery) rootView.findViewById(R.id.gallery);
		mOperaGallery.setGestureDetector(mGestureDetector);
		OperationGalleryAdapter adapter = new OperationGalleryAdapter(mContext, mOperaItems, this);
		mOperaGallery.setAdapter(adapter);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_video);
		// Hidden until a VideoDownTimer shows it.
		mProgressBar.setVisibility(View.GONE);
		mParentView = rootView.findViewById(R.id.footer_view);
		// Touches anywhere on the footer reach the gesture detector through onTouch.
		mParentView.setOnTouchListener(this);

		mRecordView = (ImageView) rootView.findViewById(R.id.iv_record);
		mRecordView.setOnClickListener(this);

		mCameraBGParent = rootView.findViewById(R.id.camera_bg_parent);

		// Starts in experience mode at index 1; the fling helpers never select the "<<" item at
		// index 0.
		selectItem(1);
	}

	/**
	 * 选择一项
	 * 
	 * @param position
	 */
	public void selectItem(int position) {
		// Selection is locked while a video is being counted, and re-selecting the current item
		// returns early, so the timer stop and view changes below run only on a real change.
		if (mOperaGallery == null || isVideoRecording() || mOperaGallery.getSelectedItemPosition() == position) {
			return;
		}

		// The previously highlighted item goes back to white before the new one turns blue.
		if (mCurrentView != null) {
			mCurrentView.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		mOperaGallery.setSelection(position, true);
		// The blue highlight is applied only when the selected view is a TextView, and only then
		// is it remembered in mCurrentView.
		if (mOperaGallery.getSelectedView() instanceof TextView) {
			mCurrentView = (TextView) mOperaGallery.getSelectedView();
			((TextView) mOperaGallery.getSelectedView()).setTextColor(mContext.getResources().getColor(R.color.blue));
		}

		// 选择某一项时，停止计时AR体验模式的开启
		if (mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).stopOnLineTimer();
		}

		// Position sets the mode: 1 is experience, 2 is photo, the last index is photo-share, and
		// any other position, such as the video item at 3, records video.
		if (position == 1) {
			mUnityRecordType = UNITY_RECORD_TYPE.AR_TASTE;
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setOfflineView(true);
			}
		} else if (position == 2) {
			mUnityRecordType = UNITY_RECORD_TYPE.TAKE_PHOTO;
			mRecordView.setBackgroundResource(R.drawable.select_btn_camera_white);
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setOfflineView(false);
			}
		} else if (position == mOperaItems.size() - 1) {
			mUnityRecordType = UNITY_RECORD_TYPE.TAKE_PHOTO_SHARE;
			mRecordView.setBackgroundResource(R.drawable.select_btn_camera_white);
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setOfflineView(false);
			}
		} else {
			mUnityRecordType = UNITY_RECORD_TYPE.RECORD_VIDEO;
			mRecordView.setBackgroundResource(R.drawable.select_btn_video_red);
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setOfflineView(false);
			}
		}

		// The camera background is hidden only in experience mode and shown in every other mode.
		if (position == 1) {
			if (mCameraBGParent.getVisibility() == View.VISIBLE) {
				mCameraBGParent.setVisibility(View.GONE);
			}
		} else {
			if (mCameraBGParent.getVisibility() != View.VISIBLE) {
				mCameraBGParent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 选择左侧一项
	 * 
	 * @param position
	 */
	public void toLeft(int position) {
		// Never moves below index 1. From the last item it jumps two to pass over "●"; with 6
		// items, 5 goes to 3.
		if (position > 1) {
			if (position == mOperaItems.size() - 1) {
				selectItem(position - 2);
			} else {
				selectItem(position - 1);
			}
		}
	}

	/**
	 * 选择右侧一项
	 * 
	 * @param position
	 */
	public void toRight(int position) {
		// From size-3 it jumps two over "●" to photo-share; with 6 items, 3 goes to 5. From the
		// last item nothing happens, because size-1 fails the size-2 test.
		if (position == mOperaItems.size() - 3) {
			selectItem(position + 2);
		} else {
			if (position <= mOperaItems.size() - 2) {
				selectItem(position + 1);
			}
		}
	}

	/**
	 * 自定义手势识别监听回调类
	 */
	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A positive x travel (the finger moved right) selects the item to the left, and a
			// negative one selects the item to the right.
			if (e2.getX() - e1.getX() > FLING_DISTANCE) {
				toLeft(mOperaGallery.getSelectedItemPosition());
			} else if (e2.getX() - e1.getX() < -FLING_DISTANCE) {
				toRight(mOperaGallery.getSelectedItemPosition());
			}
			return true;
		}
	}

	/**
	 * Toch事件回调,
	 * 
	 * @param v
	 *            View
	 * @param event
	 *            MotionEvent
	 * @return boolean
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the footer receiving the rest of each gesture.
		return true;
	}

	/**
	 * 当前的录像按钮点击事件监听回调
	 */
	@Override
	public void onClick(View view) {

		// Clicks within 500 ms of the last accepted click are dropped; the timestamp is updated
		// only for accepted clicks.
		if (System.currentTimeMillis() - mCurrentTime < 500) { // 防止重复点击
			return;
		}

		mCurrentTime = System.currentTimeMillis();

		if (view == null) {
			return;
		}

		switch (view.getId()) {
		case R.id.iv_record:
			clickRecordView();
			break;
		}
	}

	/**
	 * 处理底部操作按钮图标
	 */
	private void clickRecordView() {
		switch (mUnityRecordType) {
		case AR_TASTE:
			// do nothing
			break;
		case RECORD_VIDEO:
			// Clicks are ignored while a timer exists and fewer than 2 seconds of recording have
			// passed; with no timer yet, the click goes through.
			if (!isVideoRecordingInMinTimer()) {
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).playAudio(R.raw.ding);
					((MXRARActivity) mContext).showModelLoadingDialog(false);

					// True means a recording was started, so this click stops it and keeps the
					// file.
					if (mStartRecordVideo) {
						mStartRecordVideo = false;
						stopRecord(true);
					} else {
						mStartRecordVideo = true;
						startRecord();
					}
				}

				// Counted for every click outside the minimum-time window, even when the context
				// is not MXRARActivity.
				DataStatistics.getInstance(mContext).pressRecordVideo();
			}

			break;
		case TAKE_PHOTO:
			if (mContext instanceof MXRARActivity) {
				((MXRARActivity) mContext).playAudio(R.raw.ka);
				((MXRARActivity) mContext).responseTakePhoto(UNITY_SHARE_TYPE.TAKE_PHOTO);
			}
			// Both photo modes hide the progress bar and clear the recording toggle.
			mProgressBar.setVisibility(View.GONE);
			mStartRecordVideo = false;

			DataStatistics.getInstance(mContext).pressContinueTakePhoto();
			break;
		case TAKE_PHOTO_SHARE:
			if (mContext instanceof MXRARActivity) {
				((MXRARActivity) mContext).playAudio(R.raw.ka);
				((MXRARActivity) mContext).responseTakePhoto(UNITY_SHARE_TYPE.SHOW_PHOTO);
			}
			mProgressBar.setVisibility(View.GONE);
			mStartRecordVideo = false;

			DataStatistics.getInstance(mContext).pressTakePhotoShare();
			break;
		default:
			break;
		}
	}

	/**
	 * 录像小于最小时间，返回true
	 * 
	 * @return boolean
	 */
	private boolean isVideoRecordingInMinTimer() {
		// True from the timer's creation until its first tick past 2 seconds.
		return mVideoDownTimer != null && mVideoDownTimer.getFirstOverMinTimer();
	}

	/**
	 * 是否正在录像
	 * 
	 * @return
	 */
	public boolean isVideoRecording() {
		// True from the timer's creation until onFinish or stopVideoDownTimer; selectItem uses it
		// to lock the menu.
		return mVideoDownTimer != null && mVideoDownTimer.isCounting();
	}

	/**
	 * 停止录像
	 * 
	 * @param isNeedSave
	 */
	public void stopRecord(boolean isNeedSave) {
		// Stored for the RecNow stop callback, which reads and then resets it.
		mIsNeedSave = isNeedSave;
		stopRecord();
	}

	/**
	 * 录像倒计时对象
	 */
	private class VideoDownTimer extends CountDownTimer {

		/**
		 * Total recording length, also used as the base for the progress percentage.
		 */
		private static final long MAX_TIMER = 7 * 1000; // 录像最大时间
		private static final long MIN_TIMER = 2 * 1000; // 录像最小时间
		private final static long INTERVAL = 50;
		private boolean mIsCounting = true;
		private boolean mFirstOverMinTimer = true;

		/**
		 * Puts the UI in recording state: the disabled stop image, progress 0 and a visible bar.
		 * It also dismisses the current dialog through an unchecked cast.
		 */
		public VideoDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mRecordView.setBackgroundResource(R.drawable.btn_video_red_stop_disabled);
			mProgressBar.setProgress(0);
			mProgressBar.setVisibility(View.VISIBLE);
			((MXRARActivity) mContext).dismissCurrentDialog();
		}

		public VideoDownTimer() {
			this(MAX_TIMER, INTERVAL);
		}

		@Override
		public void onFinish() {
			// Counting is cleared first, so the stopVideoDownTimer call inside stopRecord skips
			// this already-finished timer.
			if (mIsCounting) {
				mIsCounting = false;
			}

			stopRecord(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mIsCounting) {
				// Fires once, when 2,000 ms of the 7,000 ms recording have passed. Until then the
				// stop button shows its disabled image and clicks on it are ignored.
				if (MAX_TIMER - millisUntilFinished >= MIN_TIMER && mFirstOverMinTimer) {
					mFirstOverMinTimer = false;
					mRecordView.setBackgroundResource(R.drawable.select_btn_video_red_stop);
				}
				// Percentage of MAX_TIMER elapsed; with 3,500 ms left, (7000-3500)*100/7000 gives
				// 50.
				int pro = (int) ((MAX_TIMER - millisUntilFinished) * 100 / MAX_TIMER + 0.5);
				mProgressBar.setProgress(pro);
			}
		}

		public boolean getFirstOverMinTimer() {
			return mFirstOverMinTimer;
		}

		public boolean isCounting() {
			return mIsCounting;
		}

		public void setCounting(boolean isCounting) {
			this.mIsCounting = isCounting;
		}
	}

	/**
	 * 停止录像倒计时
	 */
	public void stopVideoDownTimer() {
		// Acts only on a counting timer. Counting is cleared before cancel so isVideoRecording
		// reports false at once, and the reference is dropped so the next start builds a new
		// timer.
		if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
			mVideoDownTimer.setCounting(false);
			mVideoDownTimer.cancel();
			mVideoDownTimer = null;
		}
	}

	/**
	 * 初始化录像监听器
	 */
	private void initRecNowListener() {
		/**
		 * 开始录像的回调
		 */
		RecNow.setOnStartListener(new RecNow.OnStartListener() {

			@Override
			public void onStart(int iWidth, int iHeigth, String strPath) {
				// Any previous timer is cancelled before a fresh 7-second one starts, so each
				// recording has its own count and minimum-time state.
				stopVideoDownTimer();
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).MsgShowWaterMark();
				}
				mVideoDownTimer = new VideoDownTimer();
				mVideoDownTimer.start();
			}
		});

		/**
		 * 结束录像回调
		 */
		RecNow.setOnStopListener(new RecNow.OnStopListener() {

			@Override
			public void onStop(int iWidth, int iHeigth, final String videoPath) {
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).MsgHideWaterMark();
				}

				// The move to DCIM runs on a new thread; mRecordHandler was created with the
				// thread that built this object, so its messages show and then dismiss the dialog
				// there.
				if (mIsNeedSave) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (mRecordHandler != null) {
								mRecordHandler.sendEmptyMessage(VIDEO_CREATING);
							}

							ARUtil.getInstance().moveFileToDCIM(mContext, videoPath);
							if (mRecordHandler != null) {
								mRecordHandler.sendEmptyMessage(VIDEO_STOP);
							}
						}
					}).start();
				} else {
					FileOperator.delFile(videoPath);
				}
				// Reset so a later stop discards the video unless stopRecord(true) is called again
				// first.
				mIsNeedSave = false;
			}
		});

		/**
		 * 暂停录像回调
		 */
		RecNow.setOnPauseListener(new RecNow.OnPauseListener() {

			@Override
			public void onPause() {
				// A pause from RecNow stops recording without keeping the file.
				stopRecord(false);
			}
		});

	}

	/**
	 * Also true before any selection, since the mode starts as AR_TASTE.
	 */
	public boolean isARTasteMode() {
		return mUnityRecordType == UNITY_RECORD_TYPE.AR_TASTE;
	}

	/**
	 * Shows the footer, with the optional slide-in, only if it is not already visible; hiding
	 * never animates.
	 */
	public void setParentViewVisible(boolean visible, boolean isNeedAnimation) {
		if (visible) {
			if (mParentView.getVisibility() != View.VISIBLE) {
				mParentView.setVisibility(View.VISIBLE);
				if (isNeedAnimation) {
					mParentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
				}
			}
		} else {
			if (mParentView.getVisibility() != View.GONE) {
				mParentView.setVisibility(View.GONE);
			}
		}
	}

	public void setParentViewAnimation(boolean isGalleryVisible) {
		// For a hand-draw fragment, nothing happens when its footer flag already equals the
		// requested state.
		if (mOnLineReadFragment != null && mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
			if (((HandDrawBookOnLineReadFragment) mOnLineReadFragment).getOnlineFootViewVisible() == isGalleryVisible) {
				return;
			}
		}

		// When hiding, the fragment's footer flag is set false only once the animator ends; when
		// showing, it is set true as soon as the animator starts.
		if (!isGalleryVisible) {
			ObjectAnimator offlineFooterBottomOutAni = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.anim.offline_footer_bottom_in_animator);
			offlineFooterBottomOutAni.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (mOnLineReadFragment != null && mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
						((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setOnlineFootView(false);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			offlineFooterBottomOutAni.setTarget(mParentView);
			offlineFooterBottomOutAni.start();
		} else {
			ObjectAnimator offlineFooterBottomInAni = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.anim.offline_footer_bottom_out_animator);
			offlineFooterBottomInAni.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					if (mOnLineReadFragment != null && mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
						((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setOnlineFootView(true);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			offlineFooterBottomInAni.setTarget(mParentView);
			offlineFooterBottomInAni.start();
		}
	}

	public boolean isEnable() {
		// Returns false on a CPU that is not ARMv7 without asking RecNow; otherwise returns
		// RecNow's enabled state.
		return !(((MXRARActivity)mContext).isARMv7CPU()) ? false : RecNow.isEnabled();
	}

	private void startRecord() {
		if (((MXRARActivity)mContext).isARMv7CPU()) {
			int nRetValue = RecNow.startRecord();
			// A non-zero result means the start failed: the toggle is reset so the next click
			// tries to start again, and a not-supported toast is shown.
			if (0 != nRetValue) {
				if (mContext instanceof MXRARActivity) {
					mStartRecordVideo = false;
					((MXRARActivity) mContext).showToastDialog(mContext.getString(R.string.record_video_not_support));
				}
			}
		}
	}

	private void stopRecord() {
		if (((MXRARActivity)mContext).isARMv7CPU()) {
			// Cancels the timer before stopping RecNow, then returns the button and progress bar
			// to idle; nothing happens on a CPU that is not ARMv7.
			stopVideoDownTimer();
			RecNow.stopRecord();
			mRecordView.setBackgroundResource(R.drawable.select_btn_video_red);
			mProgressBar.setVisibility(View.GONE);
			mStartRecordVideo = false;
		}
	}

	private Handler mRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mContext == null || msg == null) {
				return;
			}

			switch (msg.what) {
			case VIDEO_CREATING:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).showVideoCreatingDialog();
				}
				break;
			case VIDEO_STOP:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).dismissCurrentDialog();
				}
				// Shown after the file has been moved.
				MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.save_photo_sdcard_succeed_message), 50);
				break;
			default:
				break;
			}
		}
	};

}
