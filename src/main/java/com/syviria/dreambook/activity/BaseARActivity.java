/*
 * Base screen for reading one book in augmented reality: an offline page-viewer fragment, or an
 * online camera fragment driven by the Unity player. init reads the book GUID from the intent,
 * classifies the book in setBookType, shows a loading dialog and starts BookLoadThread. That
 * thread parses the book config through XMLParse and loads the marker pictures, then posts its
 * result to ActivityHandler; LOADING_COMPLETED ends in the subclass's setTabSelection. Button
 * taps, hot zones, tracked markers and the Msg-prefixed Unity bridge methods all lead into
 * responseEvent, audio playback, or a dialog held in the single mCurrentDialog slot. mReadType
 * decides which fragment most calls act on, and resetState stops audio and pending events before
 * new content is shown.
 */
package com.syviria.dreambook.activity;

import com.syviria.dreambook.util.MXRFileListManager;

import com.syviria.oldapp.dreambook.activity.ShareActivity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.dreambook.view.HandDrawBookOnLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.view.OnLineReadFragment;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.CustomBaseAction;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.server.ServerActivationManager;
import com.syviria.oldapp.dreambook.util.server.XmlRequest;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.view.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.dreambook.view.GoldShowView;
import com.syviria.mcl.mclCamera;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.xmlpull.v1.XmlPullParser;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import java.io.IOException;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.CollectionParamsHelper;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.data.UnlockedBookManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.dreambook.util.DataStatistics;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;
import com.syviria.dreambook.view.ColorEggBookOnLineReadFragment;
import com.syviria.dreambook.view.NormalBookOnLineReadFragment;
import com.syviria.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.view.dialog.CoverDialog;
import com.syviria.dreambook.view.dialog.ProgressDialog;
import com.syviria.dreambook.view.TrainLoadingDialog;
import com.unity3d.player.UnityPlayer;
import java.util.TimerTask;
import android.widget.TextView;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.dreambook.view.UnityLayer;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Toast;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.CommonModel3D;
import com.syviria.dreambook.model.CustomModel3D;
import com.syviria.dreambook.model.Game;
import com.syviria.dreambook.model.Model3D;
import com.syviria.dreambook.model.ReadThroughAudio;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.constant.MXRConstant.BOOK_TYPE;
import com.syviria.dreambook.constant.MXRConstant.IMAGE_ANIM_TYPE;
import com.syviria.dreambook.constant.MXRConstant.MODEL_TYPE;
import com.syviria.dreambook.constant.MXRConstant.READ_TYPE;
import com.syviria.dreambook.constant.MXRConstant.RETURN_TYPE;
import com.syviria.dreambook.model.IntegerPair;
import org.json.JSONException;
import org.json.JSONStringer;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.widget.FrameLayout;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.Video2D;
import com.syviria.dreambook.model.Website;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.dreambook.util.ActivityStack;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.dialog.CoinRewardDialog;
import com.syviria.mal.AccessControl;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import com.umeng.analytics.MobclickAgent;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.view.dialog.ActivationSucceedDialog;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureDialog;
import com.syviria.dreambook.view.FaceRecordDialog;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.activity.ImageCaptureActivity;
import com.syviria.oldapp.dreambook.activity.MailSendActivity;
import com.syviria.oldapp.dreambook.activity.VideoCaptureActivity;
import static com.syviria.dreambook.constant.MXRConstant.COMMON_PATH;
import static com.syviria.dreambook.constant.MXRConstant.RESOURCES_EDIT;
import com.syviria.dreambook.view.ModelLoadingDialog;
import com.syviria.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.dreambook.callback.unlock.BookUnlockListener;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.dreambook.view.VideoCreatingDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;


/**
 * Subclasses decide which fragment is visible through setTabSelection, hideFragments and the two
 * show*ReadFragment hooks. Code here only changes mReadType and then calls setTabSelection, so
 * every switch between reading modes goes through that pair of steps, in that order.
 */
public abstract class BaseARActivity extends AppCompatActivity
		implements View.OnClickListener, ARInterface, OperaPopupWindow.OnItemOnClickListener, ToolbarActivity.ToolbarListener {

	/** A message sent to the open screens (MainApplication.notifyListeners) carries a page to show. */
	@Override
	public void onMessage(String uri) {
		showWebsite(uri);
	}

	/** MainApplication.notifyAllListeners: drop what is playing so the page is read afresh. */
	@Override
	public void onRefresh() {
		resetState();
	}

	/**
	 * Message codes posted to mHandler through sendMessage and handled in handleMyMessage.
	 * LOADING_COMPLETED and DOWNLOAD_ERROR come from the loader thread; LOADING_PROGRESS re-posts
	 * itself to animate the loading bar.
	 */
	private static final int LOADING_COMPLETED = 1;
	private static final int DOWNLOAD_ERROR = 2;
	private static final int LOADING_PROGRESS = 3;
	/**
	 * Public limit of 4. setBookType writes the same number as a literal when a press-ID "1" book
	 * has no stored offline length.
	 */
	public static final int MAX_ECNU_OFFLINE_LENGTH = 4;
	private static final String TAG = "BaseARActivity";

	/**
	 * Marker list of the book, taken from XMLParse by BookLoadThread. For a DIY book opened by
	 * someone other than its maker, addPhotos replaces it with markers built from the page-marker
	 * config, with IDs "0", "1" and so on.
	 */
	protected ArrayList<Marker> mMarkers = null;// 存储标识图信息
	protected Book mBook = null;
	/**
	 * Event map used by responseEvent and the ARUtil lookups. Keys join an event type and IDs with
	 * "+", for example "DE_EVENT_TRACKED+" followed by a marker ID, or a touch event type followed
	 * by a button ID.
	 */
	protected HashMap<String, BaseEvent> mEvents = null;
	/**
	 * Maps a resource ID to a local file path, from XMLParse. Audio, video, image and model
	 * lookups all resolve IDs through it. It stays null for DIY books and for books whose config
	 * has no markers.
	 */
	private HashMap<String, String> mResources = null;
	protected ArrayList<CardCourse> mCardCourses = null;
	protected List<CustomBitmap> mCardPhotos = null;
	protected ArrayList<Marker> mCardMarkers = null;
	protected int mCurrentMarkerIndex = 0;
	/**
	 * True when the marker picture is more than 1.3 times as wide as it is high. onStart uses it
	 * to request landscape or portrait again for offline reading.
	 */
	protected boolean mIsOrientation = false; // 标识横竖屏
	protected MXRConstant.BOOK_TYPE mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
	protected boolean mIsUnityCall = false;
	private boolean mIsLocked = false;
	protected List<CustomBitmap> mPhotos = null;
	/**
	 * Page index at which reading stops until the book is unlocked; -1 means no page is locked.
	 * setLockPageIndex sets it and the unlock callback clears it.
	 */
	protected int mLockedPageIndex = -1;
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE; // 记录阅读状态
																				// 在线or离线？
	public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * Number of camera views a model offers plus one, set by MsgShowMultiViewButton. While it is 0
	 * the multi-view switch does nothing.
	 */
	protected int mMultiViewCount = 0; // 绘本中多视角数量
	private int mCurrentViewIndex = 0;
	protected String mBookPath = null;

	private String panoramaPath;
	private boolean mIsPlayingAudio = false;
	private Dialog mCurrentDialog = null;
	/**
	 * Base delay in milliseconds between steps of the simulated loading progress.
	 */
	private final int LOADING_PROGRESS_DELAY = 400;

	private String mCommonModelPath = null;// 公共3d模型路径
	private String mModelPath = null;
	protected MXRConstant.MODEL_TYPE mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
	private boolean mIsFirstAudio = true;
	private String mResourceParentPath = null;// 资源文件夹的根目录
	private ProgressBar mProgressBarLoading;
	private int mShowUgcHelp = 0;

	private String modelType = "";

	private String mCustomModelType;
	private boolean mIsCustomModelReset;
	private boolean isCommonModelType;

	/**
	 * Every result of the loader thread, and the clip-audio polling timer, reaches the UI thread
	 * through this handler. init and onDestroy empty its queue.
	 */
	private Handler mHandler = new ActivityHandler(this);

	private final int MAX_OFFLINE_LENGTH = -1;
	/**
	 * Number of marker pictures kept for offline reading; -1 keeps them all. loadPhotos trims
	 * mPhotos to this length after sorting.
	 */
	private int mCurrentMaxOfflineLength = -1;
	private String mCaption;
	/**
	 * Records how a media action was reached, and is passed on to dialogs and CollectionManager
	 * records. 0 is a direct file path from MsgBtnClick or a custom button, 1 an online default
	 * zone, 2 an offline default button.
	 */
	private int statisticsType = 0;

	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;
	protected FragmentManager mFragmentManager = null;

	/**
	 * Wall-clock start of the current reading session. init and onDestroy turn the elapsed time
	 * into whole seconds for ConnectServerFacade.
	 */
	protected long mStartReadingTime = 0L;
	/**
	 * Page markers read from the DIY marker config. They take the place of mMarkers whenever the
	 * book type is DIY_BOOK.
	 */
	private List<PageMarker> mPageMarkers = new ArrayList<PageMarker>();

	private AudioListener audioListener;
	private Timer audioTimer;
	private AutoFocusTask mAutoFocusCameraTask;
	private View mCurrentUgcView;
	private String mDayAndNight;
	private OperaPopupWindow mOperaPopup;
	private String mResourcePath;
	private OperaTextPopupWindow mSharePopup;
	private User mUser;
	/**
	 * IDs of events that were responded to and not yet cancelled, in the order they started.
	 * popEvents and noResponseEvents use it to stop earlier events before a new one runs.
	 */
	private ArrayList<String> mCurrentEventIDs = null;
	private ArrayList<Integer> mPageIndexs = null;
	/**
	 * Player for book audio and custom recordings. It is created on demand and released and set to
	 * null by stopAudio, so null means nothing is loaded.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Separate player for bundled raw sounds played by playAudio(int), so a feedback sound leaves
	 * the book audio player's state alone.
	 */
	private MediaPlayer mResourceMediaPlayer = null;
	private String mActionID = null;
	/**
	 * Time of the last accepted tap. onClick and clickImageView both read and write it, so a tap
	 * on either path blocks the other for 800 ms.
	 */
	private long mClickTime = 0L;
	private View mScreenBlack = null;
	private View mParentVideoView = null;
	private View mVideoLocalView = null;
	private View mVideoActualView = null;
	private View mVideoCancelView = null;
	private ImageView mContinueReadImageView = null;
	private ImageView mContinueReadImageView1 = null;
	private ImageView mReadThroughImageView = null;
	private View mParentImageView = null;
	private Button mImageLocalView = null;
	private Button mImageActualView = null;
	private Button mImageCancelView = null;
	protected View mRootView = null;
	private View mView = null;
	/**
	 * Request codes for the gallery picks started in onClick. onActivityResult also handles 2 for
	 * the activation result and 3 for a bitmap result.
	 */
	private final int LOCAL_MIDEA = 0;
	private final int LOCAL_PICTURE = 1;
	private final int SET_ACTIVE = 2;
	private ImageView mCurrentAudioView = null;
	/**
	 * Fallback button edge in pixels, from R.dimen.model_3d_normal, used when a computed button
	 * size truncates to zero.
	 */
	private int mDefaultButtonSize = 0;
	/**
	 * Scale applied to button sizes in new-format books. Until setScaleFactor is called it is 0,
	 * so getButtonSizeForNewBook gets a width of 0 and falls back to mDefaultButtonSize.
	 */
	private float mScaleFactor = 0.0F;
	private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;
	private final float WIDTH_HEIGHT_RATIO = 1.3F;
	/**
	 * ID of the audio that is currently loaded. A playAudio call with a different ID first stops
	 * the old audio, and stopAudio clears it.
	 */
	private String mUniqueAudioID = null;
	private MediaRecorder mMediaRecord = null;
	private boolean mIsStop = false;
	private BookActivation mBookActivation = null;
	private MXRFileListManager mMxrFileListManager = null;
	private boolean mIsNeedInactive = true;
	private SensorManager mSensorManager = null;
	/**
	 * Latest z-axis accelerometer reading. It starts at 2.0 and keeps that value until the first
	 * sensor event arrives.
	 */
	private double mZvertical = 2.0;
	private final double mGravity = -9.80665;
	private String mUserID = null;
	private MXRConstant.RETURN_TYPE mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
	private boolean mIsLoadMarkerFromTrain = false;
	private boolean mHasMarkerWithLogo = false;
	private final int ASSIGN_SEEKBAR = 4;
	private final int INTERVAL_TIME = 100;
	private Timer mTimer = null;
	/**
	 * Clip bounds of the current audio in seconds; an end of -1 means play to the end of the file.
	 * When either value differs from its default, goPlayAudio starts the 100 ms polling timer.
	 */
	private float mStartTime = 0.0F;
	private float mEndTime = -1.0F;
	private Audio mCurrentAudio = null;
	private boolean mIsARMv7CPU = true;
	private boolean mIsIntelCPU = false;
	private GoldShowView mGoldShowView = null;
	private View mCurrentFaceRecordView = null;
	private Size mMarkerSize = null;
	private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType = MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE;
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * Touch slop in pixels from R.dimen.card_move_offset, set in onCreate. A card button lift that
	 * moved at most this far in both directions counts as a tap.
	 */
	private int mMoveOffset = 0;
	/**
	 * Simulated loading progress, raised by 10 on each LOADING_PROGRESS message until it reaches
	 * 100.
	 */
	private int mCurrentProgress = 0;
	private boolean mIsDiyBook = false;
	private boolean mHasModel = false;
	public boolean canGo360Scene = false;
	public boolean has360SceneAction = false;
	public BookUnlockDialog mUnlockBookDialog = null;
	/**
	 * Camera background flag taken from the model action. "0" makes MsgShow4DModelDetailEvent send
	 * MsgOpenCamBg; any other value sends MsgCloseCamBg.
	 */
	private String mCameraBackground = "0";
	/**
	 * Title state of the ground item in the operation popup. True means the item reads "close
	 * ground"; onItemClick flips it on each tap.
	 */
	private boolean mClickedOperaItem = true;
	private boolean mIsBackCamera = true;
	/**
	 * Set while a shake-type action may run. closeMultimedia resets the Unity parameters only
	 * while it is true.
	 */
	private boolean canShakeActionInvoke = false;
	public String mDeleteMarkerIds = "";
	/**
	 * Keeps only the z value of accelerometer events. initUserAcceleration also registers it for
	 * the gyroscope, but those events fail the type check and are ignored.
	 */
	final SensorEventListener myAccelerometerListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mZvertical = event.values[2];
			}
		}
	};
	/**
	 * True between onResume and onPause. On the first playAudio(Audio) call after a return it is
	 * cleared instead of pausing, so that one pause request is swallowed.
	 */
	private boolean isBackReturn = false;
	private boolean hasClickHot = false;
	private boolean isSpcBook = false;
	public boolean hasShowShareText = false;
	/**
	 * Count of markers recognised in the special books flagged by isSpecialBook. It appears in
	 * share texts once it is above 0.
	 */
	public int mCustomBookScanList = 0;
	private String mLinkedResources = "";
	private String mShowStyle = "";
	public boolean mIsSetCurMarkerFromUnity = false;

	/**
	 * Receives the "arprocess.coloregg.listener" broadcast that registerColorEggListener
	 * subscribes to.
	 */
	public class ReceiveColorEggListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean getColorEgg = intent.getBooleanExtra("onGetColorEgg", false);
			boolean openColorEgg = intent.getBooleanExtra("onOpenColorEgg", false);

			// Getting an egg of a known type (any value except -1) syncs the user's info. Opening
			// an egg replaces the current dialog with a toast shown for 5 seconds.
			if (getColorEgg) {
				int color_egg_type = intent.getIntExtra("color_egg_get_type", -1);
				if (color_egg_type != -1) {
					MethodUtil.getInstance().syncUserInfo(BaseARActivity.this, true);
				}
			} else if (openColorEgg) {
				dismissCurrentDialog();
				showToastDialog(getString(R.string.getted_egg_later), 5000L);
			}
		}
	}

	/**
	 * Background loop that asks the camera to refocus about every 8 seconds: a 3 s wait, one
	 * focus, then a 5 s wait. stop only clears the flag, so the loop ends after its current sleep.
	 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
		private boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {
			while (running) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the first sleep, so a stop during that wait skips the focus
				// call.
				if (running) {
					triggerAutoFocus();
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void stop() {
			running = false;
		}

		public void triggerAutoFocus() {
			// Offline reading has no live camera, so no focus is requested.
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				return;
			}
			// The focus call goes to the UI thread because the loop itself runs on the AsyncTask
			// pool.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mclCamera.getInstance(BaseARActivity.this).autoFocus();
				}
			});
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * Holds the activity through a weak reference, so queued or delayed messages do not keep a
	 * finished activity in memory. A message that arrives after the activity is collected is
	 * dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<BaseARActivity> mActivity;

		public ActivityHandler(BaseARActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			if (mActivity.get() != null && message != null) {
				mActivity.get().handleMyMessage(message);
			}
		}
	}

	/**
	 * Adds an event ID only once. Duplicates are ignored, so noResponseEvents cancels each event
	 * only once.
	 */
	private void addCurrentEvent(String eventID) {
		if (mCurrentEventIDs == null) {
			mCurrentEventIDs = new ArrayList<>();
		}
		if (!mCurrentEventIDs.contains(eventID)) {
			mCurrentEventIDs.add(eventID);
		}
	}

	/**
	 * Wraps mCurrentViewIndex into 0..mMultiViewCount-1 before it is sent; the caller increments
	 * it afterwards. With mMultiViewCount 3 and a starting index of 1, successive switches send 1,
	 * 2, 0, 1.
	 */
	private void addMultiViewIndex() {
		if (mMultiViewCount > 0) {
			mCurrentViewIndex %= mMultiViewCount;
		}
	}

	/**
	 * Fills mPhotos from the marker picture files, or for DIY books from the marker config, and
	 * always ends with a placeholder entry. loadPhotos calls it on the loader thread, and mPhotos
	 * is created if still null.
	 */
	private void addPhotos(File[] files) {
		if (mPhotos == null) {
			mPhotos = new ArrayList<>();
		}
		// DIY books ignore the files and read their pages from the marker config in mBookPath.
		// mIsDiyBook stays true even when the type is then reset to NORMAL_BOOK.
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			mIsDiyBook = true;
			mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
			if (!DIYUtils.isMyDiyBook(this, mBook)) {
				// build markers from the page markers and read it as a normal book
				mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
				// A DIY book made by someone else is read as a normal book: page marker i becomes
				// a Marker and a Page with ID "i" and that marker's page number, so index-based
				// lookups work through mMarkers.
				mMarkers = new ArrayList<>();
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							MethodUtil.getInstance().loadBitmap(mPageMarkers.get(i).getURL(getGUID()))));
					Marker marker = new Marker();
					marker.setMarkerId(String.valueOf(i));
					marker.setPath(mPageMarkers.get(i).getURL(getGUID()));
					Page page = new Page();
					page.setMarkerID(String.valueOf(i));
					page.setPageIndex(mPageMarkers.get(i).getNum());
					marker.setPage(page);
					mMarkers.add(marker);
				}
			} else {
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							MethodUtil.getInstance().loadBitmap(mPageMarkers.get(i).getURL(getGUID()))));
				}
			}
		} else {
			// Files whose bitmap fails to load are skipped. Bitmaps that load but are not kept are
			// recycled at once to free their memory.
			for (File file : files) {
				if (file != null) {
					Bitmap bitmap = MethodUtil.getInstance().loadBitmap(file.getAbsolutePath());
					if (bitmap != null) {
						String[] nameParts = file.getName().split("\\.");
						if (nameParts != null && nameParts.length > 0) {
							// Names starting with markerTemp are working copies, not pages, and
							// are dropped.
							if (nameParts[0].startsWith("markerTemp")) {
								bitmap.recycle();
							} else if (getMarkerIndexByName(file.getAbsolutePath()) == -1) {
								bitmap.recycle();
							} else {
								int markerIndex = getMarkerIndexByName(file.getAbsolutePath(), null);
								int pageIndex = getMarkerPageIndexByMarkerIndex(markerIndex);
								// A marker without a page falls back to page 1.
								if (pageIndex == -1) {
									pageIndex = 1;
								}
								mPhotos.add(new CustomBitmap(markerIndex, String.valueOf(pageIndex), bitmap));
							}
						}
					}
				}
			}
		}
		// Trailing placeholder with a null bitmap, page "-1" and marker index files.length.
		// loadPhotos sorts it with the rest by marker index, so code reading mPhotos must cope
		// with an entry that has no bitmap.
		mPhotos.add(new CustomBitmap(files.length, "-1", null));
	}

	/**
	 * Adds the orientation switch item to the popup once a model is showing online in a
	 * rocket-card or hand-drawn fragment, or in any press-ID "1" book. isActionExist keeps it from
	 * being added twice.
	 */
	private void addSwitchAction() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mHasModel
				&& (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
						|| mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment
						|| "1".equals(mBook.getPressID()))
				&& mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_direction_switch)) {
			mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.direction_switch),
					R.drawable.icon_direction_switch));
			mOperaPopup.notifyData();
		}
	}

	/**
	 * Asks the server whether an ISLI code is registered before a 3D model opens. The model opens
	 * when the reply has a success code and packageName contains the file name of resolutionUrl. A
	 * parse exception or a network error opens it anyway, and a clean reply that fails the check
	 * opens nothing.
	 */
	private void check3DIsli(final BaseAction action, final String isliCode, final String packageName) {
		XmlRequest q1 = new XmlRequest(Request.Method.POST, URLS.CHECK_ISLI_URL, null,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						boolean hasModel = false;
						boolean isExist = false;
						String resolutionUrl = "";
						try {
							int event = response.getEventType();
							while (event != XmlPullParser.END_DOCUMENT) {
								switch (event) {
								case XmlPullParser.START_TAG:
									String tagName = response.getName();
									if ("resolutionUrl".equals(tagName)) {
										resolutionUrl = response.nextText();
									}
									if ("errorCode".equals(tagName)) {
										String errorCode = response.nextText();
										// Either of these two codes counts as the model being
										// available.
										if ("00000000".equals(errorCode) || "01000000".equals(errorCode)) {
											hasModel = true;
										}
									}
									break;
								}
								event = response.next();
							}
							if (StringKit.isNotEmpty(resolutionUrl) && StringKit.isNotEmpty(packageName)) {
								// File name after the last slash. For a resolutionUrl ending in
								// "/pack.zip" the check looks for "pack.zip" inside packageName,
								// which handleBaseAction passes as mModelPath.
								String fileName = resolutionUrl.substring(resolutionUrl.lastIndexOf("/") + 1,
										resolutionUrl.length());
								if (packageName.contains(fileName)) {
									isExist = true;
								}
							}
							if (hasModel && isExist) {
								enterModel(action);
							}
						} catch (Exception e) {
							enterModel(action);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						enterModel(action);
					}
				}) {
			@Override
			public Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<>();
				params.put("isliCode", isliCode);
				return params;
			}
		};
		q1.setIsliCode(isliCode);
		// 3000 ms timeout, one retry, backoff multiplier 1.0.
		q1.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
		RequestQueueManager.getInstance().addRequest(q1);
	}

	/**
	 * Asks the server for this book's activation state. The answer arrives later through the
	 * listener, so mBookType can change from HAND_DRAW_INACTIVE_BOOK to HAND_DRAW_ACTIVE_BOOK
	 * after setBookType has returned and loading has begun.
	 */
	private void checkBookActivatedState() {
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();

		String formatterUserId = DBUserManager.getInstance().getDeviceId(BaseARActivity.this,
				String.valueOf(getUserID()));
		// The user ID is parsed with Integer.parseInt, so it has to be numeric at this point.
		ServerActivationManager.getInstance().checkBookActivatedState(Integer.parseInt(getUserID()), imei,
				mBook.getGUID(), new ServerActivationManager.IServerCheckBookActivatedStateListener() {

					@Override
					public void onAccessBookActivatedStateCompleted(BookActivation bookActivation) {
						mBookActivation = bookActivation;

						// Activation state 0 means active. The result is cached through
						// DBActivationManager whatever its state.
						if (mBookActivation != null && mBookActivation.getActivatState() == 0) {
							mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
						}

						DBActivationManager.getInstance().saveBookActivation(BaseARActivity.this, bookActivation);
					}

					@Override
					public void onAccessBookActivatedStateFailed(String errorMessage) {
						// A failed check leaves the book treated as inactive.
						mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
					}
				});
	}

	/**
	 * Lower-case picture extensions accepted by isPicSupport; the suffix is lower-cased before it
	 * is compared.
	 */
	private String[] EXTENSION_SUFFIX = { "jpg", "png", "jpeg", "gif", "bmp" };

	private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;

	private boolean mSuperColorEgg;

	private int mImagePadding = 0;

	private ReceiveColorEggListener mReceiveColorEggListener = null;

	/**
	 * Empties the parsed maps and the cached XMLParse data before a DIY book loads, so nothing
	 * from a previously read book is carried over. The map objects themselves are kept.
	 */
	private void clearArrays() {
		if (mResources != null) {
			mResources.clear();
		}
		if (mEvents != null) {
			mEvents.clear();
		}
		if (mPageIndexs != null) {
			mPageIndexs.clear();
		}
		XMLParse.getInstance().clearAll();
	}

	private boolean isABBtnGame;

    /**
     * Recycles every bitmap in mPhotos and mCardPhotos and drops both lists. loadPhotos copies the
     * same CustomBitmap objects into both lists, so the isRecycled check keeps a shared bitmap
     * from being recycled twice.
     */
    private void clearPhotos() {
        if (mPhotos != null && mPhotos.size() > 0) {
            for (CustomBitmap customBitmap : mPhotos) {
                if (customBitmap != null) {
                    Bitmap bitmap = customBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }
        if (mCardPhotos != null && mCardPhotos.size() > 0) {
            for (CustomBitmap customBitmap : mCardPhotos) {
                if (customBitmap != null) {
                    Bitmap bitmap = customBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mCardPhotos.clear();
            mCardPhotos = null;
        }
        // Requests a collection straight after the large bitmaps are released.
        System.gc();
    }

    /**
     * Position of the marker whose path equals markerName; -1 when none matches, the name is empty
     * or there are no markers.
     */
    private int getMarkerIndexByName(String markerName) {
        if (mMarkers == null || TextUtils.isEmpty(markerName) || mMarkers.size() <= 0) {
            return -1;
        }
        int i = 0;
        for (Marker mMarker : mMarkers) {
            if (mMarker != null && markerName.equals(mMarker.getPath())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Same search, but it returns 0 on a miss. On a hit it also replaces the marker's path with
     * buttonName when one is given; loadPhotos uses that to point a marker at its color_ picture.
     */
    private int getMarkerIndexByName(String markerName, String buttonName) {
        if (mMarkers == null || TextUtils.isEmpty(markerName) || mMarkers.size() <= 0) {
            return 0;
        }
        int i = 0;
        for (Marker mMarker : mMarkers) {
            if (mMarker != null && markerName.equals(mMarker.getPath())) {
                if (!TextUtils.isEmpty(buttonName)) {
                    mMarker.setPath(buttonName);
                }
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Scales a button picture by the 3D scale's x and z and by mScaleFactor, truncating to int. A
     * 200 x 100 picture with scale x 0.5, z 2 and factor 1.5 gives 150 x 300. If either side
     * truncates to 0, both sides become mDefaultButtonSize; either null input returns null.
     */
    private Size getButtonSizeForNewBook(Size buttonSize, Vector3D aVector3D) {
        Size size = null;
        if (buttonSize != null && aVector3D != null) {
            int width = (int) (buttonSize.getWidth() * aVector3D.getX() * mScaleFactor);
            int height = (int) (buttonSize.getHeight() * aVector3D.getZ() * mScaleFactor);
            size = new Size();
            if (width == 0 || height == 0) {
                size.setWidth(mDefaultButtonSize);
                size.setHeight(mDefaultButtonSize);
            } else {
                size.setWidth(width);
                size.setHeight(height);
            }
        }
        return size;
    }

    /**
     * Handles a tap on an online default zone: records the click by type, logs a hot-point
     * statistic, cancels other active events and responds to the touch event for buttonID.
     */
    private void clickDefaultButton3DOnline(String buttonID, int buttonType) {
        statisticsType = 1;
        // 触屏事件的跳转
        String buttonTypeStr = "UN_KNOW";
        // Type codes match switchTypeByTypeId: 0 video, 1 audio, 3 website, 4 image. Any other
        // code is logged as UN_KNOW with no click record.
        switch (buttonType) {
            case 0:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 3);
                buttonTypeStr = "video";
                break;
            case 1:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 2);
                buttonTypeStr = "audio";
                break;
            case 3:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 5);
                buttonTypeStr = "website";
                break;
            case 4:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 4);
                buttonTypeStr = "image";
                break;
            default:
                break;
        }
        // 统计
        statisticsHotPointClick(buttonTypeStr);

        if (!TextUtils.isEmpty(buttonID)) {
            String buttonLabel =
                    MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + buttonID;
            // 销毁所有使用该键值的事件队列消息
            ArrayList<String> markReplyLabels = popEvents(buttonLabel);
            // Every other active event, except tracked-marker events and this same label, is
            // cancelled before the new one runs.
            if (markReplyLabels != null && markReplyLabels.size() > 0) {
                for (String originLabel : markReplyLabels) {
                    noResponseEvent(originLabel);
                }
            }
            responseEvent(buttonLabel, mEvents);
        }
    }

    /**
     * Same flow for a touch on a collider of an online model; the event key joins the model name
     * and the collider name.
     */
    private void clickModel3DOnline(String buttonID, String modelID) {
        // 统计
        statisticsHotPointClick("model");

        if (!TextUtils.isEmpty(buttonID) && !TextUtils.isEmpty(modelID)) {
            String modelLabel =
                    MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + buttonID + "+" + modelID;
            // 销毁所有使用该键值的事件队列消息
            ArrayList<String> markReplyLabels = popEvents(modelLabel);
            if (markReplyLabels != null && markReplyLabels.size() > 0) {
                for (String originLabel : markReplyLabels) {
                    noResponseEvent(originLabel);
                }
            }
            responseEvent(modelLabel, mEvents);
        }
    }

    /**
     * Entry point for a tap on an offline button view. Only buttons of animation type 0 react, and
     * taps within 800 ms of the last accepted one are dropped.
     */
    private void clickImageView(final Button3D button, View view) {
        if (button == null || view == null || button.getAnimationTypes() != 0) {
            return;
        }
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        // A card screen pauses its page timer as soon as a button is used.
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
        }

        // Tapping the audio button that is playing while continuous reading runs only stops
        // continuous reading.
        if (mCurrentAudioView == view && stopContinueReadIfNeeded()) {
            return;
        }

        // Counts the tap for the current read type before the action runs.
        ARUtil.getInstance().saveButtonClickCount(this, mReadType);

        // Custom buttons run their own action. A default button tapped during continuous reading
        // turns continuous reading off instead of playing.
        if (button.isCustom()) {
            clickCustomButton3D(button, view);
        } else {
            if (isContinueReading()) {
                setIsContinueReading(false);
            } else {
                clickDefaultButton3D(button, view);
            }
        }
        // 首次点击按钮后停止引导动画并记录
        if (mOffLineReadFragment != null && mOffLineReadFragment.dragHelper != null
                && mOffLineReadFragment.dragHelper.isStart()) {
            // Any tap stops the first-button guide animation, and the fact is stored so the guide
            // is not shown again.
            mOffLineReadFragment.dragHelper.stopAll();
            if (!getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS)
                    .getBoolean("has_click_first_btn", false)) {
                getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("has_click_first_btn", true).commit();
            }
        }
    }

    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * Keeps only files whose names start with color_, returning null rather than an empty array
     * when there are none.
     */
    private File[] filterFile(File[] files) {
        if (files != null && files.length > 0) {
            List<File> list = new ArrayList<>();
            for (File file : files) {
                if (file.getName().startsWith("color_")) {
                    list.add(file);
                }
            }
            if (list.size() > 0) {
                File[] filtered = new File[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    filtered[i] = list.get(i);
                }
                return filtered;
            }
        }
        return null;
    }

    /**
     * Loads the audio's file, looked up in mResources, into the already created mMediaPlayer and
     * prepares it synchronously. ARUtil.canMediaPlay, given the clip times, the duration and the
     * player, then decides whether it plays; if not, the audio is stopped and the player released.
     * IOException from setDataSource or prepare propagates to playAudio, which catches it.
     */
    private void goPlayAudio(Audio audio, boolean withoutViewAnim) throws IOException {
        if (audio.getStartTime() == 0.0F) {
        }
        mMediaPlayer.setDataSource(this, Uri.parse(mResources.get(audio.getAudioID())));
        new NullPointerException("goPlayAudio::").printStackTrace();
        Log.d("play audio", "goPlayAudio: " + audio.getAudioID());
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        mMediaPlayer.setVolume(0.8F, 0.8F);
        mMediaPlayer.prepare();
        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();
        // Duration in milliseconds, held as a float.
        float duration = mMediaPlayer.getDuration();
        boolean canPlay = ARUtil.getInstance()
                .canMediaPlay(this, audio.getStartTime(), audio.getEndTime(), duration, mMediaPlayer, 1);
        Log.d("play audio", "canPlay: " + canPlay + " " + mStartTime + "  " + mEndTime);
        if (canPlay) {
            // A clipped audio needs the 100 ms timer, which stops playback at mEndTime.
            if (isClipAudio()) {
                startTimer();
            }
            mIsPlayingAudio = true;
            mUniqueAudioID = audio.getUniqueAudioID();
            this.mCurrentAudio = audio;
            // Track-event audio on card screens plays without the button animation.
            if (!withoutViewAnim) {
                playCurrentViewAnim();
            }
        } else {
            stopAudio(true);
        }
    }

    /**
     * Runs on the UI thread for every ActivityHandler message.
     */
    private void handleMyMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                // Loading finished: card screens close the dialog and show their card fragment;
                // other books choose their fragment in setTabSelection.
                case LOADING_COMPLETED:
                    mRootView.setVisibility(View.VISIBLE);
                    if (this instanceof FlashCardsActivity) {
                        dismissCurrentDialog();
                        ((FlashCardsActivity) this).setCardFragment();
                        break;
                    }
                    setTabSelection();
                    break;
                case DOWNLOAD_ERROR:
                    // For a book that is not DIY, a load failure shows a 4-second toast, deletes
                    // the book's local copy and closes the screen 4.5 s later, after the toast. A
                    // DIY book with no pictures still opens so pages can be added.
                    if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK) {
                        dismissCurrentDialog();
                        mCurrentDialog = MethodUtil.getInstance()
                                .showToast(this, getString(R.string.download_error), 4000L);
                        if (mBook != null) {
                            MethodUtil.getInstance().removeBook(this, mBook.getGUID());
                        }
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseARActivity.this.finish();
                            }
                        }, 4500L);
                        break;
                    }
                    mRootView.setVisibility(View.VISIBLE);
                    setTabSelection();
                    break;
                case LOADING_PROGRESS:
                    // 模拟加载进度，越往后越慢
                    mCurrentProgress += 10;
                    mProgressBarLoading.setProgress(mCurrentProgress);
                    // Steps come 400 ms apart up to 60%, then slow down: at 70 the next step waits
                    // 70*60+400 = 4600 ms, at 80 5200 ms, at 90 5800 ms, and at 100 no further
                    // message is posted.
                    if (mCurrentProgress <= 60) {
                        mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
                        break;
                    }
                    if (mCurrentProgress > 60 && mCurrentProgress < 100) {
                        mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, mCurrentProgress * 60 + LOADING_PROGRESS_DELAY);
                    }
                    break;
                // Message 4 comes from the startTimer task every 100 ms while a clipped audio
                // plays.
                case 4:
                    // 截取播放的音频到达结束时间后停止
                    if (mMediaPlayer != null) {
                        int currentPosition = mMediaPlayer.getCurrentPosition();
                        // mEndTime is in seconds and the position in milliseconds, so an end time
                        // of 3.5 stops playback once the position reaches 3500. Read progress is
                        // credited only for book audio in normal books outside continuous reading.
                        if (mMediaPlayer != null && mEndTime != -1.0F && currentPosition >= mEndTime * 1000.0F) {
                            if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
                                changeReadPercent(mCurrentAudio.getID(), true);
                            }
                            if (isCardBaiKe()) {
                                MsgResetBaikeIndex();
                            }
                            stopAudio(true);
                            playContinueReadAudioIfNeeded();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the add-image sheet and its dimmed backdrop if they are shown; clearAnimation stops a
     * slide-in that is still running.
     */
    private void hideAddImageAnim() {
        if (mParentImageView.getVisibility() != View.GONE) {
            mParentImageView.clearAnimation();
            mParentImageView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /**
     * Same for the add-video sheet.
     */
    private void hideAddVideoAnim() {
        if (mParentVideoView.getVisibility() != View.GONE) {
            mParentVideoView.clearAnimation();
            mParentVideoView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the stored user and sets the application's account type from it: account type 1, a
     * user authorised for type 1, or UN_KNOW. With no stored user nothing is set here and
     * getUserID fills mUserID later.
     */
    private void initData() {
        mUser = MXRDBManager.getInstance(this).getUserIfExist();
        if (mUser != null) {
            mUserID = String.valueOf(mUser.getUserID());
            if (mUser.getAccountType() == 1) {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            } else if (MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(), 1)) {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            } else {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            }
        }
    }

    /**
     * Creates the operation popup once, sized WRAP_CONTENT (-2) both ways, with a share item.
     * Later calls remove the direction switch when no model is loaded, or try to add it again when
     * one is.
     */
    private void initOperaPopup() {
        if (mOperaPopup == null) {
            mOperaPopup = new OperaPopupWindow(this, -2, -2);
            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.share_picture), R.drawable.icon_share));
            addSwitchAction();
            mOperaPopup.setItemOnClickListener(this);
        } else if (!mHasModel) {
            mOperaPopup.removeAction(R.drawable.icon_direction_switch);
        } else {
            addSwitchAction();
        }
    }

    /**
     * Shows the hint image chosen by intentTagToActivity; 0 or 4 shows none of them.
     */
    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView) view.findViewById(R.id.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_through);
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.VISIBLE);
        } else if (mShowUgcHelp == 2) {
            mContinueReadImageView.setVisibility(View.VISIBLE);
        } else if (mShowUgcHelp == 3) {
            mReadThroughImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers for accelerometer and gyroscope events at normal rate. onPause unregisters the
     * listener and onResume registers it again for the accelerometer only.
     */
    private void initUserAcceleration() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Binds the add-video and add-image sheets, the dimmed backdrop and the gold coin view, all
     * routed to onClick. The subclass must have set a content view containing these IDs before
     * init runs.
     */
    private void initView() {
        mRootView = findViewById(R.id.fl_rootview);
        mParentVideoView = findViewById(R.id.rl_parent_video);
        mVideoLocalView = findViewById(R.id.btn_video_local);
        mVideoActualView = findViewById(R.id.btn_video_actual);
        mVideoCancelView = findViewById(R.id.btn_video_cancel);
        mVideoLocalView.setOnClickListener(this);
        mVideoActualView.setOnClickListener(this);
        mVideoCancelView.setOnClickListener(this);
        mParentImageView = findViewById(R.id.rl_parent_image);
        mImageLocalView = (Button) findViewById(R.id.btn_image_local);
        mImageActualView = (Button) findViewById(R.id.btn_image_actual);
        mImageCancelView = (Button) findViewById(R.id.btn_image_cancel);
        mImageLocalView.setOnClickListener(this);
        mImageActualView.setOnClickListener(this);
        mImageCancelView.setOnClickListener(this);
        mScreenBlack = findViewById(R.id.iv_screen_bg);
        mScreenBlack.setOnClickListener(this);
        View goldView = findViewById(R.id.fl_gold_view);
        goldView.setOnClickListener(this);
        mGoldShowView = new GoldShowView(this, goldView);
    }

    /**
     * True only for card screens of type COGNITION, LISTEN or LOOK; their offline buttons get the
     * tap-or-swipe handling in addView.
     */
    private boolean isCardOfflineExceptBaike() {
        boolean result = false;
        if (this instanceof FlashCardsActivity) {
            switch (((FlashCardsActivity) this).getCardType()) {
                case COGNITION:
                case LISTEN:
                case LOOK:
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Online with a rocket-card or curriculum-schedule fragment. Such books notify Unity of marker
     * changes instead of opening model details.
     */
    private boolean isCardRocket() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null
                && (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                || mOnLineReadFragment instanceof CurriculumScheduleReadFragment);
    }

    /**
     * With start 0 and end -1 the whole file plays; any other pair, such as a start of 2.0, makes
     * it a clip.
     */
    private boolean isClipAudio() {
        return mStartTime != 0.0F || mEndTime != -1.0F;
    }

    /**
     * Case-insensitive: "PNG" is lower-cased with Locale.US and then matches "png".
     */
    private boolean isPicSupport(String suffix) {
        if (!TextUtils.isEmpty(suffix) && EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
            for (String supported : EXTENSION_SUFFIX) {
                if (!TextUtils.isEmpty(supported) && suffix.toLowerCase(Locale.US).equals(supported)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts names whose last dot-separated part is a supported picture extension.
     */
    private class PicFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            String[] sp = filename.split("\\.");
            if (sp != null && sp.length > 0) {
                String suffix = sp[sp.length - 1];
                return isPicSupport(suffix);
            }
            return false;
        }
    }

    /**
     * Loads marker pictures from the book's markers folder into mPhotos, then posts
     * LOADING_COMPLETED on success or DOWNLOAD_ERROR when there is nothing to show. mPhotos must
     * already be non-null. The early returns on DOWNLOAD_ERROR skip setLockPageIndex.
     */
    @SuppressLint("UseValueOf")
    private void loadPhotos() {
        final String markers_path = mBookPath + MXRConstant.MARKERS_NAME;
        // Card screens keep their own copy of the full marker list before anything below trims the
        // pictures.
        if (this instanceof FlashCardsActivity) {
            if (mCardMarkers == null) {
                mCardMarkers = new ArrayList<Marker>();
            }
            mCardMarkers.addAll(mMarkers);
        }
        // load markers from internal disk
        if (!TextUtils.isEmpty(markers_path)) {
            final File file = new File(markers_path);
            if (file != null) {
                // Only supported picture files are listed; a missing folder or no such files
                // counts as a download error.
                File[] files = file.listFiles(new PicFileFilter());
                if (files != null && files.length > 0) {
                    if (isHandDrawBook()) {
                        // 手绘书过滤，只显示彩色图部分
                        File[] colorfiles = filterFile(files);
                        // Hand-drawn books show only their color_ pictures; when there are none,
                        // all pictures go through addPhotos instead.
                        if (colorfiles != null && colorfiles.length > 0) {
                            for (File f : colorfiles) {
                                if (f != null) {
                                    Bitmap bm = ARUtil.getInstance().createChangedImage(f.getAbsolutePath());
                                    if (bm != null) {
                                        String fileName = f.getName();
                                        String[] fileNames = fileName.split("\\.");
                                        if (fileNames != null && fileNames.length > 0) {
                                            // The color_ picture is matched to the marker whose
                                            // path is the same name without color_, and that
                                            // marker's path is switched to the color picture. For
                                            // example ".../color_p1.png" looks up ".../p1.png".
                                            int markerIndex = getMarkerIndexByName(f.getAbsolutePath().replace("color_", ""),
                                                    f.getAbsolutePath());
                                            int pageIndex = getMarkerPageIndexByMarkerIndex(markerIndex);
                                            if (pageIndex == -1) {
                                                pageIndex = 1;
                                            }

                                            mPhotos.add(new CustomBitmap(markerIndex, new Integer(pageIndex).toString(), bm));
                                        }
                                    }
                                }
                            }
                        } else {
                            addPhotos(files);
                        }
                    } else {
                        addPhotos(files);
                    }
                } else {
                    sendMessage(DOWNLOAD_ERROR);
                    return;
                }

                // An empty list, which the hand-drawn branch gives when every color picture fails
                // to decode, is also a download error.
                if (mPhotos == null || mPhotos.size() == 0) {
                    sendMessage(DOWNLOAD_ERROR);
                    return;
                }

                try {
                    // Orders the pictures by marker index so the pager follows marker order. Any
                    // exception from sorting is ignored and the unsorted order kept.
                    Collections.sort(mPhotos, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            if (lhs != null && rhs != null && lhs instanceof CustomBitmap) {
                                int lid = ((CustomBitmap) lhs).getMarkerIndex();
                                int rid = ((CustomBitmap) rhs).getMarkerIndex();
                                Integer laid = new Integer(lid);
                                Integer raid = new Integer(rid);
                                return laid.compareTo(raid);
                            }

                            return 0;
                        }
                    });
                } catch (Exception e) {
                    //ignore it
                }
                // Card screens keep the full sorted list before the offline limit trims mPhotos.
                if (this instanceof FlashCardsActivity) {
                    if (mCardPhotos == null) {
                        mCardPhotos = new ArrayList<CustomBitmap>();
                    }
                    mCardPhotos.addAll(mPhotos);
                }

                // With a limit of 4 and 10 pictures, only the first 4 in marker order stay
                // readable offline.
                if (mCurrentMaxOfflineLength != -1 && mPhotos.size() > mCurrentMaxOfflineLength) {
                    mPhotos = mPhotos.subList(0, mCurrentMaxOfflineLength);
                }
            }
        }
        // The lock index is resolved before the completion message, so the fragment set up in
        // setTabSelection already sees it.
        setLockPageIndex();
        sendMessage(LOADING_COMPLETED);
    }

    /**
     * Completion handling for book audio. Unless a subclass track event takes over, it credits
     * read time, re-enables word recognition online, resets the baike index, updates read percent,
     * then stops the audio and moves continuous reading on.
     */
    private void mediaComplement(Audio audio) {
        if (!TextUtils.isEmpty(audio.getID())) {

        }

        if (!playTrackEventAudio(audio)) {
            // Read time counts only for normal books that are not flash cards and not in
            // continuous reading.
            if (!isContinueReading() && isNormalBook() && !isFlashCard()) {
                addReadTime();
                if (isOnlineRead()) {
                    MsgEnableWordRecognitionEvent();
                }
            }
            if (isCardBaiKe()) {
                MsgResetBaikeIndex();
            }
            if (!audio.isCustom()) {
                if (isNormalBook()) {
                    if (!isContinueReading() && !audio.isFromTrackEvent()) {
                        // Offline completions pass true for useCostStar; track-event and custom
                        // audio never change the read percent.
                        changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
                    }
                }
            }
            stopAudio(true);
            playContinueReadAudioIfNeeded();
        }
    }

    /**
     * Cancels every active event, newest first.
     */
    private void noResponseEvents() {
        int size = mCurrentEventIDs != null && mCurrentEventIDs.size() > 0 ? mCurrentEventIDs.size() : 0;
        if (size > 0) {
            // The loop runs backwards because noResponseEvent removes each ID from
            // mCurrentEventIDs while it runs.
            for (int i = size - 1; i >= 0; i--) {
                String id = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(id)) {
                    noResponseEvent(id);
                }
            }
        }
    }

    /**
     * Returns true, after asking continuous reading to move on, when the path is empty or the file
     * is missing, so the caller skips playing it.
     */
    private boolean playNextContinueReadAudio(String path) {
        if (TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && !FileOperator.isFileExist(path))) {
            playNextContinueReadAudioIfNeeded();
            return true;
        }
        return false;
    }

    /**
     * Builds or refreshes the popup first, so its items match the current model state before it
     * shows.
     */
    private void operaPopupViewAnim(View v) {
        initOperaPopup();
        mOperaPopup.switchBackground(isLandscape());
        mOperaPopup.show(v);
    }

    /**
     * Forwards a pause to the registered AudioListener, if any.
     */
    private void pauseIAudio() {
        if (audioListener != null) {
            audioListener.pauseAudio();
            Log.d("BaseARActivity", "pauseIAudio: ");
        }
    }

    /**
     * Icons for DIY default buttons shown to readers other than the maker. Audio sets the image;
     * the other types set the background.
     */
    private void setDIYDefaultImage(MXRConstant.ACTION_TYPE action, ImageView iv) {
        switch (action) {
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_default_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case UN_KNOW:
            case DE_ACTION_3D_BUTTON:
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
        }
    }

    /**
     * Icons for the reader's own custom buttons by action type; 3D and unknown types reuse the
     * custom audio icon.
     */
    private void setCustomImage(MXRConstant.ACTION_TYPE action, ImageView iv) {
        switch (action) {
            case DE_ACTION_AUDIO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_link);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_image);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_video);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_custom_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_custom_comment);
                break;
            case UN_KNOW:
            case DE_ACTION_3D_BUTTON:
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
        }
    }

    /**
     * Hides the tapped face-record button and hands the position of its parent and the video path
     * to the offline fragment, which plays it there. Only offline reading plays it; online the
     * current dialog is just closed.
     */
    private void playFaceRecordVideo(View view, String tmp) {
        if (!TextUtils.isEmpty(tmp)) {
            DataStatistics.getInstance(this).pressOfflineFaceRecord();
            resetState();//将之前的音效state置空
            dismissCurrentDialog();

            if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                mCurrentFaceRecordView = view;
                mCurrentFaceRecordView.setVisibility(View.INVISIBLE);

                mOffLineReadFragment.setAudioState(((ViewGroup) view.getParent()).getX(),
                        ((ViewGroup) view.getParent()).getY(), tmp);
            }
        }
    }

    /**
     * Copies a picture picked from the gallery into the folder the current add-image mode needs,
     * then attaches it: ADD_DIY adds a DIY page and CHANGE_MARKER crops it as a marker. Files that
     * are not pictures get a choose-picture toast, and a path that can't be resolved a not-found
     * toast.
     */
    private void responseFromLocalPicture(Uri uri) {
        if (uri != null) {
            String filePath = ARUtil.getInstance().getRealPathFromURI(this, uri);
            if (TextUtils.isEmpty(filePath)) {
                showToastDialog(getString(R.string.resource_path_not_found));
            } else if (filePath.endsWith("jpg") || filePath.endsWith("png") || filePath.endsWith("jpeg")) {
                // The new name is the current time; a source ending in "jpg" gets ".jpg" and any
                // other accepted one ".png".
                String name = System.currentTimeMillis() + (filePath.endsWith("jpg") ? ".jpg" : ".png");
                String cache_path;
                // ADD_DIY files go into the book's markers folder, ADD_IMAGE files into
                // mResourceParentPath set in onActivityResult, any other mode into the custom
                // marker folder.
                if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                    cache_path = getBookPath() + MXRConstant.MARKERS_NAME + File.separator
                            + name;
                } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                    cache_path = mResourceParentPath + name;
                } else {
                    cache_path = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath) + name;
                }
                try {
                    FileOperator.copyFile(filePath, cache_path);
                    switch (mImageAnimType) {
                        case ADD_DIY:
                            String positionIdentifyDir = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                            if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                                // Without a marker config the picture is cropped to marker size
                                // and becomes the first marker. Otherwise it is registered after
                                // the current page, cropped, added to mPhotos, and shown in the
                                // fragment.
                                if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).hasMarkerConfig()) {
                                    clipImageBySize(cache_path);
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).applyImageToMarker(positionIdentifyDir, cache_path, false);
                                } else {
                                    JSONBuild.getInstance().addDIYMarkers(positionIdentifyDir, cache_path,
                                            mOffLineReadFragment.getCurrentIndex() + 1);
                                    // The highest page number in the config becomes the new
                                    // photo's page label.
                                    int macerConfigNum = JSONBuild.getInstance().getDIYBookMaxIndex(positionIdentifyDir);
                                    clipImageBySize(cache_path);
                                    CustomBitmap photo = new CustomBitmap(mOffLineReadFragment.getCurrentIndex() + 1,
                                            String.valueOf(macerConfigNum),
                                            ARUtil.getInstance().createChangedImage(cache_path));
                                    mPhotos.add(photo);
                                    setPageMarkers();
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).addPhotoView(photo);
                                }
                            }
                            break;
                        case CHANGE_MARKER:
                            if (mOffLineReadFragment != null) {
                                mOffLineReadFragment.setAudioPath(cache_path);
                            }
                            // The system crop screen is tried first; if it can't start, the
                            // picture is cropped in place to 256 x 256.
                            if (!ARUtil.getInstance().startPhotoZoom(this, Uri.fromFile(new File(cache_path)))) {
                                clipImage(cache_path);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e("DreamBook", "onActivityResult Exception3 error.");
                }
            } else {
                showToastDialog(getResources().getString(R.string.choose_picture));
            }
        }
    }

    /**
     * Maps the book's type string to mBookType and a starting mReadType: "1" hand-drawn online,
     * "4" color egg online, "5" normal offline, "103" card baike online, "106" curriculum schedule
     * online, "200" DIY offline. Any other type is a normal book whose mode comes from the file
     * list, and press ID "1" turns it into an online ECNU_BOOK. init calls it before the loader
     * thread starts.
     */
    private void setBookType() {
        mMxrFileListManager = new MXRFileListManager();

        if ("1".equals(mBook.getBookType())) {
            // A hand-drawn book counts as active only with a cached activation of state 0. With
            // none cached it starts inactive while the server is asked.
            if (mBookActivation != null) {
                if (mBookActivation.getActivatState() == 0) {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                } else {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
                }
            } else {
                mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
                checkBookActivatedState();
            }
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("4".equals(mBook.getBookType())) {//彩蛋绘本
            mBookType = MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("5".equals(mBook.getBookType())) {//标准绘本
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;
        } else if ("103".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.CARD_DABAIKE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("106".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("200".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.DIY_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;
        } else {
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
            // A normal book reads its stored offline picture limit first; -1 means none is stored.
            mCurrentMaxOfflineLength = mMxrFileListManager.getOfflineLength(this, getGUID());
            switch (mMxrFileListManager.getReadMode(mBook)) {
                case ONLINE:
                    mReadType = MXRConstant.READ_TYPE.ONLINE;
                    break;
                case OFFLINE:
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    break;
                case UN_KOWN:
                    // When the file list has no read mode, press ID "1" chooses online and
                    // anything else offline.
                    if ("1".equals(mBook.getPressID())) {//出版社ID为1的绘本默认为在线绘本
                        mReadType = MXRConstant.READ_TYPE.ONLINE;
                    } else {
                        mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    }
                    break;
            }

            if ("1".equals(mBook.getPressID())) {//出版社ID为1的绘本默认为在线绘本
                mBookType = MXRConstant.BOOK_TYPE.ECNU_BOOK;
                mReadType = MXRConstant.READ_TYPE.ONLINE;
                // Press-ID "1" books without a stored limit are capped at 4 offline pictures.
                if (mCurrentMaxOfflineLength == -1) {
                    mCurrentMaxOfflineLength = 4;
                }
            }
        }

        mOriginalReadType = mReadType;
    }

    private void setUnknowImage(ImageView iv, Button3D btn3D) {
        if (btn3D != null && iv != null) {
            switch (btn3D.getActionType()) {
                case DE_ACTION_AUDIO:
                    iv.setImageResource(R.drawable.select_btn_default_audio);
                    break;
                case DE_ACTION_2D_IMAGE:
                    iv.setImageResource(R.drawable.select_btn_default_image);
                    break;
                case DE_ACTION_COMMENT:
                    iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                    break;
                case DE_ACTION_2D_VIDEO:
                    iv.setImageResource(R.drawable.select_btn_default_video);
                    break;
                case DE_ACTION_3D_MODEL:
                    iv.setImageResource(R.drawable.select_btn_default_model);
                    break;
                case DE_ACTION_WEBSITE:
                    iv.setImageResource(R.drawable.select_btn_default_link);
                    break;
            }
        }
    }

    /**
     * Turns the "notTip" flag off in the "ecnu" preferences.
     */
    private void saveSharedPreferences() {
        SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("notTip", false);
            editor.commit();
        }
    }

    /**
     * Only the normal offline fragment supports continuous reading; with any other fragment the
     * call does nothing.
     */
    private void setIsContinueReading(boolean isContinueReading) {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null && mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
            ((NormalBookOffLineReadFragment) mOffLineReadFragment).setContinueReading(isContinueReading);
        }
    }

    // 查找被锁定的页：DIY书和已激活的手绘书不锁页
    private void setLockPageIndex() {
        // Only books that are not DIY, not active hand-drawn and without an active cached
        // activation can have a locked page. A card screen ignores a lock on "P01", and a book
        // marked unlocked ignores any lock. When the outer test passes but no lock applies,
        // mLockedPageIndex keeps its earlier value.
        if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK
                && (mBookActivation == null || mBookActivation.getActivatState() != 0)
                && mBookType != MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
            String lockMarkerId = MXRDBManager.getInstance(this).getLockedPage(getGUID());
            if (!TextUtils.isEmpty(lockMarkerId) && (!(this instanceof FlashCardsActivity) || !"P01".equals(lockMarkerId))
                    && !UnlockedBookManager.getInstance().isUnlocked(this, getGUID())
                    && mMarkers != null && mMarkers.size() > 0) {
                for (int i = 0; i < mMarkers.size(); i++) {
                    Marker marker = mMarkers.get(i);
                    if (marker != null && lockMarkerId.equals(marker.getMarkerID())) {
                        // The lock is stored as a marker ID but kept here as that marker's page
                        // index.
                        mLockedPageIndex = marker.getPageIndex();
                        return;
                    }
                }
                return;
            }
        } else {
            // DIY and activated books never lock.
            mLockedPageIndex = -1;
        }
    }

    /**
     * Warns that the device is short of memory. The positive button runs the shared memory
     * callback and then switches to online reading.
     */
    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();

        AtomicBoolean ablock = new AtomicBoolean();
        MaterialDialog dialog = MaterialDialogUtil.getBookNotEnoughMemDialog(this, ablock);

        dialog.getBuilder().onPositive(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(this, ablock) {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                super.onClick(dialog, which);
                goOnlineFragment();
            }
        });

        dialog.show();
    }

    private void registerColorEggListener() {
        mReceiveColorEggListener = new ReceiveColorEggListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("arprocess.coloregg.listener");
        // From API 33 the export flag has to be given; RECEIVER_NOT_EXPORTED takes broadcasts from
        // this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiveColorEggListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiveColorEggListener, filter);
        }
    }

    /**
     * Passes the tracking state to the online fragment; offline reading has nothing to update.
     */
    private void setView4TrackedRelation(boolean isTracked) {

        switch (mReadType) {
            case ONLINE:
            case ONLINE_PAINT:
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setTrackState(isTracked);
                }
                break;
            case OFFLINE:
                break;
        }
    }

	/**
	 * 显示图片弹出框
	 *
	 * @param imageUrl
	 */
	private void showImage(String imageUrl) {
		// Only an existing file opens. Unity is paused and sounds stopped before the cover dialog
		// replaces the current one.
		if (FileOperator.isFileExist(imageUrl)) {
			if (TextUtils.isEmpty(imageUrl))
				return;
			ARUtil.getInstance().sendPressImageStatistics(this, mReadType, true);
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

	/**
	 * Replaces any earlier timer and posts message 4 every 100 ms, the first after 100 ms;
	 * stopAudio cancels it.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(4);
			}
		}, INTERVAL_TIME, INTERVAL_TIME);
	}

	/**
	 * 在线模式下，延迟停止所有音频和Animation
	 */
	private void stopAllAudioAnimation() {
		// The Unity stop is sent 300 ms later, and only online with a fragment.
		if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null) {
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					MsgStopAllAudioAnimation();
				}
			}, 300);
		}
	}

	private void stopIAudio() {
		// audioTimer can be null when the audio was started without startIAudio, so it is
		// cancelled only when set.
		if (audioListener != null) {
			// The listener is told first, then its progress timer is cancelled.
			audioListener.stopAudio();
			if (audioTimer != null) {
				audioTimer.cancel();
			}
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
		// Label for statistics: 0 video, 1 audio, 3 website, 4 image, anything else UN_KNOW.
		String st;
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
			// Sends the locked page index; -1, as MsgActiveSucceed sends, tells Unity no page is
			// locked.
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
		// Takes a type code and either a file path relative to mBookPath or, when path is empty, a
		// default zone ID. The work moves to the UI thread, and local files that don't exist are
		// ignored.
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
					statisticsType = 0;
					switch (type) {
					case 0:// 视频
						String videoPath = mBookPath + path;
						if (FileOperator.isFileExist(videoPath)) {
							showVideo(videoPath);
						}
						break;
					case 3:
						// Website paths are used as given, not joined to mBookPath.
						showWebsite(path);
						break;
					case 4:// 图片
						String imagePath = mBookPath + path;
						if (FileOperator.isFileExist(imagePath)) {
							showImage(imagePath);
						}
						break;
					case 1:// 音频
						String audioPath = mBookPath + path;
						if (FileOperator.isFileExist(audioPath)) {
							// defaultPath serves as the unique audio ID, so a second tap on the
							// same zone pauses or resumes rather than restarting.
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

	/**
	 * Starts a capture of the shared picture, then tells the course-ware object to show its UI
	 * with "1".
	 */
	public void MsgCanDoScreenShot() {
		if (mOnLineReadFragment != null) {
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
		// 1 when the marker's folder exists and the file list marks that page downloaded, else 0.
		// index must name an existing marker.
		Marker marker = getMarkerByIndex(index);
		String markerPartPath = getBookPath() + File.separator + marker.getFolderName();
		MXRFileListManager checker = new MXRFileListManager();
		if (FileOperator.isFileExist(markerPartPath) && checker.pageIsDownloaded(getGUID(), marker.getFolderName())) {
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
						// A tap on the scene toggles the AR header except in panorama or
						// common-model mode, and hides the navigation bar again if it came back.
						if (!has360SceneAction && !isCommonModelType) {
							mOnLineReadFragment.setARHeadView();
						}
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
		// COMMON_PATH plus the common model label, only in common-model mode; an empty string
		// otherwise.
		if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
			return MXRConstant.COMMON_PATH + mCommonModelPath;
		}
		return "";
	}

	/**
	 * 是否需要摄像头显示
	 */
	public boolean MsgGetIsARCamereOn() {
		// Both settings come from the "ecnu" preferences: camera on by default, smooth mode off by
		// default.
		SharedPreferences preferencesCameraOn = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		return preferencesCameraOn.getBoolean("is_camera_open", true);
	}

	/**
	 * 是否平滑模式
	 */
	public boolean MsgGetIsSmoothStyle() {
		SharedPreferences preferencesSmooth = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		return preferencesSmooth.getBoolean("is_smooth_mode", false);
	}

	/**
	 * Unity获取Marker宽高比
	 *
	 * @return
	 */
	public float MsgGetMarkerSizeRatio() {
		// Marker width over height: 400 x 300 gives about 1.333. mMarkerSize must already be
		// loaded.
		return (mMarkerSize.getWidth() * 1.0f) / (mMarkerSize.getHeight() * 1.0f);
	}

	/**
	 * 给Unity返回模型路径的索引
	 */
	public int MsgGetRandomModelPathIndex() {
		Environment environment = XMLParse.getInstance().getEnvironment();
		ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();
		// Model switching "1" picks a random index for this book, "2" resumes at the reading log's
		// index, and anything else uses the stored model number minus one, so a stored 1 gives
		// index 0.
		if (environment.getModelSwitching().equals("1")) {
			return MethodUtil.getInstance().getRandomModelIndex(mBook.getGUID(), markers.size());
		} else if (environment.getModelSwitching().equals("2")) {
			return BookReadingLogUtil.getReadIndex(getBookPath() + "/reading_log.json");
		} else {
			return MethodUtil.getInstance().getModelNumber(mBook.getGUID()) - 1;
		}

	}

	/**
	 * 切换模型时，给Unity提供资源存放主目录
	 */
	public String MsgGetResStoreRootPath() {
		return MXRConstant.APP_ROOT_PATH + "DreamCommon";
	}

	public double MsgGetUserAcceleration() {

		// z acceleration over standard gravity with the sign flipped: a reading of 9.80665 gives
		// -1.0, and the initial 2.0 gives about -0.204.
		double mAcceleration = mZvertical / -9.80665;

		return mAcceleration;
	}

	/**
	 * 跳转到激活界面
	 */
	public void MsgGoToActiveView() {

		// Activation is offered only while reading online.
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
		// Returns 0, not activated, only for an inactive hand-drawn book that still needs
		// activation and does not have exactly one marker; 1 in every other case.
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
		String deletedIDs = MXRDBManager.getInstance(this).getBook(getBookGuid()).getDeletedPageNos();

		// Marker的ID
		String markerID = getMarkerIDByIndex(index);

		// 判断该marker是否在已删除的页中
		boolean notExistMarker = isContainPressID(deletedIDs, markerID);
		// True when the marker's ID appears in the book's comma-separated list of deleted page
		// numbers.
		return notExistMarker;
	}

	/**
	 * 是否是新通用模型的情况
	 * 
	 * @param isCommonModelType -值含义：true=新通用模式
	 */
	public void MsgIsNewCwScreenShotMode(boolean isCommonModelType) {
		// Kept for later calls: it changes screenshot handling, scene taps, the common path and
		// the reset target.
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
				// Toast duration of 50, much shorter than the 4000 or 5000 passed elsewhere.
				MethodUtil.getInstance().showToast(BaseARActivity.this, getString(R.string.no_marker), 50);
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
		// Each switch sends the wrapped index and then advances it, so the label shows the
		// following view.
		if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE && mMultiViewCount > 0) {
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
		int intPageIndex = BookReadingLogUtil.getReadIndex(getBookPath() + "/reading_log.json");
		// Shows the unlock dialog once the reading log's index reaches the page before the lock:
		// with the lock at page 5, an index of 4 or more returns true.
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
			// Any exception while building or sending the marker JSON is ignored.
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
		if (audioId >= 0) {
			// The online fragment is cast to the rocket-card type here, on the UI thread.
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
		// Marks the application as clearing once Unity has loaded. onStop and onStart read that
		// flag to release or restart the camera rather than ending the process.
		if (getApplication() instanceof MainApplication && !((MainApplication) getApplication()).isClearing())
			((MainApplication) getApplication()).setClearing();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mOnLineReadFragment != null) {
					if (mCurrentDialog != null && mCurrentDialog instanceof ProgressDialog) {
						((ProgressDialog) mCurrentDialog).onLoadFinished();
					}

					// After a successful Unity start the dialog closes, and guide tips show for
					// trained markers or for hand-drawn online books without a logo marker.
					// Otherwise the fragment finishes Unity start-up, at the offline page when a
					// 4D model was opened from offline reading.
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
				// A loaded model lets these fragments offer the direction switch. Games and
				// AB-button games hide the head views; other models show the operation view.
				if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
					mHasModel = true;
					((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setModelLoaded(true);
				}
				if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment
						|| mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
					mHasModel = true;
				}
				if (mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame) {
					MsgHideHeadViews();
				} else {
					mOnLineReadFragment.showOperatinView();
				}
				mOnLineReadFragment.setShareViewEnabled(true);

				// The model type is reset, so isClickModel4D is false again once the model shows.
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
				if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
					mHasModel = true;
					((HandDrawBookOnLineReadFragment) mOnLineReadFragment).setModelLoaded(true);
				}
				// Rocket-card and curriculum fragments count a trained marker as a loaded model.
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

	public void MsgWhenSwitchOnLineToOffline() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
	}

	public void MsgWhenSwitchOfflineToOnLine() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");

	}

	public void MsgSetHeadFooterVisibility(final boolean b) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					Log.i("Test", "MsgSetHeadFooterVisibility" + b);
					mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType,
							b);
				}
			}
		});
	}

	public void MsgShowGuideUITip() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
		}
	}

	public void MsgShowCustomModelTemplates(String resourcePath, String iRadio) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "getCustomModelType",
					mCustomModelType);
			UnityPlayer.UnitySendMessage("Game", "getNewCourseWareModelPath",
					resourcePath);
			UnityPlayer.UnitySendMessage("Game", "getNewCourseWareResPath",
					iRadio);
			UnityPlayer.UnitySendMessage("Game", "getCustomModel", "");
		}
	}

	public void MsgShowNewEggsTemplates(String resourcePath) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
			UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates",
					resourcePath);
		}
	}

	public void MsgShow4DCourseWareTemplates(String resourcePath) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
			UnityPlayer.UnitySendMessage("Game",
					"Show4DCourseWareTemplates", resourcePath);
		}
	}

	public void MsgShowMultiViewButton(int modelViewCount) {
		if (modelViewCount > 0 && mOnLineReadFragment != null) {
			// Stores one more than the view count and starts the label at view 1.
			mMultiViewCount = modelViewCount + 1;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mOnLineReadFragment.setMultiViewVisible(true);
					mCurrentViewIndex = 1;
					mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
				}
			});
		}
	}

	public void MsgTakeScreenshot(String currentTime) {
		if (mOnLineReadFragment != null) {
			// Common-model mode asks the course-ware object to hide its UI with "0"; other modes
			// start a Unity capture named by currentTime.
			if (isCommonModelType) {
				MsgShowOrCloseUI("0");
			} else {
				UnityPlayer.UnitySendMessage("Game", "PickerImage", currentTime);
				mOnLineReadFragment.getUnityPlayer().startCapture(currentTime);
			}
		}
	}

	public void MsgShowOrCloseUI(String mFinishBook) {
		UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", mFinishBook);
	}

	public void MsgStopAllAudio() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resetState();
			}
		});
	}

	public void MsgStopAllAudioAnimation() {
		UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");

	}

	public void MsgSwitchCamera1() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
		}
	}

	public void MsgSwitchCamera() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
			// Tracks which camera is active for isBackCamera; it flips on every send.
			mIsBackCamera = !mIsBackCamera;
		}
	}

	public void MsgShowNoCameraDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCameraDialog();
			}
		});
	}

	public void MsgShowAnserView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
					((CurriculumScheduleReadFragment) mOnLineReadFragment)
							.showAnswerView();
				}
			}
		});
	}


	public void MsgShowPanoLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showPanoLoadingDialog();
			}
		});
	}

	public void MsgShowModelLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	public void MsgShowWordRecognitionTip() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	public void MsgRemoveWordRecognitionTip() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	public void MsgWordRecognitionToOffline(final int index) {
		if (index >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Word recognition leaves online reading at the page Unity reports, through
					// setTabSelection.
					mCurrentMarkerIndex = index;
					mReadType = MXRConstant.READ_TYPE.OFFLINE;
					setTabSelection();
				}
			});
		}
	}

	public void MsgShow360Secne() {
		// Turns the Unity camera to landscape, then sends the panorama path stored as "GUID,path".
		UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
		UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent",
				getPanoramaPath());
	}

	public void MsgSetCurMarkerIndex(final int markerIndex) {
		if (markerIndex >= 0) {
			// Special books count every recognised marker for their share text.
			if (isSpcBook) {
				mCustomBookScanList++;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewInTracked();
					// Only a new marker, or the first one after loading, clears the model state
					// and moves page navigation. A negative index means tracking was lost.
					if (mCurrentMarkerIndex != markerIndex || mIsFirstAudio) {
						mIsFirstAudio = false;
						mHasModel = false;
						mIsSetCurMarkerFromUnity = true;
						dismisOperaPopup();
						setPageNavByMarkerIndex(markerIndex);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewInUnTracked();
				}
			});
		}
	}

	public void MsgShowHeadViews() {
		if (mOnLineReadFragment != null
				&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.showHeadViews();
				}
			});
		}
	}

	public void MsgResetYaoyiyao() {
		UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
	}

	public void MsgResetDrawBookWhenClickButton() {
		if (mOnLineReadFragment != null) {
			showLoadingDialog();
			UnityPlayer.UnitySendMessage("Game",
					"ResetDrawBookWhenClickButton", "");
		}
	}

	public void MsgRestartScan() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
		}
	}

	public void MsgResetParameterWhenBack() {
		UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
		canShakeActionInvoke = false;
		mHasModel = false;
		dismisOperaPopup();
	}

	public void MsgShowAndHideCustomButtons(int flag) {
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons",
				String.valueOf(flag));
	}

	public void MsgShowAndHideOnLineButtons(int flag) {
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons",
				String.valueOf(flag));
	}

	public void MsgSetJumpToOffineBtnVisible(final boolean flag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.setJumpToOfflineBtnVisible(flag);
				}
			}
		});
	}

	public void MsgResetModelPosAndScale() {
		if (mOnLineReadFragment != null) {
			// Custom-model templates and custom reset mode reset the knowledge point; otherwise
			// common-model mode does the same, and other models reset position and scale.
			if ("2".equals(modelType) || mIsCustomModelReset) {
				UnityPlayer.UnitySendMessage("NewCourseWareBook",
						"KnowledgePointReset", "");
			} else {
				if (!isCommonModelType)
					UnityLayer.UnitySendMessage("Game",
							"ResetModelPosAndScale", "");
				else
					UnityPlayer.UnitySendMessage("NewCourseWareBook",
							"KnowledgePointReset", "");
			}
		}
	}

	public void MsgTellDrawBooksModeMarker(int markers) {
		if (isHandDrawBook()) {
			// Any non-zero count means a logo marker exists, which stops MsgRemoveGameLoadingView
			// from showing the hint.
			if (markers == 0)
				mHasMarkerWithLogo = false;
			else
				mHasMarkerWithLogo = true;
		}
	}

	public void MsgShow4DModelDetailEvent(BaseAction baseAction) {
		// Opening a model counts as reading its hot point.
		if (baseAction != null && !TextUtils.isEmpty(baseAction.getID())) {
			MsgChangeReadPercent(baseAction.getID());
		}
		if (mOnLineReadFragment != null) {
			// modelType "" sends the full parameter set to the Game object before
			// ShowFourDModelDetailEvent; "1", "0" and "2" go to the course-ware, egg and custom
			// templates.
			if ("".equals(modelType)) {
				ARUtil.getInstance().sendPressModelStatistics(BaseARActivity.this, mReadType);
				if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
					UnityPlayer.UnitySendMessage("Game",
							"IsGameTypeModel", "");
					if (StringKit.isNotEmpty(mLinkedResources)) {
						UnityPlayer.UnitySendMessage("Game",
								"SetGameLinkModelID", mLinkedResources);
					}
					if (StringKit.isNotEmpty(mShowStyle)) {
						UnityPlayer.UnitySendMessage("Game",
								"SetGameShowType", mShowStyle);
					}
				}
				if (isABBtnGame) {
					UnityPlayer.UnitySendMessage("Game",
							"IsABBtnGameTypeModel", "");
				}
				UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID",
						genPageJsonObject().toString());
				UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook",
						XMLParse.getInstance().getEnvironment().getCard4DType());
				UnityPlayer.UnitySendMessage("Game",
						"MsgReturnShowTipType", XMLParse.getInstance().getEnvironment().getExistModel());
				// An unset day-and-night flag is sent as "0".
				if (TextUtils.isEmpty(mDayAndNight)) {
					mDayAndNight = "0";
				}
				UnityPlayer.UnitySendMessage("Game",
						"IsDayAndNight", mDayAndNight);
				UnityPlayer.UnitySendMessage("Game",
						"ShowFourDModelDetailEvent", mModelPath);
				UnityPlayer.UnitySendMessage("Game",
						"MsgGetOfflineOritation", "Portrait");
				if (mCameraBackground.equals("0")) {
					UnityPlayer.UnitySendMessage("Game",
							"MsgOpenCamBg", "");
				} else {
					UnityPlayer.UnitySendMessage("Game",
							"MsgCloseCamBg", "");
				}
			} else if ("1".equals(modelType)) {
				MsgShow4DCourseWareTemplates(mModelPath);
			} else if ("0".equals(modelType)) {
				MsgShowNewEggsTemplates(mModelPath);
			} else if ("2".equals(modelType)) {
				MsgShowCustomModelTemplates(mModelPath, mResourcePath);
			}
		} else {
			// Without the online fragment only the AB-button mode is recorded, for use after the
			// switch to online.
			if (mModelType == MXRConstant.MODEL_TYPE.MODEL && baseAction != null) {
				int mode = baseAction.getOperatingMode();
				if (mode == 1) {
					isABBtnGame = true;
				}
			}
		}
	}

	public void MsgShowVideo(final String obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(obj)) {
					ARUtil.getInstance().sendPressVideoStatistics(BaseARActivity.this, mReadType,
							true);
					pauseUnity();
					resetState();
					dismissCurrentDialog();
					mCurrentDialog = new VideoViewDialog(BaseARActivity.this,
							obj, false);
					mCurrentDialog.show();
				}
			}
		});
	}

	public void MsgShowTrainMarkerLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Marks the return type, so isShowTrainMarker is true. Baike and curriculum books
				// show the model loading dialog instead of the training one.
				mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
				if (mBookType != MXRConstant.BOOK_TYPE.CARD_DABAIKE &&
						mBookType != MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
					showTrainLoadingDialog();
				} else {
					showModelLoadingDialog();
				}
			}
		});
	}

	public void MsgShowOperatinView(final boolean flag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					if (flag) {
						mOnLineReadFragment.showOperatinView();
					} else {
						mOnLineReadFragment.hideOperatinView();
					}
				}
			}
		});
	}

	public void MsgShowWaterMark() {
		UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
	}

	public void MsgResetLandScapeScanUI() {
		UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
	}

	public void MsgSetResetType(int scanMode) {
		// 0 selects the normal reset; any other mode the knowledge-point reset.
		if (scanMode == 0)
			mIsCustomModelReset = false;
		else
			mIsCustomModelReset = true;
	}

	public void MsgResetBaikeIndex() {
		UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
	}

	public void MsgSetLandscapeScanUIVisible() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The landscape scan UI means a model is shown, so the direction switch may be
				// added.
				mHasModel = true;
				addSwitchAction();
			}
		});
	}

	public void MsgSetDownloadMarkerIndex(final int index) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment).setDownloadMarkerIndex(index);
				}
			}
		});
	}

	public void MsgUnityHideGroudShow() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Adds the close-ground item once; when the popup doesn't exist yet it is
						// created first.
						if (mOperaPopup != null
								&& !mOperaPopup
										.isActionExist(R.drawable.icon_close_ground)) {
							OperaItem item = new OperaItem(getResources()
									.getString(R.string.close_ground),
									R.drawable.icon_close_ground);
							mOperaPopup.addAction(item);
							mOperaPopup.notifyData();
							mClickedOperaItem = true;
						} else if (mOperaPopup == null) {
							initOperaPopup();
							OperaItem item = new OperaItem(getResources()
									.getString(R.string.close_ground),
									R.drawable.icon_close_ground);
							mOperaPopup.addAction(item);
						}
					}
				});
			}
		});
	}

	public void MsgUnityHideGroudHide() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOperaPopup != null
						&& mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
					mOperaPopup.removeAction(R.drawable.icon_close_ground);
					mOperaPopup.notifyData();
				}
			}
		});
	}

	public void MsgTrainAndLoadBookMarker() {
		// Flags the load so MsgRemoveGameLoadingView shows the hint view and guide tip afterwards.
		mIsLoadMarkerFromTrain = true;
		UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject()
				.toString());
	}

	public void addCustomButton(String name, int index) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.addUgcButton(name, index);
		}
	}

	/**
	 * Refreshes the read-count badge on the last tapped button from the offline fragment's count;
	 * zone buttons have no badge.
	 */
	public void addReadTime() {
		if (mCurrentUgcView != null) {
			TextView tv = (TextView) mCurrentUgcView
					.getTag(R.id.tag_readtime);
			Button3D zone = (Button3D) mCurrentUgcView.getTag();
			if (!(zone instanceof Button3DZone)) {
				int currentCount = mOffLineReadFragment
						.getReadCount(zone.getID());
				if (tv.getVisibility() == View.GONE) {
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(String.valueOf(currentCount));
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void addView(final Button3D button) {
		// Builds the view for one button: picks its image and size, wires its tap behaviour, and
		// adds it to the offline fragment only while reading offline. Tags hold the button, the
		// read-count TextView and the parent layout for later lookups.
		if (button != null) {
			View ugcView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);
			ImageView ivUGCView = (ImageView) ugcView.findViewById(R.id.ugc_image);
			ivUGCView.setTag(R.id.tag_readtime, ugcView.findViewById(R.id.read_time));
			ivUGCView.setTag(R.id.tag_parent, ugcView);

			Size size = new Size(mDefaultButtonSize, mDefaultButtonSize);
			// Default buttons use their image resource; new-format books size them from the
			// picture and the button's 3D scale.
			if (!button.isCustom() && mResources != null) {

				String url = mResources.get(button.getImageID());
				if (!TextUtils.isEmpty(url)) {
					Bitmap bm = ARUtil.getInstance().createChangedImage(url);
					if (bm != null) {
						ivUGCView.setImageBitmap(bm);
						if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
							Size markerSize = new Size(bm.getWidth(), bm.getHeight());
							size = getButtonSizeForNewBook(markerSize, button.getScale());
						}
					} else {
						setUnknowImage(ivUGCView, button);
					}
				} else {
					setUnknowImage(ivUGCView, button);
				}
				// Only animation type 0 buttons get inner padding; others fill the view.
				if (button.getAnimationTypes() == 0) {
					ivUGCView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
				}
				ivUGCView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if (button.isCustom()) {
				// DIY default buttons get the default icons when shown to someone other than the
				// maker.
				if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(BaseARActivity.this, mBook)) {
					setDIYDefaultImage(button.getActionType(), ivUGCView);
				} else {
					setCustomImage(button.getActionType(), ivUGCView);
				}
			} else {
				ivUGCView.setBackgroundResource(R.drawable.select_btn_default_audio);
			}
			ivUGCView.setTag(button);
			if (isCardOfflineExceptBaike()) {
				if (button.isCustom()) {
					ivUGCView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							clickImageView(button, view);
						}
					});
				} else {
					// Default card buttons tell taps from swipes. With an offset of 20, a lift at
					// dx -50 and dy 10 is a horizontal swipe and goes to the next page. A downward
					// move beyond the offset picks the page from the sign of dx instead.
					ivUGCView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mLastX = (int) event.getRawX();
								mLastY = (int) event.getRawY();
								break;
							case MotionEvent.ACTION_UP:
								int disX = (int) event.getRawX() - mLastX;
								int disY = (int) event.getRawY() - mLastY;
								if (Math.abs(disX) <= mMoveOffset && Math.abs(disY) <= mMoveOffset) {
									clickImageView(button, view);
								} else {
									if (disY > mMoveOffset) {// 如果上移动/下移动超过offset
										if (disX > 0) {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToPrevious();
											}
										} else {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToNext();
											}
										}
									} else {// 如果左移动/右移动超过offset
										if (disX > mMoveOffset) {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToPrevious();
											}
										} else {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToNext();
											}
										}
									}
								}
								break;

							default:
								break;
							}
							return true;
						}
					});
				}
			} else {
				// Other screens check whether the current page's resources are downloaded. In type
				// "0" books, buttons other than comments and websites are greyed out until the
				// folder exists and the page is marked downloaded.
				Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
				String resourcePath = mBookPath + "/" + marker.getFolderName();
				MXRFileListManager cache = new MXRFileListManager();
				if (mBook.getBookType().equals("0")
						&& button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT
						&& button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE
						&& (!FileOperator.isFileExist(resourcePath)
								|| !cache.pageIsDownloaded(getGUID(), marker.getFolderName()))) {
					// A custom button works as soon as its folder exists.
					if (button.isCustom() && FileOperator.isFileExist(resourcePath)) {
						ivUGCView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								clickImageView(button, view);
							}
						});
					} else {
						final ColorMatrix matrix = new ColorMatrix();
						// Saturation 0 draws the button in grey; a tap then shows a loading toast
						// instead of running the action.
						matrix.setSaturation(0);
						final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
						ivUGCView.setColorFilter(filter);
						ivUGCView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Toast.makeText(BaseARActivity.this, R.string.loading_resource, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} else {
					ivUGCView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							clickImageView(button, view);
						}
					});
				}
			}
			// Online reading builds the view but does not place it.
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
				mOffLineReadFragment.addButton3DView(button, ivUGCView, size);
			}
		}
	}

	/**
	 * True when the page's course has an audio whose file exists.
	 */
	public boolean canCallReadThrough(Marker marker) {
		if (marker != null && marker.getPage() != null) {
			String courseID = marker.getPage().getCourseID();
			if (!TextUtils.isEmpty(courseID)) {
				HashMap<String, ReadThroughAudio> map = XMLParse.getInstance().getCourses();
				ReadThroughAudio audio = map.get(courseID);
				if (audio != null && !TextUtils.isEmpty(audio.getAudioID())) {
					String audioID = audio.getAudioID();
					HashMap<String, String> audios = XMLParse.getInstance().getResources();
					String path = audios.get(audioID);
					return FileOperator.isFileExist(path);
				}
			}
		}
		return false;
	}

	/**
	 * Hook called after a picture is cropped; empty here.
	 */
	protected void changeContentView(String contentPath) {

	}

	/**
	 * Marks a hot point as read and, when the second save reports a change, refreshes the star
	 * count on the UI thread. Also flags onDestroy to broadcast the percentage change.
	 */
	protected void changeReadPercent(String markerID, boolean useCostStar) {
		if (!TextUtils.isEmpty(markerID)) {
			hasClickHot = true;
			ARUtil.getInstance().saveHotPoint(BaseARActivity.this, mBook.getGUID(), markerID);
			boolean res = ARUtil.getInstance().saveHotPoint(BaseARActivity.this, mBook.getGUID(), markerID,
					useCostStar);
			if (res) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setStarState();
					}
				});
			}
		}
	}

	/**
	 * Runs the action of a user-made button; each type records a collection event first.
	 */
	public void clickCustomButton3D(Button3D button, View view) {
		if (button.getAnimationTypes() == 0) {
			if (button != null && view != null) {
				statisticsType = 0;
				MXRConstant.ACTION_TYPE type = button.getActionType();
				switch (type) {
				case DE_ACTION_2D_VIDEO:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 3);
					showVideo(button.getUrl());
					break;
				// The previous audio button's animation stops and its icon resets before the new
				// view becomes current. DIY defaults seen by others play as DIY_DEFAULT.
				case DE_ACTION_AUDIO: {
					if (mCurrentAudioView != null) {
						ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
						mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
					}
					setCurrentAudioView((ImageView) view);
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 2);
					if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(BaseARActivity.this, mBook)) {
						setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
					} else {
						setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
					}
					playAudio(button.getUrl(), button.getID());
					break;
				}
				case DE_ACTION_FACE_RECORD:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 6);
					playFaceRecordVideo(view, button.getUrl());
					break;
				case DE_ACTION_2D_IMAGE:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 4);
					showImage(button.getUrl());
					break;
				case DE_ACTION_WEBSITE:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 5);
					showWebsite(button.getUrl());
					break;
				case DE_ACTION_COMMENT:
					mOffLineReadFragment.showPopup(view, button.getUrl());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Opens the model bound to the first button of a marker's tracked event. Rocket-card screens
	 * only tell Unity the marker changed; others prepare the model path and show the details.
	 */
	public void clickDefaultButton3D(int markerIndex) {
		Marker marker = getMarkerByIndex(markerIndex);
		boolean isCardRocket = isCardRocket();
		if (marker != null) {
			String id = "DE_EVENT_TRACKED+" + marker.getMarkerID();
			Button3D button = ARUtil.getInstance().getFirstButton3D(mEvents, id);
			if (button != null) {
				// 当前的按钮绑定了事件则响应
				BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
				if (action != null) {
					String resID = null;
					// Games keep their linked resources and display style; any other model action
					// is treated as a BaseModel.
					if (action instanceof Game) {
						resID = ((Game) action).getGameID();
						mModelType = MXRConstant.MODEL_TYPE.GAME;
						mLinkedResources = ((Game) action).getLinkedResources();
						mShowStyle = ((Game) action).getShowStyle();
					} else {
						resID = ((BaseModel) action).getModelID();

						mModelType = MXRConstant.MODEL_TYPE.MODEL;
					}
					if (!TextUtils.isEmpty(resID) && mResources != null) {
						mActionID = action.getID();
						String resPath = mResources.get(resID);
						// Model3D and Game take the path from the book GUID onward: a resource at
						// "root/G1/m/a.bundle" gives "G1/m/a.bundle".
						if (action instanceof Model3D || action instanceof Game) {
							modelType = "";
							mCaption = "";
							isCommonModelType = false;
							if (action instanceof Model3D) {
								mCameraBackground = ((Model3D) action).getCameraBackground();
							}
							if (!TextUtils.isEmpty(resPath)) {
								int index = resPath.indexOf(mBook.getGUID());
								if (index >= 0) {
									mModelPath = resPath.substring(index);
								}
								if (action instanceof Model3D) {
									// Common models ("cml") use the resource path up to and
									// including resID. Resource store type 2 points into the
									// shared COMMON_PATH folder with suffix "_2", or "_0" for
									// models that are not common.
									if (("cml").equals(((Model3D) action).getCommonModelType())) {
										isCommonModelType = true;
										mCommonModelPath = mResources.get("common_label_" + resID);
										int resIndex = resPath.indexOf(resID);
										if (resIndex >= 0) {
											// For common models the path becomes the part of
											// resPath before resID followed directly by resID.
											mModelPath = resPath.substring(0, resIndex) + resID;
										}
										modelType = "1";
										mCaption = ((Model3D) action).getCaption();
										if (((Model3D) action).getResStoreType() == 2) {
											mModelPath = MXRConstant.COMMON_PATH
													+ ((Model3D) action).getResStorePath() + "_2";
										}
									} else {
										// 模型使用自定义背景
										mCameraBackground = ((Model3D) action).getCameraBackground();
										if (((Model3D) action).getResStoreType() == 2) {
											mModelPath = MXRConstant.COMMON_PATH
													+ ((Model3D) action).getResStorePath() + "_0";
										}
									}
								}
							}
						} else if (action instanceof CommonModel3D) {
							isCommonModelType = true;
							mCommonModelPath = mResources.get("common_label_" + resID);
							mCaption = ((CommonModel3D) action).getCaption();
							// Exhibition style "1" uses the course-ware template, anything else
							// the egg template.
							if ("1".equals(((CommonModel3D) action).getExhibitionStyle())) {
								modelType = "1";
							} else {
								modelType = "0";
							}
							if (!TextUtils.isEmpty(resPath)) {
								int index = resPath.indexOf(resID);
								if (index >= 0) {
									mModelPath = resPath.substring(0, index) + resID;
								}
								if (((CommonModel3D) action).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((CommonModel3D) action).getResStorePath()
											+ "_2";
								}
							}
						} else if (action instanceof CustomModel3D) {
							isCommonModelType = false;
							modelType = "";
							mCaption = "";
							int index = TextUtils.isEmpty(resPath) ? -1 : resPath.indexOf(mBook.getGUID());
							if (index >= 0) {
								mModelPath = resPath.substring(index);
							}
							// Custom models with store type 2 use COMMON_PATH with the "_4"
							// suffix.
							if (((CustomModel3D) action).getResStoreType() == 2) {
								mModelPath = MXRConstant.COMMON_PATH + ((CustomModel3D) action).getResStorePath()
										+ "_4";
								if (!TextUtils.isEmpty(resPath)) {
									File file = new File(resPath);
									if (file.exists()) {
									}
								}
							}
						}
					}
					// Rocket-card books only hear about the marker; others open the detail view.
					if (isCardRocket) {
						MsgBaiKeBookModelMarkerChanged(markerIndex);
					} else {
						MsgShow4DModelDetailEvent(action);
					}
				} else if (isCardRocket) {
					MsgBaiKeBookOtherMarkerChanged(markerIndex);
				}
			}
		}
	}

	/**
	 * Handles a tap on a default button: logs it, cancels other events, and offline either opens a
	 * model through the smooth-mode check or plays a demo sound. The touch event then runs through
	 * responseEvent.
	 */
	public void clickDefaultButton3D(Button3D button, View view) {
		if (button.getAnimationTypes() == 0) {
			// A playing custom audio has its button animation stopped before default content
			// starts.
			if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
				ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
				mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
			}
			if (button != null && view != null) {
				statisticsType = 2;
				// Buttons of this special type also log an extra prefixed statistic.
				if (button.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
					String id = switchTypeByTypeId(button.getType());
					statisticsHotPointClick("xmkh30f-" + id);
				}
				String id;
				// Zone buttons and plain buttons use different touch event types in their keys.
				if (button instanceof Button3DZone) {
					id = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button.getID();
				} else {
					id = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button.getID();
				}
				ArrayList<String> eventList = popEvents(id);
				if (eventList != null && eventList.size() > 0) {
					for (String rightID : eventList) {
						noResponseEvent(rightID);
					}
				}
				// Remembered so addReadTime can update this button's badge later.
				mCurrentUgcView = view;
				if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
					canShakeActionInvoke = true;
					BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
					if (action != null) {
						SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
						// If the smooth-mode notice was shown before, the model opens at once.
						// Otherwise the notice appears when smooth mode is on and no setting has
						// been chosen.
						boolean isFirstSmooth = preferences.getBoolean("first_smooth_mode_dialog", false);
						if (isFirstSmooth) {
							handleBaseAction(action);
							return;
						}
						boolean isSmoothModelSet = PreferenceUtil.getBoolean(this, "is_smooth_mode_set", false);
						boolean isSmoothMode = preferences.getBoolean("is_smooth_mode", false);
						if (!isSmoothModelSet && isSmoothMode) {
							showSmoothDialog(action);
						} else {
							handleBaseAction(action);
						}
						return;
					} else {
						// Buttons with no event at all play a demo answer sound through the
						// subclass hook.
						if (!ARUtil.getInstance().hasAction(mEvents, button.getID())) {
							// 对于没有绑定事件的按钮播放示范音
							playAnswerAudio(button, view);
						}
					}
				}
				// Only buttons with a dialog audio action become the current audio view.
				if (ARUtil.getInstance().hasDialogAudioAction(mEvents, button) != null) {
					setCurrentAudioView((ImageView) view);
					setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
				} else {
					setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
				}
				responseEvent(id, mEvents);
			}
		}
	}

	/**
	 * 移动端截图手动裁剪为256*256;
	 */
	public void clipImage(String imagePath) {
		// Crops in place to 256 x 256, rotated by the picture's orientation tag, and saves at
		// quality 100.
		if (!TextUtils.isEmpty(imagePath) && FileOperator.isFileExist(imagePath)) {
			Bitmap originBitmap = ARUtil.getInstance().createChangedImage(imagePath);
			if (originBitmap != null) {
				int rotate = ARUtil.getInstance().getImageOrientation(imagePath);
				Bitmap temp = ARUtil.getInstance().clipImage(256, 256, originBitmap, rotate);
				ARUtil.getInstance().savePicture(imagePath, temp, 100);
				if (temp != null) {
					temp.recycle();
				}
			}
			// The hook runs even when decoding failed and nothing was cropped.
			changeContentView(imagePath);
		}
	}

	/**
	 * 按第一个页面标记的尺寸裁剪图片
	 */
	public void clipImageBySize(String imagePath) {
		if (!TextUtils.isEmpty(imagePath) && FileOperator.isFileExist(imagePath)) {
			Bitmap originBitmap = ARUtil.getInstance().createChangedImage(imagePath);
			// DIY books take the marker size from the first page marker's picture; other books use
			// mMarkerSize from XMLParse.
			if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
				if (mPageMarkers != null && mPageMarkers.size() > 0) {
					PageMarker marker = mPageMarkers.get(0);
					String path = marker.getURL(getGUID());
					if (!TextUtils.isEmpty(path)) {
						mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(path);
					}
				}
			}
			if (originBitmap != null && mMarkerSize != null) {
				int rotate = ARUtil.getInstance().getImageOrientation(imagePath);
				Bitmap temp = ARUtil.getInstance().clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(),
						originBitmap, rotate);
				ARUtil.getInstance().savePicture(imagePath, temp, 100);
				if (temp != null) {
					temp.recycle();
				}
			}
		}
	}

	public void closeGrounds() {
		UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
	}

	/**
	 * Pauses book audio, closes the current dialog and resets Unity parameters if a shake action
	 * was active.
	 */
	public void closeMultimedia() {
		DataStatistics.getInstance(this).addUmengAction("closeMultimedia");
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
		}
	}
    public void closePopup() {
        if (null != mOperaPopup) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * 关闭当前弹框
     */
    public void dismissCurrentDialog() {
        if (null != mCurrentDialog && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so the next show call starts from an empty
        // slot.
        mCurrentDialog = null;
    }

    /**
     * 摄像头启动或者停止自动对焦
     *
     * @param startAutoFocus
     *            false：停止自动对焦 true：启动自动对焦
     */
    public void enableCameraAutoFocus(boolean startAutoFocus) {
        // Each start creates a new task on the thread pool; a stop asks the current one to end
        // after its sleep.
        if (startAutoFocus) {
            mAutoFocusCameraTask = new AutoFocusTask();
            mAutoFocusCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isRunning()) {
                mAutoFocusCameraTask.stop();
            }
        }
    }

    /**
     * 点击立即体验后进入模型页 添加统计，阅读时间
     *
     * @param action
     */
    public void enterModel(BaseAction action) {
        // Shows the model first, then keeps the day-and-night flag and custom model type for later
        // sends, closes the dialog and refreshes the stars.
        MsgShow4DModelDetailEvent(action);
        if (action instanceof Model3D) {
            mDayAndNight = ((Model3D) action).getDayAndNight();
        }
        if (action instanceof CustomModel3D) {
            mCustomModelType = ((CustomModel3D) action).getCustomModelType();
        }
        dismissCurrentDialog();

        if (mOnLineReadFragment != null) {
            setStarState();
        }
        responseExploreClick(); // 进入立即体验
        // 阅读时间
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 2 s after enterModel; if init or onDestroy clears mHandler first, it never
                // runs.
                addReadTime();
            }

        }, 2000L);
    }

    /**
     * 相机启动失败，游戏结束
     */
    public void exitByCameraFialed() {
        resetState();
        MsgDestroy4DModel();
        finish();
        // Closes the screen and then ends the whole process.
        System.exit(0);
    }

    /**
     * 格式化页码，用来统计阅读页面方法
     *
     * @return
     */
    public JSONStringer genPageJsonObject() {
        // Builds the JSON sent to Unity: a "page" object mapping page index to marker ID for the
        // book's markers and non-electronic markers, then flags from the environment. Page indexes
        // become string keys, so page 3 with marker "P03" gives "3":"P03".
        Environment environment = XMLParse.getInstance().getEnvironment();
        List<Marker> lstMarkers = new ArrayList<Marker>();
        ArrayList<Marker> listskinlMarkers = XMLParse.getInstance().getNonElectronicMarkers();
        if (null != mMarkers) {
            lstMarkers.addAll(mMarkers);
        }
        if (null != listskinlMarkers) {
            lstMarkers.addAll(listskinlMarkers);
        }
        int i = 0;
        boolean blnIsFull = false;
        // 遍历每一个扫描到的识别图
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("page");
            jsonStringer.object();
            for (Marker marker : lstMarkers) {
                if (null != marker.getPage()) {
                    i = marker.getPage().getPageIndex();
                    jsonStringer.key(String.valueOf(i)).value(
                            marker.getPage().getMarkerID());
                    // is_full becomes 1 if any marker region starts at x 0.
                    if (!blnIsFull && marker.getRegion() != null
                            && marker.getRegion().getX() == 0) {
                        blnIsFull = true;
                    }
                }
            }
            jsonStringer.endObject();

            jsonStringer.key("is_full").value(blnIsFull ? 1 : 0);
            jsonStringer.key("book_id").value(mBook.getGUID());
            jsonStringer.key("template_id").value(environment.getTemplateID());
            jsonStringer.key("track_mode").value(environment.getTrackMode());
            jsonStringer.key("prompt_type").value(environment.getPromptType());
            jsonStringer.key("recognition_type").value(
                    environment.getRecognitionType());

            jsonStringer.key("new_book").value(environment.getCard4DType());

            jsonStringer.key("exist_model").value(
                    environment.getExistModel());
            jsonStringer.key("continuous_scan").value(
                    environment.getContinuousScan());
            jsonStringer.key("progressbar")
                    .value(environment.getProgressBar());
            jsonStringer.key("book_mode");
            // book_mode is "1" for new-format books and "0" otherwise.
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    jsonStringer.value("1");
                    break;
                default:
                    jsonStringer.value("0");
                    break;
            }
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the temporary merged list is cleared; mMarkers is untouched.
        lstMarkers.clear();

        return jsonStringer;
    }

    /**
     * 获取绘本对象
     *
     * @return 绘本对象
     */
    public Book getBook() {
        return mBook;
    }

    /**
     * 绘本GUID
     *
     * @return
     */
    public String getBookGuid() {
        // null while no book is loaded.
        return null != mBook ? mBook.getGUID() : null;
    }

    /**
     * 获取绘本名称
     *
     * @return 绘本名称
     */
    public String getBookName() {
        return null != mBook ? mBook.getBookName() : null;
    }

    /**
     * 获取当前绘本路径
     *
     * @return 获取当前绘本存放路径
     */
    public String getBookPath() {
        return mBookPath;
    }

    /**
     * 获取绘本类型
     *
     * @return
     */
    public BOOK_TYPE getBookType() {
        return mBookType;
    }

    /**
     * @Title: getCurrentAudioView
     * @Description: 获取当前音乐正在播放视图
     * @return 开始播放的Button
     */
    public View getCurrentAudioView() {
        return mCurrentAudioView;
    }

    /**
     * 获取当前最大离线时间
     *
     * @return
     */
    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    /**
     *
     * 保存当前播放的音乐，以便于可以退出
     *
     * @param mp
     * @param left
     * @param right
     */
    public void getCurrentMedia(MediaPlayer mp, final float left, final float right) {
        // Hands the player to the listener and replaces the listener timer, cancelling the old one
        // first.
        if(null != audioListener) {
            audioListener.onCurrentMedia(mp, left, right);
            if (audioTimer != null) {
                audioTimer.cancel();
            }
            audioTimer = new Timer();
            Log.d("BaseARActivity", "getCurrentMedia: ");
        }
    }

    /**
     * 获取当前模型ID标示
     *
     * @return 模型ID
     */
    public String getCurrentModelID() {
        return null == mActionID ? "" : mActionID;
    }

    /**
     * @return
     * @Description: 获取自建绘本封面
     */
    protected String getDiyBookCoverPath() {
        // Reloads the page markers from disk, so the cover is the current first page.
        setPageMarkers();
        String strPath = null;
        if (null != mPageMarkers && mPageMarkers.size() > 0) {
            strPath = mPageMarkers.get(0).getURL(getGUID());
        }
        return strPath;
    }

    /**
     * @Title: getDiyBookCoverSize
     * @Description: 获取当前自建绘本封面显示的尺寸
     * @param @return 自建绘本封面尺寸
     * @return Size 返回类型
     */
    public Size getDiyBookCoverSize() {
        // Full screen width by screen height minus a fixed header dimension.
        Size size = new Size(0, 0);
        int screenWidth = MethodUtil.getInstance().getScreenWidth(
                BaseARActivity.this);
        int screenHieght = MethodUtil.getInstance().getScreenHeight(
                BaseARActivity.this)
                - getResources().getDimensionPixelSize(
                R.dimen.login_register_180);
        size.setWidth(screenWidth);
        size.setHeight(screenHieght);
        return size;
    }

    /**
     * 获取事件集合
     *
     * @return
     */
    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    /**
     * 获取当前绘本GUID
     *
     * @return 当前绘本GUID
     */
    public String getGUID() {
        return null != mBook ? mBook.getGUID() : null;
    }

    /**
     * 判断当前书本是否有模型
     *
     * @return
     */
    public boolean getHasModel() {
        return mHasModel;
    }

    /**
     * 获取图片添加动画类型
     */
    public IMAGE_ANIM_TYPE getImageAnimType() {
        return mImageAnimType;
    }

    /**
     * 获取当前绘本加锁状态
     *
     * @return true:加锁,false:非加锁
     */
    public boolean getIsLocked() {
        // Once true, the database isn't asked again.
        if (!mIsLocked) {
            mIsLocked = DBActivationManager.getInstance().isBookActivated(this,
                    getGUID());
        }
        return mIsLocked;
    }

    /**
     * 获取加锁页的下标值
     *
     * @return
     */
    public int getLockedPageIndex() {
        return mLockedPageIndex;
    }

    /**
     * 通过index获取当前Marker
     *
     * @param index
     * @return
     */
    public Marker getMarkerByIndex(int index) {
        Marker currentMarker = null;
        // DIY markers are built fresh from page markers with the page number as ID; an
        // out-of-range index gives null.
        if (mBookType == BOOK_TYPE.DIY_BOOK) {
            if (index < mPageMarkers.size() && index >= 0) {
                currentMarker = new Marker();
                currentMarker.setPath(mPageMarkers.get(index).getURL(getGUID()));
                currentMarker.setMarkerId(String.valueOf(mPageMarkers.get(index).getNum()));
            }
        } else {
            if (mMarkers != null && index >= 0 && index < mMarkers.size()) {
                currentMarker = mMarkers.get(index);
            }
        }
        return currentMarker;
    }

    /**
     * 通过下标获取当前扫描图的ID
     *
     * @param index
     *            下标值
     * @return 扫描图ID
     */
    public String getMarkerIDByIndex(int index) {
        String markerID = null;
        Marker currentMarker = getMarkerByIndex(index);
        if (null != currentMarker) {
            markerID = currentMarker.getMarkerID();
        }
        return markerID;
    }

    /**
     * 获取加锁页面的index
     *
     * @return
     */
    public int getMarkerIndexByLockPageIndex() {
        // Position in mMarkers of the first marker on the locked page, or -1 when no page is
        // locked or no marker matches.
        int index = -1;
        if (mLockedPageIndex == -1) {
            index = mLockedPageIndex;
        } else {
            if (mMarkers != null && mMarkers.size() >= 0) {
                index = 0;
                for (Marker marker : mMarkers) {
                    if (null != marker) {
                        if (marker.getPageIndex() == mLockedPageIndex) {
                            return index;
                        }
                    }
                    index++;
                }
            }
            index = -1;
        }
        return index;
    }

    /**
     * 获取当下标值
     *
     * @param index
     * @return
     */
    public int getMarkerPageIndexByMarkerIndex(int index) {
        // DIY books return the page number straight from the config, other books the marker's page
        // index; -1 when unknown.
        if (mBookType == BOOK_TYPE.DIY_BOOK) {
            if (index < mPageMarkers.size() && index >= 0) {
                return mPageMarkers.get(index).getNum();
            }
            return -1;
        } else {
            Marker currentMarker = getMarkerByIndex(index);
            int pageIndex = -1;
            if (null != currentMarker && null != currentMarker.getPage()) {
                pageIndex = currentMarker.getPage().getPageIndex();
            }
            return pageIndex;
        }
    }

    /**
     * @Title: getMarkerPathByIndex
     * @Description: 根据下标位置获取当前Makrer图片路径
     * @return 图片存放路径
     */
    public String getMarkerPathByIndex() {
        // Uses the offline fragment's current index, so the offline fragment must exist.
        return getMarkerPathByIndex(mOffLineReadFragment.getCurrentIndex());
    }

    /**
     * @Title: getMarkerPathByIndex
     * @Description: 根据下标位置获取当前Makrer图片路径
     * @param index
     *            下标值
     * @return 图片存放路径
     */
    public String getMarkerPathByIndex(int index) {
        String path = null;
        Marker currentMarker = getMarkerByIndex(index);
        if (null != currentMarker) {
            // Folder of the marker's own files, ending with a separator, for example
            // mBookPath/P03/.
            path = mBookPath + File.separator + currentMarker.getMarkerID()
                    + File.separator;
        }
        return path;
    }

    /**
     * 获取内容对象
     *
     * @return
     */
    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * 返回最大最小下标值
     *
     * @return
     */
    public IntegerPair getMinMaxValue() {
        IntegerPair ip = null;
        // Takes the first and last markers as they stand, so it relies on mMarkers being in page
        // order.
        if (mMarkers != null && mMarkers.size() > 0) {
            ip = new IntegerPair();
            ip.setMinValue(mMarkers.get(0).getPageIndex());
            ip.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }
        return ip;
    }

    /**
     * 获取Model对象
     *
     * @return
     */
    @Override
    public Model3D getModel3D() {
        return null;
    }

    /**
     * Page number of the DIY page at an image index; the index must be within the page markers.
     */
    public int getPageIndexByCurrentImageIndex(int currentIndex) {
        return mPageMarkers.get(currentIndex).getNum();
    }

    public String getPanoramaPath() {
        return panoramaPath;
    }

    /**
     * 获取图片URL集合
     *
     * @return
     */
    public List<CustomBitmap> getPhotos() {
        return mPhotos;
    }

    /**
     * 获取问答ID
     *
     * @return
     */
    public int getQaId() {
        return null != mBook ? mBook.getQaId() : 0;
    }

    /**
     * 获取当前阅读类型
     *
     * @return
     */
    public READ_TYPE getReadType() {
        return mReadType;
    }

    /**
     * 返回当前整个视图View
     *
     * @return
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserID() {
        // Read once from the database, then reused.
        if (TextUtils.isEmpty(mUserID)) {
            mUserID = String.valueOf(MXRDBManager.getInstance(this)
                    .getLoginUserID());
        }
        return mUserID;
    }

    /**
     * 跳转到自定义绘本分享
     */
    public void goCustomShareSDKActivity() {
        if (null != mBook) {
            Intent intent = new Intent();
            intent.setClass(BaseARActivity.this, ShareActivity.class);
            // 0 for landscape, 1 for portrait.
            intent.putExtra(
                    "oriention",
                    isLandscape() ? 0
                            : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            BaseARActivity.this.startActivity(intent);
        }

    }

    /**
     * 去分享页面分享绘本
     *
     * @param shareType
     *            分享类别
     * @param path
     *            绘本存放路径
     */
    public void goCustomShareSDKActivity(int shareType, String path) {
        if (null != mBook) {
            Intent intent = new Intent();
            intent.setClass(BaseARActivity.this, ShareActivity.class);
            intent.putExtra(
                    "oriention",
                    isLandscape() ? 0
                            : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null ? mBook.getCoverImagePath()
                    : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", shareType);
            // Four fixed books with at least one recognition use a share text carrying the scan
            // count; others use the book's description.
            if (("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook
                    .getGUID())
                    || ("D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()))
                    || ("0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())))
                    && mCustomBookScanList > 0) {
                intent.putExtra(
                        "bookDesc",
                        getResources().getString(
                                R.string.custom_share_text,
                                mCustomBookScanList));
                intent.putExtra("shareTitles", mBook.getBookName());
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            BaseARActivity.this.startActivity(intent);
        }
    }

    /**
     * @Title: goMailSendActivity
     * @Description: 跳转到邮件发送页面
     */
    public void goMailSendActivity() {
        Intent intent = new Intent();
        intent.putExtra("guid", getGUID());
        intent.setClass(BaseARActivity.this, MailSendActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到在线扫描页
     */
    public void goOnlineFragment() {
        dismissCurrentDialog();
        // Switching online releases offline audio before the fragment changes.
        mReadType = READ_TYPE.ONLINE; // 转成在线阅读
        if (null != mOffLineReadFragment) {
            mOffLineReadFragment.releaseAudio();
        }
        setTabSelection();
    }

    /**
     * @Title: goTakePicture
     * @Description: 跳转到拍照页面，拍摄图片
     * @param isEdit
     *            true,编辑图片 ，false 直接拍摄
     * @return void
     */
    public void goTakePicture(boolean isEdit, String imagePath) {
        if (null != mOffLineReadFragment) {
            // The AR camera is released so the capture screen can open it.
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }
            String path = null;
            // The save folder follows the add-image mode, as in responseFromLocalPicture.
            if (mImageAnimType == IMAGE_ANIM_TYPE.ADD_DIY) {
                path = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == IMAGE_ANIM_TYPE.ADD_IMAGE) {
                int currentIndex = mOffLineReadFragment.getCurrentIndex();
                path = getMarkerPathByIndex(currentIndex);
            } else {
                path = ARUtil.getInstance().getCustomMarkerJsonPath(
                        mBookPath);
            }
            if (!TextUtils.isEmpty(path)) {
                FileOperator.newFolder(path);
                Intent intent = new Intent();
                intent.setClass(BaseARActivity.this,
                        ImageCaptureActivity.class);
                intent.putExtra("path", path);
                if (isEdit) {
                    intent.putExtra("imageRetakePath", imagePath);
                }
                // Started from the offline fragment with request code 1, so the result goes to
                // that fragment.
                mOffLineReadFragment.startActivityForResult(intent, 1);
            }
        }
        hideAddImageAnim();
    }

    /**
     * @Title: goTakeVedio
     * @Description: 跳转到视频拍摄界面
     * @return void
     */
    public void goTakeVedio(boolean isEdit, String videoPath) {
        if (null != mOffLineReadFragment) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }
            String path = getMarkerPathByIndex(mOffLineReadFragment
                    .getCurrentIndex());
            if (!TextUtils.isEmpty(path)) {
                FileOperator.newFolder(path);
                Intent intent = new Intent();
                intent.setClass(BaseARActivity.this,
                        VideoCaptureActivity.class);
                intent.putExtra("path", path);
                if (isEdit) {
                    intent.putExtra("vedioRetakePath", videoPath);
                }
                // Request code 2 from the fragment; the video is saved in the current marker's
                // folder.
                mOffLineReadFragment.startActivityForResult(intent, 2);
            }
        }
        hideAddVideoAnim();
    }

    /**
     * 处理点击热点Action后跳转的页面
     *
     * @param action
     */
    public void handleBaseAction(BaseAction action) {
        // Handles an offline tap on a model action. It sets the model fields as
        // clickDefaultButton3D(int) does, marks the return as an offline 4D click, and opens the
        // model, after an ISLI check when the action has a code.
        if (null != action) {
            statisticsHotPointClick("model");
            String modelID = "";
            if (action instanceof Game) {
                modelID = ((Game) action).getGameID();
                mModelType = MODEL_TYPE.GAME;
                mLinkedResources = ((Game) action).getLinkedResources();
                mShowStyle = ((Game) action).getShowStyle();
            } else {
                modelID = ((BaseModel) action).getModelID();
                mModelType = MODEL_TYPE.MODEL;
            }
            if (!TextUtils.isEmpty(modelID) && null != mResources) {
                mActionID = action.getID();
                String path = mResources.get(modelID);
                if (!TextUtils.isEmpty(path)) {
                    // isOffLine4DClick reads this mark later.
                    mReturnType = RETURN_TYPE.OFFLINE_4D_CLICK;

                    if (action instanceof Model3D
                            || action instanceof Game) {// 自定义ID
                        isCommonModelType = false;
                        modelType ="";
                        mCaption = "";
                        if (action instanceof Model3D) {
                            mCameraBackground = ((Model3D) action)
                                    .getCameraBackground();
                        }
                        int index = path.indexOf(mBook.getGUID());
                        if (index >= 0) {
                            mModelPath = path.substring(index);
                        }
                        if (action instanceof Model3D) {

                            if ("cml".equals(((Model3D) action)
                                    .getCommonModelType())) {
                                    isCommonModelType = true;
                                    mCommonModelPath = mResources
                                            .get("common_label_" + modelID);
                                    int modelIndex = path.indexOf(modelID);
                                    if (modelIndex >= 0) {
                                        mModelPath = path.substring(0, modelIndex) + modelID;
                                    }
                                    modelType = "1";
                                    mCaption = ((Model3D) action).getCaption();
                                if (((Model3D) action).getResStoreType() == 2) {
                                    mModelPath = COMMON_PATH + ((Model3D) action).getResStorePath() + "_2";
                                }
                            } else {
                                mCameraBackground = ((Model3D) action)
                                        .getCameraBackground();
                                if (((Model3D) action).getResStoreType() == 2) {
                                    mModelPath = COMMON_PATH + ((Model3D) action).getResStorePath() + "_0";
                                }
                            }
                        }
                    } else if (action instanceof CommonModel3D) {
                        isCommonModelType = true;
                        mCommonModelPath = mResources.get("common_label_"
                                + modelID);
                        int index = path.indexOf(modelID);
                        if (index >= 0) {
                            mModelPath = path.substring(0, index) + modelID;
                        }
                        mCaption = ((CommonModel3D) action).getCaption();
                        if("1".equals(((CommonModel3D) action).getExhibitionStyle())){
                            modelType = "1";
                        }else{
                            modelType = "0";
                        }
                        // 资源存储类型为2时使用公共资源路径
                        if (((CommonModel3D) action).getResStoreType() == 2) {
                            mModelPath = COMMON_PATH + ((CommonModel3D) action).getResStorePath() + "_2";
                        }
                    } else if (action instanceof CustomModel3D) { // 自定义单页3D模型

                        isCommonModelType = false;
                        modelType = "2";
                        mCaption = "";
                        int index = path.indexOf(mBook.getGUID());
                        if (index >= 0) {
                            mModelPath = path.substring(index);
                        }
                        if (((CustomModel3D) action).getResStoreType() == 2) {
                            // Changed custom models (flag "2") use a resource folder beside the
                            // model with suffix "_5", while the model path still uses "_4". For
                            // path "root/G1/m/a.bundle" and store path "s", the resource folder is
                            // "root/G1/m/s_5" followed by RESOURCES_EDIT.
                            if ("2".equals(((CustomModel3D) action).getCustomModelIsChange())) { // 当前模型是否是更新的
                                // 需要更新单页自定义3D模型，但是没有更新替换原来的。直接使用更新的模型
                                mResourcePath = path.substring(0, path.lastIndexOf("/")) + File.separator +
                                        action.getResStorePath() + "_5" + RESOURCES_EDIT;
                                mModelPath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                            } else {
                                // 有自定义单页资源，直接使用下载的。
                                mResourcePath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                                mModelPath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                            }
                            File file = new File(path);
                            if (file.exists()) {
                            }
                        }
                    }
                }
            }
            // mModelPath goes to the ISLI check as the package name it searches.
            String codeISLI = action.getCodeISLI();
            if (StringKit.isNotEmpty(codeISLI)) {
               check3DIsli(action,codeISLI,mModelPath);
            } else {
                /**
                 * 点击立即体验后进入页面 添加统计，阅读时间
                 */
                enterModel(action);
            }

        }
    }

    /**
     * Subclasses hide every reading fragment in the transaction before one is shown.
     */
    public abstract void hideFragments(FragmentTransaction transaction);

    @Override
    public void onBackPressed() {
        // Back while online, with an offline fragment present, returns to offline reading instead
        // of leaving.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOffLineReadFragment != null) {
            responseOfflineClick();
            MsgResetLandScapeScanUI();
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                if (getHasModel() && getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    mHasModel = false;
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // The change is broadcast only when a hot point was read.
        if (hasClickHot) {
            Intent intent = new Intent();
            intent.setAction(".change_percent");
            sendBroadcast(intent);
        }
        CollectionManager.getInstance().stopCollect(getGUID());
        // Elapsed milliseconds rounded to seconds: 125400 ms is sent as 125.
        long time = System.currentTimeMillis() - mStartReadingTime;
        DataCollectionService.collectData(this, 0);
        if (mBook != null) {
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round((float) time / 1000));
        }
        ARUtil.getInstance().saveScreenShotsUrl(this, "");
        ARUtil.getInstance().deleteScreenShots();
        ARUtil.getInstance().saveIsReading(this, false);
        unRegisterColorEggListener();
        enableCameraAutoFocus(false);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }
        dismissCurrentDialog();
        releaseUGCRecord();
        resetState();
        clearPhotos();
        mIsPlayingAudio = false;
        // Unity is quit only when the online fragment has a player.
        if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.releaseResources();
            }
            mOnLineReadFragment.getUnityPlayer().quit();
        }
        super.onDestroy();
    }

    public boolean isLandscape() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void init(Intent intent) {
        // null means a first start using getIntent. Otherwise the screen is reused for another
        // book, and the old session is ended first much as onDestroy does, while the activity
        // stays.
        if (intent == null) {
            intent = getIntent();
        } else {
            resetState();

            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

            CollectionManager.getInstance().stopCollect(getGUID());
            long time = System.currentTimeMillis() - mStartReadingTime;
            DataCollectionService.collectData(this, 0);
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round((float) time / 1000));
            ARUtil.getInstance().saveScreenShotsUrl(this, "");
            ARUtil.getInstance().deleteScreenShots();
            ARUtil.getInstance().saveIsReading(this, false);
            unRegisterColorEggListener();
            enableCameraAutoFocus(false);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.stopTimer();
            }
            releaseUGCRecord();
            mIsPlayingAudio = false;
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.detachView();
                mOffLineReadFragment = null;
            }
            mBookPath = null;
        }

        // The session clock restarts before the new book is known.
        mStartReadingTime = System.currentTimeMillis();

        ((MainApplication) getApplicationContext()).addListener(this);
        // Registered again after the re-entry path unregistered it.
        registerColorEggListener();

        mIsFirstAudio = true;
        mIsPlayingAudio = false;

        if (intent != null) {
            String guid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(guid)) {
                mBook = MXRDBManager.getInstance(this).getBook(guid);
            }
        }

        // A missing or unknown GUID closes the screen.
        if (mBook == null) {
            finish();
            return;
        }
        // Classification must run before anything reads mBookType or mReadType below.
        setBookType();
        isSpecialBook(mBook);
        initData();

        mIsARMv7CPU = ARUtil.getInstance().isARMv7CPU();
        mIsIntelCPU = ARUtil.getInstance().isIntelCpu();
        // Absolute folder of the book on disk.
        mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());

        // The loading dialog shows before the loader thread starts and stays until a message
        // arrives.
        showLoadingDialog();

        mFragmentManager = getSupportFragmentManager();
        mPhotos = new ArrayList<>();

        initView();

        mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);

        mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

        // Daemon thread, so it doesn't keep the process alive; it reports through mHandler.
        BookLoadThread loadBookThread = new BookLoadThread();
        loadBookThread.setDaemon(true);
        loadBookThread.start();

        initUserAcceleration();

        DataStatistics.getInstance(this).statisticsOpenBook(getGUID());
        MethodUtil.getInstance().removeWatermark(this, (AccessControl.IAuthorityListener) null, true);
    }

    /**
     * Created once; the share text keeps the scan count from that moment.
     */
    public void initCustomSharePopup() {
        if (mSharePopup == null) {
            mSharePopup = new OperaTextPopupWindow(this, -2, -2);
            mSharePopup.setShareText(getResources()
                    .getString(R.string.custom_book_share_text, Integer.valueOf(mCustomBookScanList)));
        }
    }

    /**
     * Only tags 1 to 4 change which help picture initUgcView shows.
     */
    public void intentTagToActivity(int tag) {
        switch (tag) {
            case 1:
                mShowUgcHelp = 1;
                break;
            case 2:
                mShowUgcHelp = 2;
                break;
            case 3:
                mShowUgcHelp = 3;
                break;
            case 4:
                mShowUgcHelp = 4;
                break;
            default:
                break;
        }
    }

    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }

    public boolean isBackCamera() {
        return mIsBackCamera;
    }

    public boolean isCardBaiKe() {
        return MXRConstant.BOOK_TYPE.CARD_DABAIKE == mBookType;
    }

    /**
     * True for MODEL and GAME.
     */
    public boolean isClickModel4D() {
        boolean z = false;
        switch (mModelType) {
            case MODEL:
            case GAME:
                z = true;
                break;
            default:
                break;
        }
        return z;
    }

    /**
     * Checks a comma-separated ID list: "P01,P03" contains "P03" but not "P0".
     */
    public boolean isContainPressID(String pressIds, String pressId) {
        boolean z = false;
        if (!TextUtils.isEmpty(pressIds)) {
            String[] ids = pressIds.split(",");
            for (String id : ids) {
                if (pressId.equals(id)) {
                    return true;
                }
            }
            return z;
        }
        return z;
    }

    /**
     * True only offline with a fragment whose flip is enabled.
     */
    public boolean isContinueReading() {
        return mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null
                ? mOffLineReadFragment.isFlipEnabled()
                : false;
    }

    public boolean isNormalBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK
                || mBookType == MXRConstant.BOOK_TYPE.NORMAL_BOOK;
    }

    public boolean isOffLine4DClick() {
        return mReturnType == MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
    }

    public boolean isOnlineRead() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE;
    }

    public boolean isOrientation() {
        return mIsOrientation;
    }

    protected boolean isPlayCardAnim(Button3D button) {
        return true;
    }

    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    public boolean isShowTrainMarker() {
        return mReturnType == MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
    }

    /**
     * Asks ARUtil whether the button's events hold a single audio action.
     */
    public boolean isSingleAudioAction(Button3D button) {
        return button != null && !TextUtils.isEmpty(button.getID())
                ? ARUtil.getInstance().isSingleAudioAction(mEvents, button.getID())
                : false;
    }

    /**
     * Cancels the event through ARUtil and forgets its ID.
     */
    public void noResponseEvent(String key) {
        if (!TextUtils.isEmpty(key)) {
            ARUtil.getInstance().noResponseEvent(key, mEvents);
            if (mCurrentEventIDs != null) {
                mCurrentEventIDs.remove(key);
            }
        }
    }

    public void loadResSuc(String path) {
        UnityPlayer.UnitySendMessage("Game", "LoadResSuc", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                // Add-image results go to the current marker's folder, which is created if
                // missing.
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentIndex());
            }
            if (!TextUtils.isEmpty(mResourceParentPath)) {
                File file = new File(mResourceParentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // Request codes match the ones sent from this class: LOCAL_MIDEA for a local video,
            // LOCAL_PICTURE for a local picture, 2 for activation, 3 for a bitmap in the "data" extra.
            switch (requestCode) {
                case LOCAL_MIDEA:
                    // The video is copied into the current page's folder and added there as a video button.
                    String videoPath = ARUtil.getInstance().getRealPathFromURI(this, intent.getData());
                    // A local video is copied as <time>.mp4 into the current marker folder and
                    // added as custom button type 1.
                    String markerPath = mOffLineReadFragment == null ? null : getMarkerPathByIndex();
                    if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(markerPath)) {
                        try {
                            String copyPath = markerPath + System.currentTimeMillis() + ".mp4";
                            FileOperator.copyFile(videoPath, copyPath);
                            addCustomButton(copyPath, 1);
                        } catch (Exception e) {
                            Log.e("DreamBook", "onActivityResult local video copy error.");
                        }
                    }
                    break;
                case LOCAL_PICTURE:
                    responseFromLocalPicture(intent.getData());
                    break;
                case 2:
                    // Activation result: hand-drawn books become active; other books show a
                    // success dialog, reward coins and unlock the lock page in Unity. Offline
                    // reading jumps to the marker page and online reading updates the image index.
                    if (DBActivationManager.getInstance().isBookActivated(this, mBook.getGUID())) {
                        if (isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        } else {
                            int coins = MethodUtil.getInstance().getRewardCoinNum(this);
                            showActivationSucceedDialog(MethodUtil.getInstance().getUnlockName(this), coins);
                            new CoinRewardDialog(this,
                                    getString(R.string.acquire_coins, Integer.valueOf(coins))).show();
                            ARUtil.getInstance().addCoinToUser(this, coins);
                            MsgActiveSucceed();
                        }
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.goToMarkerPage();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.goToFirstPage();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }
                    MsgEnableTrackWhenGame();
                    break;
                // A bitmap in the "data" extra goes to the card screen's content view.
                case 3:
                    if (intent != null) {
                        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
                        if (bitmap != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A non-OK activation result also returns to the first page and re-enables tracking;
            // baike books re-enable their own track as well.
            switch (requestCode) {
                case 2:
                    if (mOffLineReadFragment != null) {
                        mOffLineReadFragment.goToFirstPage();
                    }
                    if (mOnLineReadFragment != null) {
                        mOnLineReadFragment.setImageIndex4Inactive();
                    }
                    MsgEnableTrackWhenGame();
                    if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE) {
                        MsgBaiKeBookEnableTrack();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within 800 ms of the previous one.
        if (view != null && System.currentTimeMillis() - mClickTime >= 800L) {
            // A click within 800 ms of the previous accepted one is ignored.
            mClickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_screen_bg:
                    hideAddVideoAnim();
                    hideAddImageAnim();
                    break;
                case R.id.iv_share:
                    stopRecordVideo();
                    // An offline share pauses reading and continuous reading first.
                    if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
                        mOffLineReadFragment.onPauseReading();
                        stopContinueReadIfNeeded();
                    }
                    resetState();
                    // Offline shares go straight to the share screen; online opens the popup, or
                    // closes an open share-text popup.
                    if (mReadType != MXRConstant.READ_TYPE.ONLINE && mReadType != MXRConstant.READ_TYPE.ONLINE_PAINT) {
                        goCustomShareSDKActivity(0, null);
                        break;
                    }
                    if (mSharePopup != null && mSharePopup.isShowing()) {
                        mSharePopup.dismiss();
                        break;
                    }
                    operaPopupViewAnim(view);
                    break;
                case R.id.iv_email:
                    stopRecordVideo();
                    goMailSendActivity();
                    break;
                case R.id.iv_camera:
                    MsgSwitchCamera();
                    break;
                case R.id.btn_image_actual:
                    goTakePicture(false, "");
                    break;
                case R.id.btn_image_local:
                    try {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("image/*");
                        startActivityForResult(intent, LOCAL_PICTURE);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                    }
                    hideAddImageAnim();
                    break;
                case R.id.btn_image_cancel:
                    hideAddImageAnim();
                    break;
                case R.id.btn_video_actual:
                    goTakeVedio(false, "");
                    break;
                case R.id.btn_video_local:
                    try {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("video/*");
                        startActivityForResult(intent, LOCAL_MIDEA);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                    }
                    hideAddVideoAnim();
                    break;
                case R.id.btn_video_cancel:
                    hideAddVideoAnim();
                    break;
                case R.id.fl_ugc_help1:
                    dismissCurrentDialog();
                    if (mOffLineReadFragment != null) {
                        mOffLineReadFragment.showHelpIfNeeded(this);
                    }
                    break;
                case R.id.fl_ugc_help2:
                    dismissCurrentDialog();
                    // Help type 4 doesn't lead on to help 7.
                    if (mShowUgcHelp != 4) {
                        showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
                        ARUtil.getInstance().saveSharedPreferences(this, MXRConstant.HELP_TYPE.HELP_07);
                    }
                    break;
                case R.id.fl_ugc_help3:
                    dismissCurrentDialog();
                    break;
                case R.id.fl_ugc_help5:
                    if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        dismissCurrentDialog();
                    }
                    break;
                case R.id.fl_ugc_help7:
                    dismissCurrentDialog();
                    break;
                case R.id.fl_ugc_help8:
                    dismissCurrentDialog();
                    break;
                case R.id.ugc_help_snap_sao:
                    dismissCurrentDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // With a dialog open, mView is reset to full
        // screen size with no translation or rotation.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && mCurrentDialog != null) {
            int width = MethodUtil.getInstance().getScreenWidth(this);
            int height = MethodUtil.getInstance().getScreenHeight(this);
            mView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            mView.setTranslationX(0.0F);
            mView.setTranslationY(0.0F);
            mView.setRotation(0.0F);
            mView.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hardware acceleration for the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ActivityStack.getInstance().add(this);
        CollectionManager.getInstance().startCollect(this);
        MethodUtil.getInstance().initScreenInfo(this);
        mMoveOffset = (int) getResources().getDimension(R.dimen.card_move_offset);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Speed menu with a single-choice group 0.
        getMenuInflater().inflate(R.menu.meun_speed, menu);
        menu.setGroupCheckable(0, true, true);
    }

    @Override
    public void hideImage(Image2D image) {
    }

    @Override
    public void hideModel(BaseModel model) {
    }

    public boolean isEcnuBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK;
    }

    public boolean isFlashCard() {
        return mBook != null && "5".equals(mBook.getBookType());
    }

    /**
     * Only hand-drawn inactive books that the file list says need activation.
     */
    public boolean isBookInactive() {
        return mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive();
    }

    public boolean isBookNeedInactive() {
        if (mMxrFileListManager == null) {
            mMxrFileListManager = new MXRFileListManager();
            mIsNeedInactive = mMxrFileListManager.isNeedInactive(this, getGUID());
        }
        mIsNeedInactive = mMxrFileListManager.isNeedInactive(this, getGUID());
        return mIsNeedInactive;
    }

    public boolean isHandDrawBook() {
        return mBook != null && "1".equals(mBook.getBookType());
    }

    /** Puzzle books have book type "3" (hand-draw books "1"). */
    public boolean isPuzzleBook() {
        return mBook != null && "3".equals(mBook.getBookType());
    }

    public boolean isFourDBook() {
        return mBookType == MXRConstant.BOOK_TYPE.FOUR_D_ZZ_BOOK;
    }

    /** Opens the activation screen for this book; the book is read on after it is activated. */
    public void goActivationActivity() {
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.putExtra("bookGUID", getGUID());
        if (mBook != null) {
            intent.putExtra("bookType", mBook.getBookType());
        }
        startActivity(intent);
    }

    @Override
    public boolean isShowModel() {
        return false;
    }

    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    // Marks a fixed set of books that need special handling.
    public void isSpecialBook(Book book) {
        // Special handling for a fixed list of four GUIDs; mBook is read, not the book parameter.
        if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID()) || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()) || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
            isSpcBook = true;
        }
    }

    @Override
    public void hideVideo(Video2D video) {
    }

    @Override
    public void hideWebsite(Website website) {
    }

    /* (non-Javadoc)
     * @see OperaPopupWindow.OnItemOnClickListener#onItemClick(com.syviria.dreambook.model.OperaItem, int)
     */
    @Override
    public void onItemClick(OperaItem item, int position) {
        switch (item.mDrawableId) {
            case R.drawable.icon_share:
                goCustomShareSDKActivity(0, null);
                break;

            case R.drawable.icon_direction_switch:
                // Swaps orientation and tells Unity the new one; an undefined orientation does
                // nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    MsgChangeToLandScape();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    MsgChangeToPortrait();
                }
                break;
            case R.drawable.icon_close_ground:
                closeGrounds();
                // Tells Unity to toggle the ground and flips the item's label.
                if (mClickedOperaItem) {
                    item.setmTitle(getResources().getString(R.string.open_ground));
                    mOperaPopup.notifyData();
                    mClickedOperaItem = false;
                } else {
                    item.setmTitle(getResources().getString(R.string.close_ground));
                    mOperaPopup.notifyData();
                    mClickedOperaItem = true;
                }
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOffLineReadFragment != null
                && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            // Offline touches also feed the page gesture detector.
            mOffLineReadFragment.getGestureDetector().onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key triggers a camera autofocus.
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        isBackReturn = false;
        super.onPause();
        // Unity gets MsgWake_Book whenever the screen pauses, if the online fragment exists.
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(myAccelerometerListener);
    }

    @Override
    public void onResume() {
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // A paused player lets continuous reading move on when the screen returns.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            playNextContinueReadAudioIfNeeded();
        }
    }

    @Override
    protected void onStart() {
        // The camera restarts after a stop only when the application is clearing.
        if (mIsStop) {
            MainApplication mainApplication = (MainApplication) getApplication();
            if (mainApplication.isClearing()) {
                mclCamera.getInstance(getApplicationContext()).Start();
            }
        }
        mIsStop = false;
        // Offline books with wide markers request their orientation again 100 ms after start, if
        // the current one differs.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && isOrientation()) {
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLandscape() != mIsOrientation) {
                        if (mIsOrientation) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }, 100);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        MainApplication mainApplication = (MainApplication) getApplication();
        // When not clearing, stopping the screen while online ends the process through
        // exitByCameraFialed.
        if (mainApplication.isClearing()) {
            mclCamera.getInstance(getApplicationContext()).Release();
        } else {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        }
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }
        super.onStop();
    }

    public void operaCustomShareAnim(View view) {
        initCustomSharePopup();
        mSharePopup.show(view);
        hasShowShareText = true;
    }

    /**
     * Plays, pauses or resumes book audio. A different audio stops the current one first; a null
     * player is created and loaded, a playing one pauses (except on the first call after
     * onResume), and a paused one resumes.
     */
    @Override
    public void playAudio(Audio audio) {
        if (audio != null) {
            if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(audio.getUniqueAudioID())) {
                stopAudio(false);
            }
            stopFaceRecrodVideoIfNeeded(false);
            boolean isTrackEventAudio = false;
            // Track-event audio on card screens isn't logged and plays without the button
            // animation.
            if (!audio.isFromTrackEvent()) {
                statisticsHotPointClick("audio");
                ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, false);
            } else {
                if (BaseARActivity.this instanceof FlashCardsActivity) {
                    isTrackEventAudio = true;
                    ((FlashCardsActivity) BaseARActivity.this).setTrackEventAudio(audio);
                }
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // Completion goes to mediaComplement for this audio.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaComplement(audio);
                    }
                });
                try {
                    if (!playNextContinueReadAudio(mResources.get(audio
                            .getAudioID()))) {
                        goPlayAudio(audio, isTrackEventAudio);
                    }
                } catch (Exception e) {
                    // Any load failure releases the player and lets continuous reading move on.
                    stopAudio(true);
                    playNextContinueReadAudioIfNeeded();
                }
            } else if (mMediaPlayer.isPlaying()) {
                if (isBackReturn) {
                    isBackReturn = false;
                } else {
                    pauseAudio();
                    mIsPlayingAudio = false;
                    stopAllAudioAnimation();
                }
            } else {
                // Resuming also restarts the listener progress timer.
                mMediaPlayer.start();
                getCurrentMedia(mMediaPlayer, audio.getStartTime(),
                        audio.getEndTime());
                startIAudio();
                if (!isTrackEventAudio) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    /**
     * Continuous reading moves to the next card.
     */
    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.onCardChanged();
        }
    }

    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.onEnterEdit();
        }
    }

    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.onExitEdit();
        }
    }

    /**
     * Stops the card timer, cancels events, stops audio and restores the face-record view; most
     * new content calls it first.
     */
    public void resetState() {
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
        }
        noResponseEvents();
        stopAudio(true);
        stopFaceRecrodVideoIfNeeded(false);
    }

    public void responseDeleteAddPage() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.onPageShown();
        }
    }

    /**
     * Hook; returning true makes mediaComplement skip its own handling.
     */
    protected boolean playTrackEventAudio(Audio audio) {
        return false;
    }

    /**
     * Starts the playing animation on the current audio button. Zones are skipped, and default
     * buttons animate only when isPlayCardAnim agrees.
     */
    public void playCurrentViewAnim() {
        if (mCurrentAudioView != null
                && mCurrentAudioView.getTag() != null
                && !(mCurrentAudioView.getTag() instanceof Button3DZone)
                && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button3D = (Button3D) mCurrentAudioView.getTag();
            if (button3D.isCustom()
                    && (!button3D.isDiyDefault()
                    || DIYUtils.isMyDiyBook(this, mBook))) {
                mCurrentAudioView
                        .setBackgroundResource(R.drawable.animation_custom_audio);
            } else {
                if (!isPlayCardAnim(button3D)) {
                    return;
                }
                mCurrentAudioView
                        .setBackgroundResource(R.drawable.animation_default_audio);
            }
            ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
        }
    }

    /**
     * Plays a file by path; calling again with the same ID pauses or resumes. Statistics are
     * recorded on pause and on completion by statisticsType.
     */
    @SuppressWarnings("deprecation")
    public void playAudio(String filePath, String uniqueAudioID) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(uniqueAudioID)) {
            if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(uniqueAudioID)) {
                stopAudio(false);
            }
            stopFaceRecrodVideoIfNeeded(false);
            ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, true);
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer
                        .OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (statisticsType == 0) {
                            CollectionManager.getInstance().addRecord(0, 2);
                        } else if (statisticsType == 1) {
                            CollectionManager.getInstance().addRecord(1, 2);
                        } else if (statisticsType == 2) {
                            CollectionManager.getInstance().addRecord(0, 2);
                        }
                        stopAudio(true);
                        playContinueReadAudioIfNeeded();
                    }
                });
                try {
                    // An empty path or missing file skips playing and moves continuous reading on.
                    if (!playNextContinueReadAudio(filePath)) {
                        mMediaPlayer.setDataSource(filePath);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setVolume(0.8f, 0.8f);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        mIsPlayingAudio = true;
                        mUniqueAudioID = uniqueAudioID;
                        playCurrentViewAnim();
                    }
                } catch (Exception e) {
                    stopAudio(true);
                    playNextContinueReadAudioIfNeeded();
                }
            } else if (mMediaPlayer.isPlaying()) {
                if (statisticsType == 0) {
                    CollectionManager.getInstance().addRecord(0, 2);
                } else if (statisticsType == 1) {
                    CollectionManager.getInstance().addRecord(1, 2);
                } else if (statisticsType == 2) {
                    CollectionManager.getInstance().addRecord(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.start();
                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    @Override
    public void restartAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            playCurrentViewAnim();
        }
    }

    @Override
    public void pauseAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseIAudio();
            resetCurrentAudioView();
            mIsPlayingAudio = false;
        }
    }

    /**
     * Plays a bundled raw sound. The previous one is always stopped first, so each call creates a
     * new player; wrong and correct sounds show the card answer background first.
     */
    public void playAudio(int soundID) {
        stopResourceAudio();
        if (mResourceMediaPlayer == null) {
            if (BaseARActivity.this instanceof FlashCardsActivity) {
                if (soundID == R.raw.wrong || soundID == R.raw.correct) {
                    ((FlashCardsActivity) BaseARActivity.this).showAnswerBG();
                }
            }
            mResourceMediaPlayer = MediaPlayer.create(this, soundID);
            mResourceMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopResourceAudio();
                            // After completion the subclass gets the sound ID.
                            responseAnswerAudio(soundID);
                        }
                    });
            try {
                mResourceMediaPlayer.setLooping(false);
                mResourceMediaPlayer.setVolume(0.8f, 0.8f);
                mResourceMediaPlayer.start();
            } catch (Exception e) {
                stopResourceAudio();
            }
        }
    }

    protected void responseAnswerAudio(int soundID) {
    }

    /**
     * Restores the audio button's idle look. Custom buttons get their icon back; default buttons
     * become transparent with padding and stop being current.
     */
    public void resetCurrentAudioView() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null
                && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button3D = (Button3D) mCurrentAudioView.getTag();
            if (button3D.isCustom()) {
                if (button3D.isDiyDefault()
                        && !DIYUtils.isMyDiyBook(this, mBook)) {
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.btn_default_audio);
                } else {
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
            } else {
                mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
                mCurrentAudioView.setPadding(mImagePadding, mImagePadding,
                        mImagePadding, mImagePadding);
                mCurrentAudioView = null;
            }
        }
        stopPlayCardAnim(true);
    }

    public void removeActionCloseGround() {
        if (mOperaPopup != null) {
            if (mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                mOperaPopup.removeAction(R.drawable.icon_close_ground);
                mOperaPopup.notifyData();
                mClickedOperaItem = true;
            }
        }
    }

    /**
     * Only online with a player.
     */
    public void resumeUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    mOnLineReadFragment.getUnityPlayer().resume();
                }
            }
        }
    }

    public void pauseUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    mOnLineReadFragment.getUnityPlayer().pause();
                }
            }
        }
    }

    public void resetModelType() {
        mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    }

    /**
     * Clears the return type and the logo flag.
     */
    public void resetReturnType() {
        mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
        mHasMarkerWithLogo = false;
    }

    /**
     * Credits the last opened action once, then clears it.
     */
    public void saveHotPointAndReadPercent() {
        if (!TextUtils.isEmpty(mActionID)) {
            if (isNormalBook() && !isContinueReading()) {
                changeReadPercent(mActionID, true);
            }
            mActionID = null;
        }
    }

    /**
     * Stop errors are ignored; the recorder is always dropped.
     */
    public void releaseUGCRecord() {
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException r) {
            } finally {
                mMediaRecord = null;
            }
        }
    }

    /**
     * Copy of the active events except tracked ones and the given key. It is a copy so callers can
     * cancel those events while the original list shrinks; null when there are no active events.
     */
    public ArrayList<String> popEvents(String eventCacheKey) {
        ArrayList<String> tempEventIDs = null;
        if (!TextUtils.isEmpty(eventCacheKey) && mCurrentEventIDs != null) {
            tempEventIDs = new ArrayList<String>();
            for (String event : mCurrentEventIDs) {
                if (!event.contains("DE_EVENT_TRACKED") && !eventCacheKey.equals(event)) {
                    tempEventIDs.add(event);
                }
            }
        }
        return tempEventIDs;
    }

    public void responseBackClick() {
        responseBack();
    }

    public void responseBack() {
        resetState();
        MsgDestroy4DModel();
        dismissCurrentDialog();
        // Online shows a loading dialog while the screen finishes.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            showLoadingDialog();
        }
        finish();
    }

    /**
     * A new click stops audio only when it's the same kind: a custom click stops custom audio, a
     * default click stops default audio.
     */
    public void responseClick(boolean isCustomClick) {
        if (mIsPlayingAudio) {
            if (isCustomClick) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) {
                    resetState();
                }
            } else if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) {
                resetState();
            }
        }
    }

    /**
     * Runs an event and records it; an empty ID or missing map does nothing.
     */
    public void responseEvent(String eventId, HashMap<String, BaseEvent> events) {
        if (!TextUtils.isEmpty(eventId) && events != null) {
            ARUtil.getInstance().responseEvent(this, eventId, events);
            addCurrentEvent(eventId);
        }
    }

    public void responseShareSDK(final int shareType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
                goCustomShareSDKActivity(shareType, null);
            }
        });
    }

    /**
     * Runs the tracked event for a marker and returns its action count. Returns 0 when the normal
     * offline fragment declines to cancel its auto-hide timer.
     */
    public int responseTrackedEventByIndex(int index) {
        int duration = 0;
        Marker marker = getMarkerByIndex(index);
        if (mOffLineReadFragment != null) {
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                if (!((NormalBookOffLineReadFragment) mOffLineReadFragment).cancelAutoHideTimer()) {
                    return duration;
                }
            }
        }
        if (marker != null) {
            CustomBaseAction tracked = ARUtil.getInstance().responseEvent(BaseARActivity.this,
                    "DE_EVENT_TRACKED+" + marker.getMarkerID(), mEvents);
            duration = tracked == null ? 0 : tracked.getActionsCount();
        }
        return duration;
    }

    public void responseExploreClick() {
        boolean hasSettingNotification = PreferenceUtil.getBoolean(BaseARActivity.this, "is_smooth_mode_set", false);
        boolean isSmoothModeOpen = BaseARActivity.this.getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
        boolean isFirstNotificationDialog = BaseARActivity.this.getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false);
        // Shows the smooth-mode notice once when smooth mode is on and unset; otherwise goes
        // online.
        if (!hasSettingNotification && isSmoothModeOpen && !isFirstNotificationDialog) {
            showSmoothDialog();
        } else {
            goOnlineFragment();
        }

    }

    /**
     * Destroys the 4D model and returns to offline reading.
     */
    public void responseOfflineClick() {
        MsgDestroy4DModel();
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }

    /**
     * Online screenshot with the model loading dialog shown.
     */
    public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE type) {
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    showModelLoadingDialog();
                    mOnLineReadFragment.getUnityPlayer().setTakeScreenshot(
                            MXRConstant.SHARED_PICTURE, 0, type);
                }
            }
        }
    }

    protected void playAnswerAudio(Button3D button3D, View resourceView) {
    }

    /**
     * Opens read-through with the page's course audio and book details; a page without course
     * audio does nothing.
     */
    public void responseReadThroughClick() {
        DataStatistics.getInstance(this).pressReadThrough();
        Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
        if (marker != null) {
            if (marker.getPage() != null) {
                resetState();
                Intent readThroughIntent = new Intent();
                readThroughIntent.setClass(BaseARActivity.this,
                        ReadThroughActivity.class);
                String courseID = marker.getPage().getCourseID();
                if (!TextUtils.isEmpty(courseID)) {

                    ReadThroughAudio readThroughAudio = XMLParse.getInstance()
                            .getCourses().get(courseID);
                    if (readThroughAudio != null
                            && !TextUtils.isEmpty(readThroughAudio.getAudioID())) {
                        readThroughIntent.putExtra("audioPath",
                                XMLParse.getInstance().getResources()
                                        .get(readThroughAudio.getAudioID()));
                        readThroughIntent.putExtra("play_begin",
                                readThroughAudio.getStartTime());
                        readThroughIntent.putExtra("play_end",
                                readThroughAudio.getEndTime());
                        readThroughIntent.putExtra("read_name", courseID);
                        readThroughIntent
                                .putExtra(
                                        "path",
                                        TextUtils.isEmpty(mBook.getCoverImagePath()) ?
                                                mBook.getCoverImagePath() :
                                                mBook.getCoverImagePath());
                        readThroughIntent.putExtra("createDate",
                                mBook.getCreateDate());
                        readThroughIntent.putExtra("bookName",
                                mBook.getBookName());
                        readThroughIntent.putExtra("bookID", mBook.getGUID());
                        startActivity(readThroughIntent);
                    }
                }
            }
        }
    }// 是否有模型
	/**
	 * Callable from the loader thread; the message is handled on the UI thread.
	 */
	public void sendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		mHandler.sendMessage(message);
	}

	/**
	 * 读取书册配置文件
	 */
	public void setPageMarkers(){
		// Rereads the DIY marker config, replacing the list.
		mPageMarkers.clear();
		JSONBuild cHelper = JSONBuild.getInstance();
		String configFile=mBookPath + MXRConstant.MARKER_CONFIG_PATH;
		List<PageMarker> markers =cHelper.getDIYMarkers(configFile);
		mPageMarkers.addAll(markers);

	}

	/**
	 * Hook; subclasses move navigation to a marker.
	 */
	public void setPageNavByMarkerIndex(int index) {
	}

	/*
	 * 获取指定页码
	 */
	protected void setPageNavByPageIndex(int index) {
		// Finds the position of a page index in mPageIndexs: [1,3,5] and 5 give position 2.
		// Unknown or negative pages do nothing.
		int postion = -1;
		boolean flag = false;
		if (mPageIndexs == null){
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
		}
		if(mPageIndexs == null || mPageIndexs.size() <= 0){
			return;
		}
		if (index < 0){
			return;
		}

		for (Integer i : mPageIndexs) {
			postion++;
			if (i != null && i == index) {
				flag = true;
				break;
			}
		}
		if (flag) {
			if (mOnLineReadFragment != null){
				mOnLineReadFragment.setPageNav(postion,mPageIndexs);
			}
		}
	}

	public void setBookName(String bookName) {
		if (!TextUtils.isEmpty(bookName)) {
			mBook.setBookName(bookName);
		}
	}

	public void setAuthorName(String authorName) {
		if (!TextUtils.isEmpty(authorName)) {
			mBook.setBookAuthor(authorName);
		}
	}

	public void setScaleFactor(float scaleFactor) {
		this.mScaleFactor = scaleFactor;
	}

	public void setAudioListener(AudioListener audioListener) {
		this.audioListener = audioListener;
	}

	/*
	 * 设置录音类型
	 */
	public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
		this.mAudioType = audioType;
	}

	/**
	 * 传递当前录音的View
	 */
	public void setCurrentAudioView(ImageView view) {
		mCurrentAudioView = view;
	}

	public void setHasModel(boolean hasModel) {
		this.mHasModel = hasModel;
	}

	public void setIsLocked() {
		this.mIsLocked = true;
	}

	/**
	 * Prepares mModelType and mModelPath for a marker's first tracked model action without opening
	 * it.
	 */
	public void setModelPath(int markID) {
		Marker marker = this.getMarkerByIndex(markID);
		if (marker == null) {
			return;
		}
		int resStoreType = 1;
		boolean isModel = false;
		String resName = null;

		// 1、获取事件
		String eventID = "DE_EVENT_TRACKED+" + marker.getMarkerID();
		Button3D event = ARUtil.getInstance().getFirstButton3D(mEvents, eventID);
		if (event == null) {
			return;
		}

		// 2、获取动作
		BaseAction action = ARUtil.getInstance().hasDialogModel3DAction(mEvents, event);
		if (action == null) {
			return;
		}

		if (action instanceof Model3D) {
			// Move mode "1" marks a super color egg, read by MsgIsSuperColorEggs.
			if ("1".equals(((Model3D) action).getMovemode())) {
				mSuperColorEgg = true;
			}
			resName = ((Model3D) action).getModelID();
			resStoreType = ((Model3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			if ("cml".equals(((Model3D) action).getCommonModelType())) {
				if (resStoreType == 2) {
					mModelPath = MXRConstant.COMMON_PATH + ((Model3D) action).getResStorePath() + "_2";
				}
			} else {
				if (resStoreType == 2) {
					mModelPath = MXRConstant.COMMON_PATH + ((Model3D) action).getResStorePath() + "_0";
				}
			}
			isModel = true;
			if (action.getOperatingMode() == 1) {
				isABBtnGame = true;
			}
		} else if (action instanceof Game) {
			resName = ((Game) action).getGameID();
			mModelType = MXRConstant.MODEL_TYPE.GAME;
			mLinkedResources = ((Game) action).getLinkedResources();
			mShowStyle = ((Game) action).getShowStyle();
			isModel = true;
		} else if (action instanceof CommonModel3D) {
			resName = ((CommonModel3D) action).getModelID();
			resStoreType = ((CommonModel3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			if (resStoreType == 2) {
				mModelPath = MXRConstant.COMMON_PATH + ((CommonModel3D) action).getResStorePath() + "_2";
			}
			isModel = true;
		} else if (action instanceof CustomModel3D) {
			resName = ((CustomModel3D) action).getModelID();
			resStoreType = ((CustomModel3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			if (resStoreType == 2) {
				mModelPath = MXRConstant.COMMON_PATH + ((CustomModel3D) action).getResStorePath() + "_4";
			}
			isModel = true;
		}

		// 3、根据资源获取模型路径
		if (resStoreType != 2 && isModel && !TextUtils.isEmpty(resName)) {
			// Locally stored models take their path from the GUID onward in the resource path.
			String resourceId = resName;
			if (!TextUtils.isEmpty(resourceId) && mResources != null) {
				String str = mResources.get(resourceId);
				if (!TextUtils.isEmpty(str)) {
					int index = str.indexOf(mBook.getGUID());
					if (index >= 0) {
						mModelPath = str.substring(index);
					}
				}
			}
		}
	}

	protected abstract void setTabSelection();

	/**
	 * 设置在线阅读头部视图是否显示
	 * 
	 * @param show
	 */
	public void setOnLineHeadVisible(boolean show) {
		// Only online.
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			if (mOnLineReadFragment != null) {
				if (show) {
					mOnLineReadFragment.setARHeadViewVisible(true,false);
				} else {
					mOnLineReadFragment.setARHeadViewVisible(false,false);
				}
			}
		}
	}

	public void setViewInUnTracked() {
		setView4TrackedRelation(false);
	}

	public void setViewInTracked() {
		setView4TrackedRelation(true);
	}

	/**
	 * AR提示视图，优先使用本地缓存的书籍封面
	 */
	public void showARHintView(final boolean _visible,final boolean _isAddListener) {
		// Uses the cached cover if it decodes, else the built-in disabled cover.
		dismissCurrentDialog();

		if(mOnLineReadFragment != null){
			Bitmap hintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_disable_cover);

			String coverURL = mMxrFileListManager.getBook(BaseARActivity.this,
					mBook.getGUID(), false).getBookIconUrl();
			int splitIndex = -1;
			if(!TextUtils.isEmpty(coverURL)){
				splitIndex = coverURL.lastIndexOf("/");
			}
			if(splitIndex != -1){
				// Keeps the last segment from the slash and drops any query: ".../cover.png?v=2"
				// becomes "/cover.png", read from APP_ROOT_PATH + GUID.
				coverURL = coverURL.substring(splitIndex);
				if(coverURL.contains("?")){
					coverURL = coverURL.substring(0, coverURL.indexOf("?"));
				}
				Bitmap cacheCover = BitmapFactory.decodeFile(MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator  + coverURL);
				if(cacheCover != null){
					mOnLineReadFragment.setARHintView(cacheCover,_visible,_isAddListener);
				}else{
					mOnLineReadFragment.setARHintView(hintBitmap,_visible,_isAddListener);
				}
			}else{
				mOnLineReadFragment.setARHintView(hintBitmap,_visible,_isAddListener);
			}
		}
	}

	/**
	 * 数字型或者AB类型的激活结果
	 * 
	 * @param msg
	 * @param type
	 */
	public void showActivationSucceedDialog(String msg, int type) {
		dismissCurrentDialog();
		mCurrentDialog = new ActivationSucceedDialog(this, msg, type);
		mCurrentDialog.show();
	}

	/**
	 * 添加图片
	 */
	public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
		// Stores the mode for later results; the sheet slides in only if hidden. DIY mode relabels
		// the buttons.
		mImageAnimType = type;
		if (mParentImageView.getVisibility() != View.VISIBLE) {
			mParentImageView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			mParentImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
		if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
			mImageLocalView.setText(this.getResources().getString(R.string.add_picture));
			mImageActualView.setText(this.getResources().getString(R.string.take_a_new_picture));
		}
	}

	/**
	 * 拍摄小视频
	 */
	public void showAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.VISIBLE) {
			mParentVideoView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			mParentVideoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
	}

	/**
	 * 显示翻页删除静态界面
	 */
	public void showAddPageDeleteDialog() {
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getAddPageDeleteDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * 录音弹出框
	 */
	public void showAudioCaptureDialog(String savePath) {
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(savePath)) {
			mCurrentDialog = new AudioCaptureDialog(this, savePath);
			mCurrentDialog.show();
		}

	}

	/**
	 * 百科自定义返回
	 */
	public void showBaikeBackCtrlViewDialog() {
		dismissCurrentDialog();
		// Confirm leaves the screen, cancel only closes.
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog).setContent(R.string.not_finished);
		((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE,
				this.getResources().getString(R.string.confirm_message));
		((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
						mCurrentDialog.dismiss();
					}
				});
		((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE,
				this.getResources().getString(R.string.cancel_message));
		((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCurrentDialog.dismiss();
					}
				});
		mCurrentDialog.show();
	}

	/**
	 * 显示激活弹出框
	 */
	public void showBookActivationDialog(String msg) {
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getBookActivationDialog(this, msg);
		mCurrentDialog.show();
	}

	/**
	 * 相机开启的dialog
	 */
	public void showCameraDialog() {
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);

		((MaterialDialog) mCurrentDialog).getBuilder()
				.cancelable(false)
				.content(this.getResources().getString(R.string.camera_open_remind))
				.positiveText(this.getResources().getString(R.string.dialog_button_ok))
				.cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 相机打开失败dialog
	 */
	public void showCameraOpenFailedDialog() {
		// Any exception while building the dialog is ignored.
		try {
			dismissCurrentDialog();
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
			((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).content(
					this.getResources().getString(R.string.camera_open_failed)).positiveText(
					this.getResources().getString(R.string.confirm_message)).onPositive(
					new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Confirm ends the process through exitByCameraFialed.
							exitByCameraFialed();
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义吐司
	 */
	public void showCustomToast() {
		// Toasts the saved screenshot and refreshes the album preview.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
				MethodUtil.getInstance().showToast(BaseARActivity.this,
						BaseARActivity.this.getString(R.string.save_photo_sdcard_succeed_message),
						1000);
				updateAlbumView();
			}
		});
	}

	/**
	 * 人脸录像
	 */
	public void showFaceRecordDialog(String savePath) {
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(savePath)) {
			mCurrentDialog = new FaceRecordDialog(this, savePath);
			mCurrentDialog.show();
		}
	}

	/**
	 * 显示金币
	 * 
	 * @param isShowGold
	 */
	public void showGoldView(boolean isShowGold) {
		if (mGoldShowView != null) {
			mGoldShowView.showGold(isShowGold);
		}
	}

	/**
	 * 帮助界面
	 */
	@SuppressLint("InflateParams")
	public void showHelpDialog(MXRConstant.HELP_TYPE type) {
		dismissCurrentDialog();
		View view = null;
		// dismissCurrentDialog has just set mCurrentDialog to null, so a new help dialog is built
		// each time.
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			switch (type) {
			case HELP_01:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help1, null);
				view.findViewById(R.id.fl_ugc_help1).setOnClickListener(this);
				break;
			case HELP_02:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help2, null);
				view.findViewById(R.id.fl_ugc_help2).setOnClickListener(this);
				break;
			case HELP_03:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help3, null);
				view.findViewById(R.id.fl_ugc_help3).setOnClickListener(this);
				break;
			case HELP_05:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help5, null);
				view.findViewById(R.id.fl_ugc_help5).setOnClickListener(this);
				break;
			case HELP_07:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help7, null);
				view.findViewById(R.id.fl_ugc_help7).setOnClickListener(this);
				initUgcView(view);
				break;
			case HELP_08:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help8, null);
				view.findViewById(R.id.fl_ugc_help8).setOnClickListener(this);
				break;
			default:
				break;
			}
			mCurrentDialog.setContentView(view);
		} else {
			if (mCurrentDialog.isShowing()) {
				return;
			}
		}
		mCurrentDialog.setCancelable(true);
		mCurrentDialog.setCanceledOnTouchOutside(true);
		mCurrentDialog.show();
	}

	/**
	 * 显示图片
	 */
	@Override
	public void showImage(Image2D image) {
		// Records the image action. Store type 2 uses the shared COMMON_PATH file named by the
		// URL's last part, unless store source is 2, which passes the URL as given.
		statisticsHotPointClick("image");
		dismissCurrentDialog();
		ARUtil.getInstance().sendPressImageStatistics(this, mReadType, false);
		stopFaceRecrodVideoIfNeeded(false);
		pauseUnity();
		mActionID = image.getID();
		if (image.getResStoreType() == 2){
			if (image.getResStoreSource() != 2){
				String localPath = image.getResStoreResNameUrl();
				String picName = localPath;
				if(StringKit.isUrl(localPath)){
					picName = localPath.substring(localPath.lastIndexOf("/")+1);
				}
				localPath = MXRConstant.COMMON_PATH + picName;
				mCurrentDialog = new CoverDialog(this, localPath, statisticsType);
			}else{
				mCurrentDialog = new CoverDialog(this,image.getResStoreResNameUrl(),0,0);
			}
		}else{
			mCurrentDialog = new CoverDialog(this, mResources.get(image.getImageID()), statisticsType);
		}
		mCurrentDialog.show();
	}

	@SuppressLint("InflateParams")
	public void showLoadingDialog() {
		// Builds the loading dialog only when no dialog is current. If one is showing nothing
		// changes; if one is present but hidden, that dialog is shown non-cancelable.
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
			mCurrentDialog.setContentView(mView);
			if (has360SceneAction) {// 全景场景下将加载视图旋转90度
				mView.post(new Runnable() {
					@Override
					public void run() {
						int height = MethodUtil.getInstance().getScreenHeight(BaseARActivity.this);
						int wid = MethodUtil.getInstance().getScreenWidth(BaseARActivity.this);
						mView.setLayoutParams(new FrameLayout.LayoutParams(wid,height));
						// Panorama mode rotates the content 90 degrees and shifts it by half the
						// width-height difference: width 1080 and height 1920 give translation x
						// 420 and y -420.
						mView.setTranslationX(-(wid-height)/2);
						mView.setTranslationY((wid-height)/2);
						mView.setRotation(90);
						mView.invalidate();
					}
				});
			}
			View iv_loading_view = mView.findViewById(R.id.iv_loading);
			ARUtil.getInstance().startAnimDrawable(iv_loading_view);
			// Only book type "103" shows progress; the first step comes 400 ms later.
			if ("103".equals(mBook.getBookType())) {
				mProgressBarLoading = (ProgressBar)mView.findViewById(R.id.iv_loading_plane);
				mProgressBarLoading.setVisibility(View.VISIBLE);
				// Only "103" books get the progress bar and the delayed LOADING_PROGRESS message, sent to
				// mHandler 400 ms later.
				mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS,LOADING_PROGRESS_DELAY);
			}
		} else {
			if (mCurrentDialog.isShowing()) {
				return;
			}
		}
		mCurrentDialog.setCancelable(false);
		mCurrentDialog.setCanceledOnTouchOutside(false);
		mCurrentDialog.show();
	}

	@Override
	public void showModel(BaseModel model) {
	}

	public void showModelLoadingDialog() { // 模型加载
		dismissCurrentDialog();
		mCurrentDialog = new ModelLoadingDialog(this, true);
		mCurrentDialog.show();
	}

	public void showPanoLoadingDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new PanoLoadingDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * 填充离线的read
	 *
	 */
	protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

	/**
	 * 填充在线的read
	 *
	 */
	protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

	/*
	 * 设置读机模式
	 */
	public void setReadType(MXRConstant.READ_TYPE readType) {
		this.mReadType = readType;
	}

	/**
	 * Passes the saved hot-point count to the offline fragment.
	 */
	public void setStarState() { // 切换星星
		int currentStar = ARUtil.getInstance().getHotPoint(this);
		if(mOffLineReadFragment != null){
			mOffLineReadFragment.onPageSelected(currentStar);
		}
	}

	public void setPanoramaPath(String panoramaPath) {
		// Stored as "GUID,path" for MsgShow360Secne.
		this.panoramaPath = mBook.getGUID() + "," + panoramaPath;
	}

	/**
	 * 按扩展名过滤支持的图片文件
	 */
	private class PictureFilter implements FilenameFilter {
		@Override
		public boolean accept(File file, String name) {
			String[] parts = name.split("\\.");
			boolean supported;
			if (parts != null && parts.length > 0) {
				String suffix = parts[parts.length - 1];
				supported = isPicSupport(suffix);
			} else {
				supported = false;
			}
			return supported;
		}
	}

	/**
	 * 当前视图回到起始画面与人脸视频可见的切换
	 *
	 * @param bPageEnd true:当前视图为将要回到起始画面不显示人脸视频被遮盖，false:当前视图是起始画面或者非翻页视图视频用户可见
	 */
	@SuppressWarnings("deprecation")
	public void stopFaceRecrodVideoIfNeeded(boolean bPageEnd) {
		// Offline only: shows the face-record button again and locks or unlocks editing.
		if(mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if(mCurrentFaceRecordView != null) {
				mCurrentFaceRecordView.setVisibility(View.VISIBLE);
			}
			mOffLineReadFragment.setEditLocked(bPageEnd);
		}
	}

	public void updateAlbumView() {
		if(mOnLineReadFragment != null) {
			// Refreshes the newest screenshot preview from the book's folder.
			mOnLineReadFragment.getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + getBookName()));
		}
	}

	@SuppressWarnings("deprecation")
	private class BookLoadThread extends Thread {
		@Override
		public void run() {
			// DIY books only clear old data and load pages; others parse config.xml and load
			// markers and resources.
			if(MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
				clearArrays();
				loadPhotos();
			} else {
				ARUtil.getInstance().saveIsReading(BaseARActivity.this, true);

				//获取图书对象
				XMLParse.getInstance().setContext(BaseARActivity.this);
				String configPath = mBookPath + "/others/config.xml";
				if(mBook != null) {
					XMLParse.getInstance().parse(mBook.getGUID(), mBookPath, configPath);
				}
				// 重新获取热点分值
				if(mBook != null) {
					// The stored hot-point count is corrected from the database count if they
					// differ.
					int hotPoints = MXRDBManager.getInstance(BaseARActivity.this).getHotPointCount(mBook.getGUID());
					if(hotPoints != mBook.getHotPoints()) {
						mBook.setHotPoints(hotPoints);
						MXRDBManager.getInstance(BaseARActivity.this).updateBook(mBook);
					}
				}

				mEvents = XMLParse.getInstance().getEvents();

				mPageIndexs = XMLParse.getInstance().getPageIndexs();

				mMarkers = XMLParse.getInstance().getMarkers();

				mMarkerSize = XMLParse.getInstance().getMarkerSize();

				// With no markers, only DOWNLOAD_ERROR is sent and the thread returns, so resources,
				// card courses and photos are never loaded.
				if(mMarkers != null && mMarkers.size() != 0) {
					// A zero height is skipped. Width over height above 1.3 means landscape: 1024
					// x 768 gives 1.33, landscape; 1000 x 800 gives 1.25, portrait.
					if(mMarkerSize != null && mMarkerSize.getHeight() != 0) {
						float rate = (mMarkerSize.getWidth() * 1f)
								/ (mMarkerSize.getHeight());
						if(rate > 1.3f) {
							mIsOrientation = true;
						} else {
							mIsOrientation = false;
						}
					}

					Environment environment = XMLParse.getInstance().getEnvironment();
					if(environment != null) {
						mBookModeType = environment.getBookModeType();
					}

					mResources = XMLParse.getInstance().getResources();

					mCardCourses = XMLParse.getInstance().getCardCourses();

					loadPhotos();
				} else {
					sendMessage(DOWNLOAD_ERROR);
					return;
				}
			}
		}
	}

	/**
	 * 显示平滑切换Dialog
	 */
	public void showSmoothDialog() {
		SharedPreferences settings = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		// Records that the notice was shown, so later model taps skip it.
		settings.edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = com.syviria.oldapp.dreambook.util.MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						goOnlineFragment();
					}
				})
				.show();
	}

	/**
	 * create a dialog to remind that user can use smooth mode
	 * @param baseAction 
	 */
	public void showSmoothDialog(final BaseAction baseAction) {
		SharedPreferences settings = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
		settings.edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = com.syviria.oldapp.dreambook.util.MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						handleBaseAction(baseAction);
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * 手动解锁弹框
	 */
	public void showUnlockDialog() {
		// Only when no unlock dialog is showing.
		if((mUnlockBookDialog == null) || (mUnlockBookDialog != null && !mUnlockBookDialog.isShowing())) {
			Book book = MXRDBManager.getInstance(this).getBook(mBook.getGUID());
			double unlockPrice;
			int unlockType;
			// Price and unlock type come from the database book, else from file list info, else 0;
			// a price of 0 opens no unlock.
			if(book != null) {
				unlockPrice = book.getBookPrice();
				unlockType = book.getUnlockType();
			} else {
				ResBookInfo bookInfo = new MXRFileListManager().getBookInfo(this, mBook.getGUID(), false);
				unlockPrice = 0;
				unlockType = 0;
				if(bookInfo != null) {
					unlockPrice = bookInfo.getBookPrice();
					unlockType = bookInfo.getUnlockType();
				}
			}
			if(unlockPrice != 0) {
				Book mBook = getBook();
				mBook.setUnlockType(unlockType);
				mBook.setBookPrice(unlockPrice);
				UnlockBook bookDownloadTask = new UnlockBook(this, mBook);
				bookDownloadTask.setExternalUnlock(false);
				bookDownloadTask.unlockBook(0);
				bookDownloadTask.setIUnlocked(new BookUnlockManager.IUnlocked() {
					@Override
					public void unlockFail(BookInfo bookInfo) {
					}

					@Override
					public void unlockCancel(BookInfo bookInfo) {
						// Results for another book are ignored; a null book counts as this one.
						if(bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
							MsgRestartScan();
						}
					}

					@Override
					public boolean unlockSuccess(BookInfo bookInfo) {
						if(bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
							MsgRestartScan();
							// An unlock clears the lock and tells Unity to rescan; the curriculum
							// fragment also gets the marker count.
							mLockedPageIndex = -1;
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
     * An empty message shows nothing and leaves the current dialog.
     */
    public void showToastDialog(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, msg);
        }
    }

    public void showToastDialog(String msg, long time) {
        if(!TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, msg, time);
        }
    }

	@Override
	public void showVideo(Video2D video) {
		// Only opens when the video's local file exists, even for a store type 2 video played from
		// elsewhere.
		if(FileOperator.isFileExist(mResources.get(video.getVideoID()))) {
			statisticsHotPointClick("video");
			dismissCurrentDialog();
			ARUtil.getInstance().sendPressVideoStatistics(this, mReadType, false);
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			mActionID = video.getID();
			// 云端加载过来的视频是StoreType为2：链接类型
			if (video.getResStoreType() == 2) {
				if(video.getResStoreSource() != 2) {
					String mPath = video.getResStoreResNameUrl();
					String videoName = null;
					if(StringKit.isUrl(mPath)) {
						//"http://localhost:8080/aws/ddd.mp4"==>"ddd.mp4"
						videoName = mPath.substring(mPath.lastIndexOf("/") + 1);
					} else {
						videoName = mPath;
					}
					mPath = MXRConstant.COMMON_PATH + videoName;
					mCurrentDialog = new VideoViewDialog(BaseARActivity.this, mPath, statisticsType);
				} else {
					mCurrentDialog = new WebsiteViewDialog(BaseARActivity.this, video.getResStoreResNameUrl(), statisticsType);
				}
			} else {
				// Local videos pass their clip start and end to the dialog.
				mCurrentDialog = new VideoViewDialog(BaseARActivity.this, mResources.get(video.getVideoID()), video.getStartTime(),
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
		// Cloud video by ID; stops other media first.
		if(TextUtils.isEmpty(videoID)) {
			return;
		}

		ARUtil.getInstance().sendPressVideoStatistics(this, mReadType, true);
		pauseUnity();
		resetState();

		dismissCurrentDialog();
		mCurrentDialog = new VideoViewDialog(BaseARActivity.this, videoID, statisticsType);
		mCurrentDialog.show();
	}

	/**
	 * 显示视频的dialog
	 *
	 * @param index 视频索引index(在视频列表里)
	 * @param autoPlay
	 */
	public void showVideo(int index, boolean autoPlay) {
		resetState();

		dismissCurrentDialog();
		mCurrentDialog = new VideoViewDialog(BaseARActivity.this, index, autoPlay);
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
		new WebsiteViewDialog(context, url, statisticsType).show();
	}

	@Override
	public void showWebsite(Website website) {
		statisticsHotPointClick("website");
		// The link is converted for this book; an empty result does nothing.
		String url = VideoWebUtils.convertUrl(getBookGuid(), website.getLink());

		if(TextUtils.isEmpty(url)) {
			return;
		}

		ARUtil.getInstance().sendPressWebsiteStatistics(this, mReadType, false);
		stopFaceRecrodVideoIfNeeded(false);
		pauseUnity();
		// A URL with no dot gets an error toast instead of a page.
		int i = url.indexOf(".");
		if(i==-1) {
			mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, getString(R.string.url_error));
		} else {
			//显示热点来源
			if (!TextUtils.isEmpty(website.getLinkSource())) {
				Toast.makeText(this, getResources().getString(R.string.source_from, website.getLinkSource()), Toast.LENGTH_SHORT).show();
			}
			dismissCurrentDialog();
			// Custom links are not recorded as the current action.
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

		ARUtil.getInstance().sendPressWebsiteStatistics(this, mReadType, true);
		pauseUnity();
		resetState();
		
		int i = url.indexOf(".");
		if(i==-1) {
			mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, getString(R.string.url_error));
			// On a bad URL Unity resumes, since nothing will be shown.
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
		// State flags clear first; the player is then paused, stopped, released and set to null,
		// so a later playAudio makes a new one. The raw sound and the clip timer stop as well, and
		// offline the button look resets only when isDelay is true.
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
		
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			stopIAudio();
		}
		stopResourceAudio();
		stopTimer();
	}

	/**
	 * i音速读录音播放
	 */
	public void startIAudio() {
		// Notifies the listener and reports the position every 50 ms while the player is playing.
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

		mMediaRecord = new MediaRecorder();
		// Microphone recording to 3GPP with AAC at a bit rate of 44100.
		mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecord.setAudioEncodingBitRate(44100);// 设置比特率
		mMediaRecord.setOutputFile(storePath);
		mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mMediaRecord.prepare();
			mMediaRecord.start();
		} catch (Exception e) {
			// On failure the recorder is released and set to null, so releaseUGCRecord has nothing
			// left to stop.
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
		// Returns false only when no recording was started; stop errors still count as stopped.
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
		// Counts as online only for ONLINE, not ONLINE_PAINT; the page is the current marker's.
		boolean online = mReadType == MXRConstant.READ_TYPE.ONLINE;
		int pageIndex = getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex);
		DataStatistics.getInstance(this).statisticsHotPointClick(mBook.getGUID(), String.valueOf(pageIndex), type, online, getUserID());
	}

	public void toRightScroll() {
		// Offline only: goes to the next page.
		if(mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			mOffLineReadFragment.flipToNext();
		}
	}

	public void stopPlayCardAnim(boolean isStop) {
	}

	/**
	 * 停止录像
	 */
	protected void stopRecordVideo() {
		// Only when not reading offline.
		if(mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			mOnLineReadFragment.stopRecordVideo();
		}
	}

	/**
	 * 如果当前状态为连续阅读状态,则停在连续阅读.
	 */
	public boolean stopContinueReadIfNeeded() {
		// Ends continuous reading through the fragment and returns whether it was running.
		boolean isStop = false;
		if(isContinueReading()) {
			mOffLineReadFragment.onPageDisplayed();
			isStop = true;
		}
		return isStop;
	}
}
