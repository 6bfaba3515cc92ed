/*
 * Bridges a Unity AR scene and the Android reading UI for a book. The public Msg-prefixed methods
 * are entry points that either forward a command to the Unity object "Game" through
 * UnityPlayer.UnitySendMessage or hop onto the UI thread with runOnUiThread to change fragments,
 * dialogs and system bars. Most of them do nothing unless mOnLineReadFragment is set, and several
 * also check mReadType. At most one dialog is tracked in mCurrentDialog, and each path that shows
 * a dialog dismisses the previous one first. Flags such as mHasModel, mIsLoadMarkerFromTrain and
 * isCommonModelType are set by one callback and read by later ones, so their meaning depends on
 * the order in which the callbacks arrive.
 */
package com.syviria.dreambook.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Environment;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.BookFileCache;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.data.UserManager;
import com.syviria.dreambook.util.PageRecordManager;
import com.syviria.dreambook.view.dialog.CoverDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.ProgressDialog;
import com.syviria.dreambook.view.dialog.TrainLoadingDialog;
import com.syviria.mcl.mclCamera;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for AR reading screens; it also acts as the click listener, the ARInterface
 * implementation and the OperaPopup listener.
 */
public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

	/** 阅读方式 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	/** 根视图 */
	protected View mRootView;

	/** 在线阅读Fragment */
	protected OnLineReadFragment mOnLineReadFragment = null;
	/** 离线阅读view */
	protected OffLineReadFragment mOffLineReadFragment = null;

	/** 包含的marker */
	protected ArrayList<Marker> mMarkers = null;

	/** 书本所在文件夹放在本地的根文件夹 */
	protected String mBookPath = null;

	/** 书本 */
	protected Book mBook = null;

	/** Unity的几种model */
	protected MXRConstant.MODEL_TYPE mModelType;

	/** 通用模型路径 */
	private String mCommonModelPath;

	/** 是否是新通用模型 */
	private boolean isCommonModelType;

	/**
	 * When true, MsgRemoveModelLoadingView hides the head views just as it does for
	 * MODEL_TYPE.GAME, instead of showing the operation view.
	 */
	private boolean isABBtnGame;

	/**
	 * Public so it can be set from outside; while true, MsgClickScreenEvent skips setARHeadView.
	 */
	public boolean has360SceneAction;

	/**
	 * Set to true by MsgActiveResetButton and to false by MsgDisActiveResetButton.
	 */
	private boolean canShakeActionInvoke;

	/**
	 * 当前显示的对话框
	 */
	private Dialog mCurrentDialog = null;
	/******** 多界面切换start *********/
	/**
	 * 多界面个数
	 */
	protected int mMultiViewCount;
	/**
	 * 当前第几个界面
	 */
	private int mCurrentViewIndex;
	/************* 多界面切换end **********/
	/**
	 * 锁定页索引，-1表示未锁定
	 */
	protected int mLockedPageIndex;
	/**
	 * z轴的加速度
	 */
	private double mZvertical;

	/**
	 * Reported as-is by MsgIsSuperColorEggs.
	 */
	private boolean mSuperColorEgg;

	/**
	 * 是否从训练拿的Maker表
	 */
	private boolean mIsLoadMarkerFromTrain;

	/**
	 * 是否有带logo的marker
	 */
	private boolean mHasMarkerWithLogo;

	/** 用来判断是否是Intel CPU */
	private boolean mIsIntelCPU;

	/**
	 * 用于判断模型是否加载完毕
	 */
	private boolean mHasModel;

	/**
	 * Receives an empty message with what = 4 on every tick of the timer from startTimer, so it
	 * must be assigned before startTimer runs.
	 */
	private Handler mHandler;

	/**
	 * Holds at most one running Timer, because startTimer cancels any earlier one before creating
	 * a new one.
	 */
	private Timer mTimer;

	/**
	 * Unregistered only when non-null, so calling the unregister step without a registered
	 * receiver does nothing.
	 */
	private ReceiveColorEggListener mReceiveColorEggListener;

	/**
	 * Reset to 0 by MsgBtnClick before it opens media, and passed into CoverDialog by showImage.
	 */
	private int statisticsType;// 用于记录几种打开方式的比例时, 判断哪种方式打开

	/**
	 * Must be set before MsgGetMarkerSizeRatio is called; a zero height there gives an infinite or
	 * NaN ratio rather than an exception, because the division is done in float.
	 */
	private Size mMarkerSize;

	/** 定时触发相机自动对焦 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Cleared by stop(); the background loop checks it only between sleeps, so it can run for
		 * up to about 8 seconds after stop().
		 */
		private boolean running = true;

		public void stop() {
			running = false;
		}

		public void triggerAutoFocus() {
			// Offline reading gets no autofocus; the camera call is moved to the UI thread because
			// doInBackground runs on a worker thread.
			if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mclCamera.getInstance(BaseARActivity.this).autoFocus();
					}
				});
			}
		}

		public boolean isRunning() {
			return this.running;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each cycle waits 3 s, focuses, then waits 5 s, so focus fires about every 8 s; a
			// stop() during the first wait skips that cycle's focus.
			while (this.running) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (this.running)
					triggerAutoFocus();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * 显示图片弹出框
	 *
	 * @param imageUrl
	 */
	private void showImage(String imageUrl) {
		// The image is shown only if the file exists; the empty-string check comes second and
		// returns before any dialog work is done.
		if (DiskSpaceUtil.isFileExist(imageUrl)) {
			if (TextUtils.isEmpty(imageUrl))
				return;
			AppSettings.getInstance().onMediaOpened(this, mReadType, true);
			// The current dialog is dismissed and Unity paused before the CoverDialog is built,
			// and the new dialog is stored so that a later dismissCurrentDialog can close it.
			dismissCurrentDialog();
			pauseUnity();
			resetState();
			mCurrentDialog = new CoverDialog(this, imageUrl, statisticsType);
			mCurrentDialog.show();
		}
	}

	/**
	 * 训练模式loading对话框
	 */
	private void showTrainLoadingDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new TrainLoadingDialog(this);
		mCurrentDialog.show();
	}

	private void startTimer() {
		// Cancelling first keeps a single timer alive; the new one first fires after 100 ms and
		// then every 100 ms.
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(4);
			}
		}, 100, 100);
	}

	/**
	 * 在线模式下，延迟停止所有音频和Animation
	 */
	private void stopAllAudioAnimation() {
		if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null) {
			// Posting to the root view runs the stop on the UI thread 300 ms later, and only in
			// online mode with an online fragment present.
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					MsgStopAllAudioAnimation();
				}
			}, 300);
		}
	}

	private void stopIAudio() {
		if (audioListener != null) {
			audioListener.stopAudio();
			// audioTimer is cancelled and cleared only in the branch where audioListener is
			// non-null.
			audioTimer.cancel();
			audioTimer = null;
			Log.d("BaseARActivity", "stopIAudio: 取消计时器 ");
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 点击点读区域的类型转换
	 *
	 * @param type
	 * @return
	 */
	private String switchTypeByTypeId(int type) {
		String st;
		// Uses the same codes as MsgBtnClick: for example 3 maps to "website", while 2 or any code
		// without a case maps to "UN_KNOW".
		switch (type) {
		case 1:
			st = "audio";
			break;
		case 0:
			st = "video";
			break;
		case 3:
			st = "website";
			break;
		case 4:
			st = "image";
			break;
		default:
			st = "UN_KNOW";
			break;
		}
		return st;
	}

	private void unRegisterColorEggListener() {
		if (mReceiveColorEggListener != null) {
			this.unregisterReceiver(mReceiveColorEggListener);
		}
	}

	/**
	 * 通知Unity重新启用视频的识别跟踪
	 */
	public void Msg4DVideoResumeEvent() {
		if (mOnLineReadFragment != null)
			UnityPlayer.UnitySendMessage("Game", "ReEnableRecognitionTrackedForVideo", "");
	}

	public void MsgActiveResetButton() {
		canShakeActionInvoke = true;
	}

	/**
	 * 通知Unity书本的锁定页
	 */
	public void MsgActiveStartPage() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(mLockedPageIndex));
		}
	}

	/**
	 * 激活成功，解除锁定页
	 */
	public void MsgActiveSucceed() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(-1));
		}
	}

	public void MsgBaiKeBookEnableTrack() {
		if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
			UnityPlayer.UnitySendMessage("Game", "BaiKeBookEnableTrack", "");
		}
	}

	/**
	 * 百科全书模型 marker改变
	 *
	 * @param i
	 */
	public void MsgBaiKeBookModelMarkerChanged(final int i) {
		if (mOnLineReadFragment != null)
			UnityPlayer.UnitySendMessage("Game", "BaiKeBookModelMarkerChanged", String.valueOf(i));
	}

	/**
	 * 百科全书其他 marker改变
	 *
	 * @param i
	 */
	public void MsgBaiKeBookOtherMarkerChanged(final int i) {
		if (mOnLineReadFragment != null)
			UnityPlayer.UnitySendMessage("Game", "BaiKeBookOtherMarkerChanged", String.valueOf(i));
	}

	/**
	 * type == 0 代表视频 type == 1 代表音频 type == 3 代表网页 type == 4 代表图片
	 *
	 * @param type
	 * @param defaultPath
	 * @param path
	 */
	public void MsgBtnClick(final int type, final String defaultPath, final String path, float x, float y) {
		// With no path, the click goes to the default area only when defaultPath is non-empty;
		// otherwise the call does nothing.
		if (TextUtils.isEmpty(path)) {
			// 没有文件路径时，响应默认区域的点击
			if (!TextUtils.isEmpty(defaultPath)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clickDefaultButton3DOnline(defaultPath, type);
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For video, image and audio, the path is relative and is appended to
					// mBookPath (for example mBookPath "/sd/book/" plus "a.mp4"); a file that does
					// not exist is ignored without feedback. A website path is used as given.
					statisticsType = 0;
					switch (type) {
					case 0:// 视频
						String videoPath = mBookPath + path;
						if (DiskSpaceUtil.isFileExist(videoPath)) {
							showVideo(videoPath);
						}
						break;
					case 3:
						showWebsite(path);
						break;
					case 4:// 图片
						String imagePath = mBookPath + path;
						if (DiskSpaceUtil.isFileExist(imagePath)) {
							showImage(imagePath);
						}
						break;
					case 1:// 音频
						String audioPath = mBookPath + path;
						if (DiskSpaceUtil.isFileExist(audioPath)) {
							// defaultPath is passed along with the audio file, so playAudio
							// receives both values.
							playAudio(audioPath, defaultPath);
						}
						break;
					default:
						break;
					}
				}
			});
		}

	}

	public void MsgCanDoScreenShot() {
		if (mOnLineReadFragment != null) {
			// Unity is told where to save the picture, capture starts on the same path, and
			// MsgShowOrCloseUI("1") is then called.
			UnityPlayer.UnitySendMessage("Game", "PickerImage", MXRConstant.SHARED_PICTURE);
			mOnLineReadFragment.getUnityPlayer().startCapture(MXRConstant.SHARED_PICTURE);
			MsgShowOrCloseUI("1");
		}
	}

	/*
	 * ar导航栏下定制点击切换按钮事件
	 */
	public void MsgChangeNavBarClickIndex(int index) {
	}

	/**
	 * 改变阅读进度
	 */
	public void MsgChangeReadPercent(final String idList) {
		if (!TextUtils.isEmpty(idList)) {
			changeReadPercent(idList, false);
		}
	}

	/**
	 * 横屏
	 */
	public void MsgChangeToLandScape() {
		UnityPlayer.UnitySendMessage("Game", "MsgChangeToLandScape", "");
	}

	/**
	 * 竖屏
	 */
	public void MsgChangeToPortrait() {
		UnityPlayer.UnitySendMessage("Game", "MsgChangeToPortrait", "");
	}

	/**
	 * 判断指定marker的文件夹是否下载完毕
	 */
	public int MsgCheckFolderIsDownloadedAtIndex(int index) {
		Marker marker = getMarkerByIndex(index);
		String markerPartPath = getBookPath() + File.separator + marker.getFolderName();
		BookFileCache checker = new BookFileCache();
		// Returns 1 only when the marker's folder exists on disk and BookFileCache also reports it
		// downloaded for this GUID; otherwise it returns 0.
		if (DiskSpaceUtil.isFileExist(markerPartPath) && checker.isFolderDownloaded(getGUID(), marker.getFolderName())) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 定制模式下，点击退出按钮
	 */
	public void MsgClickBackBtnWhenCustomBooksMode() {
		if (mOnLineReadFragment != null) {
			// Normal books route the back press to the fragment on the UI thread, other online
			// fragments finish the activity, and nothing happens when there is no online fragment.
			if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((NormalBookOnLineReadFragment) mOnLineReadFragment).onBackClicked();
					}
				});
			} else {
				finish();
			}
		}
	}

	/**
	 * 游戏内部点击屏幕
	 */
	public void MsgClickScreenEvent() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mOnLineReadFragment != null) {
						if (!has360SceneAction && !isCommonModelType) {
							mOnLineReadFragment.setARHeadView();
						}
						// The navigation bar is hidden only when the flags are exactly
						// SYSTEM_UI_FLAG_VISIBLE; any other flag combination is left unchanged.
						if (mRootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) { // 隐藏导航栏
							mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
					}

				}
			});
		}
	}

	/**
	 * 销毁4D模型
	 */
	public void MsgDestroy4DModel() {
		if (mOnLineReadFragment != null)
			UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
	}

	public void MsgDisActiveResetButton() {
		canShakeActionInvoke = false;
	}

	/**
	 * 游戏中启用marker跟踪
	 */
	public void MsgEnableTrackWhenGame() {
		if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE)
			UnityPlayer.UnitySendMessage("Game", "EnableTrackWhenGame", "");
	}

	/**
	 * 恢复英文单词识别功能 For：Unity Api
	 */
	public void MsgEnableWordRecognitionEvent() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "EnableWordRecognitionEvent", "");
		}
	}

	public String MsgGetCommonPath() {
		// Returns MXRConstant.COMMON_PATH plus mCommonModelPath only in new common-model mode with
		// a non-empty path; otherwise it returns an empty string.
		if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
			return MXRConstant.COMMON_PATH + mCommonModelPath;
		}
		return "";
	}

	/**
	 * 是否需要摄像头显示
	 */
	public boolean MsgGetIsARCamereOn() {
		// Reads the "ecnu" preferences in multi-process mode, and the camera counts as on when the
		// key has never been written.
		SharedPreferences preferencesCameraOn = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		boolean isCameraOpen = preferencesCameraOn.getBoolean("is_camera_open", true);
		return isCameraOpen;
	}

	/**
	 * 是否平滑模式
	 */
	public boolean MsgGetIsSmoothStyle() {
		SharedPreferences preferencesSmooth = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		// Smooth mode defaults to false when the key is missing.
		boolean isSmoothStyle = preferencesSmooth.getBoolean("is_smooth_mode", false);
		return isSmoothStyle;
	}

	/**
	 * Unity获取Marker宽高比
	 *
	 * @return
	 */
	public float MsgGetMarkerSizeRatio() {
		return (mMarkerSize.getWidth() * 1.0f) / (mMarkerSize.getHeight() * 1.0f);
	}

	/**
	 * 给Unity返回模型路径的索引
	 */
	public int MsgGetRandomModelPathIndex() {
		Environment environment = BookManager.getInstance().getEnvironment();
		ArrayList<Marker> markers = BookManager.getInstance().getMarkers();
		// "1" picks a random model index for this book among the marker count, "2" uses the
		// recorded page index, and any other value converts the stored 1-based model number to
		// 0-based (for example 3 becomes 2).
		if (environment.getModelSwitching().equals("1")) {
			return AccountManager.getInstance().getRandomModelIndex(mBook.getGUID(), markers.size());
		} else if (environment.getModelSwitching().equals("2")) {
			return PageRecordManager.getInstance().getPageIndex(this, getGUID());
		} else {
			return AccountManager.getInstance().getModelNumber(mBook.getGUID()) - 1;
		}

	}

	/**
	 * 切换模型时，给Unity提供资源存放主目录
	 */
	public String MsgGetResStoreRootPath() {
		return MXRConstant.APP_ROOT_PATH + "DreamCommon";
	}

	public double MsgGetUserAcceleration() {

		// Dividing by minus standard gravity turns the stored z acceleration into units of g; for
		// example -9.80665 gives 1.0.
		double mAcceleration = mZvertical / -9.80665;

		return mAcceleration;
	}

	/**
	 * 跳转到激活界面
	 */
	public void MsgGoToActiveView() {

		if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBookActivationDialog(getString(R.string.need_activate_message));
				}
			});
		}
	}

	/**
	 * 隐藏定位图
	 */
	public void MsgHideGuideTip() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
				if (mOnLineReadFragment != null) {
					mOnLineReadFragment.hideARHintView();
				}
			}
		});
	}

	public void MsgHideHeadViews() {
		if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((NormalBookOnLineReadFragment) mOnLineReadFragment).hideHeadViews();
				}
			});
		}
	}

	/***
	 * 隐藏水印
	 */
	public void MsgHideWaterMark() {
		UnityPlayer.UnitySendMessage("Game", "HideWaterMark", "");
	}

	/*
	 * 判断书籍是否已激活
	 */
	public int MsgIfActiveThisBook() {
		// A book with exactly one marker always counts as active (1); otherwise 0 is returned only
		// when isBookInactive reports true.
		if (mMarkers == null || mMarkers.size() != 1) {
			boolean forceActive = isBookInactive();

			if (forceActive) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * 判断指定marker是否已被删除
	 */
	public boolean MsgIsMarkerNotExist(int index) {
		// 已删除的页
		String deletedIDs = UserManager.getInstance(this).getBook(getBookGuid()).getDeletedPageNos();

		// Marker的ID
		String markerID = getMarkerIDByIndex(index);

		// 判断该marker是否在已删除的页中
		boolean notExistMarker = isContainPressID(deletedIDs, markerID);
		// True when this index's marker ID is in the book's list of deleted page numbers.
		return notExistMarker;
	}

	/**
	 * 是否是新通用模型的情况
	 * 
	 * @param isCommonModelType -值含义：true=新通用模式
	 */
	public void MsgIsNewCwScreenShotMode(boolean isCommonModelType) {
		this.isCommonModelType = isCommonModelType;
		Log.i("Test", "isCommonModelType:" + isCommonModelType);
	}

	/**
	 * 提示没有marker
	 */
	public void MsgIsNoData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccountManager.getInstance().showToast(BaseARActivity.this, getString(R.string.no_marker), 50);
			}
		});
	}

	public void MsgIsScanMode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					mOnLineReadFragment.setOnlineHeadVisibility(false, true);
				}
			}
		});
	}

	public boolean MsgIsSuperColorEggs() {
		return mSuperColorEgg;
	}

	/**
	 * 退出游戏
	 */
	public void MsgLeaveOnLineGame() {
		UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
	}

	public void MsgModelColliderTouchEvent(final String modelName, final String colliderName) {
		if (TextUtils.isEmpty(modelName) || TextUtils.isEmpty(colliderName)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clickModel3DOnline(modelName, colliderName);
			}
		});
	}

	/**
	 * 多界面切换
	 */
	public void MsgMultiViewSwitchEvent() {
		if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE && mMultiViewCount > 0) {
			// addMultiViewIndex runs first; Unity then gets mCurrentViewIndex before the
			// increment, while the UI label gets the value after it. For example, Unity receives 0
			// and the label shows 1.
			addMultiViewIndex();
			UnityPlayer.UnitySendMessage("Game", "MultiViewSwitchEvent", String.valueOf(mCurrentViewIndex));
			mCurrentViewIndex++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
				}
			});
		}
	}

	public boolean MsgNeedCloseAntiAliasing() {
		return mIsIntelCPU;
	}

	public boolean MsgNeedUnLockBook() {
		int intPageIndex = PageRecordManager.getInstance().getPageIndex(this, getGUID());
		// -1 means no lock. Otherwise the unlock dialog is shown when the recorded page is at or
		// beyond one before the lock; for example, with a lock of 5, page 4 triggers it and the
		// method returns true.
		if (mLockedPageIndex != -1 && intPageIndex >= mLockedPageIndex - 1) {
			showUnlockDialog();
			return true;
		}
		return false;
	}

	/**
	 * Unity回调结束截图
	 */
	public void MsgOnFinishCapture() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null) {
			if (mOnLineReadFragment.getUnityPlayer() != null)
				mOnLineReadFragment.getUnityPlayer().finishCapture();
		}
	}

	/**
	 * 线上加载Maker表
	 */
	public void MsgOnLineAndLoadBookMarker() {
		try {
			// If building the page JSON throws, the exception is swallowed and the orientation
			// message is not sent either.
			UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
			UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
		} catch (Exception e) {
		}
	}

	/**
	 * 播放百科音频
	 * 
	 * @param audioId
	 */
	public void MsgPlayBaiKeAudio(int audioId) {
		// Negative ids are ignored. For other ids the online fragment must be a
		// Card4DRocketOnlineReadFragment, because the cast runs on the UI thread without a type
		// check.
		if (audioId >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Card4DRocketOnlineReadFragment) mOnLineReadFragment).setAudioState(false);
				}
			});
		}
	}

	/**
	 * 移除模型加载框
	 */
	public void MsgRemoveCWModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	/**
	 * Unity加载完毕，移除Loading界面
	 */
	public void MsgRemoveGameLoadingView() {
		// Marks the application as clearing, and only if it is a MainApplication that is not
		// already clearing.
		if (getApplication() instanceof MainApplication && !((MainApplication) getApplication()).isClearing())
			((MainApplication) getApplication()).setClearing();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mOnLineReadFragment != null) {
					// A ProgressDialog currently on screen is told that loading finished before
					// the other checks run.
					if (mCurrentDialog != null && mCurrentDialog instanceof ProgressDialog) {
						((ProgressDialog) mCurrentDialog).onLoadFinished();
					}

					// Once the Unity call has succeeded, the loading dialog goes away. A marker
					// table loaded from training shows the hint once and then clears its flag;
					// otherwise online hand-drawn books whose markers have no logo get the hint.
					if (mOnLineReadFragment.isUnityCallSucceed()) {
						dismissCurrentDialog();
						if (mIsLoadMarkerFromTrain) {
							showARHintView(true, true);
							MsgShowGuideUITip();
							mIsLoadMarkerFromTrain = false;
						} else if (isHandDrawBook() && mReadType == MXRConstant.READ_TYPE.ONLINE && !mHasMarkerWithLogo) {
							showARHintView(true, false);
							MsgShowGuideUITip();
						}
					} else {
						// Until the Unity call has succeeded, Unity is initialised instead. The
						// start page is the offline reader's current page for 4D models and 0 in
						// every other case.
						int currentPageIndex = 0;
						// 4D模型且有离线Fragment时，取离线阅读的当前页
						boolean isAR4D = isClickModel4D() && mOffLineReadFragment != null;
						if (isAR4D) {
							currentPageIndex = mOffLineReadFragment.getCurrentIndex();
						}
						mOnLineReadFragment.initUnitySucceed(isClickModel4D(), currentPageIndex);
					}
				}
			}
		});
	}

	public void MsgRemoveModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mHasModel is set only for hand-drawn, normal and color-egg fragments.
				// mOnLineReadFragment is used without a null check, so it must already be set when
				// this runs.
				if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
					mHasModel = true;
					((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setModelLoaded(true);
				}
				if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment
						|| mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
					mHasModel = true;
				}
				// Game models and AB-button games hide the head views; every other model shows the
				// operation view.
				if (mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame) {
					MsgHideHeadViews();
				} else {
					mOnLineReadFragment.showOperatinView();
				}
				mOnLineReadFragment.setShareViewEnabled(true);

				// The model type is reset only after it has been read to pick the views, and any
				// dialog and popup are dismissed last.
				resetModelType();

				dismissCurrentDialog();
				dismisOperaPopup();
			}
		});
	}

	public void MsgRemoveTrainMarkerLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Follows the same steps as MsgRemoveModelLoadingView, but marks mHasModel for
				// hand-drawn, rocket-card and curriculum fragments, always shows the operation
				// view and does not reset the model type.
				if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
					mHasModel = true;
					((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setModelLoaded(true);
				}
				if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
						|| mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
					mHasModel = true;
				}
				mOnLineReadFragment.showOperatinView();
				mOnLineReadFragment.setShareViewEnabled(true);
				dismissCurrentDialog();
			}
		});
	}

	/**
	 * stopIAudio stops this listener and cancels audioTimer together.
	 */
	private com.syviria.dreambook.listener.AudioListener audioListener;
	private Timer audioTimer;
}
