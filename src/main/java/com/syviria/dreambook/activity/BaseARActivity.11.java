/*
 * Base activity for reading a book in AR. BookLoadThread loads the book's events, markers,
 * resources and card courses from the BookManager singleton off the UI thread. UI methods then
 * show videos, websites, toasts and unlock prompts as dialogs, play and record audio, and route
 * page actions to the online or offline read fragment chosen by mReadType. mCurrentDialog holds
 * one tracked dialog at a time, and most show methods dismiss it before replacing it.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.callback.unlock.BookUnlockListener;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.Environment;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.Video2D;
import com.syviria.dreambook.model.Website;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.Analytics;
import com.syviria.dreambook.util.BookFileCache;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.LinkUtils;
import com.syviria.dreambook.util.StringUtil;
import com.syviria.dreambook.util.data.UserManager;
import com.syviria.dreambook.util.task.BookDownloadTask;
import com.syviria.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.VideoCreatingDialog;
import com.syviria.dreambook.view.dialog.VideoDialog;
import com.syviria.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for the AR reading screens; it serves as the click listener, the ARInterface
 * callback target and the OperaPopup listener.
 */
public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface,
		OperaPopup.OperaPopupListener {

	/**
	 * Filled from BookManager by BookLoadThread for non-DIY books.
	 */
	private ArrayList<Integer> mPageIndexs = null;

	// marker列表
	protected ArrayList<Marker> mMarkers = null;

	// 书的路径
	protected String mBookPath = null;
	/**
	 * Read without a null check in showUnlockDialog and statisticsHotPointClick, so it must be set
	 * before either runs.
	 */
	protected Book mBook = null;

	// 事件map
	protected HashMap<String, BaseEvent> mEvents = null;
	// 资源文件map
	private HashMap<String, String> mResources = null;

	// 音频对象
	private MediaPlayer mMediaPlayer = null;

	// 音频对象
	private MediaPlayer mResourceMediaPlayer = null;

	// 当前页宽度与高度的关系:true横向,false纵向
	protected boolean mIsOrientation;

	// 当前所处页码
	protected int mCurrentMarkerIndex = 0;

	// 是否正在播放语音
	private boolean mIsPlayingAudio = false;

	// 当前弹出对话框
	private Dialog mCurrentDialog = null;

	/**
	 * DIY_BOOK makes BookLoadThread skip BookManager and only reload photos.
	 */
	protected MXRConstant.BOOK_TYPE mBookType;
	/**
	 * Taken from the loaded Environment; it keeps its previous value when the book has no
	 * environment.
	 */
	private MXRConstant.BOOK_MODE_TYPE mBookModeType;

	/**
	 * Decides which fragment gets actions; the offline fragment is used only in OFFLINE mode, the
	 * online one in the other modes.
	 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;

	protected ArrayList<CardCourse> mCardCourses;

	/**
	 * Width and height of the markers, used to derive mIsOrientation.
	 */
	private Size mMarkerSize;
	/**
	 * Made visible again by stopFaceRecrodVideoIfNeeded.
	 */
	private View mCurrentFaceRecordView;
	/**
	 * Non-null only between a successful startUGCRecord and the next stopUGCRecord.
	 */
	private MediaRecorder mMediaRecord;
	private String mUniqueAudioID;
	/**
	 * Without a listener, startIAudio schedules no progress reports.
	 */
	private AudioListener audioListener;
	/**
	 * Created lazily by startIAudio and reused by later calls.
	 */
	private Timer audioTimer;
    /**
     * Set from the id of the last video shown, or of the last non-custom website.
     */
    private String mActionID;
    /**
     * Passed unchanged to every video and website dialog this class creates.
     */
    private int statisticsType;

	/**
	 * 手动解锁弹框
	 */
	public BookUnlockDialog mUnlockBookDialog;

	/**
	 * Reset to -1 once the current book is unlocked.
	 */
	protected int mLockedPageIndex;

	/**
	 * 当前视图回到起始画面与人脸视频可见的切换
	 *
	 * @param bPageEnd true:当前视图为将要回到起始画面不显示人脸视频被遮盖，false:当前视图是起始画面或者非翻页视图视频用户可见
	 */
	@SuppressWarnings("deprecation")
	public void stopFaceRecrodVideoIfNeeded(boolean bPageEnd) {
		// Acts only in offline mode with an offline fragment present; in other modes the call does
		// nothing.
		if(mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if(mCurrentFaceRecordView != null) {
				// The view is shown whatever bPageEnd is; the flag only sets the edit lock below.
				mCurrentFaceRecordView.setVisibility(View.VISIBLE);
			}
			mOffLineReadFragment.setEditLocked(bPageEnd);
		}
	}

	/**
	 * Passes the screenshot file at SCREEN_SHOT_PATH plus the book name to the online fragment;
	 * with no online fragment nothing happens.
	 */
	public void updateAlbumView() {
		if(mOnLineReadFragment != null) {
			mOnLineReadFragment.getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + getBookName()));
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<BaseARActivity> activityRef;

		public ActivityHandler(BaseARActivity baseARActivity) {
			activityRef = new WeakReference<>(baseARActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(activityRef.get() == null || msg == null) {
				return;
			}
			activityRef.get().handleMyMessage(msg);
		}
	}

	/**
	 * Runs off the UI thread. For non-DIY books it copies the BookManager results into the
	 * activity's fields, then loads photos only if at least one marker exists.
	 */
	@SuppressWarnings("deprecation")
	private class BookLoadThread extends Thread {
		@Override
		public void run() {
			if(MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
				clearArrays();
				loadPhotos();
			} else {
				AppSettings.getInstance().onLoadBook(BaseARActivity.this, true);

				//获取图书对象
				BookManager.getInstance().init(BaseARActivity.this);
				// For a book path "/sd/book1" the config is read from
				// "/sd/book1/others/config.xml".
				String configPath = mBookPath + "/others/config.xml";
				// When mBook is null the load is skipped, but the getters below still read
				// whatever BookManager currently holds.
				if(mBook != null) {
					BookManager.getInstance().loadBook(mBook.getGUID(), mBookPath, configPath);
				}
				// 重新获取热点分值
				if(mBook != null) {
					// The stored hot points take precedence over the book's value, and the book is
					// written back only when the two differ.
					int hotPoints = UserManager.getInstance(BaseARActivity.this).getHotPoints(mBook.getGUID());
					if(hotPoints != mBook.getHotPoints()) {
						mBook.setHotPoints(hotPoints);
						UserManager.getInstance(BaseARActivity.this).updateBook(mBook);
					}
				}

				mEvents = BookManager.getInstance().getEvents();

				mPageIndexs = BookManager.getInstance().getPageIndexs();

				mMarkers = BookManager.getInstance().getMarkers();

				mMarkerSize = BookManager.getInstance().getMarkerSize();

				// A null or empty marker list sends message 2 and ends the thread without loading
				// photos.
				if(mMarkers != null && mMarkers.size() != 0) {
					if(mMarkerSize != null && mMarkerSize.getHeight() != 0) {
						// Example: a 1024x768 marker gives 1.333, above 1.3, so landscape; 800x800
						// gives 1.0, so portrait. A zero height skips this and leaves
						// mIsOrientation unchanged.
						float rate = (mMarkerSize.getWidth() * 1f)
								/ (mMarkerSize.getHeight());
						if(rate > 1.3f) {
							mIsOrientation = true;
						} else {
							mIsOrientation = false;
						}
					}

					Environment environment = BookManager.getInstance().getEnvironment();
					if(environment != null) {
						mBookModeType = environment.getBookModeType();
					}

					mResources = BookManager.getInstance().getResourceMap();

					mCardCourses = BookManager.getInstance().getCardCourses();

					loadPhotos();
				} else {
					sendMessage(2);
					return;
				}
			}
		}
	}

	/**
	 * 接收彩蛋获取与打开的广播
	 */
	public class ReceiveColorEggListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When both extras are true, the find branch wins and the open branch is skipped.
			boolean isFind = intent.getBooleanExtra("onGetColorEgg", false);
            boolean isOpen = intent.getBooleanExtra("onOpenColorEgg", false);
			if(isFind) {
				int position = intent.getIntExtra("color_egg_get_type", -1);
				// A find broadcast that carries no get type is ignored.
				if(position == -1) {
					return;
				}
				AccountManager.getInstance().showColorEggDialog(BaseARActivity.this, true);
			} else if(isOpen) {
				// Opening an egg closes the tracked dialog and shows a toast with a duration of
				// 5000.
				dismissCurrentDialog();
				showToastDialog(getString(R.string.getted_egg_later), 5000L);
			}
		}
	}

	/**
	 * Triggers autofocus about every 8 seconds: a 3 second wait, a focus, then a 5 second wait.
	 * After stop() the loop ends once its current sleep finishes.
	 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
		private boolean running = true;

		@Override
		protected Void doInBackground(Void... arg0) {
			while(running) {
				try {
					Thread.sleep(3000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the first sleep, so a stop during that wait skips the focus.
				if(running) {
					triggerAutoFocus();
				}
				try {
					Thread.sleep(5000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void stop() {
			running = false;
		}			

		public void triggerAutoFocus() {
			// Focus is requested only outside OFFLINE mode, and it is posted to the UI thread.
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
			return running;
		}
	}

	/**
	 * Accepts a file by the text after its last dot, so "a.b.PNG" is tested as "PNG". A name with
	 * no dot is tested whole.
	 */
	private class PicFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String fileName) {
			boolean isValid = false;
			String[] strArray = fileName.split("\\.");
			if(strArray != null && strArray.length > 0) {
				String type = strArray[strArray.length - 1];
				isValid = isPicSupport(type);
			}
			return isValid;
		}
	}

	/**
	 * 显示平滑切换Dialog
	 */
	public void showSmoothDialog() {
		// The reminder is marked as shown before the dialog appears; commit writes it
		// synchronously.
		SharedPreferences settings = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		settings.edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = com.syviria.dreambook.util.DialogUtil.createDialog(this);
		((MaterialDialog) mCurrentDialog).b().a(false).b(getResources().getString(R.string.smooth_mode_remind))
				.c(getResources().getString(R.string.dialog_button_ok)).a(false)
				.a(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Pressing the button switches to the online fragment.
						dialog.dismiss();
						goOnlineFragment();
					}
				})
				.c();
	}

	/**
	 * create a dialog to remind that user can use smooth mode
	 * @param baseAction 
	 */
	public void showSmoothDialog(final BaseAction baseAction) {
		// Same reminder, but the button runs the given action before dismissing.
		SharedPreferences settings = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		settings.edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = com.syviria.dreambook.util.DialogUtil.createDialog(this);
		((MaterialDialog) mCurrentDialog).b().a(false).b(getResources().getString(R.string.smooth_mode_remind))
				.c(getResources().getString(R.string.dialog_button_ok)).a(false)
				.a(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						handleBaseAction(baseAction);
						dialog.dismiss();
					}
				})
				.c();
	}

	/**
	 * 手动解锁弹框
	 */
	public void showUnlockDialog() {
		// The condition reduces to "no dialog yet or not visible", so a visible unlock dialog is
		// never opened twice.
		if((mUnlockBookDialog == null) || (mUnlockBookDialog != null && !mUnlockBookDialog.isVisible())) {
			// The locally stored book's price and unlock type are preferred; otherwise the cached
			// book info is used, and with neither the price stays 0.
			Book book = UserManager.getInstance(this).getBook(mBook.getGUID());
			double unlockPrice;
			int unlockType;
			if(book != null) {
				unlockPrice = book.getBookPrice();
				unlockType = book.getUnlockType();
			} else {
				ResBookInfo bookInfo = new BookFileCache().getBookInfo(this, mBook.getGUID(), false);
				unlockPrice = 0;
				unlockType = 0;
				if(bookInfo != null) {
					unlockPrice = bookInfo.getBookPrice();
					unlockType = bookInfo.getUnlockType();
				}
			}
			// A price of 0 means no unlock task is set up.
			if(unlockPrice != 0) {
				// This local variable hides the mBook field; price and type are written to the
				// object getBook() returns.
				Book mBook = getBook();
				mBook.setUnlockType(unlockType);
				mBook.setBookPrice(unlockPrice);
				BookDownloadTask bookDownloadTask = new BookDownloadTask(this, mBook);
				bookDownloadTask.setCancelable(false);
				bookDownloadTask.setSourceType(0);
				bookDownloadTask.setUnlockListener(new BookUnlockListener() {
					@Override
					public void onUnlockFail(BookInfo bookInfo) {
					}

					@Override
					public void onUnlockCancel(BookInfo bookInfo) {
						// Only acts when the callback names the current book, or names no book.
						if(bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
							MsgRestartScan();
						}
					}

					@Override
					public boolean onUnlockSuccess(BookInfo bookInfo) {
						if(bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
							MsgRestartScan();
							mLockedPageIndex = -1;
							// Tells a curriculum fragment how many markers the book has once it is
							// unlocked.
							if(mOnLineReadFragment != null && mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
								((CurriculumScheduleReadFragment) mOnLineReadFragment).onBookUnlocked(mMarkers.size());
							}
						}
						return true;
					}
				});
			}
		}
	}

    /**
     * An empty message is ignored; otherwise the toast replaces the tracked dialog.
     */
    public void showToastDialog(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = AccountManager.getInstance().showToast(BaseARActivity.this, msg);
        }
    }

    /**
     * Same as the other overload, but passes a duration on to showToast.
     */
    public void showToastDialog(String msg, long time) {
        if(!TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = AccountManager.getInstance().showToast(BaseARActivity.this, msg, time);
        }
    }

	@Override
	public void showVideo(Video2D video) {
		// The video is shown only when its resource file exists; mResources must already be
		// loaded. The check also applies to link videos.
		if(DiskSpaceUtil.fileExists(mResources.get(video.getVideoID()))) {
			statisticsHotPointClick("video");
			dismissCurrentDialog();
			AppSettings.getInstance().onShowVideo(this, mReadType, false);
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			mActionID = video.getID();
			// 云端加载过来的视频是StoreType为2：链接类型
			if (video.getResStoreType() == 2) {
				// A link video whose source is 2 opens in the web dialog; any other source plays a
				// local copy by file name.
				if(video.getResStoreSource() != 2) {
					String mPath = video.getResStoreResNameUrl();
					String videoName = null;
					if(StringUtil.isUrl(mPath)) {
						//"http://localhost:8080/aws/ddd.mp4"==>"ddd.mp4"
						videoName = mPath.substring(mPath.lastIndexOf("/") + 1);
					} else {
						videoName = mPath;
					}
					mPath = MXRConstant.COMMON_PATH + videoName;
					mCurrentDialog = new VideoDialog(BaseARActivity.this, mPath, statisticsType);
				} else {
					mCurrentDialog = new WebsiteViewDialog(BaseARActivity.this, video.getResStoreResNameUrl(), statisticsType);
				}
			} else {
				// Non-link videos play their local resource between the given start and end times.
				mCurrentDialog = new VideoDialog(BaseARActivity.this, mResources.get(video.getVideoID()), video.getStartTime(),
						video.getEndTime(), statisticsType);
			}

			mCurrentDialog.show();
		}
	}

	/**
	 * 云端视频
	 *
	 * @param videoID
	 */
	public void showVideo(String videoID) {
		// A cloud video is shown without the file check used for Video2D, and resetState runs
		// first.
		if(TextUtils.isEmpty(videoID)) {
			return;
		}

		AppSettings.getInstance().onShowVideo(this, mReadType, true);
		pauseUnity();
		resetState();

		dismissCurrentDialog();
		mCurrentDialog = new VideoDialog(BaseARActivity.this, videoID, statisticsType);
		mCurrentDialog.show();
	}

	/**
	 * 显示视频的dialog
	 *
	 * @param index 视频索引index(在视频列表里)
	 * @param autoPlay
	 */
	public void showVideo(int index, boolean autoPlay) {
		// Opens the video with this index in the video list, replacing the tracked dialog.
		resetState();

		dismissCurrentDialog();
		mCurrentDialog = new VideoDialog(BaseARActivity.this, index, autoPlay);
		mCurrentDialog.show();
	}

	public void showVideoCreatingDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new VideoCreatingDialog(BaseARActivity.this);
		mCurrentDialog.show();
	}

	/**
	 * 显示网页的dialog
	 *
	 * @param context
	 * @param url
	 */
	public void showWebsite(Context context, String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}
		// This dialog is not stored in mCurrentDialog, so dismissCurrentDialog does not close it.
		new WebsiteViewDialog(context, url, statisticsType).show();
	}

	@Override
	public void showWebsite(Website website) {
		// The click is recorded before the URL is checked, so it counts even when the link turns
		// out empty.
		statisticsHotPointClick("website");
		String url = LinkUtils.buildUrl(getBookGuid(), website.getLink());

		if(TextUtils.isEmpty(url)) {
			return;
		}

		AppSettings.getInstance().onShowWebsite(this, mReadType, false);
		stopFaceRecrodVideoIfNeeded(false);
		pauseUnity();
		// A URL with no dot is rejected with an error toast; in this overload Unity is not resumed
		// afterwards.
		int i = url.indexOf(".");
		if(i==-1) {
			mCurrentDialog = AccountManager.getInstance().showToast(BaseARActivity.this, getString(R.string.url_error));
		} else {
			//显示热点来源
			if (!TextUtils.isEmpty(website.getLinkSource())) {
				// Shows where the link comes from, when a source is given.
				Toast.makeText(this, getResources().getString(R.string.source_from, website.getLinkSource()), Toast.LENGTH_SHORT).show();
			}
			dismissCurrentDialog();
			// Custom websites leave mActionID unchanged.
			if(!website.isCustom()) {
				mActionID = website.getID();
			}
			mCurrentDialog = new WebsiteViewDialog(BaseARActivity.this, url, statisticsType);
			mCurrentDialog.show();
		}

	}

	/**
	 * 显示云端的网页
	 *
	 * @param url
	 */
	public void showWebsite(String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}

		AppSettings.getInstance().onShowWebsite(this, mReadType, true);
		pauseUnity();
		resetState();
		
		// Same dot check as above, but here Unity is resumed after the error toast.
		int i = url.indexOf(".");
		if(i==-1) {
			mCurrentDialog = AccountManager.getInstance().showToast(BaseARActivity.this, getString(R.string.url_error));
			resumeUnity();
		} else {
			dismissCurrentDialog();
			mCurrentDialog = new WebsiteViewDialog(BaseARActivity.this, url, statisticsType);
			mCurrentDialog.show();
		}
	}

	/**
	 * 停止音频播放
	 **/
	@Override
	public void stopAudio(boolean isDelay) {
		// Playback flags are cleared first. Offline mode resets the audio view only when isDelay
		// is true; online mode stops the audio animations.
		mIsPlayingAudio = false;
		mUniqueAudioID = null;
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if (isDelay) {
				resetCurrentAudioView();
			}
		} else {
			if (mOnLineReadFragment != null) {
				MsgStopAllAudioAnimation();
			}
		}
		
		// The main player is paused, stopped, released and cleared; stopIAudio runs only when such
		// a player existed.
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			stopIAudio();
		}
		// The resource player and the timer are stopped on every call, even when no main player
		// exists.
		stopResourceAudio();
		stopTimer();
	}

	/**
	 * i音速读录音播放
	 */
	public void startIAudio() {
		// Reports playback position to the listener every 50 ms, starting at once, while the main
		// player plays. Each call adds another task to the same timer.
		if(audioListener != null) {
			audioListener.onIAudioStart();
			if(audioTimer == null) {
				audioTimer = new Timer();
			}
			audioTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(mMediaPlayer != null) {
						try {
							if(mMediaPlayer.isPlaying()) {
								audioListener.onIAudioProgress(mMediaPlayer.getCurrentPosition());
							}
						} catch (Exception e) {
							// Errors raised by a player in a bad state are logged, and the timer
							// keeps running.
							e.printStackTrace();
						}
					}
				}
			}, 0, 50);
			Log.d("BaseARActivity", "startIAudio: ");
		} else {
			Log.d("BaseARActivity", "startIAudio: 没有注册audioListener");
		}
	}

	public void stopOnLineTimer() {
		if(mOnLineReadFragment != null) {
			mOnLineReadFragment.stopTimer();
		}
	}

	/**
	 * Does nothing when no resource player exists, so repeated calls are harmless.
	 */
	public void stopResourceAudio() {
		if(mResourceMediaPlayer != null) {
			mResourceMediaPlayer.pause();
			mResourceMediaPlayer.stop();
			mResourceMediaPlayer.release();
			mResourceMediaPlayer = null;
		}
	}

	/**
	 * 开始口语评测录音
	 *
	 * @param storePath
	 * @return 是否开启成功
	 */
	public boolean startUGCRecord(String storePath) {
		if(TextUtils.isEmpty(storePath)) {
			return false;
		}

		// A new recorder is built on each call. The output format is set before the encoder and
		// the output file before prepare, as MediaRecorder requires.
		mMediaRecord = new MediaRecorder();
		mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecord.setAudioEncodingBitRate(44100);// 设置比特率
		mMediaRecord.setOutputFile(storePath);
		mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mMediaRecord.prepare();
			mMediaRecord.start();
		} catch (Exception e) {
			// On failure the recorder is released and cleared, so a later stopUGCRecord returns
			// false.
			mMediaRecord.release();
			mMediaRecord = null;
			return false;
		}
		// An empty path or a failed prepare or start returns false.
		return true;
	}

	/**
	 * 停止口语评测录音
	 *
	 * @return 是否停止成功
	 */
	public boolean stopUGCRecord() {
		// Returns true whenever a recorder existed, even if stop threw; the field is cleared in
		// every case.
		if (mMediaRecord != null) {
			try {
				mMediaRecord.stop();
				mMediaRecord.release();
			} catch (RuntimeException e) {
			} finally {
				mMediaRecord = null;
			}
		} else {
			return false;
		}
		return true;
	}

	public void statisticsHotPointClick(String type) {
		boolean online = mReadType == MXRConstant.READ_TYPE.ONLINE;
		// The current marker index is mapped to its page index before it is recorded.
		int pageIndex = getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex);
		Analytics.getInstance(this).recordHotPointClick(mBook.getGUID(), String.valueOf(pageIndex), type, online, getUserID());
	}

	public void toRightScroll() {
		// Page flips happen only in offline mode.
		if(mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			mOffLineReadFragment.flipToNext();
		}
	}

	/**
	 * Does nothing here.
	 */
	public void stopPlayCardAnim(boolean isStop) {
	}

	/**
	 * 停止录像
	 */
	protected void stopRecordVideo() {
		// Stopping the recording only applies outside OFFLINE mode.
		if(mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			mOnLineReadFragment.stopRecordVideo();
		}
	}

	/**
	 * 如果当前状态为连续阅读状态,则停在连续阅读.
	 */
	public boolean stopContinueReadIfNeeded() {
		boolean isStop = false;
		// Returns true only when continuous reading was active; it then calls the offline fragment
		// without a null check.
		if(isContinueReading()) {
			mOffLineReadFragment.onPageDisplayed();
			isStop = true;
		}
		return isStop;
	}
}
