package com.syviria.dreambook.activity;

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
import com.syviria.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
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
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.BitmapManager;
import com.syviria.dreambook.util.BookChecker;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.MarkerConfigManager;
import com.syviria.dreambook.util.MxrFileListManager;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.StringUtil;
import com.syviria.dreambook.util.data.ActivationManager;
import com.syviria.dreambook.util.data.DeviceIdProvider;
import com.syviria.dreambook.util.network.BookActivationManager;
import com.syviria.dreambook.util.network.IsliRequest;
import com.syviria.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.SharePopup;
import com.syviria.dreambook.view.widget.GoldShowView;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.xmlpull.v1.XmlPullParser;

public abstract class BaseARActivity extends AppCompatActivity
		implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

	private static final int LOADING_COMPLETED = 1;
	private static final int DOWNLOAD_ERROR = 2;
	private static final int LOADING_PROGRESS = 3;
	public static final int MAX_ECNU_OFFLINE_LENGTH = 4;
	private static final String TAG = "BaseARActivity";

	protected ArrayList<Marker> mMarkers = null;// 存储标识图信息
	protected Book mBook = null;
	protected HashMap<String, BaseEvent> mEvents = null;
	private HashMap<String, String> mResources = null;
	protected ArrayList<CardCourse> mCardCourses = null;
	protected List<CustomBitmap> mCardPhotos = null;
	protected ArrayList<Marker> mCardMarkers = null;
	protected int mCurrentMarkerIndex = 0;
	protected boolean mIsOrientation = false; // 标识横竖屏
	protected MXRConstant.BOOK_TYPE mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
	protected boolean mIsUnityCall = false;
	private boolean mIsLocked = false;
	protected List<CustomBitmap> mPhotos = null;
	protected int mLockedPageIndex = -1;
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE; // 记录阅读状态
																				// 在线or离线？
	public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
	protected int mMultiViewCount = 0; // 绘本中多视角数量
	private int mCurrentViewIndex = 0;
	protected String mBookPath = null;

	private String panoramaPath;
	private boolean mIsPlayingAudio = false;
	private Dialog mCurrentDialog = null;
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

	private Handler mHandler = new ActivityHandler(this);

	private final int MAX_OFFLINE_LENGTH = -1;
	private int mCurrentMaxOfflineLength = -1;
	private String mCaption;
	private int statisticsType = 0;

	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;
	protected FragmentManager mFragmentManager = null;

	protected long mStartReadingTime = 0L;
	private List<PageMarker> mPageMarkers = new ArrayList<PageMarker>();

	private AudioListener audioListener;
	private Timer audioTimer;
	private AutoFocusTask mAutoFocusCameraTask;
	private View mCurrentUgcView;
	private String mDayAndNight;
	private OperaPopup mOperaPopup;
	private String mResourcePath;
	private SharePopup mSharePopup;
	private User mUser;
	private ArrayList<String> mCurrentEventIDs = null;
	private ArrayList<Integer> mPageIndexs = null;
	private MediaPlayer mMediaPlayer = null;
	private MediaPlayer mResourceMediaPlayer = null;
	private String mActionID = null;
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
	private final int LOCAL_MIDEA = 0;
	private final int LOCAL_PICTURE = 1;
	private final int SET_ACTIVE = 2;
	private ImageView mCurrentAudioView = null;
	private int mDefaultButtonSize = 0;
	private float mScaleFactor = 0.0F;
	private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;
	private final float WIDTH_HEIGHT_RATIO = 1.3F;
	private String mUniqueAudioID = null;
	private MediaRecorder mMediaRecord = null;
	private boolean mIsStop = false;
	private BookActivation mBookActivation = null;
	private MxrFileListManager mMxrFileListManager = null;
	private boolean mIsNeedInactive = true;
	private SensorManager mSensorManager = null;
	private double mZvertical = 2.0;
	private final double mGravity = -9.80665;
	private String mUserID = null;
	private MXRConstant.RETURN_TYPE mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
	private boolean mIsLoadMarkerFromTrain = false;
	private boolean mHasMarkerWithLogo = false;
	private final int ASSIGN_SEEKBAR = 4;
	private final int INTERVAL_TIME = 100;
	private Timer mTimer = null;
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
	private int mMoveOffset = 0;
	private int mCurrentProgress = 0;
	private boolean mIsDiyBook = false;
	private boolean mHasModel = false;
	public boolean canGo360Scene = false;
	public boolean has360SceneAction = false;
	public BookUnlockDialog mUnlockBookDialog = null;
	private String mCameraBackground = "0";
	private boolean mClickedOperaItem = true;
	private boolean mIsBackCamera = true;
	private boolean canShakeActionInvoke = false;
	public String mDeleteMarkerIds = "";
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
	private boolean isBackReturn = false;
	private boolean hasClickHot = false;
	private boolean isSpcBook = false;
	public boolean hasShowShareText = false;
	public int mCustomBookScanList = 0;
	private String mLinkedResources = "";
	private String mShowStyle = "";
	public boolean mIsSetCurMarkerFromUnity = false;

	public class ReceiveColorEggListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean getColorEgg = intent.getBooleanExtra("onGetColorEgg", false);
			boolean openColorEgg = intent.getBooleanExtra("onOpenColorEgg", false);

			if (getColorEgg) {
				int color_egg_type = intent.getIntExtra("color_egg_get_type", -1);
				if (color_egg_type != -1) {
					AccountManager.getInstance().syncUserInfo(BaseARActivity.this, true);
				}
			} else if (openColorEgg) {
				dismissCurrentDialog();
				showToastDialog(getString(R.string.getted_egg_later), 5000L);
			}
		}
	}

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
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				return;
			}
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

	private void addCurrentEvent(String eventID) {
		if (mCurrentEventIDs == null) {
			mCurrentEventIDs = new ArrayList<>();
		}
		if (!mCurrentEventIDs.contains(eventID)) {
			mCurrentEventIDs.add(eventID);
		}
	}

	private void addMultiViewIndex() {
		if (mMultiViewCount > 0) {
			mCurrentViewIndex %= mMultiViewCount;
		}
	}

	private void addPhotos(File[] files) {
		if (mPhotos == null) {
			mPhotos = new ArrayList<>();
		}
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			mIsDiyBook = true;
			mPageMarkers.addAll(MarkerConfigManager.getInstance().parsePageMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
			if (!BookChecker.isDiyBook(this, mBook)) {
				// build markers from the page markers and read it as a normal book
				mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
				mMarkers = new ArrayList<>();
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							BitmapManager.getInstance().loadBitmap(mPageMarkers.get(i).getURL(getGUID()))));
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
							BitmapManager.getInstance().loadBitmap(mPageMarkers.get(i).getURL(getGUID()))));
				}
			}
		} else {
			for (File file : files) {
				if (file != null) {
					Bitmap bitmap = BitmapManager.getInstance().loadBitmap(file.getAbsolutePath());
					if (bitmap != null) {
						String[] nameParts = file.getName().split("\\.");
						if (nameParts != null && nameParts.length > 0) {
							if (nameParts[0].startsWith("markerTemp")) {
								bitmap.recycle();
							} else if (getMarkerIndexByName(file.getAbsolutePath()) == -1) {
								bitmap.recycle();
							} else {
								int markerIndex = getMarkerIndexByName(file.getAbsolutePath(), null);
								int pageIndex = getMarkerPageIndexByMarkerIndex(markerIndex);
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
		mPhotos.add(new CustomBitmap(files.length, "-1", null));
	}

	private void addSwitchAction() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mHasModel
				&& (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
						|| mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment
						|| "1".equals(mBook.getPressID()))
				&& mOperaPopup != null && !mOperaPopup.hasItem(R.drawable.icon_direction_switch)) {
			mOperaPopup.addItem(new OperaItem(getResources().getString(R.string.direction_switch),
					R.drawable.icon_direction_switch));
			mOperaPopup.notifyItemsChanged();
		}
	}

	private void check3DIsli(final BaseAction action, final String isliCode, final String packageName) {
		IsliRequest q1 = new IsliRequest(Request.Method.POST, "http://203.0.113.10:8080/lcrs/resolution", null,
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
										if ("00000000".equals(errorCode) || "01000000".equals(errorCode)) {
											hasModel = true;
										}
									}
									break;
								}
								event = response.next();
							}
							if (StringUtil.isNotEmpty(resolutionUrl) && StringUtil.isNotEmpty(packageName)) {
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
		q1.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
		RequestQueueManager.getInstance().addRequest(q1);
	}

	private void checkBookActivatedState() {
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();

		String formatterUserId = DeviceIdProvider.getInstance().formatUserId(BaseARActivity.this,
				String.valueOf(getUserID()));
		BookActivationManager.getInstance().checkActivation(Integer.parseInt(getUserID()), imei, formatterUserId,
				mBook.getGUID(), new BookActivationManager.BookActivationListener() {

					@Override
					public void onActivationLoaded(BookActivation bookActivation) {
						mBookActivation = bookActivation;

						if (mBookActivation != null && mBookActivation.getActivatState() == 0) {
							mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
						}

						ActivationManager.getInstance().saveActivation(BaseARActivity.this, bookActivation);
					}

					@Override
					public void onActivationFailed(String errorMessage) {
						mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
					}
				});
	}

	private String[] EXTENSION_SUFFIX = { "jpg", "png", "jpeg", "gif", "bmp" };

	private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;

	private boolean mSuperColorEgg;

	private int mImagePadding = 0;

	private ReceiveColorEggListener mReceiveColorEggListener = null;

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
		BookManager.getInstance().clearData();
	}

	private boolean isABBtnGame;

}
