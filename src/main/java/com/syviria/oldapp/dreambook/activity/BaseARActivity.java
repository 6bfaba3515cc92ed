package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.dueeeke.videoplayer.listener.PlayerEventListener;
import com.syviria.collection.MXRDataCollect;
import com.syviria.mcl.Log;
import com.syviria.mcl.mclCamera;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.presenter.BaseARPresenter;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MicroPhoneLevel;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.CommomSureDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import com.syviria.oldapp.dreambook.view.widget.SelectAudioSpeedPopupWindow;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * book ar activity
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * 600000 ms, which is 10 minutes.
     */
    public final static Long TIME_MAX_MODEL_READ = 600000L;
    public ReadBookLogBean bookLogBeanLast;
    public ReadResLogBean resLogBeanLast;
    public String spineArButtonId;
    boolean isNewReset;
    //home键广播
    private final SystemListenerV2Receiver mHomeKeyEventReceiver = new SystemListenerV2Receiver();
    private BaseARPresenter baseARPresenter;
    public String outPageNo = "0";
    public Long startReadTime = 0L;
    public boolean isCalReadTimeWhenStopPlayAudio = false;
    /**
     * Appended only through addReadBookLogs. Entries are never removed in this class.
     */
    private List<ReadBookLogBean> readBookLogs = new ArrayList<>();
    public Long res4DModelClickTime = 0L;
    /**
     * Appended only through addReadResLogs, which keeps the entries unique.
     */
    private List<ReadResLogBean> readResLogs = new ArrayList<>();
    public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
    public OnLineReadFragment mOnLineReadFragment = null;
    public OffLineReadFragment mOffLineReadFragment = null;
    protected FragmentManager mFragmentManager = null;
    private ArrayList<String> mCurrentEventIDs = null;
    //图片识别相关变量
    protected List<CustomBitmap> mPhotos = null;
    private ArrayList<Integer> mPageIndexs = null;
    public ArrayList<Marker> mMarkers = null;
    public List<BaseAction> baseActions = null;
    public int mMarkerCount = 0;
    protected String mBookPath = null;
    public Book mBook = null;
    public int mIsComment = 0;
    public int mUserStarNum;
    public HashMap<String, BaseEvent> mEvents = null;
    public HashMap<String, String> mResources = null;
    public int mResourceCount = 0;
    private ExoMediaPlayer mMediaPlayer = null;
    private MediaPlayer mResourceMediaPlayer = null;
    public int mCurrentMarkerIndex = 0;
    private boolean mIsPlayingAudio = false;
    private Dialog mCurrentDialog = null;
    public CommomSureDialog commomSureDialog = null;
    private final int LOADING_PROGRESS_DELAY = 400;
    private static final int LOADING_COMPLETED = 1;
    private static final int DOWNLOAD_ERROR = 2;
    private static final int LOADING_PROGRESS = 3;
    private static final String TAG = "BaseARActivity";
    private String mActionID = null;
    private View mScreenBlack = null;
    private View mParentVideoView = null;
    private View mVideoLocalView = null;
    private View mVideoActualView = null;
    private View mVideoCancelView = null;

    private ImageView mContinueReadImageView = null;
    private ImageView mContinueReadImageView1 = null;
    private ImageView mReadThroughImageView = null;
    private ImageView mReadIKnow = null;
    private View mParentImageView = null;
    private Button mImageLocalView = null;
    private Button mImageActualView = null;
    private Button mImageCancelView = null;
    protected View mRootView = null;
    private View mView = null;
    private final int LOCAL_MIDEA = 0;
    private final int LOCAL_PICTURE = 1;
    private final int SET_ACTIVE = 2;
    public ImageView mCurrentAudioView = null;
    private int mImagePadding = 0;
    private int mShowUgcHelp = 0;
    /**
     * Entries are lowercase and have no leading dot.
     */
    private String[] EXTENSION_SUFFIX = new String[]{"jpg", "png", "jpeg", "gif", "bmp"};
    //当前正在播放的音频类型
    private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;
    private int mDefaultButtonSize = 0;
    private float mScaleFactor = 0f;
    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;
    private final float WIDTH_HEIGHT_RATIO = 1.3f;
    protected boolean mIsOrientation = false;
    public boolean isModelShow = false;
    public boolean isJoystickGameModel = false;
    protected boolean mFromIvExplore = true;
    private String mUniqueAudioID = null;
    private final int MAX_OFFLINE_LENGTH = -1;
    /**
     * Starts at MAX_OFFLINE_LENGTH, which is -1.
     */
    private int mCurrentMaxOfflineLength = MAX_OFFLINE_LENGTH;
    private OperaPopupWindow mOperaPopup;
    private OperaTextPopupWindow mSharePopup;
    public static final int MAX_ECNU_OFFLINE_LENGTH = 4;
    // 录音功能相关变量
    private MediaRecorder mMediaRecord = null;
    private boolean mIsStop = false;
    protected MXRConstant.BOOK_TYPE mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
    //是否是UNITY调的base activity
    protected boolean mIsUnityCall = false;
    protected MXRConstant.MODEL_TYPE mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    private String mModelPath = null;
    private String mShaderPath = null;
    // 通用模型的路径
    private String mCommonModelPath = null;
    //判断是不是第一次播放的音频
    private boolean mIsFirstAudio = true;
    private BookActivation mBookActivation = null;
    private String mResourceParentPath = null;
    protected int mMultiViewCount = 0;
    private int mCurrentViewIndex = 0;
    private MXRFileListManager mMxrFileListManager = null;
    private boolean mIsNeedInactive = true;
    private SensorManager mSensorManager = null;
    /**
     * Starting value used until the first accelerometer reading arrives.
     */
    private double mZvertical = 2;
    /**
     * Standard gravity in m/s², stored as a negative value.
     */
    private final double mGravity = -9.80665;
    private String mUserID = null;
    private MXRConstant.RETURN_TYPE mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
    private User mUser;
    private AutoFocusCameraTask mAutoFocusCameraTask;
    private boolean mIsLoadMarkerFromTrain = false;
    private boolean mHasMarkerWithLogo = false;
    private final int ASSIGN_SEEKBAR = 4;
    private final int INTERVAL_TIME = 100;
    private Timer mTimer = null;
    private float mStartTime = 0;
    private float mEndTime = -1;
    private Audio mCurrentAudio = null;
    Audio currentAudio;
    private boolean mIsARMv7CPU = true;
    private boolean mIsIntelCPU = false;
    private GoldShowView mGoldShowView;
    private View mCurrentFaceRecordView;
    private View mCurrentUgcView;
    private String mCustomModelType;
    private boolean mIsCustomModelReset;
    private boolean isCommonModelType;
    private boolean isABBtnGame;
    private String mCaption;
    public ArrayList<CardCourse> mCardCourses = null;
    protected List<CustomBitmap> mCardPhotos = null;
    protected ArrayList<Marker> mCardMarkers = null;
    private Size mMarkerSize = null;
    //加锁的页数
    protected int mLockedPageIndex = -1;
    private boolean mIsLocked = false;
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType = MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE;
    private MicroPhoneLevel microPhoneLevel;
    private int mLastX = 0;
    private int mLastY = 0;
    private int mMoveOffset = 0;
    private int mCurrentProgress = 0;
    private boolean mIsDiyBook = false;
    private boolean mHasModel = false;
    private String modelType = "";
    public float currentSpeed = 1;
    private String mDayAndNight;
    private int statisticsType = 0;
    private ReceiveColorEggListener mReceiveColorEggListener = null;
    // 记录阅读开始时间
    protected long mStartReadingTime = 0;
    // 是否可以点击切换3D场景
    public boolean canGo360Scene = false;
    public boolean has360SceneAction = false;
    private boolean mSuperColorEgg;
    private String mResourcePath;
    private String panoramaPath;
    public BookUnlockDialog mUnlockBookDialog = null;
    private String mCameraBackground = "0";
    private List<PageMarker> mPageMarkers = new ArrayList<>();
    private int mOperationMode;
    private boolean mClickedOperaItem = true;
    private SelectAudioSpeedPopupWindow selectAudioSpeedPopupWindow;
    private boolean mIsBackCamera = true;
    private boolean canShakeActionInvoke = false;
    private MyPlayerEventListener mOnVideoViewStateChangeListener;
    public String mDeleteMarkerIds = "";
    private String LANDSCAPE = "Landscape";
    private String PORTRAIT = "Portrait";
    public boolean isSpineArBook = false;
    private Dialog arNoResDialog;
    private LoadingDialog loadingDialog;
    private ProgressBar mProgressBarLoading;

    /**
     * 基类handle
     */
    private static class MyHandler extends Handler {
        /**
         * Holds the activity only weakly, so messages still queued after the activity is gone do
         * not keep it from being collected.
         */
        private final WeakReference<BaseARActivity> mActivity;

        public MyHandler(BaseARActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected, and null messages, are
            // dropped without being handled.
            if (mActivity.get() != null && msg != null) {
                mActivity.get().handleMyMessage(msg);
            }
        }
    }


    /**
     * Created while the activity is being constructed, so it posts to the Looper of the thread
     * that builds the activity.
     */
    private Handler mHandler = new MyHandler(BaseARActivity.this);

    public BaseARActivity() {
    }

    /**
     * 添加阅读记录
     */
    public void addReadBookLogs(ReadBookLogBean readBookLog) {
        // Unlike resource records, book records are not de-duplicated; every call appends.
        readBookLogs.add(readBookLog);
    }

    /**
     * 添加资源阅读记录，已有相同记录时不添加
     */
    public void addReadResLogs(ReadResLogBean readResLog) {
        // The log call dereferences the argument, so readResLog must not be null.
        Log.i("outPageNo", readResLog.toString());
        // A record counts as a duplicate only when book GUID, page number, resource number and
        // resource total all match. TextUtils.equals treats two null strings as equal.
        boolean isExit = false;
        // With an empty list there is nothing to compare against, so the record is added directly.
        if (readResLogs.size() > 0) {
            for (ReadResLogBean bean : readResLogs) {
                if (TextUtils.equals(readResLog.getBookGuid(), bean.getBookGuid()) && TextUtils.equals(readResLog.getPageNo(), bean.getPageNo()) && TextUtils.equals(readResLog.getResourceNo(), bean.getResourceNo()) && readResLog.getResourceTotalNum() == bean.getResourceTotalNum()) {
                    //需要添加的先比较之前是否不存在，不存在进行添加
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                readResLogs.add(readResLog);
            }
        } else {
            readResLogs.add(readResLog);
        }

    }

    public void setAudioListener(IAudioListener audioListener) {
        this.audioListener = audioListener;
    }

    public boolean getHasModel() {
        return mHasModel;
    }

    /**
     * 是否含有3D模型
     *
     * @param hasModel true 含有
     */
    public void setHasModel(boolean hasModel) {
        this.mHasModel = hasModel;
        // The operation popup is rebuilt on every call, so its items follow the current model
        // flag.
        initOperaPopup();

    }

    /**
     * 是否使用后置摄像头
     */
    public boolean isBackCamera() {
        return mIsBackCamera;
    }

    /**
     * 是否是spineAr绘本视觉
     */
    public boolean isSpineArBook() {
        return isSpineArBook;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发用户运行时权限申请结果：
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }

    // 申请权限回调。
    private PermissionListener mPermissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功的回调。
            if (requestCode == 1000 && mIsStop && ((MainApplication) (getApplication())).getIsUnityInit()) {
                mclCamera.getInstance(getApplicationContext()).Start();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败的回调。
            if (requestCode == 1000) {
                // In offline reading a denial leaves the camera listener in place. In any other
                // read type it is cleared.
                if (getReadType() != MXRConstant.READ_TYPE.OFFLINE) {
                    mclCamera.getInstance(getApplicationContext()).setListener(null);
                }
            }
        }

    };

    final SensorEventListener myAccelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Index 2 is the z-axis acceleration in m/s². It replaces the starting value of 2
                // on the first accelerometer event.
                mZvertical = sensorEvent.values[2];
            }
        }

        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    private IAudioListener audioListener;
    private boolean isBackReturn = false;

    private Timer audioTimer;
    private BaseAction clickBaseAction;

    /**
     * 接收彩蛋的回调监听
     */
    public class ReceiveColorEggListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isGetColorEgg = intent.getBooleanExtra("onGetColorEgg", false);
            boolean isOpenColorEgg = intent.getBooleanExtra("onOpenColorEgg", false);
            // When both extras are true, the get branch wins and the open branch is skipped.
            if (isGetColorEgg) {
                int colorEggType = intent.getIntExtra("color_egg_get_type", -1);
                // -1 is the default when the extra is absent, so the shelf shortcut is enabled
                // only when a type was actually sent.
                if (colorEggType != -1) {
                    MethodUtil.getInstance().enableGo2ShelfDirectly(BaseARActivity.this, true);
                }
            } else if (isOpenColorEgg) {
                dismissCurrentDialog();
                // The toast dialog stays for 5000 ms, which is 5 seconds.
                showToastDialog(getString(R.string.getted_egg_later), 5000L);
            }
        }
    }

    private boolean hasClickHot = false;

    private PlayerEventListener mOnVideoViewStateChangeListener2 = new PlayerEventListener() {
        @Override
        public void onCompletion() {
            // Types 0 and 2 report the same readHotStop(0, 2). Type 1 reports (1, 2). Any other
            // value reports nothing.
            if (statisticsType == 0) {
                MXRDataCollect.getInstance().readHotStop(0, 2);
            } else if (statisticsType == 1) {
                MXRDataCollect.getInstance().readHotStop(1, 2);
            } else if (statisticsType == 2) {
                MXRDataCollect.getInstance().readHotStop(0, 2);
            }
            // 停止音频
            stopAudio(true);
            // 播放懒人说音频
            playContinueReadAudioIfNeeded();
        }

        @Override
        public void onError() {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onPrepared() {
            // The duration is later cast to int. Values above Integer.MAX_VALUE ms, about 24.8
            // days, would wrap negative.
            long duration = mMediaPlayer.getDuration();
            // The speed is reapplied on every prepare, so a newly loaded source keeps the speed
            // the user chose.
            mMediaPlayer.setSpeed(currentSpeed);
            // The offline fragment may not exist. Seek info and speed are then simply not pushed
            // to the UI.
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setSeekinfo(mMediaPlayer, (int) duration);
                mOffLineReadFragment.setSpeed(currentSpeed);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }
    };

    private boolean isSpcBook = false;

    public boolean hasShowShareText = false;

    public int mCustomBookScanList = 0;
    private String mLinkedResources = "";
    private String mShowStyle = "";

    public boolean mIsSetCurMarkerFromUnity = false;

    private List<BaseEvent> baseEvents = new ArrayList<>();
    private List<BaseAction> showEvents = new ArrayList<>();
}
