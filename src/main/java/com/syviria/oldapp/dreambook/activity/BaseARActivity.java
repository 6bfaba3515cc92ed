package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.WebViewActivity;
import java.util.Arrays;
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
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.CustomBaseAction;
import com.syviria.dreambook.activity.ReadThroughActivity;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.presenter.BaseARPresenter;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MicroPhoneLevel;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.view.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.CommomSureDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.dreambook.view.GoldShowView;
import com.syviria.oldapp.dreambook.view.widget.SelectAudioSpeedPopupWindow;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.common.sp.SPHelper;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.dreambook.model.CommonModel3D;
import com.syviria.dreambook.model.CustomModel3D;
import com.syviria.dreambook.model.Environment;
import com.syviria.dreambook.model.Game;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.dreambook.model.Page;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.model.Video2D;
import com.syviria.dreambook.model.Website;
import com.syviria.network.BaseObserver;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.ReadLogLocalBean;
import com.syviria.oldapp.dreambook.model.Web3D;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.Md5Encode;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.XmlRequest;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.ARNoResDialog;
import com.syviria.oldapp.dreambook.view.dialog.ActiviteSucceedDialog;
import com.syviria.oldapp.dreambook.view.dialog.BookNeedUnlockDialog;
import com.syviria.dreambook.view.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.ProgressLoadingDialog;
import com.syviria.dreambook.view.TrainLoadingDialog;
import com.syviria.dreambook.view.ModelLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONStringer;
import org.xmlpull.v1.XmlPullParser;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.syviria.dreambook.model.IntegerPair;
import com.syviria.dreambook.model.ReadThroughAudio;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureSupportDragDialog;
import com.syviria.dreambook.view.FaceRecordDialog;
import com.syviria.dreambook.view.WebsiteCaptureDialog;
import com.syviria.dreambook.view.VideoCreatingDialog;
import com.syviria.dreambook.view.UnityLayer;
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
        // AndPermission 1.0.7 has no result forwarding: the results go to mPermissionListener here.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            mPermissionListener.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            mPermissionListener.onFailed(requestCode, deniedPermissions);
        }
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

    // from BaseARActivity.3.java


    /**
     * 初始化视图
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

        View flGoldView = findViewById(R.id.fl_gold_view);
        flGoldView.setOnClickListener(this);
        mGoldShowView = new GoldShowView(this, flGoldView);
    }

    // from BaseARActivity.4.java


	// Handle the view's clicks
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int i = view.getId();
		if (i == R.id.btn_video_local) {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				// LOCAL_MIDEA marks a picked video; LOCAL_PICTURE marks a picked image. The result handler
				// has to tell them apart by this code.
				startActivityForResult(intent, LOCAL_MIDEA);
			} catch (ActivityNotFoundException ex) {
				android.util.Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}

			hideAddVideoAnim();
		} else if (i == R.id.btn_video_actual) {
			goTakeVedio(false, "");
		} else if (i == R.id.btn_video_cancel) {
			hideAddVideoAnim();
		} else if (i == R.id.btn_image_local) {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, LOCAL_PICTURE);
			} catch (ActivityNotFoundException ex) {
				android.util.Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			hideAddImageAnim();
		} else if (i == R.id.btn_image_actual) {
			goTakePicture(false, "");
		} else if (i == R.id.btn_image_cancel) {
			hideAddImageAnim();
		} else if (i == R.id.iv_screen_bg) {
			hideAddVideoAnim();
			hideAddImageAnim();
		} else if (i == R.id.ugc_help_snap_sao) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help1) {
			dismissCurrentDialog();

			if (null != mOffLineReadFragment) {
				mOffLineReadFragment.showHelpDialog(this);
			}

		} else if (i == R.id.fl_ugc_help2) {
			dismissCurrentDialog();

			// HELP_07 is shown and saved to preferences unless mShowUgcHelp is 4.
			if (mShowUgcHelp != 4) {
				MXRConstant.HELP_TYPE type = MXRConstant.HELP_TYPE.HELP_07;
				showHelpDialog(type);
				ARUtil.getInstance().saveSharedPreferences(this, type);
			}

		} else if (i == R.id.fl_ugc_help3) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help5) {
			// Dismisses only when the online fragment is a NormalBookOnLineReadFragment.
			if (null != mOnLineReadFragment && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
				dismissCurrentDialog();
			}
		} else if (i == R.id.fl_ugc_help7) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help8) {
			dismissCurrentDialog();
		} else if (i == R.id.iv_camera) {
			MsgSwitchCamera();
		} else if (i == R.id.iv_share) {
			stopRecordVideo();
			// Online reading passes the fragment's computed invalid time to the read-time
			// callback; offline passes 0.
			if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
				if (null != mOnLineReadFragment) {
					Long stopCountReadLogTime = mOnLineReadFragment.calInvalidTime();
					mOnLineReadFragment.calReadTimeCallback(stopCountReadLogTime);
					res4DModelClickTime = System.currentTimeMillis();
					mOnLineReadFragment.stopKnowledageAudio();
				}

			}
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				if (null != mOffLineReadFragment) {
					mOffLineReadFragment.calReadTimeCallback(0l);
					res4DModelClickTime = System.currentTimeMillis();
					mOffLineReadFragment.setBalloonViewVisible();
					stopContinueReadIfNeeded();
				}
			}
			resetState();
			// ONLINE and ONLINE_PAINT toggle the share popup; every other read type goes straight
			// to the share activity.
			if (mReadType == MXRConstant.READ_TYPE.ONLINE || mReadType == MXRConstant.READ_TYPE.ONLINE_PAINT) {
				if (null != mSharePopup && mSharePopup.isShowing()) {
					mSharePopup.dismiss();
				} else {
					operaPopupViewAnim(view);
				}
			} else {
				goCustomShareSDKActivity(0, null);
			}

		} else if (i == R.id.iv_email) {
			stopRecordVideo();
			goMailSendActivity();
		} else if (i == R.id.fl_gold_view) {

		}
	}

    // from BaseARActivity.3.java


    @Override
    protected void onPause() {
        isBackReturn = false;
        super.onPause();
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        // Unregistered after the superclass pause, matching the registration in onResume.
        mSensorManager.unregisterListener(myAccelerometerListener);

    }

    // from BaseARActivity.7.java


	@Override
	protected void onStart() {
		// The AR camera is only restarted after the activity was stopped, and only once Unity has
		// been initialised.
		if(mIsStop && ((MainApplication)getApplication()).getIsUnityInit()){
			mclCamera.getInstance(getApplicationContext()).Start();
		}
		mIsStop = false;
        if(mReadType == MXRConstant.READ_TYPE.OFFLINE){
    		if(isOrientation()){
    			// In offline reading, 100 ms after start, the requested orientation is forced if
    			// the current one differs from mIsOrientation.
    			mRootView.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					if(isLandscape() != mIsOrientation){
    						if(mIsOrientation){
    							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    						}else {
    							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    						}
    					}
    				}
    			}, 100);
    		}
        }
		super.onStart();
	}

    // from BaseARActivity.3.java


    @Override
    protected void onStop() {
        mIsStop = true;
        boolean isUnityInit = ((MainApplication) getApplication()).getIsUnityInit();
        // Without Unity initialised, online reading exits through the camera-failure path; the
        // camera is released only when Unity is initialised.
        if (!isUnityInit) {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        } else {
            mclCamera.getInstance(this.getApplicationContext()).Release();
        }
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
            // Flash-card screens pause the resource player rather than releasing it, so it can be
            // resumed later.
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }

        super.onStop();
    }

    // from BaseARActivity.10.java

    /********************************ugc区end************************************/

    public void exitByCameraFialed() {
        resetState();
        MsgDestroy4DModel();
        finish();
        System.exit(0);
    }

    // from BaseARActivity.13.java


    /**
     * 销毁四维
     */
    public void MsgDestroy4DModel() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.7.java


	public void resetState() {
		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		noResponseEvents();
		stopAudio(true);
		stopFaceRecrodVideoIfNeeded(false);
	}

    // from BaseARActivity.3.java


    /** 停止当前所有事件 */
    private void noResponseEvents() {
        if (mCurrentEventIDs != null && mCurrentEventIDs.size() > 0) {
            // Walks backwards because noResponseEvent removes each ID from mCurrentEventIDs; a
            // forward walk over the shrinking list would skip entries.
            for (int i = mCurrentEventIDs.size() - 1; i >= 0; i--) {
                String eventID = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(eventID)) {
                    noResponseEvent(eventID);
                }
            }
        }
    }

    // from BaseARActivity.6.java


    @Override
    public void stopAudio(boolean stopAnim) {
        // Errors are reported to analytics and never thrown. The state flags are cleared first, so
        // they are reset even if release fails.
        try {
            mIsPlayingAudio = false;
            mUniqueAudioID = null;

            if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                if (stopAnim) {
                    resetCurrentAudioView();
                }
            } else {
                if (mOnLineReadFragment != null) {
                    MsgStopAllAudioAnimation();
                }
            }

            // The player is paused, stopped and released in that order, then set to null, which
            // the play methods treat as needing a new player.
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                stopIAudio();
                mMediaPlayer = null;
            }
            stopResourceAudio();
            stopTimer();
            // This flag is one-shot: read time is reported once on the next stop and the flag is
            // then cleared.
            if (isCalReadTimeWhenStopPlayAudio && mOffLineReadFragment != null) {
                mOffLineReadFragment.calReadTimeCallback(0L);
                isCalReadTimeWhenStopPlayAudio = false;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BaseARActivity.this, e);
        }
    }

    // from BaseARActivity.6.java


    public void stopFaceRecrodVideoIfNeeded(boolean isF) {
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mCurrentFaceRecordView != null) {
                mCurrentFaceRecordView.setVisibility(View.VISIBLE);
            }
            mOffLineReadFragment.stopFaceRecrodVideoIfNeeded(isF);
        }
    }

    // from BaseARActivity.12.java


    public void MsgStopAllAudioAnimation() {
        try {
            UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    // from BaseARActivity.5.java


    public void resetCurrentAudioView() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button = (Button3D) mCurrentAudioView.getTag();
            // Custom buttons get their static icon back but stay current. Default buttons are
            // cleared to a transparent background with padding restored, and the reference is
            // dropped.
            if (button.isCustom()) {
                //判断当前文本是否为DIY
                if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.btn_default_audio);
                } else {
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
            } else {
                mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
                mCurrentAudioView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                mCurrentAudioView = null;
            }
        }
        // 停止卡片背面动画
        stopPlayCardAnim(true);
    }

    // from BaseARActivity.14.java


    private void stopIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStop();
            if (audioTimer != null) {
                audioTimer.cancel();
                audioTimer = null;
                android.util.Log.d("BaseARActivity", "stopIAudio: 取消计时器 ");
            }
        }
    }

    // from BaseARActivity.6.java


    public void stopResourceAudio() {
        // Nulling after release makes repeated calls a no-op.
        if (mResourceMediaPlayer != null) {
            mResourceMediaPlayer.pause();
            mResourceMediaPlayer.stop();
            mResourceMediaPlayer.release();
            mResourceMediaPlayer = null;
        }
    }

    // from BaseARActivity.14.java


    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // from BaseARActivity.15.java


    /**
     * 停止卡片动画
     */
    public void stopPlayCardAnim(boolean isNotTrack) {

    }

    // from BaseARActivity.3.java


    /** 停止某个事件 */
    public void noResponseEvent(String responseID) {

        if (TextUtils.isEmpty(responseID)) {
            return;
        }
        ARUtil.getInstance().noResponseEvent(responseID, mEvents);

        if (mCurrentEventIDs != null) {
            // remove(Object) drops only the first matching entry, so a duplicated ID stays listed
            // once per extra copy.
            mCurrentEventIDs.remove(responseID);

        }

    }

    // from BaseARActivity.2.java


	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

    // from BaseARActivity.2.java


	public boolean isOrientation() {
		return mIsOrientation;
	}

    // from BaseARActivity.13.java


    public void MsgSwitchCamera1() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
        }

    }

    // from BaseARActivity.13.java


    /**
     * 前置摄像头切换
     */
    public void MsgSwitchCamera() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
            // The camera side is toggled only when the message is actually sent, so it follows
            // Unity only while the fragment exists.
            mIsBackCamera = !mIsBackCamera;
        }

    }

    // from BaseARActivity.3.java


    /**
     * 关闭当前的Dialog
     */
    public void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // The reference is always cleared, even when the dialog was not showing, so the next
        // showLoadingDialog builds a new dialog.
        mCurrentDialog = null;
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            // The state-loss variant lets this run after the activity has saved its state without
            // throwing.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    // from BaseARActivity.4.java

    public void goCustomShareSDKActivity(int shareType, String path){
        if (null != mBook){
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            // "oriention" is 0 in landscape and 1 in portrait. A null path falls back to the cover
            // image, while an empty path is kept as is.
            intent.putExtra("oriention", isLandscape() ? 0 : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path==null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
			intent.putExtra("shareType", shareType);
			// For the four listed book GUIDs with a positive scan count, the description is
			// custom_share_text formatted with that count, plus a share title. Otherwise it is the
			// book description.
			if(("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
					|| "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
					|| "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
					|| "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID()))
					&& mCustomBookScanList > 0){
				intent.putExtra("bookDesc", getResources().getString(R.string.custom_share_text,mCustomBookScanList));
				intent.putExtra("shareTitles", mBook.getBookName());
			}else{
				intent.putExtra("bookDesc", mBook.getDescription());
			}
			intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    // from BaseARActivity.4.java


	/**
	 * Same extras as the two-argument overload, plus the fromShareVideo flag and the video cover
	 * path.
	 */
	public void goCustomShareSDKActivity(int shareType, String path, String coverPath){
		if (null != mBook){
			Intent intent = new Intent();
			intent.setClass(this, ShareActivity.class);
			intent.putExtra("oriention", isLandscape() ? 0 : 1);
			intent.putExtra("guid", mBook.getGUID());
			intent.putExtra("bookName", mBook.getBookName());
			intent.putExtra("path", path==null ? mBook.getCoverImagePath() : path);
			intent.putExtra("bookType", mBook.getBookType());
			intent.putExtra("pressID", mBook.getPressID());
			intent.putExtra("createDate", mBook.getCreateDate());
			intent.putExtra("shareType", shareType);
			if(("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
					|| "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
					|| "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
					|| "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID()))
					&& mCustomBookScanList > 0){
				intent.putExtra("bookDesc", getResources().getString(R.string.custom_share_text,mCustomBookScanList));
				intent.putExtra("shareTitles", mBook.getBookName());
			}else{
				intent.putExtra("bookDesc", mBook.getDescription());
			}
			intent.putExtra("book_real_path", mBook.getCoverImagePath());
			intent.putExtra("fromShareVideo", true);
			intent.putExtra("coverPath", coverPath);
			startActivity(intent);
		}
	}

    // from BaseARActivity.4.java



	/**
	 * Shares with an empty path and the fixed canbaby_share text instead of the book description.
	 */
	public void goCustomShareSDKActivity(){
        if (null != mBook){
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", isLandscape() ? 0 : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    // from BaseARActivity.4.java

	/**
	 * 发送到邮箱
	 */
	@Deprecated
	public void goMailSendActivity() {
		Intent intent = new Intent();
		intent.putExtra("guid", getGUID());
		intent.setClass(this, MailSendActivity.class);
		startActivity(intent);
	}

    // from BaseARActivity.14.java



    /**
     * 拍照
     */
    public void goTakePicture(boolean isRetake, String path) {
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(BaseARActivity.this).Release();
            }
            String markerPath;
            // The folder depends on the animation type. ADD_DIY uses the book's markers folder,
            // ADD_IMAGE uses the current image's marker folder, and any other type uses the custom
            // marker JSON path.
            if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                markerPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                markerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            } else {
                markerPath = ARUtil.getInstance().getCustomMarkerJsonPath(
                        mBookPath);
            }
            if (!TextUtils.isEmpty(markerPath)) {
                FileOperator.newFolder(markerPath);

                Intent in = new Intent();
                in.setClass(BaseARActivity.this, ImageCaptureActivity.class);
                in.putExtra("path", markerPath);
                if (isRetake) {
                    in.putExtra("imageRetakePath", path);
                }
                mOffLineReadFragment.startActivityForResult(in, 1);
            }
        }

        hideAddImageAnim();
    }

    // from BaseARActivity.14.java


    /**
     * 录像
     */
    public void goTakeVedio(boolean isRetake, String path) {

        if (mOffLineReadFragment != null) {
            // The capture activity is started only after the camera held here is released.
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(BaseARActivity.this).Release();
            }
            String markerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            if (!TextUtils.isEmpty(markerPath)) {
                FileOperator.newFolder(markerPath);

                Intent in = new Intent();
                in.setClass(BaseARActivity.this, VideoCaptureActivity.class);
                in.putExtra("path", markerPath);
                if (isRetake) {
                    in.putExtra("vedioRetakePath", path);
                }
                // Started from the fragment so the result reaches its onActivityResult: request
                // code 2 for video, 1 for pictures. hideAddVideoAnim still runs when no fragment
                // or path exists.
                mOffLineReadFragment.startActivityForResult(in, 2);
            }

        }

        hideAddVideoAnim();
    }

    // from BaseARActivity.8.java


    private void hideAddImageAnim() {
        if (mParentImageView.getVisibility() != View.GONE) {
            mParentImageView.clearAnimation();
            mParentImageView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    // from BaseARActivity.8.java


    /**
     * The animation is cleared before hiding so a running slide-in cannot leave the panel drawn.
     */
    private void hideAddVideoAnim() {
        if (mParentVideoView.getVisibility() != View.GONE) {
            mParentVideoView.clearAnimation();
            mParentVideoView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /** 拍摄小视频: slides the add-video panel in over the dimmed screen, the first time only. */
    public void showAddVideoAnim() {
        if (mParentVideoView.getVisibility() != View.VISIBLE) {
            mParentVideoView.setVisibility(View.VISIBLE);
            mScreenBlack.setVisibility(View.VISIBLE);
            mParentVideoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        }
    }

    // from BaseARActivity.8.java


    /**
     * Operate Popup Window Show Anim
     *
     * @param anchor
     */
    private void operaPopupViewAnim(View anchor) {
        // With only the share entry in the menu there is nothing to choose, so the popup is
        // skipped and sharing starts at once.
        initOperaPopup();
        if (mOperaPopup.getActionSize() == 1) {
            goCustomShareSDKActivity(0, null);
        } else {
            mOperaPopup.switchBackground(isLandscape());
            mOperaPopup.show(anchor);
        }
    }

    // from BaseARActivity.9.java


    /**
     * A new help dialog is built only if mCurrentDialog is still null after dismissCurrentDialog.
     * Otherwise, if it is still showing, the call does nothing. If it is hidden, the existing
     * dialog is shown again with its earlier content, whatever helpType is passed.
     */
    public void showHelpDialog(MXRConstant.HELP_TYPE helpType) {
        dismissCurrentDialog();
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            View view = null;
            switch (helpType) {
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
                    // Only HELP_07 binds the read-continue and read-through image views, so those
                    // fields stay unset until this layout has been shown.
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
        } else if (mCurrentDialog.isShowing()) {
            return;
        }
        mCurrentDialog.setCancelable(true);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
    }

    // from BaseARActivity.14.java


    /**
     * Returns true only when reading was active and has now been reset.
     */
    public boolean stopContinueReadIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.resetContinueRead();
            return true;
        } else {
            return false;
        }
    }

    // from BaseARActivity.4.java


	protected void stopRecordVideo() {
		if(null != mOnLineReadFragment){
			// Recording is stopped for every read type except OFFLINE.
			if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
				mOnLineReadFragment.stopRecordVideo();
			}
		}
	}

    // from BaseARActivity.14.java


    public boolean isContinueReading() {
        // Continuous reading is reported only in offline mode with an offline fragment, otherwise
        // false.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            return mOffLineReadFragment.isContinueReading();
        }
        return false;
    }

    // from BaseARActivity.9.java


    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView) view.findViewById(R.id.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_through);
        mReadIKnow = (ImageView) view.findViewById(R.id.iv_ugc_iKnow);
        mReadIKnow.setVisibility(View.GONE);
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.GONE);
        } else if (mShowUgcHelp == 2) {
            mContinueReadImageView.setVisibility(View.GONE);
        } else if (mShowUgcHelp == 3) {
            mReadThroughImageView.setVisibility(View.GONE);
        } else {
            mReadIKnow.setVisibility(View.GONE);
        }
    }

    // from BaseARActivity.8.java


    /**
     * Builds the menu on first call with the share entry plus, when it applies, the direction
     * switch entry. Later calls only bring the switch entry in line with mHasModel.
     */
    protected void initOperaPopup() {
        if (mOperaPopup == null) {
            mOperaPopup = new OperaPopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.share_picture),
                    R.drawable.icon_model_share));
            addSwitchAction();
            mOperaPopup.setItemOnClickListener(this);
        } else {
            if (!mHasModel) {
                mOperaPopup.removeAction(R.drawable.icon_direction_switch);
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setShareIcon(R.drawable.share_model);
                }
            } else {
                addSwitchAction();
            }
        }
    }

    // from BaseARActivity.8.java


    /**
     * The switch entry is only offered for online reading of a book that has a model, and only for
     * the rocket card and hand drawn fragments or a press ID of "1".
     */
    private void addSwitchAction() {
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mHasModel) {
            if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment
                    || "1".equals(mBook.getPressID())) {
                // The existence check stops repeated calls from adding the entry twice. The header
                // icon becomes the "more" icon because the menu now holds more than one entry.
                if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_direction_switch)) {
                    mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.direction_switch),
                            R.drawable.icon_direction_switch));
                    mOperaPopup.notifyData();

                    mOnLineReadFragment.setShareIcon(R.drawable.icon_online_header_more);
                }
            }
        }
    }

    // from BaseARActivity.8.java


    /**
     * 根据index获取离线markerpath
     */
    // from BaseARActivity.7.java
    public boolean canShakeActionInvoke() {
        return canShakeActionInvoke;
    }

    /** Page number of the marker at this index (-1 when there is none), as the reader pages show it. */
    public int getMarkerPageByIndex(int index) {
        return getMarkerPageIndexByMarkerIndex(index);
    }

    /** Opens the activation screen for this book; the book is read on after it is activated. */
    public void goActivationActivity() {
        Intent intent = new Intent(this, com.syviria.dreambook.activity.ActivationActivity.class);
        intent.putExtra("bookGUID", getGUID());
        if (mBook != null) {
            intent.putExtra("bookType", mBook.getBookType());
        }
        startActivity(intent);
    }

    public boolean isFourDBook() {
        return mBookType == MXRConstant.BOOK_TYPE.FOUR_D_ZZ_BOOK;
    }

    /** Shows the photo just taken in the AR scene, ready to be shared with this book's details. */
    public void goShowPhotoActivity() {
        Intent intent = new Intent(this, com.syviria.dreambook.activity.ShowPhotoActivity.class);
        intent.putExtra("bookGUID", getGUID());
        if (mBook != null) {
            intent.putExtra("bookIconPath", mBook.getCoverImagePath());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("pressID", mBook.getPressID());
        }
        startActivity(intent);
    }

    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    public String getMarkerPathByIndex(int index) {
        Marker marker = getMarkerByIndex(index);
        if (marker != null) {
            return mBookPath + File.separator + marker.getMarkerID() + File.separator;
        }
        return null;
    }

    // from BaseARActivity.8.java


    /**
     * 根据mOffLineReadFragment的index获取离线markerpath
     */
    public String getMarkerPathByIndex() {
        return getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
    }

    // from BaseARActivity.3.java


    /** 根据索引找到log里面对应markerid的Marker */
    public Marker getMarkerByIndex(int pageIndex) {
        // DIY books build a new Marker from mPageMarkers on every call, so mPageMarkers must be
        // set for that book type; later edits to the result are not kept.
        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
            Marker marker = new Marker();
            if (pageIndex >= mPageMarkers.size() || pageIndex < 0) {
                return null;
            }

            marker.setPath(mPageMarkers.get(pageIndex).getURL(getGUID()));// 获取marker的path
            marker.setMarkerId(String.valueOf(mPageMarkers.get(pageIndex).getNum()));// 获取marker的id
            return marker;
        }

        if (mMarkers == null || pageIndex < 0 || pageIndex >= mMarkers.size()) {
            return null;
        }

        return mMarkers.get(pageIndex);
    }

    // from BaseARActivity.8.java


    public String getGUID() {
        return mBook == null ? null : mBook.getGUID();
    }

    // from BaseARActivity.2.java


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same receiver is registered three times, once per action: dialogs closing, screen
		// off and user unlock.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		mHomeKeyEventReceiver.setSystemListenerV2ReceiverInterface(this);
		registerReceiver(mHomeKeyEventReceiver, filter);
		IntentFilter filterScreemOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyEventReceiver, filterScreemOff);
		IntentFilter screenOn = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(mHomeKeyEventReceiver, screenOn);
		baseARPresenter = new BaseARPresenter(this);

		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE},
					7777);
		}
		// The AR views need a hardware-accelerated window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		VolleyManager.getInstance().init(this);

		MXRDataCollect.getInstance().init(this);

		MethodUtil.getInstance().initUserInfo(this);

		mMoveOffset = (int) getResources().getDimension(R.dimen.card_move_offset);

		selectAudioSpeedPopupWindow = new SelectAudioSpeedPopupWindow(this, new SelectAudioSpeedPopupWindow.
                SpeedSelectInterface() {
            @Override
            public void onSpeedChecked(float speed) {
                // Kept so the speed can be reapplied to players created later.
                currentSpeed = speed;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSpeed(currentSpeed);
                }

                // The offline fragment gets the speed too, as it plays audio of its own.
                if (mOffLineReadFragment != null) {
                    mOffLineReadFragment.setClick(true);
                    mOffLineReadFragment.setSpeed(currentSpeed);
                }
            }
        });
	}

    // from BaseARActivity.14.java


    private void startTimer() {
        // Cancels any earlier timer first so at most one runs. It then sends message 4 to mHandler
        // every 100 ms, after a first delay of 100 ms.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(4);
            }
        }, INTERVAL_TIME, INTERVAL_TIME);
    }

    // from BaseARActivity.3.java


    @Override
    public void onBackPressed() {
        // In online mode with an offline fragment present, back returns to offline reading instead
        // of closing the activity.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOffLineReadFragment != null) {
            responseOfflineClick();
            MsgResetLandScapeScanUI();
            if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                // The model flag is cleared only for ECNU books read through the normal online
                // fragment.
                if (getHasModel() && getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    setHasModel(false);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    // from BaseARActivity.12.java


    public void MsgResetLandScapeScanUI() {
        UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
    }

    // from BaseARActivity.8.java


    public MXRConstant.BOOK_TYPE getBookType() {
        return mBookType;
    }

    // from BaseARActivity.3.java


    /**
     * 响应点读点击
     */
    public void responseOfflineClick() {
        MsgDestroy4DModel();
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        // The 4D model is destroyed before switching to offline, and the shake state is reset only
        // for normal books.
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }

    // from BaseARActivity.12.java


    //重置摇摇与滑动
    public void MsgResetYaoyiyao() {
        UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
    }

    // from BaseARActivity.2.java


    /**
     * ECNU books are treated as normal books here.
     */
    public boolean isNormalBook() {
		return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK
				|| mBookType == MXRConstant.BOOK_TYPE.NORMAL_BOOK;
	}

    // from BaseARActivity.15.java


    //// unity3d 代码

    /**
     * 各个子类重写此方法，以保证子类的回调
     */
    protected abstract void setTabSelection();

    // from BaseARActivity.15.java


    /**
     * Home and screen-off both close the current reading-time segment. Offline passes 0, while
     * online passes its own invalid-time value. onPresent restarts the clock.
     */
    @Override
    public void onHomeClick() {
        android.util.Log.i("outPageNo", "onHomeClick");
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.calReadTimeCallback(0L);

        }
        if (mOnLineReadFragment != null) {
            Long readTime = mOnLineReadFragment.calInvalidTime();
            mOnLineReadFragment.calReadTimeCallback(readTime);
        }

    }

    // from BaseARActivity.15.java


    @Override
    public void onHomeLongClick() {
    }

    // from BaseARActivity.15.java


    @Override
    public void onPhoneComeIn() {

    }

    // from BaseARActivity.15.java


    @Override
    public void onPresent() {
        android.util.Log.i("outPageNo", "onPresent");
        // Marks the start of a new reading-time segment when the user returns.
        startReadTime = System.currentTimeMillis();
    }

    // from BaseARActivity.15.java


    /**
     * Same accounting as onHomeClick.
     */
    @Override
    public void onScreenOffWhenPressPower() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.calReadTimeCallback(0L);
        }
        if (mOnLineReadFragment != null) {
            Long readTime = mOnLineReadFragment.calInvalidTime();
            mOnLineReadFragment.calReadTimeCallback(readTime);
        }

    }

    // from BaseARActivity.15.java


    @Override
    public void onScreenOnWhenPressPower() {
        android.util.Log.i("outPageNo", "onScreenOnWhenPressPower");
    }

    // from BaseARActivity.8.java


    public void addCustomButton(String name, int index) {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.addCustomButton(name, index);
        }
    }

    // from BaseARActivity.5.java
//书路径 存放资源文件

    @Override
    public void addView(Button3D button) {
        if (button == null) {
            return;
        }
        final Button3D button3D = button;

        // The view is inflated without a parent, so its root layout params are not applied here.
        // The fragment's addView decides placement.
        View rootView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);
        ImageView ugcImageView = (ImageView) rootView.findViewById(R.id.ugc_image);
        //定位红点
        TextView tv_count = (TextView) rootView.findViewById(R.id.read_time);
        //用tv_count来保存并控制红点
        ugcImageView.setTag(R.id.tag_readtime, tv_count);
        ugcImageView.setTag(R.id.tag_parent, rootView);

        // The default square size is kept unless this is a new-mode book whose image decoded.
        Size size = new Size(mDefaultButtonSize, mDefaultButtonSize);
        //set image
        //if this button is selfdefining or the picture resources are null
        if (button.isCustom() || mResources == null) {
            if (button.isCustom()) {
                //判断当前文本是否为DIY
                if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    setDIYDefaultImage(button.getActionType(), ugcImageView);
                } else {
                    setCustomImage(button.getActionType(), ugcImageView);
                }
            } else {
                ugcImageView.setBackgroundResource(R.drawable.select_btn_default_audio);
            }
        } else {
            // This must run before getAssociButtonType() is read, because it copies the associated
            // name and type from the matching event's actions.
            setDefaultButton3DIcon(button);
            String resourcePath = mResources.get(button.getImageID());
            // 判断是否有点读笔自定义按钮关联的图片（图片默认位置：guid+“/others/MarkersStackButton_custom/”+关联buttonname）
            String strLocalButtonPath = "";
            // Only type "1" looks for a local override image. If that file is absent, the image
            // from the resource map is used as before.
            if (button.getAssociButtonType() != null && button.getAssociButtonType().equals("1")) {
                strLocalButtonPath = android.os.Environment.getExternalStorageDirectory() + File.separator + "DreamBook"
                        + File.separator + getGUID() + "/others/MarkersStackButton_custom/" + button.getAssociButtonName();
                if (new File(strLocalButtonPath).exists()) {
                    resourcePath = strLocalButtonPath;
                } else {
                    resourcePath = mResources.get(button.getImageID()); // 路径不同，图片就不同
                }
            }
            // An empty path or a failed decode falls back to a per-action-type placeholder.
            if (!TextUtils.isEmpty(resourcePath)) {
                Bitmap resourceBitmap = ARUtil.getInstance().createUnchangedImage(resourcePath);
                if (resourceBitmap != null) {
                    ugcImageView.setImageBitmap(resourceBitmap);
                    if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
                        // This returns null when the button has no scale, and that null size is
                        // passed on to addView.
                        size = getButtonSizeForNewBook(
                                new Size(resourceBitmap.getWidth(), resourceBitmap.getHeight()), button.getScale());
                    }
                } else {
                    setUnknowImage(ugcImageView, button);
                }
            } else {
                setUnknowImage(ugcImageView, button);
            }
            //set Padding
            if (button.getAnimationTypes() == 0) {
                ugcImageView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
            }

            ugcImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The untagged slot holds the Button3D. resetCurrentAudioView and playCurrentViewAnim read
        // it back. The keyed tags above are stored separately.
        ugcImageView.setTag(button);
        //离线阅读的卡片书：默认按钮支持滑动翻页
        if (isCardOfflineExceptBaike()) {
            if (button.isCustom()) {// if this button is selfdefining
                ugcImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickImageView(button3D, v);
                    }
                });
            } else {
                // Default buttons on offline card books take touches instead of clicks, so a swipe
                // over a button still turns the page.
                ugcImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mLastX = (int) event.getRawX();
                                mLastY = (int) event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                int dx = (int) event.getRawX() - mLastX;
                                int dy = (int) event.getRawY() - mLastY;
                                // A swipe is movement beyond mMoveOffset on either axis. For
                                // example, with an offset of 20, dx=30, dy=5 scrolls left, dx=-30
                                // scrolls right, and dx=5, dy=-40 also scrolls right.
                                if (Math.abs(dx) > mMoveOffset
                                        || Math.abs(dy) > mMoveOffset) {
                                    // A downward swipe is judged by the sign of dx alone, so dx=3,
                                    // dy=50 scrolls left.
                                    if (dy > mMoveOffset) {
                                        if (dx > 0) {
                                            if (mOffLineReadFragment != null) {
                                                mOffLineReadFragment.toLeftScroll();
                                            }
                                        } else {
                                            if (mOffLineReadFragment != null) {
                                                mOffLineReadFragment.toRightScroll();
                                            }
                                        }
                                        return true;
                                    }
                                    if (dx > mMoveOffset) {
                                        if (mOffLineReadFragment != null) {
                                            mOffLineReadFragment.toLeftScroll();
                                        }
                                    } else {
                                        if (mOffLineReadFragment != null) {
                                            mOffLineReadFragment.toRightScroll();
                                        }
                                    }
                                    return true;
                                }
                                // A release within the offset counts as a tap. The click is fired
                                // by hand because this listener consumes every event, so no click
                                // listener would run.
                                clickImageView(button3D, v);
                                break;
                            default:
                                break;
                        }
                        // Returning true from ACTION_DOWN is what keeps the MOVE and UP events
                        // coming to this listener.
                        return true;
                    }
                });
            }
        } else {
            Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
            String path = this.mBookPath + "/" + marker.getFolderName();
            MXRFileListManager mfm = new MXRFileListManager();
            // && binds tighter than ||, so the download check (page folder exists and page
            // recorded as downloaded) only applies to type "0" books. Any other book type, and
            // comment or website buttons, pass without it.
            if (!mBook.getBookType().equals("0")
                    || button.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT
                    || button3D.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE
                    || FileOperator.isFileExist(path)
                    && mfm.pageIsDownloaded(getGUID(), marker.getFolderName())) {// if this page is downloaded
                ugcImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickImageView(button3D, v);
                    }
                });
            } else {// if this page is not downloaded
                if (button.isCustom() && FileOperator.isFileExist(path)) {
                    ugcImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickImageView(button3D, v);
                        }
                    });
                } else {
                    ugcImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickImageView(button3D, v);
                        }
                    });
                }
            }
        }
        // The view is attached only in offline mode. In online mode it is built but never added.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.addView(button, ugcImageView, size);
            }
        }
    }

    // from BaseARActivity.7.java


	public int getMarkerPageIndexByMarkerIndex(int index) {
		// DIY books read the page number straight from mPageMarkers. Other books read it through
		// the marker's Page. Both return -1 when out of range or missing.
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			if (index < mPageMarkers.size() && index >= 0) {
				return mPageMarkers.get(index).getNum();
			}
		} else {
			Marker temMarker = getMarkerByIndex(index);
			if (temMarker != null && temMarker.getPage() != null) {
				return temMarker.getPage().getPageIndex();
			}
		}
		return -1;
	}

    // from BaseARActivity.8.java


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For ADD_IMAGE the target folder is worked out again from the current page before any
        // copy. The folder is created first so the later copy has somewhere to go.
        if (resultCode == RESULT_OK) {
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            }
            if (!TextUtils.isEmpty(mResourceParentPath)) {
                File file = new File(mResourceParentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // LOCAL_MIDEA is a video picked from the device, LOCAL_PICTURE is a pick from the local
            // album, 2 is an activation scan, and 3 is a camera shot returned as a "data" bitmap.
            switch (requestCode) {
                case LOCAL_MIDEA:
                    // The video is copied into the current page's folder and added there as a video button.
                    String videoPath = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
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
                    responseFromLocalPicture(data.getData());
                    break;
                case 2:
                    // Both fragments are moved to the active or the inactive page index to match
                    // the activation state. Tracking is enabled again in both cases.
                    if (DBActivationManager.getInstance().isBookActivated(this, mBook.getGUID())) {
                        // 如果是手绘书
                        if (isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        } else {
                            int num = MethodUtil.getInstance().getRewardCoinNum(this);
                            showActivationSucceedDialog(MethodUtil.getInstance().getUnlockName(this), num);
                            new GatherGoldDialog(this, getString(R.string.acquire_coins, num)).show();
                            ARUtil.getInstance().addCoinToUser(this, num);
                            MsgActiveSucceed();
                        }

                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Active();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Inactive();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }

                    MsgEnableTrackWhenGame();
                    break;
                case 3:
                    if (data != null) {
                        Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                        if (photo != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(photo);
                        }
                    }
                    break;
            }
        } else {
            // camera to scan failed, set auto scan true
            if (requestCode == 2) {
                if (mOffLineReadFragment != null) {
                    mOffLineReadFragment.setImageIndex4Inactive();
                }
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setImageIndex4Inactive();
                }
                MsgEnableTrackWhenGame();
                if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE) {
                    MsgBaiKeBookEnableTrack();
                }
            }
        }
        // The superclass runs last, after this class has handled the result itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // from BaseARActivity.14.java


    @Override
    public void onItemClick(OperaItem item, int position) {
        if (item.mDrawableId == R.drawable.icon_model_share) {
            goCustomShareSDKActivity(0, null);

        } else if (item.mDrawableId == R.drawable.icon_direction_switch) {
            // The requested orientation is flipped first and the matching MsgChange call follows.
            // Any other orientation value does nothing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                MsgChangeToLandScape();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                MsgChangeToPortrait();
            }
        } else if (item.mDrawableId == R.drawable.icon_close_ground) {

            closeGrounds();
            // mClickedOperaItem alternates on every click and closeGrounds runs each time. The
            // first click sets the title to close_ground and the next sets it to open_ground.
            if (mClickedOperaItem) {
                item.setmTitle(getResources().getString(R.string.open_ground));//打开平面
                mOperaPopup.notifyData();
                mClickedOperaItem = false;
            } else {
                item.setmTitle(getResources().getString(R.string.close_ground));//关闭平面
                mOperaPopup.notifyData();
                mClickedOperaItem = true;
            }
        }
    }

    // from BaseARActivity.6.java


    private void playFaceRecordVideo(View videoIcon, String url) {
        if (!TextUtils.isEmpty(url)) {
            DataStatistics.getInstance(this).pressOfflineFaceRecord();
            resetState();
            dismissCurrentDialog();
            if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                // The icon is hidden while its video plays and placed by its parent's position.
                // stopFaceRecrodVideoIfNeeded makes it visible again.
                mCurrentFaceRecordView = videoIcon;
                videoIcon.setVisibility(View.INVISIBLE);
                mOffLineReadFragment.playFaceRecordVideo(((ViewGroup) videoIcon.getParent()).getX(),
                        ((ViewGroup) videoIcon.getParent()).getY(), url);
            }
        }
    }

    // from BaseARActivity.6.java


    /**
     * Returns true after advancing the chain, so the caller must not play the URL it passed.
     */
    private boolean playNextContinueReadAudio(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl) || !FileOperator.isFileExist(audioUrl)) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            playNextContinueReadAudioIfNeeded();
            return true;
        }
        return false;
    }

    // from BaseARActivity.14.java


    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextPageContinueRead();
        }
    }

    // from BaseARActivity.3.java


    /** 响应删除加页 */
    public void responseDeleteAddPage() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.responseDeleteAddPage();
        }
    }

    // from BaseARActivity.8.java


    public void setStarState() {
        int starNum = ARUtil.getInstance().getHotPoint(this);
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.setStarState(starNum);
        }
    }

    // from BaseARActivity.9.java


    /**
     * A null or empty message is ignored, and the current dialog stays open.
     */
    public void showToastDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    // from BaseARActivity.9.java


    public void showToastDialog(final String message, long delayTime) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message, delayTime);
        }
    }

    // from BaseARActivity.4.java


	/**
	 * 自动右翻页
	 */
	public void toRightScroll() {
		if(null != mOffLineReadFragment){
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				mOffLineReadFragment.toRightScroll();
			}
		}
	}

    // from BaseARActivity.14.java


    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextContinueReadAudio();
        }
    }

    // from BaseARActivity.12.java


    //切换到横屏
    public void MsgChangeToLandScape() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToLandScape", "");
    }

    // from BaseARActivity.12.java


    //切换到竖屏
    public void MsgChangeToPortrait() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToPortrait", "");
    }

    // from BaseARActivity.12.java


    public void closeGrounds() {
        UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
    }

    // from BaseARActivity.13.java


    /**
     * 解锁成功
     */
    public void MsgActiveSucceed() {
        if (mOnLineReadFragment != null) {
            try {
                // -1 tells Unity that no page is locked, matching mLockedPageIndex after a
                // successful unlock.
                UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(-1));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.13.java


    /**
     * 百科书识别
     */
    public void MsgBaiKeBookEnableTrack() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookEnableTrack", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.13.java


    /**
     * 恢复识别
     */
    public void MsgEnableTrackWhenGame() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            try {
                UnityPlayer.UnitySendMessage("Game", "EnableTrackWhenGame", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.2.java


	/**
	 * Checks the raw code "1", so it is true for both active and inactive hand-drawn books.
	 */
	public boolean isHandDrawBook() {
		return mBook != null && "1".equals(mBook.getBookType());
	}

    // from BaseARActivity.8.java


    /**
     * 响应选取本地相册的选图结果
     *
     * @param srcUri
     */
    private void responseFromLocalPicture(Uri srcUri) {
        if (srcUri == null) {
            return;
        }
        String filePath = ARUtil.getInstance().getRealPathFromURI(this, srcUri);
        if (TextUtils.isEmpty(filePath)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return;
        }
        // The check is on the end of the path and is case sensitive. Only a "jpg" ending keeps
        // .jpg; "png" and "jpeg" sources are saved as .png, for example 123456789.png.
        if (!filePath.endsWith("jpg") && !filePath.endsWith("png") && !filePath.endsWith("jpeg")) {
            showToastDialog(getResources().getString(R.string.choose_picture));
            return;
        }
        String copyPath;
        String fileName = System.currentTimeMillis() + (filePath.endsWith("jpg") ? ".jpg" : ".png");
        if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
            copyPath = getBookPath() + MXRConstant.MARKERS_NAME + File.separator + fileName;
        } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) { // 加入图片页
            // mResourceParentPath comes from getMarkerPathByIndex, which already ends with a
            // separator, so the file name is appended directly.
            copyPath = mResourceParentPath + fileName;
        } else {
            copyPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath) + fileName;
        }
        try {
            FileOperator.copyFile(filePath, copyPath);
            switch (mImageAnimType) {
                case ADD_DIY: {
                    String config_path = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                    if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                        // When not adding a page, the current page image is replaced. Otherwise a
                        // new marker is written to the config right after the current page (index
                        // + 1), and the config's highest index becomes its name.
                        if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).isAddPage()) {// 还不是添加Mark
                            clipImageBySize(copyPath);
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage(config_path, copyPath, false);
                        } else {
                            JSONBuild.getInstance().addDIYMarkers(config_path, copyPath, mOffLineReadFragment.getCurrentImageIndex() + 1);
                            int in = JSONBuild.getInstance().getDIYBookMaxIndex(config_path);
                            clipImageBySize(copyPath);
                            CustomBitmap jpgbitmap = new CustomBitmap(mOffLineReadFragment.getCurrentImageIndex() + 1, String.valueOf(in),
                                    ARUtil.getInstance().createMarkerImage(copyPath));
                            mPhotos.add(jpgbitmap);

                            setPageMarkers();
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).addMarker(jpgbitmap);
                        }
                    }
                    break;
                }
                case CHANGE_MARKER: { // markers
                    if (mOffLineReadFragment != null) {
                        mOffLineReadFragment.setChangeMarkerURL(copyPath);
                    }
                    // 先选取原始图片，在进行剪切
                    Uri uri = Uri.fromFile(new File(copyPath));
                    // If the crop screen cannot be started, the copy is cut to 256 x 256 here
                    // instead.
                    if (!ARUtil.getInstance().startPhotoZoom(this, uri)) {
                        clipImage(copyPath);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure in the copy or the follow-up steps is only logged; nothing is shown to
            // the user.
            android.util.Log.e("DreamBook", "onActivityResult Exception3 error.");
        }
    }

    // from BaseARActivity.10.java


    public void showActivationSucceedDialog(String message, int type) {
        dismissCurrentDialog();
        mCurrentDialog = new ActiviteSucceedDialog(BaseARActivity.this, message, type);
        mCurrentDialog.show();
    }

    // from BaseARActivity.8.java


    /**
     * Overwrites the copied file with a 256 x 256 cut at full quality. The content view is
     * refreshed whenever the file exists, even if the bitmap could not be decoded.
     */
    public void clipImage(String copyPath) {
        if (!TextUtils.isEmpty(copyPath)) {
            if (FileOperator.isFileExist(copyPath)) {
                Bitmap bitmap = ARUtil.getInstance().createChangedImage(copyPath);
                if(bitmap != null){
                    int orientation = ARUtil.getInstance().getImageOrientation(copyPath);
                    Bitmap newBitmap = ARUtil.getInstance().clipImage(256, 256, bitmap, orientation);
                    ARUtil.getInstance().savePicture(copyPath, newBitmap, 100);
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                }
                changeContentView(copyPath);
            }
        }
    }

    // from BaseARActivity.8.java


    /**
     * 按照页面宽高比裁剪Mark图片
     */
    public void clipImageBySize(String copyPath) {
        if (!TextUtils.isEmpty(copyPath)) {
            if (FileOperator.isFileExist(copyPath)) {
                Bitmap bitmap = ARUtil.getInstance().createChangedImage(copyPath);
                // 按照页面宽高比裁剪Mark图片
                if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
                    if (mPageMarkers != null && mPageMarkers.size() > 0) {
                        String url = mPageMarkers.get(0).getURL(getGUID());
                        if (!TextUtils.isEmpty(url)) {
                            mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(url);
                        }
                    }
                }
                if(bitmap != null && mMarkerSize != null){
                    int orientation = ARUtil.getInstance().getImageOrientation(copyPath);
                    Bitmap newBitmap = ARUtil.getInstance().clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(), bitmap, orientation);
                    ARUtil.getInstance().savePicture(copyPath, newBitmap, 100);
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                }
            }
        }
    }

    // from BaseARActivity.8.java


    public String getBookPath() {
        return mBookPath;
    }

    // from BaseARActivity.7.java


	public void setPageMarkers() {
		// Cleared first, so repeated calls do not stack the same page markers.
		mPageMarkers.clear();
		mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
	}

    // from BaseARActivity.15.java


    protected void changeContentView(String contentView) {

    }

    // from BaseARActivity.5.java


    private void clickImageView(Button3D button, View v) {
        if (button == null) {
            return;
        }
        if (v == null) {
            return;
        }
        // The double-click guard runs before any state changes, so a rejected tap has no side
        // effects.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (this instanceof FlashCardsActivity) {
            FlashCardsActivity cardsActivity = (FlashCardsActivity) this;
            cardsActivity.stopCardBookTimer();
        }
        // A tap on the view that is already playing may only stop continuous reading, and then
        // nothing else happens.
        if (mCurrentAudioView == v) {
            if (stopContinueReadIfNeeded())
                return;
        }

        // 记录按钮点击情况
        ARUtil.getInstance().saveButtonClickCount(this, mReadType);

        //Update UGC
        if (button.isCustom()) {
            this.clickCustomButton3D(button, v);
        } else {
            // While continuous reading is active, a tap on a default button only ends it and does
            // not run the button's action.
            if (isContinueReading()) {
                //当前正在连续阅读时点击按钮则停止连续阅读
                setIsContinueReading(false);
            } else {
                clickDefaultButton3D(button, v);
            }
        }

        // 用户点了后停止动画
        if (mOffLineReadFragment != null && mOffLineReadFragment.mGucButtonAnimator != null
                && mOffLineReadFragment.mGucButtonAnimator.isStart()) {
            mOffLineReadFragment.mGucButtonAnimator.stopAll();
            SharedPreferences sp = getSharedPreferences("first_btn_anim", MODE_MULTI_PROCESS);
            if (!sp.getBoolean("has_click_first_btn", false)) {
                sp.edit().putBoolean("has_click_first_btn", true).commit();
            }
        }
    }

    // from BaseARActivity.5.java


    /**
     * scaleFactor : texture/Screen relationship
     * <p/>
     * width = scaleFactor*texture.width*scale.x
     * height = scaleFactor*texture.height*scale.z
     */
    private Size getButtonSizeForNewBook(Size texture, Vector3D scale) {
        if (texture == null || scale == null) {
            return null;
        }
        // With texture 100x50, scale x=1.2, z=0.8 and mScaleFactor 0.5, the size is 60x20. Casting
        // to int truncates toward zero.
        int width = (int) (texture.getWidth() * scale.getX() * mScaleFactor);
        int height = (int) (texture.getHeight() * scale.getZ() * mScaleFactor);
        Size size = new Size();
        // If either side truncates to 0, both fall back to the default square. This includes the
        // case where mScaleFactor is still 0.
        if (width == 0 || height == 0) {
            size.setWidth(mDefaultButtonSize);
            size.setHeight(mDefaultButtonSize);
        } else {
            size.setWidth(width);
            size.setHeight(height);
        }
        return size;
    }

    // from BaseARActivity.5.java


    /**
     * 是否为离线阅读的卡片书（认知、听、看）
     *
     * @return
     */
    private boolean isCardOfflineExceptBaike() {
        // This is true only for FlashCardsActivity with the LOOK, LISTEN or COGNITION card type.
        boolean isCardText = false;
        if (this instanceof FlashCardsActivity) {
            FlashCardsActivity cardsActivity = (FlashCardsActivity) this;
            switch (cardsActivity.getCardType()) {
                case LOOK:
                case LISTEN:
                case COGNITION:
                    isCardText = true;
                    break;
                default:
                    isCardText = false;
                    break;
            }
        }
        return isCardText;
    }

    // from BaseARActivity.5.java


    /**
     * 设置自定义书的默认图
     *
     * @param type 动作类型
     * @param iv   按钮视图
     */
    private void setCustomImage(MXRConstant.ACTION_TYPE type, ImageView iv) {
        // Custom buttons get a background drawable. Types not listed leave the view blank.
        switch (type) {
            case DE_ACTION_3D_BUTTON:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_image);
                break;
            case DE_ACTION_AUDIO:
                // 自定义音频图片改变
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_link);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_custom_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_custom_comment);
                break;
            case DE_ACTION_3D_MODEL:
            // 3D models and unknown types share the audio icon.
            case UN_KNOW:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            default:
                break;
        }
    }

    // from BaseARActivity.5.java


    /**
     * 设置DIY自定义书的默认图
     *
     * @param type 动作类型
     * @param iv   按钮视图
     */
    private void setDIYDefaultImage(MXRConstant.ACTION_TYPE type, ImageView iv) {
        switch (type) {
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_default_face_record);
                break;
            case DE_ACTION_3D_BUTTON:
            case UN_KNOW:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
            default:
                break;
        }
    }

    // from BaseARActivity.5.java


    /**
     * 设置默认按钮的图标
     */
    public void setDefaultButton3DIcon(Button3D button) {
        if (button == null)
            return;
        // Only offline reading carries associated-button data. In online mode the button is left
        // unchanged.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            // 判断是否有点读笔自定义按钮关联的图片（图片默认位置：guid+“/others/MarkersStackButton_custom/”+关联buttonname）
            BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
            if (action != null) {
                button.setAssociButtonName(action.getAssociButtonName());
                button.setAssociButtonType(action.getAssociButtonType());
            }
            if (mEvents != null && !TextUtils.isEmpty(button.getID())) {
                // Events are keyed by "DE_EVENT_TOUCH_BUTTON+" followed by the button ID.
                String key = "DE_EVENT_TOUCH_BUTTON+" + button.getID();
                BaseEvent baseEvent = mEvents.get(key);
                if (baseEvent != null) {
                    Group group = baseEvent.getInstanceGroup();
                    if (group != null) {
                        ArrayList<BaseAction> actions = group.getActions();
                        if (actions != null && actions.size() > 0) {
                            for (BaseAction baseAction : actions) {
                                // Each action overwrites the previous one, so the last action in
                                // the group wins.
                                button.setAssociButtonName(baseAction.getAssociButtonName());
                                button.setAssociButtonType(baseAction.getAssociButtonType());
                            }
                        }
                    }
                }
            }
        }
    }

    // from BaseARActivity.5.java



    //unknow action type
    //资源图片缺失时按动作类型设置默认图
    private void setUnknowImage(ImageView iv, Button3D button) {
        // Most types set the foreground image, while comment sets the background. Face record, 3D
        // button and unknown leave the view empty.
        if (iv == null || button == null) {
            return;
        }
        MXRConstant.ACTION_TYPE type = button.getActionType();
        switch (type) {
            case DE_ACTION_2D_IMAGE:
                iv.setImageResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setImageResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setImageResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_3D_MODEL:
                iv.setImageResource(R.drawable.select_btn_default_model);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case DE_ACTION_FACE_RECORD:
                break;
            case DE_ACTION_3D_BUTTON:
                break;
            case UN_KNOW:
                break;
            default:
                break;
        }
    }

    // from BaseARActivity.9.java


    public void clickDefaultButton3D(Button3D button3D, View mUgcView) {
        // This runs before the null checks, so a playing custom audio icon is reset even when the
        // click is then ignored. It assumes mCurrentAudioView is set whenever custom audio exists.
        if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
            ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
            mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
        }

        if (button3D == null || mUgcView == null) {
            return;
        }
        statisticsType = 2;

        if (button3D.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
            statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(button3D.getType()));
        }
        String event = null;

        // The event key is "<event type>+<button id>". Zone buttons use the zone event type so
        // they match their own registered events.
        if (button3D instanceof Button3DZone) {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button3D.getID();
        } else {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button3D.getID();
        }

        // Actions still pending under this key are each passed to noResponseEvent before the new
        // response starts.
        ArrayList<String> actionIdList = popEvents(event);
        if (actionIdList != null && actionIdList.size() > 0) {
            for (String actionId : actionIdList) {
                noResponseEvent(actionId);
            }
        }

        mCurrentUgcView = mUgcView;
        // Offline reading takes a 3D model action here and returns, so responseEvent and the
        // audio-type update below never run for it.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            BaseAction mBaseAction = ARUtil.getInstance().hasModel3DAction(mEvents, button3D);
            if (mBaseAction != null) {
                // 2D animations cannot be played from this path. A toast is shown and nothing else
                // happens.
                if (MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION == mBaseAction.getActionType()) {
                    ToastUtil.showSuggestionErrorToast("\u8bf7\u626b\u63cf\u5b9e\u4f53\u4e66\u8be5\u9875\u9762\u6d4f\u89c8\u52a8\u753b").show();
                    return;
                }
                SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
                boolean isSentence = preferences.getBoolean("first_smooth_mode_dialog", false);
                // Once the smooth-mode prompt has been shown, actions are always handled directly.
                if (isSentence) {
                    handleBaseAction(mBaseAction);
                    resReadLog(button3D, true);
                } else {
                    boolean isSetSmoothMode = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);//判断用户是否开启过流畅模式
                    boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
                    // The prompt appears only when smooth mode is on and the user has never set
                    // it. Along that path no read log is written for this click.
                    if (!isSetSmoothMode && isSmoothMode) {
                        showSmoothDialog(mBaseAction);
                    } else {
                        handleBaseAction(mBaseAction);
                        resReadLog(button3D, true);
                    }
                }
                return;
            } else if (!ARUtil.getInstance().hasAction(mEvents, button3D.getID())) {
                playAnswerAudio(button3D, mUgcView);
            }
        }

        // Audio actions make the clicked view the current audio view. Anything else sets UN_KNOW,
        // so responseClick will not stop it.
        if (ARUtil.getInstance().hasAudioAction(mEvents, button3D) != null) {
            setCurrentAudioView((ImageView) mUgcView);
            setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
        } else {
            setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
        }

        responseEvent(event, mEvents);
        resReadLog(button3D, false);
    }

    // from BaseARActivity.14.java


    private void setIsContinueReading(boolean isContinue) {
        // Only a NormalBookOffLineReadFragment in offline mode receives the state. Other cases
        // ignore it.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                NormalBookOffLineReadFragment fragment = (NormalBookOffLineReadFragment) (mOffLineReadFragment);
                fragment.setContinueReadState(isContinue);
            }
        }

    }

    // from BaseARActivity.10.java


    /***********************************************************
     * 方法区start
     ***********************************************************/
    /** 设置点击到的数据，去播放相应的资源 */
    public void handleBaseAction(BaseAction baseAction) {

        if (baseAction != null) {

            // 3D动画点击量统计
            statisticsHotPointClick("model");

            String mCurrentModelId;
            if (baseAction instanceof Game) {
                Game game = (Game) baseAction;
                mCurrentModelId = game.getGameID();
                // 4D播放类型为游戏
                mModelType = MXRConstant.MODEL_TYPE.GAME;
                mLinkedResources = game.getLinkedResources();
                mShowStyle = game.getShowStyle();
            } else {
                BaseModel baseModel = (BaseModel) baseAction;
                mCurrentModelId = baseModel.getModelID();
                mModelType = MXRConstant.MODEL_TYPE.MODEL;
            }
            // 获取模型的路径

            if (!TextUtils.isEmpty(mCurrentModelId)) {
                if (mResources != null) {
                    mActionID = baseAction.getID();
                    String path = mResources.get(mCurrentModelId); // 获取到模型路径
                    if (!TextUtils.isEmpty(path)) {
                        mReturnType = MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
                        if (baseAction instanceof Model3D || baseAction instanceof Game) {
                            isCommonModelType = false;
                            modelType = "";
                            mCaption = "";
                            if (baseAction instanceof Model3D) {
                                Model3D model3D = (Model3D) baseAction;
                                mCameraBackground = model3D.getCameraBackground();
                            }
                            int index = path.indexOf(mBook.getGUID());
                            if (index >= 0) {
                                mModelPath = path.substring(index);
                            } else if (2 == baseAction.getResStoreType()) {
                                mModelPath = path;
                            }
                            if (baseAction instanceof Model3D) {
                                Model3D model3D = (Model3D) baseAction;
                                String commonModelType = model3D.getCommonModelType();
                                if ("cml".equals(commonModelType)) {
                                    // 常用模型
                                    isCommonModelType = true;
                                    mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                    if (path.indexOf(mCurrentModelId) >= 0) {
                                        mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                                    }
                                    // 常用模型的参数
                                    modelType = "1";
                                    mCaption = model3D.getCaption();
                                    if (model3D.getResStoreType() == 2) {
                                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                + "_2";
                                    }
                                } else if ("jml".equals(commonModelType)) {
                                    // 通用型模型
                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                            + "_17/JSXF5x_android.unity3d";
                                } else {
                                    // 深度型模型
                                    mCameraBackground = model3D.getCameraBackground();
                                    if (model3D.getResStoreType() == 2) {
                                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                + "_0";
                                    }
                                }
                            }

                        } else if (baseAction instanceof CommonModel3D) {
                            // 常用模型
                            isCommonModelType = true;
                            mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                            if (path.indexOf(mCurrentModelId) >= 0) {
                                mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                            }
                            // 常用模型的参数
                            CommonModel3D commonModel3D = (CommonModel3D) baseAction;
                            mCaption = commonModel3D.getCaption();
                            modelType = "1".equals(commonModel3D.getExhibitionStyle()) ? "1" : "0";
                            if (commonModel3D.getResStoreType() == 2) {
                                mModelPath = MXRConstant.COMMON_PATH + commonModel3D.getResStorePath()
                                        + "_2";
                            }
                        } else if (baseAction instanceof CustomModel3D) {
                            isCommonModelType = false;
                            modelType = "2";
                            mCaption = "";
                            int index = path.indexOf(mBook.getGUID());
                            if (index >= 0) {
                                mModelPath = path.substring(index);
                            }

                            CustomModel3D customModel3D = (CustomModel3D) baseAction;

                            if (customModel3D.getResStoreType() == 2) {

                                if ("2".equals(customModel3D.getCustomModelIsChange())) {
                                    if (!TextUtils.isEmpty(baseAction.getCustomResourcePath()))
                                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                                                + baseAction.getCustomResourcePath()
                                                + MXRConstant.RESOURCES_EDIT;
                                    else
                                        mResourcePath = path.substring(0, path.lastIndexOf("/")) + File.separator
                                                + baseAction.getResStorePath()
                                                + "_5" + MXRConstant.RESOURCES_EDIT;

                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4"
                                            + MXRConstant.RESOURCES_EDIT;
                                    mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";
                                } else {

                                    if (!TextUtils.isEmpty(baseAction.getCustomResourcePath()))
                                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                                                + baseAction.getCustomResourcePath()
                                                + MXRConstant.RESOURCES_EDIT;
                                    else
                                        mResourcePath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                + "_4"
                                                + MXRConstant.RESOURCES_EDIT;

                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4"
                                            + MXRConstant.RESOURCES_EDIT;

                                    mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";
                                }

                                new File(path).exists();
                            }
                        }

                    }
                }
            }
            String codeIsli = baseAction.getCodeISLI();
            if (StringKit.isNotEmpty(codeIsli)) {
                check3DIsli(baseAction, codeIsli, mModelPath);
            } else {
                enterModel(baseAction);
            }

        }

    }

    // from BaseARActivity.15.java


    protected void playAnswerAudio(Button3D currentButton3D, View pressView) {

    }

    // from BaseARActivity.3.java


    public ArrayList<String> popEvents(String newResponseID) {
        if (TextUtils.isEmpty(newResponseID) || mCurrentEventIDs == null) {
            return null;
        }
        ArrayList<String> popedEvents = new ArrayList<String>();
        // Skips tracked-marker events and the event being started, so the caller gets only the
        // events that should be stopped. Returns null for an empty ID or no list, and an empty
        // list when nothing qualifies.
        for (String curEvenID : mCurrentEventIDs) {
            if (curEvenID.contains("DE_EVENT_TRACKED")) {
                continue;
            }
            if (newResponseID.equals(curEvenID)) {
                continue;
            }
            popedEvents.add(curEvenID);
        }
        return popedEvents;
    }

    // from BaseARActivity.3.java


    /** 记录action资源点读记录 */
    private void resReadLog(BaseAction action, boolean isMoExresIds) {
        Log.i("outPageNo", "outPageNo = " + outPageNo);
        // Each call replaces resLogBeanLast, so only the latest record stays linked to model
        // timing.
        resLogBeanLast = new ReadResLogBean();
        resLogBeanLast.setBookGuid(getBookGuid());
        resLogBeanLast.setPageNo(action.getMarkerId());
        resLogBeanLast.setResourceNo(action.getID());
        resLogBeanLast.setResourceTotalNum(mResourceCount);
        addReadResLogs(resLogBeanLast);

        // A time of 0 means no 4D model is being timed; a click time lets the model's open
        // duration be measured later from resLogBeanLast.
        if (isMoExresIds) {
            res4DModelClickTime = System.currentTimeMillis();
        } else {
            res4DModelClickTime = (long) 0;
        }
    }

    // from BaseARActivity.3.java


    /** 记录ｒｅｓＩＤ资源点读记录 */
    private void resReadLog(String pageNo, String resIDs, boolean isMoExresIds) {
        Log.i("outPageNo", "outPageNo = " + outPageNo + ", markerId = " + pageNo + ", actionId = " + resIDs);
        resLogBeanLast = new ReadResLogBean();
        resLogBeanLast.setBookGuid(getBookGuid());
        resLogBeanLast.setPageNo(pageNo);
        resLogBeanLast.setResourceNo(resIDs);
        resLogBeanLast.setResourceTotalNum(mResourceCount);
        addReadResLogs(resLogBeanLast);

        if (isMoExresIds) {
            res4DModelClickTime = System.currentTimeMillis();
        } else {
            res4DModelClickTime = (long) 0;
        }
    }

    // from BaseARActivity.3.java


    /** 响应某个事件 */
    public void responseEvent(String responseID, HashMap<String, BaseEvent> events) {
        if (TextUtils.isEmpty(responseID) || events == null) {
            return;
        }
        ARUtil.getInstance().responseEvent(this, responseID, events);
        // The ID is recorded only after the event has been fired; a null map returns early and
        // records nothing.
        addCurrentEvent(responseID);
        Log.i("responseEvent", "----responseEvent  P13_A1_1");

    }

    // from BaseARActivity.9.java


    public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
        mAudioType = audioType;
    }

    // from BaseARActivity.5.java


    public void setCurrentAudioView(ImageView iv) {
        mCurrentAudioView = iv;
    }

    // from BaseARActivity.9.java


    public void showSmoothDialog(final BaseAction mBaseAction) {
        // The shown flag is saved with commit before the dialog opens, so the prompt appears at
        // most once even if OK is never pressed.
        getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
        dismissCurrentDialog();
        // Not cancelable, so the positive button is the only way to close it. That button handles
        // the deferred action.
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.smooth_mode_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        handleBaseAction(mBaseAction);
                        dialog.dismiss();
                    }
                }).show();
    }

    // from BaseARActivity.9.java


    /**
     * Same one-time prompt, but OK switches to online reading instead of handling an action.
     */
    public void showSmoothDialog() {
        getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.smooth_mode_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        goOnlineFragment();
                    }
                }).show();
    }

    // from BaseARActivity.10.java


    /**
     * 视图点击统计
     * @param hotPointId
     */
    public void statisticsHotPointClick(String hotPointId) {
        boolean isOnline = (mReadType == MXRConstant.READ_TYPE.ONLINE) ? true : false;
        DataStatistics.getInstance(BaseARActivity.this).statisticsHotPointClick(mBook.getGUID(),
                String.valueOf(getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex)), hotPointId, isOnline,
                getUserID());
    }

    // from BaseARActivity.15.java


    // 按类型ID返回资源类型名称
    private String switchTypeByTypeId(int typeId) {
        switch (typeId) {
            case 0:
                return "video";
            case 1:
                return "audio";
            case 3:
                return "website";
            case 4:
                return "image";
            default:
                return "UN_KNOW";
        }
    }

    // from BaseARActivity.2.java


	public String getUserID() {
		// Falls back to the logged-in user's ID the first time it is asked for when initData found
		// no user.
		if (TextUtils.isEmpty(mUserID)) {
			mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
		}
		return mUserID;
	}

    // from BaseARActivity.3.java


    /** 直接进入点读 */
    public void goOnlineFragment() {
        dismissCurrentDialog();
        mReadType = MXRConstant.READ_TYPE.ONLINE;
        // User content in the offline fragment is saved before switching tabs.
        if (null != mOffLineReadFragment) {
            mOffLineReadFragment.saveUgcs();
        }
        setTabSelection();
    }

    // from BaseARActivity.4.java


	private void addCurrentEvent(String ids) {
		if (mCurrentEventIDs == null)
			mCurrentEventIDs = new ArrayList<>();
		// Duplicate IDs are ignored, and the list is created on first use.
		if (!mCurrentEventIDs.contains(ids)) {
			mCurrentEventIDs.add(ids);
		}
	}

    // from BaseARActivity.8.java


    public String getBookGuid() {
        return mBook == null ? null : mBook.getGUID();
    }

    // from BaseARActivity.10.java


    private void check3DIsli(final BaseAction baseAction, final String isliCode, final String path) {

        XmlRequest request = new XmlRequest(Request.Method.POST, URLS.CHECK_ISLI_URL, null,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser xmlBuilder) {
                        try {
                            boolean istrue = false;
                            String resolutionUrl = "";
                            boolean isNotEmpty = false;

                            int eventType = xmlBuilder.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        String nodeName = xmlBuilder.getName();
                                        if ("resolutionUrl".equals(nodeName)) {
                                            resolutionUrl = xmlBuilder.nextText();
                                        }
                                        if ("errorCode".equals(nodeName)) {
                                            String errorCode = xmlBuilder.nextText();
                                            if ("00000000".equals(errorCode) || "01000000".equals(errorCode)) {
                                                istrue = true;
                                            }
                                        }
                                        break;
                                }
                                eventType = xmlBuilder.next();
                            }
                            if (StringKit.isNotEmpty(resolutionUrl) && StringKit.isNotEmpty(path)) {
                                String model_name = resolutionUrl.substring(resolutionUrl.lastIndexOf("/") + 1,
                                        resolutionUrl.length());
                                if (path.contains(model_name)) {
                                    isNotEmpty = true;
                                }
                            }

                            if (istrue && isNotEmpty) {
                                enterModel(baseAction);
                            }
                        } catch (Exception e) {
                            enterModel(baseAction);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                enterModel(baseAction);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("isliCode", isliCode);
                return map;
            }
        };

        request.setIsliCode(isliCode);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
        VolleyManager.getInstance().addRequest(request);

    }

    // from BaseARActivity.10.java


    public void enterModel(BaseAction baseAction) {
        clickBaseAction = baseAction;
        mOperationMode = baseAction.getOperatingMode();
        MsgShow4DModelDetailEvent(baseAction);
        if (baseAction instanceof Model3D) {
            mDayAndNight = ((Model3D) baseAction).getDayAndNight();
        }
        if (baseAction instanceof CustomModel3D) {
            mCustomModelType = ((CustomModel3D) baseAction).getCustomModelType();
        }
        dismissCurrentDialog();
        if (mOnLineReadFragment != null) {
            setStarState();
        }
        setIsFromExplore(false);
        responseExploreClick();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReadTime();
            }
        }, 2000);
    }

    // from BaseARActivity.12.java


    /**
     * 点击Marker的播放事件
     */
    public void MsgShow4DModelDetailEvent(BaseAction baseAction) {
        // Read progress is updated even when there is no online fragment.
        if (baseAction != null && !TextUtils.isEmpty(baseAction.getID())) {
            MsgChangeReadPercent(baseAction.getID());
        }
        if (mOnLineReadFragment != null) {
            if (baseAction != null) {
                // Operating mode 1 marks an A/B button game. Otherwise the flag is cleared, but
                // only on this online path.
                if (baseAction.getOperatingMode() == 1) {
                    isABBtnGame = true;
                } else {
                    isABBtnGame = false;
                }
            }
            // Dispatch on modelType: "" runs the full path below, and "1", "0" and "2" pick a
            // template. Null matches no branch and does nothing more.
            if ("".equals(modelType)) {
                Map<String, String> customModelUnityInfo = XMLParse.getInstance().getCustomModelUnityInfo();
                String eggActionType = customModelUnityInfo.get("eggActionType");
                String customModelId = customModelUnityInfo.get("customModelId");
                String resStorePath = customModelUnityInfo.get("resStorePath");
                String markerId = customModelUnityInfo.get("markerId");
                String customResourcePath = customModelUnityInfo.get("customResourcePath");
                // storeType must be present and numeric in the map; parseInt throws on null or
                // non-digits.
                int storeType = Integer.parseInt(customModelUnityInfo.get("storeType"));
                String customIsChange = customModelUnityInfo.get("customIsChange");

                String commonModelTypy = "";
                // A clicked action's own common model type takes priority over the map. If the
                // cast throws, commonModelTypy stays "" and the default Unity event is used.
                // mSuperColorEgg is only ever set true here, never cleared.
                if (clickBaseAction != null) {
                    try {
                        commonModelTypy = ((Model3D) clickBaseAction).getCommonModelType();
                        String movemodeValue = ((Model3D) clickBaseAction).getMovemode();
                        if ("1".equals(movemodeValue)) {
                            mSuperColorEgg = true;
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    commonModelTypy = customModelUnityInfo.get("commonModelTypy");
                }
                mOnLineReadFragment.hideGuidView();
                // The custom model path applies only with no offline fragment and for non-Spine
                // books.
                if (eggActionType != null && eggActionType.equals("DE_ACTION_CUSTOMMODEL") && mOffLineReadFragment == null && !isSpineArBook) {
                    // Appended to the current value rather than replacing it.
                    mModelPath += MXRConstant.RESOURCES_EDIT;//设置模型路径
                    if (!TextUtils.isEmpty(customResourcePath)) {
                        // Example: GUID "g1" and customResourcePath "/x" give
                        // "/storage/emulated/0/DreamBook/g1/x" plus RESOURCES_EDIT.
                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                    } else {
                        // Example: marker "m", model "c" and store path "r" give
                        // ".../DreamBook/g1/m/c/r_5" plus RESOURCES_EDIT.
                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + File.separator + markerId + File.separator + customModelId + File.separator + resStorePath + "_5" + MXRConstant.RESOURCES_EDIT;
                    }
                    // Store type 2 moves the model and shader to COMMON_PATH ("_4" model, ".txt"
                    // shader), replacing the paths set above.
                    if (storeType == 2) {
                        if ("2".equals(customIsChange)) {
                            if (!TextUtils.isEmpty(customResourcePath)) {
                                mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                            } else {
                                // Must read mModelPath before the next lines overwrite it.
                                // Example: "/a/b/mdl" gives "/a/b" + "/r_5" plus RESOURCES_EDIT.
                                int index = mModelPath.lastIndexOf("/");
                                mResourcePath = mModelPath.substring(0, index) + File.separator + resStorePath + "_5" + MXRConstant.RESOURCES_EDIT;
                            }
                            mModelPath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            mShaderPath = MXRConstant.COMMON_PATH + resStorePath + ".txt";//设置shader路径
                        } else {
                            if (!TextUtils.isEmpty(customResourcePath)) {
                                mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                            } else {
                                // Here the resource uses the same "_4" common file as the model.
                                mResourcePath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            }
                            mModelPath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            mShaderPath = MXRConstant.COMMON_PATH + resStorePath + ".txt";//设置shader路径
                        }
                    }
                    mCustomModelType = "0";
                    mOnLineReadFragment.hideARHintView();
                    MsgShowCustomModelTemplates(mModelPath, mResourcePath);
                    MsgHideHeadViews();
                    MsgSetJumpToOffineBtnVisible(false);
                } else {
                    // Statistics are sent only for non-custom models.
                    ARUtil.getInstance().sendPressModelStatistics(this, mReadType);
                    if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
                        UnityPlayer.UnitySendMessage("Game", "IsGameTypeModel", "");
                        if (StringKit.isNotEmpty(mLinkedResources)) {
                            //关联资源ID
                            UnityPlayer.UnitySendMessage("Game", "SetGameLinkModelID", mLinkedResources);
                        }
                        if (StringKit.isNotEmpty(mShowStyle)) {
                            UnityPlayer.UnitySendMessage("Game", "SetGameShowType", mShowStyle);
                        }
                    }
                    if (isABBtnGame) {
                        mOnLineReadFragment.hideGuidView();
                        //AB按钮支持
                        UnityPlayer.UnitySendMessage("Game", "IsABBtnGameTypeModel", "");
                    }
                    UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID", genPageJsonObject().toString());
                    UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook", XMLParse.getInstance().getEnvironment().getCard4DType());
                    UnityPlayer.UnitySendMessage("Game", "MsgReturnShowTipType", XMLParse.getInstance().getEnvironment().getExistModel());
                    if (TextUtils.isEmpty(mDayAndNight)) {
                        // Stored back, so every later call also sends "0".
                        mDayAndNight = "0";
                    }
                    UnityPlayer.UnitySendMessage("Game", "IsDayAndNight", mDayAndNight);

                    // "cml" opens courseware templates and "jml" the JSXF view; anything else
                    // falls back to the generic detail event.
                    if (commonModelTypy != null && "cml".equals(commonModelTypy)) {
                        MsgShow4DCourseWareTemplates(mModelPath);
                    } else if (commonModelTypy != null && "jml".equals(commonModelTypy)) {
                        ShowJSXFModelForClick(mModelPath);
                    } else {
                        //默认各种分支没有判定到的地方
                        UnityPlayer.UnitySendMessage("Game", "ShowFourDModelDetailEvent", mModelPath);
                    }
                    UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
                    // "0" opens the camera background and any other value closes it.
                    // mCameraBackground must be non-null here.
                    if (mCameraBackground.equals("0")) {
                        UnityPlayer.UnitySendMessage("Game", "MsgOpenCamBg", "");
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "MsgCloseCamBg", "");
                    }
                }
            } else if ("1".equals(modelType)) {
                MsgShow4DCourseWareTemplates(mModelPath);
            } else if ("0".equals(modelType)) {
                MsgShowNewEggsTemplates(mModelPath);
            } else if ("2".equals(modelType)) {
                mCustomModelType = "0";
                MsgShowCustomModelTemplates(mModelPath, mResourcePath);
            }
        } else {
            // Without an online fragment the A/B flag can only be set, never cleared.
            if (mModelType == MXRConstant.MODEL_TYPE.MODEL && baseAction != null && baseAction.getOperatingMode() == 1) {
                isABBtnGame = true;
            }
        }
    }

    // from BaseARActivity.8.java


    /**
     * Counts reading time only for Button3D actions that are not Button3DZone. The view tagged as
     * the read time label must exist on the current UGC view.
     */
    public void addReadTime() {
        if (mCurrentUgcView != null) {
            TextView mTvReadTime = (TextView) mCurrentUgcView.getTag(R.id.tag_readtime);
            BaseAction action = (BaseAction) mCurrentUgcView.getTag();
            if (action != null && action instanceof Button3D && !(action instanceof Button3DZone)) {
                if (mOffLineReadFragment != null) {
                    int time = mOffLineReadFragment.addReadTime(action.getID());
                    if (mTvReadTime.getVisibility() == View.GONE) {
                        mTvReadTime.setVisibility(View.VISIBLE);
                    }
                    mTvReadTime.setText(String.valueOf(time));
                }
            }
        }
    }

    // from BaseARActivity.3.java


    /** 点击探索按钮 */
    public void responseExploreClick() {
        //有没有出现过流畅模式引导
        boolean isSetSmoothMode = PreferenceKit.getBoolean(BaseARActivity.this, "is_smooth_mode_set", false);
        //是否是流畅模式
        boolean isSmoothMode = this.getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
        //是否已显示过流畅模式对话框
        boolean isFirstModeDialog = this.getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false);
        // The smooth-mode dialog appears only if smooth mode is on, its guide has not been set and
        // the dialog has not been shown yet. The guide flag comes from PreferenceKit, and the
        // other two flags come from the "ecnu" preferences.
        if (!isSetSmoothMode && isSmoothMode && !isFirstModeDialog) {
            showSmoothDialog();
        } else {
            goOnlineFragment();
        }
    }

    /**
     * 点击探索按钮; fromModel: the switch comes from a model floating up (模型上浮), so Unity need
     * not reload the marker, rather than from the explore button.
     */
    public void responseExploreClick(boolean fromModel) {
        setIsFromExplore(!fromModel);
        responseExploreClick();
    }

    // from BaseARActivity.2.java


	public void setIsFromExplore(Boolean fromExplore) {
		mFromIvExplore = fromExplore;
	}

    // from BaseARActivity.13.java


    /**
     * 修改阅读百分比
     */
    public void MsgChangeReadPercent(String percent) {
        // A null or empty percent is ignored.
        if (!TextUtils.isEmpty(percent))
            changeReadPercent(percent, false);
    }

    // from BaseARActivity.13.java


    /**
     * 隐藏头部视图
     */
    public void MsgHideHeadViews() {
        // Only normal and colour-egg fragments toggle their head views. Other fragment types
        // ignore the call. The change runs on the UI thread because it touches views.
        if (mOnLineReadFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    }
                }
            });
        }

    }

    // from BaseARActivity.11.java


    public void MsgSetJumpToOffineBtnVisible(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    NormalBookOnLineReadFragment fragment = (NormalBookOnLineReadFragment) mOnLineReadFragment;
                    fragment.setBackOfflineView(flag);
                }
            }
        });
    }

    // from BaseARActivity.13.java


    /**
     * 显示4d课件模板
     */
    public void MsgShow4DCourseWareTemplates(String cardList) {
        if (mOnLineReadFragment != null) {
            // The caption goes to Unity before the template message, with null sent as an empty
            // string.
            UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game", "Show4DCourseWareTemplates", cardList);
        }
    }

    // from BaseARActivity.13.java


    /**
     * 显示自定义模型模板
     */
    public void MsgShowCustomModelTemplates(String modelPath, String resFolder) {
        if (mOnLineReadFragment != null) {
            // Type, model path and resource path are sent first. getCustomModel comes last and
            // acts on them.
            UnityPlayer.UnitySendMessage("Game", "getCustomModelType", mCustomModelType);
            UnityPlayer.UnitySendMessage("Game", "getNewCourseWareModelPath", modelPath);
            UnityPlayer.UnitySendMessage("Game", "getNewCourseWareResPath", resFolder);
            UnityPlayer.UnitySendMessage("Game", "getCustomModel", "");
        }
    }

    // from BaseARActivity.13.java


    /**
     * 显示新彩蛋模板
     */
    public void MsgShowNewEggsTemplates(String cardList) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates", cardList);
        }
    }

    // from BaseARActivity.13.java


    public void ShowJSXFModelForClick(String x) {
        UnityPlayer.UnitySendMessage("Game", "ShowJSXFModelForClick", x);
    }

    // from BaseARActivity.14.java


    /**
     * 将marker与环境信息转化为json
     *
     * @return JSONStringer
     */
    public JSONStringer genPageJsonObject() {
        com.syviria.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();

        JSONStringer jsonObject = null;
        ArrayList<Marker> markers = new ArrayList<Marker>();
        ArrayList<Marker> nonElectronicMarkers = XMLParse.getInstance()
                .getNonElectronicMarkers();
        if (mMarkers != null) {
            markers.addAll(mMarkers);
        }
        if (nonElectronicMarkers != null) {
            markers.addAll(nonElectronicMarkers);
        }
        boolean is_full = false;

        jsonObject = new JSONStringer();
        try {
            jsonObject.object();
            jsonObject.key("page");
            jsonObject.object();
            // mMarkers come first, then the non-electronic markers. Markers on pages 0 and 2 give
            // "page":{"0":id0,"2":id2}, and markers without a page are left out.
            for (Marker marker : markers) {
                Page page = marker.getPage();
                if (page != null) {
                    jsonObject.key(String.valueOf(page.getPageIndex()));
                    jsonObject.value(page.getMarkerID());
                    // is_full becomes 1 as soon as any marker with a page has a region whose x is
                    // exactly 0.0.
                    if (!is_full && marker.getRegion() != null
                            && marker.getRegion().getX() == 0.0f)
                        is_full = true;
                }
            }
            jsonObject.endObject();
            jsonObject.key("is_full");
            jsonObject.value(is_full ? 1 : 0);
            jsonObject.key("book_id");
            jsonObject.value(mBook.getGUID());
            jsonObject.key("template_id");
            jsonObject.value(environment.getTemplateID());
            jsonObject.key("track_mode");
            jsonObject.value(environment.getTrackMode());
            jsonObject.key("prompt_type");
            jsonObject.value(environment.getPromptType());
            jsonObject.key("recognition_type");
            jsonObject.value(environment.getRecognitionType());
            jsonObject.key("new_book");
            jsonObject.value(environment.getCard4DType());
            jsonObject.key("exist_model");
            jsonObject.value(environment.getExistModel());
            jsonObject.key("continuous_scan");
            jsonObject.value(environment.getContinuousScan());
            jsonObject.key("progressbar");
            jsonObject.value(environment.getProgressBar());
            jsonObject.key("book_mode");
            // book_mode is written as the string "1" or "0", while is_full is written as the
            // number 1 or 0.
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    jsonObject.value("1");
                    break;
                default:
                    jsonObject.value("0");
                    break;
            }

            jsonObject.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        markers.clear();
        return jsonObject;

    }

    // from BaseARActivity.14.java


    /**
     * 点读点击更改阅读进度分享
     *
     * @param id
     * @param score
     */
    protected void changeReadPercent(String id, boolean score) {
        // An empty id does nothing. Otherwise hasClickHot is set and the stars are refreshed on
        // the UI thread only when saveHotPoint returns true.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        hasClickHot = true;
        ARUtil.getInstance().changeReadPercent(BaseARActivity.this, mBook.getGUID(), id);
        if (ARUtil.getInstance().saveHotPoint(this, mBook.getGUID(), id, score)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStarState();
                }
            });

        }
    }

    // from BaseARActivity.8.java


    /**
     * Empty or null names are ignored. mBook must already be set.
     */
    public void setBookName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mBook.setBookName(name);
        }
    }

    // from BaseARActivity.4.java


	@Override
	protected void onDestroy() {
		// The ".change_percent" broadcast is sent only after a hot spot was clicked.
		if (hasClickHot) {
			Intent intent = new Intent();
			intent.setAction(".change_percent");
			sendBroadcast(intent);
		}

		MXRDataCollect.getInstance().readBookStop( getGUID() );

        long useTime = System.currentTimeMillis() - mStartReadingTime ;
        DataCollectionService.startDataCollectionService(this, 0) ;
        // Reading time is rounded to whole seconds. For example, 1499 ms becomes 1 and 1500 ms
        // becomes 2. It is only reported when a book was loaded.
        if (mBook != null) {
            ConnectServerFacade.getInstance().addBookDurationData(this,mBook.getGUID(),java.lang.Math.round(useTime / 1000.0f));
        }
        ConnectServerFacade.getInstance().collectBookRecommend(this);

        ARUtil.getInstance().saveScreenShotsUrl(this,"");
		ARUtil.getInstance().deleteScreenShots();

		ARUtil.getInstance().saveIsReading(this,false);
		unRegisterColorEggListener();
		enableCameraAutoFocus(false);

		if (mHandler != null) {
			// A null token removes every pending callback and message, not just one kind.
			mHandler.removeCallbacksAndMessages(null);
		}

		if(null != mOnLineReadFragment){
			mOnLineReadFragment.stopTimer();
		}

		dismissCurrentDialog();

		releaseUGCRecord();

		resetState();

		clearPhotos();

		mIsPlayingAudio = false;

		// The offline fragment is released only when the online fragment has a Unity player, and
		// always before that player quits.
		if(null != mOnLineReadFragment)
		{
			if(null != mOnLineReadFragment.getUnityPlayer())
			{
				if(null != mOffLineReadFragment){
					mOffLineReadFragment.release();
				}
				mOnLineReadFragment.getUnityPlayer().quit();
			}
		}

		// Unregistering a receiver that was never registered throws IllegalArgumentException. The
		// null check does not guard against that.
		if (null != mHomeKeyEventReceiver) {
			unregisterReceiver(mHomeKeyEventReceiver);
		}

		super.onDestroy();

        // Kills the whole app process right after super.onDestroy(), so any cleanup or data saving
        // must happen above this line. Nothing placed after it would run.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

    // from BaseARActivity.3.java


    /**
     * 清除动态图片集合
     */
    private void clearPhotos() {
        // Bitmaps are recycled before the lists are dropped. An empty list is left as it is and is
        // not set to null.
        if (mPhotos != null && mPhotos.size() > 0) {
            for (CustomBitmap cBitmap : mPhotos) {
                if (cBitmap != null) {
                    Bitmap bitmap = cBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }

        if (mCardPhotos != null && mCardPhotos.size() > 0) {
            for (CustomBitmap cBitmap : mCardPhotos) {
                if (cBitmap != null) {
                    Bitmap bitmap = cBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }
            mCardPhotos.clear();
            mCardPhotos = null;
        }
        // Only a hint to the collector after the recycles.
        System.gc();
    }

    // from BaseARActivity.9.java


    /**
     * Enabling starts a new task every time. Disabling stops only the most recent task, and only
     * while it reports that autofocus is running.
     */
    public void enableCameraAutoFocus(boolean isEnabled) {
        if (isEnabled) {
            mAutoFocusCameraTask = new AutoFocusCameraTask();
            mAutoFocusCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isAutoFocus()) {
                mAutoFocusCameraTask.stopAutoFocus();
            }
        }
    }

    // from BaseARActivity.10.java


    /**
     * 释放录制
     */
    public void releaseUGCRecord() {
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException e) {
            } finally {
                mMediaRecord = null;
            }
        }
    }

    // from BaseARActivity.2.java


	private void unRegisterColorEggListener() {
		if (mReceiveColorEggListener != null)
			unregisterReceiver(mReceiveColorEggListener);
	}

    // from BaseARActivity.15.java


    /**
     * Each cycle waits 3 s, requests a focus, then waits 5 s, so focus fires about every 8 s.
     * After stopAutoFocus the loop still finishes its current sleep, but it never focuses again
     * because of the second check.
     */
    private class AutoFocusCameraTask extends AsyncTask<Void, Void, Void> {
        private boolean canCameraAutoFocus = true;

        public void stopAutoFocus() {
            canCameraAutoFocus = false;
        }

        public void autoFocusCamera() {
            // Offline reading never drives the camera focus.
            if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                return;
            }
            BaseARActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Focus errors are dropped so the repeating loop keeps running.
                    try {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    } catch (Exception e) {

                    }
                }
            });
        }

        public boolean isAutoFocus() {
            return canCameraAutoFocus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (canCameraAutoFocus) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (canCameraAutoFocus) {
                    autoFocusCamera();
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }
    }

    // from BaseARActivity.3.java


    @Override
    public void onResume() {
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        // Paired with unregisterListener in onPause, so the accelerometer is only listened to
        // while the activity is in the foreground.
        mSensorManager.registerListener(myAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // 播放器未在播放时，继续播放下一段连续点读音频
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            // Continued-read audio resumes only if a player exists and is idle.
            playNextContinueReadAudioIfNeeded();
        }
        // The reading start time is reset on every resume, so time spent paused is not counted.
        startReadTime = System.currentTimeMillis();
    }

    // from BaseARActivity.3.java


    public void stopOnLineTimer() {
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }
    }

    // from BaseARActivity.8.java


    public String getBookName() {
        return mBook == null ? null : mBook.getBookName();
    }

    // from BaseARActivity.15.java



    public void setPageNavByMarkerIndex(int lastMarkerIndex) {

    }

    // from BaseARActivity.12.java


    //========================================unity=========================================

    //整本书的信息已经全部加载完成 可以请求数据加载场景了
    public void MsgOnLineAndLoadBookMarker() {
        // Sends the explore flag first ("1" when entered from mFromIvExplore, otherwise "0"), then
        // the page JSON, then forces portrait. Any exception is swallowed, so a failure partway
        // leaves the later messages unsent.
        try {
            if (mFromIvExplore) {
                UnityPlayer.UnitySendMessage("Game", "MsgIsNeedLoadMarker", "1");
            } else {
                UnityPlayer.UnitySendMessage("Game", "MsgIsNeedLoadMarker", "0");
            }
            UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
            //每一本书籍加载之后都进入到竖屏的状态
            UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
        } catch (Exception ex) {
        }
    }

    // from BaseARActivity.13.java


    /**
     * 请求全景模式
     */
    public void MsgShow360Secne() {
        try {
            UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
            UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent", getPanoramaPath());
        } catch (Exception e) {
            Log.i("BaseARActivity", e.getMessage());
        }
    }

    // from BaseARActivity.12.java


    public void MsgWhenSwitchOnLineToOffline() {
        try {
            UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    // from BaseARActivity.7.java


	protected String getDiyBookCoverPath() {
		setPageMarkers();
		if (mPageMarkers != null && mPageMarkers.size() > 0) {
			return mPageMarkers.get(0).getURL(getGUID());
		}
		return null;
	}

    // from BaseARActivity.15.java


    public abstract void hideFragments(FragmentTransaction transaction);

    // from BaseARActivity.2.java


	protected void init(Intent intent) {
		// A null intent means a first load from the launching intent; a non-null one means a new
		// book replaces the open one, so the old session is reported and released first.
		if(intent == null) {
			intent = getIntent();
		} else {
			// 先断开监听
            resetState();

            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

			// 互动阅读计算时使用本地时间
			MXRDataCollect.getInstance().readBookStop(getGUID());
			long synchronizeTime = System.currentTimeMillis();
			// Local wall-clock time in milliseconds since the current book was opened.
			long duration = synchronizeTime - mStartReadingTime;
			DataCollectionService.startDataCollectionService(this, 0);

			// 阅读时长数据收集
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round(duration / 1000F));
			ConnectServerFacade.getInstance().collectBookRecommend(this);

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
				mOffLineReadFragment.releaseForRecommend();
				// Cleared so the offline fragment is rebuilt for the new book.
				mOffLineReadFragment = null;
			}

			mBookPath = null;
		}

		// Reset only after the previous duration was reported above.
		mStartReadingTime = System.currentTimeMillis();
		MainApplication application = (MainApplication) getApplicationContext();
		application.setUUID(this);

		registerColorEggListener();

		mIsFirstAudio = true;
		mIsPlayingAudio = false;

		if(intent != null) {
            String bookguid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(bookguid)) {
                mBook = MXRDBManager.getInstance(this).getBook(bookguid);
            }
            isSpineArBook = intent.getBooleanExtra("isSpineArBook", false);
            spineArButtonId = intent.getStringExtra("spineArButtonId");
        }

		// Without a stored book nothing below can run, so the activity closes.
		if (mBook == null) {
			finish();
			return;
		}

		// Must run before anything reading mBookType or mReadType; initData and the loading thread
		// depend on it.
		setBookType();
		isSpecialBook(mBook);
		initData();

		mIsARMv7CPU = ARUtil.getInstance().isARMv7CPU();
		mIsIntelCPU = ARUtil.getInstance().isIntelCpu();

		mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());
		// For example "<bookPath>/<guid>.txt" inside the book's own folder.
		mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";

		showLoadingDialog();

		mFragmentManager = getSupportFragmentManager();

		mPhotos = new ArrayList<CustomBitmap>();

		initView();

		mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);
		mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

		final LoadingDataThread loadingData = new LoadingDataThread();
		// A daemon thread does not keep the process alive if the activity goes away while loading.
		loadingData.setDaemon(true);
		loadingData.start();

		initUserAcceleration();

		DataStatistics.getInstance(this).statisticsOpenBook(getGUID());

		MethodUtil.getInstance().removeWatermark(this, null, true);
	}

    // from BaseARActivity.2.java


	public boolean isClickModel4D() {
		return mModelType == MXRConstant.MODEL_TYPE.MODEL
				|| mModelType == MXRConstant.MODEL_TYPE.GAME;
	}

    // from BaseARActivity.8.java


    public void setAuthorName(String author) {
        if (!TextUtils.isEmpty(author)) {
            mBook.setBookAuthor(author);
        }
    }

    // from BaseARActivity.4.java

	protected void setPageNavByPageIndex(int pageIndex) {
		// This is loaded lazily from XMLParse. If that returns null, loading is tried again on the
		// next call.
		if (mPageIndexs == null) {
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
		}
        if (mPageIndexs == null || mPageIndexs.size() <= 0) return;
		int page = 0;
		boolean isValid = false;
        if(pageIndex < 0)return;
		// page counts 1-based positions, and page - 1 is the 0-based position. For example, with
		// mPageIndexs [3, 5, 8] and pageIndex 5, the loop stops at page 2 and passes position 1.
		// If pageIndex is not in the list, nothing is set.
		for (Integer index : mPageIndexs) {
			page++;
			if (index != null) {
				if (index == pageIndex) {
					isValid = true;
					break;
				}
			}
		}
		if(isValid && null != mOnLineReadFragment)
		{
			mOnLineReadFragment.setPageNav(page - 1,mPageIndexs);
		}
	}

    // from BaseARActivity.3.java


    /**
     * 显示加载中的Dialog
     */
    public void showLoadingDialog() {
        // 避免重复显示
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            mCurrentDialog.setContentView(mView);
            /** 如果是360全景视频，顺时针旋转90度 */
            if (has360SceneAction) {
                // Posted so the rotation runs after the dialog view is attached and the screen
                // size can be read.
                mView.post(new Runnable() {

                    @Override
                    public void run() {
                        int width = MethodUtil.getInstance().getScreenPixelW(BaseARActivity.this);
                        int height = MethodUtil.getInstance().getScreenPixelH(BaseARActivity.this);
                        mView.setLayoutParams(new FrameLayout.LayoutParams(height, width));
                        // The view is laid out with width and height swapped, rotated 90 degrees
                        // and shifted back to centre. For a 1080x1920 screen the params become
                        // 1920x1080, translationX is -(1920-1080)/2 = -420 and translationY is
                        // 420, using integer division.
                        mView.setTranslationX(-(height - width) / 2);
                        mView.setTranslationY((height - width) / 2);
                        mView.setRotation(90.0f);
                        mView.invalidate();
                    }
                });
            }
            View imageView = mView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(imageView);
            // 小飞机进度条
            if ("103".equals(mBook.getBookType())) {
                mProgressBarLoading = (ProgressBar) mView.findViewById(R.id.iv_loading_plane);
                mProgressBarLoading.setVisibility(View.VISIBLE);
                // Only for book type "103": LOADING_PROGRESS goes to mHandler after 400 ms.
                mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
            }
        } else {
            // An existing dialog is never rebuilt: if it is already showing nothing happens,
            // otherwise the same dialog is shown again.
            if (mCurrentDialog.isShowing()) {
                return;
            }
        }
        // 设置不可取消摁钮
        mCurrentDialog.setCancelable(false);
        // 避免用户点击其他区域取消
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    // from BaseARActivity.15.java


    protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

    // from BaseARActivity.15.java


    protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

    // from BaseARActivity.15.java


    /**
     * Runs off the main thread. DIY books only reset the arrays and load photos; other books parse
     * others/config.xml under mBookPath and copy every XMLParse result into fields. With no
     * markers it posts DOWNLOAD_ERROR and returns, so orientation, resources, card courses,
     * actions and photos stay unloaded.
     */
    private class LoadingDataThread extends Thread {
        public void run() {
            if (MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
                clearArrays();
                loadPhotos();
            } else {
                ARUtil.getInstance().saveIsReading(BaseARActivity.this, true);
                XMLParse.getInstance().setContext(BaseARActivity.this);
                if (mBook != null) {
                    XMLParse.getInstance().parse(mBook.getGUID(), mBookPath,
                            mBookPath + "/others/config.xml");
                }

                if (mBook != null) {
                    int hotPointCount;

                    hotPointCount = MXRDBManager.getInstance(BaseARActivity.this)
                            .getHotPointCount(mBook.getGUID());

                    // The database count wins, and the book row is rewritten only when the stored
                    // count differs.
                    if (hotPointCount != mBook.getHotPoints()) {
                        mBook.setHotPoints(hotPointCount);
                        MXRDBManager.getInstance(BaseARActivity.this).updateBook(mBook);
                    }
                }

                mEvents = XMLParse.getInstance().getEvents();
                mPageIndexs = XMLParse.getInstance().getPageIndexs();
                mMarkers = XMLParse.getInstance().getMarkers();
                // When the marker list is null, mMarkerCount keeps its previous value.
                if (mMarkers != null) {
                    mMarkerCount = mMarkers.size();
                }
                mMarkerSize = XMLParse.getInstance().getMarkerSize();
                if (mMarkers == null || mMarkers.size() == 0) {
                    sendMessage(DOWNLOAD_ERROR);
                    return;
                }
                // Orientation is decided only when a marker size exists with a non-zero height,
                // which also avoids dividing by zero. Otherwise mIsOrientation keeps its earlier
                // value.
                if (mMarkerSize != null && mMarkerSize.getHeight() != 0) {
                    // 横版的
                    if (1.0f * mMarkerSize.getWidth() / mMarkerSize.getHeight() > 1.3f) {
                        String bookType = mBook.getBookType();
                        // 这些类型的书保持竖版
                        if ("106".equals(bookType)
                                || "103".equals(bookType)
                                || "1".equals(bookType)) {
                            mIsOrientation = false;
                        } else {
                            mIsOrientation = true;
                        }

                    } else {
                        //所有竖版的书籍
                        mIsOrientation = false;
                    }
                }

                Environment environment = XMLParse.getInstance().getEnvironment();
                if (environment != null) {
                    mBookModeType = environment.getBookModeType();
                }

                mResources = XMLParse.getInstance().getResources();

                // The resource count is read only when a resource map was parsed.
                if (mResources != null) {
                    mResourceCount = XMLParse.getInstance().getResourceCount();
                }

                mCardCourses = XMLParse.getInstance().getCardCourses();

                baseActions = XMLParse.getInstance().getBaseActions();
                loadPhotos();
            }
        }
    }

    // from BaseARActivity.2.java


	private void initData() {
		mUser = MXRDBManager.getInstance(this).getUserIfExist();
		// With no stored user the app-wide account type is left unchanged.
		if (mUser == null) {
			return;
		}

		mUserID = String.valueOf(mUser.getUserID());

		// Account type 1 sets the whole app's second account to ECNU; otherwise it depends on an
		// authorization of type 1.
		if (mUser.getAccountType() == 1) {// 只要登陆账户是华师大账户，第二账号也需要是华师大账户
			((MainApplication) getApplication())
					.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
		} else {// 如果登陆账户不是华师大账户,第二账户要对接有
			if (MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(), 1)) {
				((MainApplication) getApplication())
						.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
			} else {
				((MainApplication) getApplication())
						.setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
			}
		}
	}

    // from BaseARActivity.2.java


	private void initUserAcceleration() {

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// One listener receives both accelerometer and gyroscope events.
		mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    // from BaseARActivity.8.java


    /**
     * Compares the GUID of the field this.mBook with four fixed GUIDs. The flag is only ever set
     * to true here and never cleared.
     */
    public void isSpecialBook(Book mBook) {
        if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(this.mBook.getGUID())
                || "FA25155654FA4EEA9C10659270D20E1F".equals(this.mBook.getGUID())
                || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(this.mBook.getGUID())
                || "0B4273A263984ED8B3728DF9093E6D13".equals(this.mBook.getGUID())) {
            isSpcBook = true;
        }
    }

    // from BaseARActivity.14.java


    private void pauseIAudio() {
        if (audioListener != null) {
            audioListener.onMediaPause();
            android.util.Log.d("BaseARActivity", "pauseIAudio: ");
        }
    }

    // from BaseARActivity.2.java


	private void registerColorEggListener() {
		mReceiveColorEggListener = new ReceiveColorEggListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("arprocess.coloregg.listener");

		registerReceiver(mReceiveColorEggListener, intentFilter);
	}

    // from BaseARActivity.2.java


	/**
	 * Maps the book's type code to a book type and read mode; press "1" and spine AR books
	 * override the read mode afterwards.
	 */
	private void setBookType() {
		mMxrFileListManager = new MXRFileListManager();
		if ("1".equals(mBook.getBookType())) {// 手绘
			// 判断激活状态
			if (mBookActivation != null) {
				// Activation state 0 counts as active; any other value as inactive.
				if (mBookActivation.getActivatState() == 0) mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
				else mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
			} else {
				// No activation record yet: treated as inactive until checkBookActivatedState
				// decides.
				mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
				checkBookActivatedState();
			}
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("4".equals(mBook.getBookType())) {// 彩蛋
			mBookType = MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("5".equals(mBook.getBookType())) {// 普通
			mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
		} else if ("103".equals(mBook.getBookType())) {// 卡片大百科
			mBookType = MXRConstant.BOOK_TYPE.CARD_DABAIKE;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("106".equals(mBook.getBookType())) {// 课程表
			mBookType = MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("200".equals(mBook.getBookType())) {// 个人图书
			mBookType = MXRConstant.BOOK_TYPE.DIY_BOOK;
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
		} else {
			mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
			mCurrentMaxOfflineLength = mMxrFileListManager.getOfflineLength(this,
					getGUID());

			switch (mMxrFileListManager.getReadMode(mBook)) {
				case OFFLINE:
					mReadType = MXRConstant.READ_TYPE.OFFLINE;
					break;
				case ONLINE:
					mReadType = MXRConstant.READ_TYPE.ONLINE;
					break;
				// When the file list cannot decide, press "1" books read online and others
				// offline.
				case UN_KOWN:
					if ("1".equals(mBook.getPressID())) {
						mReadType = MXRConstant.READ_TYPE.ONLINE;
					} else {
						mReadType = MXRConstant.READ_TYPE.OFFLINE;
					}
					break;
				default:
					break;
			}

			// Press "1" books always become ECNU books read online, whatever the file list said.
			if ("1".equals(mBook.getPressID())) {
				mBookType = MXRConstant.BOOK_TYPE.ECNU_BOOK;
				mReadType = MXRConstant.READ_TYPE.ONLINE;
				// -1 means no stored limit; such books then get 4.
				if (mCurrentMaxOfflineLength == -1) {
					mCurrentMaxOfflineLength = 4;
				}
			}
		}

		// Applied last so spine AR books are online regardless of type.
		if (isSpineArBook) {
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		}

		// Snapshot after every override, so later changes to mReadType can be compared against it.
		mOriginalReadType = mReadType;
	}

    // from BaseARActivity.15.java


    private void checkBookActivatedState() {

    }

    // from BaseARActivity.4.java


	private void clearArrays() {
		if (mResources != null)
			mResources.clear();
		if (mEvents != null)
			mEvents.clear();
		if (mPageIndexs != null)
			mPageIndexs.clear();
		// This also clears the XMLParse singleton, so other holders of its maps see them emptied.
		XMLParse.getInstance().clearAll();
	}

    // from BaseARActivity.7.java



	private void loadPhotos() {
		String markerPath = mBookPath + MXRConstant.MARKERS_NAME;
		boolean isFlashBook = this instanceof FlashCardsActivity;
		if (isFlashBook) {
			if (mCardMarkers == null) {
				mCardMarkers = new ArrayList<>();
			}
			mCardMarkers.addAll(mMarkers);
		}

		if (!TextUtils.isEmpty(markerPath)) {
			File markerFolder = new File(markerPath);
			File[] names = markerFolder.listFiles(new FileNameSelector());
			// listFiles returns null if the folder is missing or cannot be read. That is handled
			// the same as an empty folder.
			if (names != null && names.length > 0) {

				if (isHandDrawBook()) {
					File[] tempCards = filterFile(names);
					if (tempCards != null && tempCards.length > 0) {
						for (File card : tempCards) {
							if (card != null) {
								Bitmap cardBitmap = ARUtil.getInstance().createMarkerImage(
										card.getAbsolutePath());
								if (cardBitmap != null) {
									String name = card.getName();
									String[] splits = name.split("\\.");
									if (splits != null && splits.length > 0) {
										// The original marker is found by removing every "color_"
										// from the path. When it matches, that marker's path is
										// rewritten to the coloured file. With no match this
										// overload returns 0, so the card is filed under marker 0.
										int index = getMarkerIndexByName(card
												.getAbsolutePath().replace("color_", ""),
												card.getAbsolutePath());
										int pageIndex = getMarkerPageIndexByMarkerIndex(index);
										if (pageIndex == -1) {
											pageIndex = 1;
										}

										mPhotos.add(new CustomBitmap(index, String
												.valueOf(pageIndex), cardBitmap));
									}
								}
							}
						}
					} else {
						addPhotos(names);
					}

				} else {
					addPhotos(names);
				}

				if (mPhotos == null || mPhotos.size() == 0) {
					sendMessage(DOWNLOAD_ERROR);
					return;
				}
				// 按markerIndex排序
				try {
					// Entries that are null or not CustomBitmap compare as equal. Any exception
					// from the sort is swallowed, and loading goes on with the list in its current
					// order.
					Collections.sort(mPhotos, new Comparator<Object>() {
						@Override
						public int compare(Object arg0, Object arg1) {
							if (arg0 == null || arg1 == null) {
								return 0;
							}
							if (!(arg0 instanceof CustomBitmap)) {
								return 0;
							}
							int first = ((CustomBitmap) arg0).getMarkerIndex();
							int second = ((CustomBitmap) arg1).getMarkerIndex();

							return new Integer(first).compareTo(new Integer(second));
						}
					});
				} catch (Exception e) {

				}
				// pageindex相同的筛选
				List<CustomBitmap> tampData = new ArrayList<>();
				// 是否存在pageindex一样的情况
				for (int i = 0; i < mPhotos.size(); i++) {
					// Scans from the end back to i+1 and collects every later entry whose page
					// index equals entry i's. After the sort, the lowest marker index for each
					// page is kept. Example: pages "3","3","4" drop the second entry. Entries with
					// a null page index are never dropped here.
					for (int j = mPhotos.size() - 1; j > i; j--) {
						if (mPhotos.get(i).getPageIndex() == null
								|| mPhotos.get(j).getPageIndex() == null)
							continue;
						if (TextUtils.equals(mPhotos.get(i).getPageIndex(), mPhotos.get(j).getPageIndex())) {
							tampData.add(mPhotos.get(j));
						}
					}
				}
				mPhotos.removeAll(tampData);

				// 所有card的数组
				if (isFlashBook) {
					if (mCardPhotos == null) {
						mCardPhotos = new ArrayList<>();
					}
					mCardPhotos.addAll(mPhotos);
				}
				// -1 means no limit. Example: 12 photos with a limit of 5 keep markers at
				// positions 0 to 4. mCardPhotos was filled above, so flash card books keep the
				// full, untruncated set.
				if (mCurrentMaxOfflineLength != -1 && mPhotos.size() > mCurrentMaxOfflineLength) {
					// subList returns a view backed by the old list, not a copy.
					mPhotos = mPhotos.subList(0, mCurrentMaxOfflineLength);
				}
			} else {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
		}
		setLockPageIndex();
		sendMessage(LOADING_COMPLETED);
	}

    // from BaseARActivity.7.java


	/**
	 * loadPhotos sends LOADING_COMPLETED after a successful load, and DOWNLOAD_ERROR when no
	 * marker images were found.
	 */
	public void sendMessage(int message){
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}

    // from BaseARActivity.7.java


	private class FileNameSelector implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			String name = filename;
			String[] splits = name.split("\\.");
			if (splits != null && splits.length > 0) {
				String postion = splits[splits.length - 1];
				return isPicSupport(postion);
			}
			return false;
		}
	}

    // from BaseARActivity.7.java


	private void addPhotos(File[] names) {
		try {
			if (mPhotos == null) {
				mPhotos = new ArrayList<>();
			}
			// In the DIY branch the image files are not read. Only names.length is used, for the
			// trailing entry.
			if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
				mIsDiyBook = true;
				mPageMarkers.clear();
				mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(
						mBookPath + MXRConstant.MARKER_CONFIG_PATH));
				// A DIY book that is not the user's own is read as a normal book. Markers are
				// rebuilt from the page markers, and each marker ID is its list position as a
				// string.
				if(!DIYUtils.isMyDiyBook(this, mBook)){
					mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
					mMarkers = new ArrayList<>();
					for (int index = 0; index < mPageMarkers.size(); index++) {
						mPhotos.add(new CustomBitmap(index, String
								.valueOf(mPageMarkers.get(index).getNum()), ARUtil
								.getInstance().createMarkerImage(
										mPageMarkers.get(index).getURL(getGUID()))));
						Marker marker = new Marker();
						marker.setMarkerId(String.valueOf(index));
						marker.setPath(mPageMarkers.get(index).getURL(getGUID()));
						Page page = new Page();
						page.setMarkerID(String.valueOf(index));
						page.setPageIndex(mPageMarkers.get(index).getNum());
						marker.setPage(page);
						mMarkers.add(marker);
					}
				}else {
					for (int index = 0; index < mPageMarkers.size(); index++) {
						mPhotos.add(new CustomBitmap(index, String
								.valueOf(mPageMarkers.get(index).getNum()), ARUtil
								.getInstance().createMarkerImage(
										mPageMarkers.get(index).getURL(getGUID()))));
					}
				}
			} else {

				for (File tempFile : names) {
					if (tempFile != null) {

						Bitmap realBitmap = ARUtil.getInstance()
								.createMarkerImage(tempFile.getAbsolutePath());

						if (realBitmap != null) {
							String name = tempFile.getName();
							String[] splits = name.split("\\.");
							if (splits != null && splits.length > 0) {
								String FullName = splits[0];
								// Files whose base name starts with "markerTemp" never become
								// photos. Their bitmap is recycled at once.
								if (FullName.startsWith("markerTemp")) {
									realBitmap.recycle();
									continue;
								}
								// This first lookup only screens out files that match no marker
								// (-1). The second call returns the same index, and its null
								// coloured path leaves the marker's path unchanged.
								int index = getMarkerIndexByName(tempFile
										.getAbsolutePath());
								if (index == -1) {
									realBitmap.recycle();
									continue;
								}
								index = getMarkerIndexByName(
										tempFile.getAbsolutePath(), null);
								int pageIndex = getMarkerPageIndexByMarkerIndex(index);

								if (pageIndex == -1) {
									pageIndex = 1;
								}
								if (mPhotos != null) {
									mPhotos.add(new CustomBitmap(index, String
											.valueOf(pageIndex), realBitmap));
								}
							}
						}
					}
				}
			}
			// Always the last entry, after every real marker: it has no bitmap, a page index of
			// "-1" and the file count as its marker index. It is skipped if an exception ends this
			// method first.
			mPhotos.add(new CustomBitmap(names.length, "-1", null));// 末尾无图片的占位项，pageIndex为-1
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

    // from BaseARActivity.7.java


	// 筛选以color_开头的图片
	private File[] filterFile(File[] names) {
		if (names != null && names.length > 0) {
			List<File> temp = new ArrayList<>();
			for (File file : names) {
				String pName = file.getName();
				if (pName.startsWith("color_")) {
					temp.add(file);
				}
			}
			if (temp.size() > 0) {
				File[] t = new File[temp.size()];
				for (int index = 0; index < temp.size(); index++) {
					t[index] = temp.get(index);
				}
				return t;
			}
		}
		return null;
	}

    // from BaseARActivity.7.java


	/**
	 * Returns 0, not -1, when nothing matches. On a match with a non-empty coloredPath, the
	 * matched marker's path is overwritten.
	 */
	private int getMarkerIndexByName(String FullName, String coloredPath) {
		if (mMarkers == null || TextUtils.isEmpty(FullName)
				|| mMarkers.size() <= 0) {
			return 0;
		}
		int index = 0;
		for (Marker tempMarker : mMarkers) {
			if (tempMarker != null && FullName.equals(tempMarker.getPath())) {
				if (!TextUtils.isEmpty(coloredPath)) {
					tempMarker.setPath(coloredPath);
				}
				return index;
			}
			index++;
		}
		return 0;
	}

    // from BaseARActivity.7.java


	/**
	 * Returns -1 when the list is empty or nothing matches the path.
	 */
	private int getMarkerIndexByName(String FullName) {
		if (mMarkers == null || TextUtils.isEmpty(FullName)
				|| mMarkers.size() <= 0) {
			return -1;
		}
		int index = 0;
		for (Marker tempMarker : mMarkers) {
			if (tempMarker != null && FullName.equals(tempMarker.getPath())) {
				return index;
			}
			index++;
		}
		return -1;
	}

    // from BaseARActivity.7.java


	private void setLockPageIndex() {
		// A locked page is only looked for on books that are not DIY or hand-draw-active, and that
		// have no activation record or a state other than 0. All other books get -1.
		if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK
				&& (mBookActivation == null || mBookActivation
						.getActivatState() != 0)
				&& mBookType != MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
			String endPageID = MXRDBManager.getInstance(this).getLockedPage(
					getGUID());
			if (!TextUtils.isEmpty(endPageID)) {
				if (this instanceof FlashCardsActivity) {
					// Flash card books whose locked page is "P01" return without setting a locked
					// index.
					if("P01".equals(endPageID)){
						return;
					}
				}
				if (DBActivationManager.getInstance().isBookActivated(this,
						getGUID())) {
					return;
				}
				if (mMarkers != null && mMarkers.size() > 0) {
					for (int index = 0; index < mMarkers.size(); index++) {
						Marker tempMarker = mMarkers.get(index);
						// If no marker ID matches the locked page ID, mLockedPageIndex keeps its
						// earlier value.
						if (tempMarker != null
								&& endPageID.equals(tempMarker.getMarkerID())) {
							mLockedPageIndex = tempMarker.getPageIndex();
							break;
						}
					}
				}
			}
		} else {
			mLockedPageIndex = -1;
		}
	}

    // from BaseARActivity.7.java


	private boolean isPicSupport(String name) {
		if (!TextUtils.isEmpty(name) && EXTENSION_SUFFIX != null
				&& EXTENSION_SUFFIX.length > 0) {
			for (String extension_suffix : EXTENSION_SUFFIX) {
				if (!TextUtils.isEmpty(extension_suffix)
						&& name.toLowerCase(Locale.US).equals(extension_suffix)) {
					return true;
				}
			}
		}
		return false;
	}

    // from BaseARActivity.7.java


	public String getPanoramaPath() {
		return panoramaPath;
	}

    // from BaseARActivity.12.java


    /**
     * Dispatches an AR button press. A non-empty url always wins over btnId. Types 0 (video), 1
     * (audio) and 4 (image) join url directly onto mBookPath, so "/book/" + "a.mp4" gives
     * "/book/a.mp4". Either mBookPath must end with a separator or url must start with one. Type 3
     * passes url as a website.
     */
    public void MsgBtnClick(final int btnType, final String btnId, final String url, float x, float y) {
        if (!TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String path;
                    //默认为0
                    statisticsType = 0;
                    switch (btnType) {
                        case 0:
                            path = mBookPath + url;
                            // Returning here also skips resReadLog below, so a press on a missing
                            // file is never logged.
                            if (!FileOperator.isFileExist(path)) return;
                            showVideo(path);
                            break;
                        case 1:
                            path = mBookPath + url;
                            if (!FileOperator.isFileExist(path)) return;
                            playAudio(path, btnId);
                            break;
                        case 3:
                            showWebsite(url);
                            break;
                        case 4:
                            path = mBookPath + url;
                            if (!FileOperator.isFileExist(path)) return;
                            showImage(path);
                            break;
                    }
                    // Runs for any btnType that did not return early, including unmatched values
                    // such as 2. The false flag marks a url-based press.
                    resReadLog(getMarkerIDByIndex(mCurrentMarkerIndex), btnId, false);
                }
            });
        } else if (!TextUtils.isEmpty(btnId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickDefaultButton3DOnline(btnId, btnType);
                    resReadLog(getMarkerIDByIndex(mCurrentMarkerIndex), btnId, true);
                }
            });
        }

    }

    // from BaseARActivity.13.java


    /**
     * 点击Back键
     */
    public void MsgClickBackBtnWhenCustomBooksMode() {
        if (mOnLineReadFragment != null) {
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For spine AR books, back finishes the activity and kills the whole
                        // process. For books where isXinJiaocai() is true and read type is 2 or 4,
                        // back goes to responseBackClick(). All other books let the fragment
                        // handle back. Because & evaluates both sides, mBook must be non-null
                        // here.
                        if (isSpineArBook) {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else if (!(isXinJiaocai() & mBook.getBookReadType() == 2) && !(isXinJiaocai() & mBook.getBookReadType() == 4)) {
                            ((NormalBookOnLineReadFragment) mOnLineReadFragment).pressBackBtn();
                        } else {
                            responseBackClick();
                        }
                    }
                });

            } else {
                // Fragment types other than NormalBookOnLineReadFragment simply close the
                // activity.
                finish();
            }
        }
    }

    // from BaseARActivity.12.java


    /**
     * 点击屏幕响应事件
     */
    public void MsgClickScreenEvent() {
        // Offline reading ignores screen taps entirely.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    // 不含有360事件和普通模型的模式时 显示头部视图
                    if (!has360SceneAction && !isCommonModelType) {
                        mOnLineReadFragment.setARHeadView();
                    }
                    //系统栏可见时 隐藏导航栏
                    if (mRootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
        });
    }

    // from BaseARActivity.14.java


    /**
     * 返回是否锁住
     */
    public boolean MsgGetMarkerIsLocked(final int index) {
        int lockedPage = 0;
        // No locked page, or an activated book, means nothing is locked, and the activation check
        // is skipped when the locked page is empty.
        if (mBook.getLockedPage() == null || "".equals(mBook.getLockedPage())) {
            return false;
        } else if (DBActivationManager.getInstance().isBookActivated(this, mBook.getGUID())) {
            return false;
        } else {
            try {
                // A locked page of "P5" splits into "" and "5" and becomes 5, and "5" parses
                // directly. Any text that fails to parse means the marker is not locked.
                if (mBook.getLockedPage().contains("P")) {
                    lockedPage = Integer.parseInt(mBook.getLockedPage().split("P")[1]);
                } else {
                    lockedPage = Integer.parseInt(mBook.getLockedPage());
                }
            } catch (Exception e) {
                return false;
            }
            android.util.Log.d("unity test","index == " + index + " ，第 " + (index + 1) + " 页,lockedPage == " + lockedPage);

            // index is zero-based while the locked page is a one-based page number, so with
            // lockedPage 5 the index 4 (page 5) and every later index are locked and the unlock
            // dialog is shown.
            if (index + 1 >= lockedPage) {
                // This path always resets mOriginalReadType to OFFLINE before the dialog opens, so
                // a confirm from this dialog takes the offline branch of clickConfirmBack.
                mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBookLockDialog(index);
                    }
                });
                return true;
            } else {
                return false;
            }

        }
    }

    // from BaseARActivity.13.java


    /**
     * 未激活
     */
    public void MsgGoToActiveView() {
        // Only online reading shows the activation dialog. Offline calls do nothing.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBookActivationDialog(getString(R.string.need_activate_message));
                }
            });
        }
    }

    // from BaseARActivity.15.java


    public void MsgHideBuiltInGameBtn() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setIvGameState(View.GONE);
                }
            }
        });
    }

    // from BaseARActivity.12.java


    public void MsgHideGuideTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
                //隐藏屏幕一直移动
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.hideARHintView();
                }
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgHideSimilarMarker() {
        android.util.Log.d("unity test", "MsgHideSimilarMarker");
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).hideChooseBookDialog();
                }
            });
        }
    }

    // from BaseARActivity.13.java


    /**
     * 隐藏离线按钮
     */
    public void MsgHideToOffLineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnLineReadFragment.onHideOfflineBtn(false);
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgIsNoData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created only when none is showing. An existing instance that is
                // no longer showing is replaced rather than re-shown.
                if (arNoResDialog != null) {
                    if (!arNoResDialog.isShowing()) {
                        arNoResDialog = new ARNoResDialog(BaseARActivity.this, R.style.testDialog,mIsOrientation);
                        arNoResDialog.show();
                    }
                } else {
                    arNoResDialog = new ARNoResDialog(BaseARActivity.this, R.style.testDialog,mIsOrientation);
                    arNoResDialog.show();
                }
            }
        });
    }

    // from BaseARActivity.14.java


    public void MsgIsScanMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mOnLineReadFragment) {
                    mOnLineReadFragment.setOnlineHeadVisibility(false, true);
                }
            }
        });

    }

    // from BaseARActivity.11.java


    /**
     * 资源缺失
     */
    public void MsgMissingResources() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast and back navigation happen only while the online fragment is resumed.
                // Otherwise the report is dropped.
                if (mOnLineReadFragment != null && mOnLineReadFragment.isResumed()) {
                    ToastUtil.showSuggestionErrorToast(getString(R.string.model_fail)).show();
                    mOnLineReadFragment.onPerformBack();
                }
            }
        });
    }

    // from BaseARActivity.12.java


    /**
     * Both ids are required; if either is empty the touch is dropped.
     */
    public void MsgModelColliderTouchEvent(final String colliderID, final String colliderName) {
        if (TextUtils.isEmpty(colliderID) || TextUtils.isEmpty(colliderName))
            return;
        android.util.Log.i("outPageNo", "colliderID = " + colliderID + ",colliderName = " + colliderName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickModel3DOnline(colliderID, colliderName);
            }
        });
    }

    // from BaseARActivity.13.java


    /**
     * 多视点切换
     */
    public void MsgMultiViewSwitchEvent() {
        if (this.mOnLineReadFragment != null && this.mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            // The count stays zero until MsgShowMultiViewButton sets it to count + 1, which is at
            // least 2. Until then switching is ignored.
            if (mMultiViewCount <= 0) {
                return;
            }
            // The index is adjusted by addMultiViewIndex, sent to Unity, and then incremented. The
            // Runnable reads the field when it runs, not the value it held here.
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

    // from BaseARActivity.15.java


    public void MsgOpenMicrophone(final int type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 stops any running recorder before starting a new one, so only one records
                // at a time. Any other value stops recording.
                if (type == 1) {
                    if (microPhoneLevel != null) {
                        microPhoneLevel.stopRecord();
                    }
                    microPhoneLevel = new MicroPhoneLevel();
                    microPhoneLevel.startRecord();
                } else {
                    if (microPhoneLevel != null) {
                        microPhoneLevel.stopRecord();
                    }
                }
            }
        });
    }

    // from BaseARActivity.13.java


    public void MsgPlayBaiKeAudio(final int status) {
        // A negative status is ignored; otherwise its value is not used. mOnLineReadFragment must
        // be a Card4DRocketOnlineReadFragment when this runs.
        if (status >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) BaseARActivity.this.mOnLineReadFragment).playCard4DRocketAudio(false);
                }
            });
        }

    }

    // from BaseARActivity.15.java


    public void MsgPlayKnowledageAudio(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }
                mOnLineReadFragment.arAudioLayoutShow(true);
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 7);
                mOnLineReadFragment.playKnowledageAudio(filePath);
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgPlayKnowledageImage(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Knowledge images and audio are shown only under the normal-book online fragment.
                // The video and web variants below have no such check.
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }

                // The last argument differs by media kind: 8 image, 7 audio, 3 video, 5 web.
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 8);
                showImage(filePath);
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgPlayKnowledageVideo(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 3);
                showVideo(filePath);
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgPlayKnowledageWebview(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 5);
                showWebsite(filePath);
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgRemoveCWModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgRemoveGameLoadingView() {
        // Unity is marked initialized on the first call only. The flag is set before the UI work
        // is posted.
        if (getApplication() instanceof MainApplication && !((MainApplication) getApplication()).getIsUnityInit()) {
            ((MainApplication) getApplication()).setIsUnityInit();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    if (mCurrentDialog != null && mCurrentDialog instanceof ProgressLoadingDialog) {
                        ((ProgressLoadingDialog) mCurrentDialog).setMax();
                    }

                    // The first call after Unity starts hands off to initUnitySucceed. Later calls
                    // only close the loading dialog and show hints.
                    if (!mOnLineReadFragment.isUnityCallSucceed()) {
                        int currentImagePosition = 0;
                        // The offline image index is passed only when a 4D model was clicked and
                        // the offline fragment exists. Otherwise Unity starts at position 0.
                        if (isClickModel4D() && mOffLineReadFragment != null) { //是4D模型
                            currentImagePosition = mOffLineReadFragment.getCurrentImageIndex();
                        }
                        mOnLineReadFragment.initUnitySucceed(isClickModel4D(), currentImagePosition);
                    } else {
                        dismissCurrentDialog();

                        if (mIsLoadMarkerFromTrain) {
                            showARHintView(true, true);
                            MsgShowGuideUITip();
                            // The flag is cleared so the train-load hint and guide appear only
                            // once per load.
                            mIsLoadMarkerFromTrain = false;
                        } else if (isHandDrawBook() && mReadType == MXRConstant.READ_TYPE.ONLINE) {//手绘书无logo 特殊处理
                            if (!mHasMarkerWithLogo) {
                                showARHintView(true, false);
                                MsgShowGuideUITip();
                            }
                        }
                    }
                }
            }
        });

    }

    // from BaseARActivity.11.java


    public void MsgRemoveModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
                    setHasModel(true);
                    ((HandDrawBookOnLineReadFragment) mOnLineReadFragment).resetScanAndResetView(true);
                }
                if ((mOnLineReadFragment instanceof NormalBookOnLineReadFragment) || (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment)) {
                    setHasModel(true);
                }

                if (mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame) {
                    MsgHideHeadViews();
                } else {
                    // Unlike the other callbacks, this path does not null-check
                    // mOnLineReadFragment.
                    mOnLineReadFragment.showOperatinView();
                }
                mOnLineReadFragment.setShareViewEnabled(true);
                // "jml" models keep their current model type. Every other action, including a null
                // one, resets it.
                if (clickBaseAction instanceof Model3D) {
                    if (!"jml".equals(((Model3D) clickBaseAction).getCommonModelType())) {
                        resetModelType();
                    }
                } else {
                    resetModelType();
                }

                dismissCurrentDialog();
                dismisOperaPopup();
            }
        });
    }

    // from BaseARActivity.12.java


    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //隐藏扫描界面
                if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
                    setHasModel(true);
                    ((HandDrawBookOnLineReadFragment) mOnLineReadFragment).resetScanAndResetView(true);
                }
                if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                    setHasModel(true);
                }
                //切换为可使用状态
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.showOperatinView();
                    mOnLineReadFragment.setShareViewEnabled(true);
                }
                dismissCurrentDialog();
            }
        });
    }

    // from BaseARActivity.13.java



    /**
     * 取消加载动画
     */

    public void MsgRemoveWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgSetCurMarkerIndex(final int index) {
        Log.i("outPageNo", "index = " + index);
        // A negative index means Unity lost tracking. Zero or above means a marker is being
        // tracked.
        if (index >= 0) {
            if (isSpcBook) {
                // This counts every tracked callback for this book type, including repeats of the
                // same index.
                mCustomBookScanList++;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewInTracked();
                    // A repeat of the current marker is ignored unless mIsFirstAudio forces one
                    // pass, after which the flag is cleared.
                    if (mCurrentMarkerIndex != index || mIsFirstAudio) {
                        mIsFirstAudio = false;
                        setHasModel(false);
                        mIsSetCurMarkerFromUnity = true;
                        dismisOperaPopup();
                        setPageNavByMarkerIndex(index);
                        if (mOnLineReadFragment != null) {
                            Long invalidTime = mOnLineReadFragment.calInvalidTime();
                            mOnLineReadFragment.calReadTimeCallback(invalidTime);
                        }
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

    // from BaseARActivity.14.java


    public void MsgSetDownloadMarkerIndex(final int page_index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mOnLineReadFragment && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    NormalBookOnLineReadFragment fragment = (NormalBookOnLineReadFragment) (mOnLineReadFragment);
                    fragment.loadPageResource(page_index);
                }
            }
        });

    }

    // from BaseARActivity.11.java


    public void MsgSetFuweiVisibility(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    android.util.Log.i("Test", "MsgSetFuweiVisibility" + flag);
                    mOnLineReadFragment.setFuweiVisibility(flag);
                }
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgSetHeadFooterVisibility(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    android.util.Log.i("Test", "MsgSetHeadFooterVisibility" + flag);
                    mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, flag);
                }
            }
        });
    }

    // from BaseARActivity.11.java


    public void MsgSetLandscapeScanUIVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHasModel(true);
                addSwitchAction();
            }
        });
    }

    // from BaseARActivity.14.java



    public void MsgShowAnserView() {

        // May be called off the main thread, so the view change is posted to the UI thread. It has
        // an effect only for a CurriculumScheduleReadFragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null &&
                        mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                    ((CurriculumScheduleReadFragment) mOnLineReadFragment).setAnswerViewVisible();

                }
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgShowBuiltInGameBtn() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setIvGameState(View.VISIBLE);
                }
            }
        });
    }

    // from BaseARActivity.13.java



    /**
     * 显示头部视图
     */
    public void MsgShowHeadViews() {
        if (mOnLineReadFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    }
                }
            });

        }
    }

    // from BaseARActivity.11.java


    public void MsgShowModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    // from BaseARActivity.13.java


    /**
     * 显示多视点按钮
     *
     * @param count
     */
    public void MsgShowMultiViewButton(final int count) {
        if (count > 0 && this.mOnLineReadFragment != null) {
            // One more than the reported count is stored, so count 3 gives 4. A count of 0 or less
            // leaves all multi-view state unchanged.
            mMultiViewCount = count + 1;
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

    // from BaseARActivity.14.java


    /**
     * 没打开摄像头权限
     */
    public void MsgShowNoCameraDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCameraDialog();
            }
        });
    }

    // from BaseARActivity.11.java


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

    // from BaseARActivity.14.java


    public void MsgShowPanoLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanoLoadingDialog();

            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgShowSimilarMarker(final String str) {
        android.util.Log.d("unity test", " MsgShowSimilarMarker str = " + str);
        // Takes the text after the first '[' and before the first ']'. For example, "x[3,5,7]"
        // gives pages 3, 5 and 7. It throws if there is no '[', if the brackets are empty, or if
        // an entry is not a plain integer (" 5" with a space fails).
        String[] arr = str.split("]")[0].split("\\[")[1].split(",");
        final int[] pageNumber = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            pageNumber[i] = Integer.parseInt(arr[i]);
        }
        android.util.Log.d("unity test", " MsgShowSimilarMarker str = " + str);
        // The dialog exists only for the rocket card fragment. Under any other fragment the parsed
        // pages are ignored. The work is posted to the UI thread because callers may be on another
        // thread.
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).showChooseBookDialog(pageNumber);
                }
            });
        }
    }

    // from BaseARActivity.13.java


    /**
     * 显示离线按钮
     */
    public void MsgShowToOffLineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Books with read type 4 never show the offline button.
                if (mBook.getBookReadType() != 4) {
                    mOnLineReadFragment.onHideOfflineBtn(true);
                }
            }
        });
    }

    // from BaseARActivity.12.java


    public void MsgShowTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before the dialog is chosen so the return type already reflects the
                // train marker.
                mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
                // Encyclopedia cards and curriculum books use the model loading dialog instead of
                // the train one.
                if (mBookType != MXRConstant.BOOK_TYPE.CARD_DABAIKE && mBookType != MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
                    showTrainLoadingDialog();
                } else {//处理大百科显示加载中问题以及课堂表完课文演示动画处理.
                    showModelLoadingDialog();
                }
            }
        });

    }

    // from BaseARActivity.11.java


    public void MsgShowVideo(final String videoUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(videoUrl)) {
                    ARUtil.getInstance().sendPressVideoStatistics(BaseARActivity.this, mReadType, true);

                    // Unity is paused and the current dialog closed before the video dialog takes
                    // mCurrentDialog. This leaves only one tracked dialog.
                    pauseUnity();
                    resetState();
                    dismissCurrentDialog();
                    mCurrentDialog = new VideoViewDialog(BaseARActivity.this, videoUrl, false);
                    mCurrentDialog.show();
                }
            }
        });
    }

    // from BaseARActivity.13.java


    /**
     * 显示加载动画
     */
    public void MsgShowWordRecognitionTip() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    // from BaseARActivity.12.java


    //========================================unity=========================================

    public void MsgStopAllAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        });
    }

    // from BaseARActivity.15.java


    public void MsgStopKnowledageAudio() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }
                mOnLineReadFragment.stopKnowledageAudio();
            }
        });
    }

    // from BaseARActivity.12.java


    public void MsgUnityHideGroudHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //移除关闭地面按钮
                if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                    mOperaPopup.removeAction(R.drawable.icon_close_ground);
                    mOperaPopup.notifyData();
                    if (mOnLineReadFragment != null) {
                        mOnLineReadFragment.setShareIcon(R.drawable.share_model);
                    }
                }
            }
        });

    }

    // from BaseARActivity.12.java


    public void MsgUnityHideGroudShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //当初始化了关闭地面按钮之后 不再添加
                        if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                            mOperaPopup.notifyData();
                            mClickedOperaItem = true;
                        } else if (mOperaPopup == null) {
                            // 创建一个关闭地面按钮
                            initOperaPopup();
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                        }
                    }
                });
            }
        });
    }

    // from BaseARActivity.15.java


    // unity
    public void MsgVibrate(final long milliseconds) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) (BaseARActivity.this.getSystemService(Context.VIBRATOR_SERVICE));
                vibrator.vibrate(milliseconds);
            }
        });
    }

    // from BaseARActivity.13.java


    /**
     * 离线文字识别
     */
    public void MsgWordRecognitionToOffline(final int markerIndex) {
        // A negative marker index is ignored. The index and offline read type are set before
        // setTabSelection() runs, which keeps them in that order on the UI thread.
        if (markerIndex >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentMarkerIndex = markerIndex;
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    setTabSelection();
                }
            });
        }
    }

    // from BaseARActivity.4.java


	private void callReadLogsApi(){
		// With no network, this run's logs are stored as one JSON string in the
		// "cal_read_logs_local" string set. Because it is a set, a run that serializes to the same
		// JSON as a stored one adds nothing.
		if(ConnectServerFacade.getInstance().checkNetwork(this) == null){
			// 无网络
			ReadLogLocalBean readLogLocalBean = new ReadLogLocalBean();
			readLogLocalBean.setBookGuid(getBookGuid());
			readLogLocalBean.setOutPageNo(outPageNo);
			readLogLocalBean.setReadBookLogs(readBookLogs);
			readLogLocalBean.setReadResLogs(readResLogs);
			Set<String> readLogLocalBeanList = SPHelper.getStringSet("cal_read_logs_local", null);
			String json = new Gson().toJson(readLogLocalBean);
			if (readLogLocalBeanList == null) {
				readLogLocalBeanList = new HashSet<>();
				readLogLocalBeanList.add(json);
			} else {
				readLogLocalBeanList.add(json);
			}
			SPHelper.save("cal_read_logs_local", readLogLocalBeanList);
		}else{
			// The page-out log is sent only when outPageNo has moved off its default "0".
			if(!TextUtils.equals("0",outPageNo)){
				// 除第一页时都发送上传log的请求
				baseARPresenter.readOutLogs(getBookGuid(), outPageNo, new BaseObserver<String>(this) {
					@Override
					public void onNext(String baseRsp) {
						// 上传log不关心上传的结果
					}
				});
			}
			// Book logs with zero read duration are dropped before upload. Removing through the
			// iterator is what avoids the concurrent modification error.
			if(readBookLogs.size() > 0){
				Iterator<? extends ReadBookLogBean> it = readBookLogs.iterator();
				while (it.hasNext()){
					ReadBookLogBean dto2 = it.next();
					if (dto2.getReadDuration() == 0) {
						it.remove();   //这里要使用Iterator的remove方法移除当前对象，不然就回报ConcurrentModificationException 异常
					}
				}
			}
			// Upload results are ignored, so a failed upload is not retried or stored locally.
			baseARPresenter.readBookLogs(readBookLogs, new BaseObserver<String>(this) {
				@Override
				public void onNext(String baseRsp) {
					// 上传log不关心上传的结果
				}
			});
			baseARPresenter.readResLogs(readResLogs, new BaseObserver<String>(this) {
				@Override
				public void onNext(String baseRsp) {
					// 上传log不关心上传的结果
				}
			});
		}
	}

    // from BaseARActivity.15.java


    @Override
    public Model3D getModel3D() {
        return null;
    }

    // from BaseARActivity.11.java


    private void getResourcesByMarkerIndex(int index) {
        clearResource();
        Marker cur_marker = getMarkerByIndex(index);
        if (cur_marker != null) {
            Log.i("jni-LoadingDataThread", "marker id = " + cur_marker.getMarkerID());
        } else {
            return;
        }

        for (Map.Entry<String, BaseEvent> entry : mEvents.entrySet()) {
            BaseEvent event = entry.getValue();
            HashMap<String, Group> groups = event.getGroups();
            for (Map.Entry<String, Group> group : groups.entrySet()) {
                List<BaseAction> actions = group.getValue().getActions();
                for (int j = 0; j < actions.size(); j++) {
                    BaseAction action = actions.get(j);
                    Log.i("jni-LoadingDataThread", "marker id = " + actions.get(j).getMarkerId() + "---action type = " + actions.get(j).getActionType()
                            + "---event type = " + event.getEventType());

                    // 当前页上触摸按钮触发的视频或模型
                    if (action != null && !TextUtils.isEmpty(cur_marker.getMarkerID()) && cur_marker.getMarkerID().equals(action.getMarkerId())
                            && "DE_EVENT_TOUCH_BUTTON".equals(event.getEventType().toString())
                            && (action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO || action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL) ) {
                        // An event is added once for each matching action, so one event can appear
                        // more than once.
                        baseEvents.add(event);
                        String key = event.getEventKeyID();
                        if (!TextUtils.isEmpty(key)) {

                            // The event key has the form "prefix+id", and only the part after the
                            // first "+" is used. For example, "DE_EVENT_TOUCH_BUTTON+12" gives
                            // "12". A key without "+", or with nothing after it, adds no show
                            // event.
                            if (key.contains("+")) {
                                Log.i("showResourceMenu", "keyId = " + key);
                                key = key.substring(key.indexOf("+") + 1);
                                if (!TextUtils.isEmpty(key)) {
                                    getShowEvent(cur_marker.getMarkerID(), key);
                                }

                            }
                        }

                    }
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null && mOnLineReadFragment.isResumed()) {
                    // The resource menu appears only when both lists hold at least two entries. A
                    // single resource is not offered as a choice.
                    if (showEvents.size() > 1 && baseEvents.size() > 1) {
                        mOnLineReadFragment.showResourceMenu(showEvents, baseEvents, mResources);
                    }
                }
            }
        });
    }

    // from BaseARActivity.2.java


	private void handleMyMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case LOADING_COMPLETED:
				mRootView.setVisibility(View.VISIBLE);
                // Flash card screens take priority, then a pending spine AR button, else the
                // normal tab.
                if (BaseARActivity.this instanceof FlashCardsActivity) {
                    dismissCurrentDialog();
                    ((FlashCardsActivity) BaseARActivity.this).setCardFragment();
                } else if (!TextUtils.isEmpty(spineArButtonId)) {
                    Button3D currentClickedButton = new Button3D();
                    currentClickedButton.setID(spineArButtonId);
                    BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(
                            mEvents, currentClickedButton);
                    if (baseAction != null) {
                        handleBaseAction(baseAction);
                    }
                } else {
					setTabSelection();
				}
				break;
			case DOWNLOAD_ERROR:
				// DIY books have no download step, so a failure just shows the content.
				if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
					// 个人绘本不走下载那套
					mRootView.setVisibility(View.VISIBLE);
					setTabSelection();
					return;
				}
				dismissCurrentDialog();
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.download_error), 4000);
				if (mBook != null) {
					MethodUtil.getInstance().enableRedownloadBook(this, mBook.getGUID());
				}
				// 4500 ms outlasts the 4000 ms toast, so the error is visible before the activity
				// closes.
				mRootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 4500);
				break;
			case LOADING_PROGRESS:
				mCurrentProgress += 10;
				mProgressBarLoading.setProgress(mCurrentProgress);
				// Up to 60 the bar steps 10 every 400 ms; from a start of 0 it reaches 60 in about
				// 2.4 s.
				if (mCurrentProgress <= 60) {
					mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
				} else if (mCurrentProgress > 60 && mCurrentProgress < 100) {
					// Waits grow with progress: 70 → 4600 ms, 80 → 5200 ms, 90 → 5800 ms; at 100
					// nothing more is posted, so the bar stops there.
					mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY + mCurrentProgress * 60);
				}
				break;
			case 4:
                if (mMediaPlayer == null) {
                    return;
                }

				int position = (int) mMediaPlayer.getCurrentPosition();
				if (mMediaPlayer == null) {
					break;
				}

				android.util.Log.i("onPlayStateChanged", "mEndTime = " + mEndTime * 1000 + "-------position = " + position);
				// mEndTime is in seconds and position in milliseconds, so it is scaled by 1000; -1
				// means the clip has no end mark and plays out.
				if (mEndTime != -1F && position >= (mEndTime * 1000)) {
					// Custom audio and continuous reading do not change the read percentage.
					if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
						changeReadPercent(mCurrentAudio.getID(), true);
					}

					if (isCardBaiKe()) {
						MsgResetBaikeIndex();
					}

					// The clip is stopped at its end mark before any continuous-reading audio
					// starts.
					stopAudio(true);
					playContinueReadAudioIfNeeded();
				}
				break;
			default:
                break;
			}
		}
	}

    // from BaseARActivity.15.java


    @Override
    public void hideImage(Image2D img) {

    }

    // from BaseARActivity.15.java


    @Override
    public void hideModel(BaseModel modelName) {
    }

    // from BaseARActivity.15.java


    @Override
    public void hideVideo(Video2D v) {

    }

    // from BaseARActivity.15.java


    public void hideWeb3DSite(Web3D web3D) {

    }

    // from BaseARActivity.15.java


    @Override
    public void hideWebsite(Website w) {

    }

    // from BaseARActivity.15.java


    @Override
    public boolean isShowModel() {
        return false;
    }

    // from BaseARActivity.14.java


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.meun_speed, menu);
        // Group 0 is made exclusive, so at most one speed item is checked at a time.
        menu.setGroupCheckable(0, true, true);
    }

    // from BaseARActivity.15.java


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it does not fall through to the default finish. All other keys
        // return false without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK;

    }

    // from BaseARActivity.3.java


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key triggers camera autofocus; the event still goes on to the default
            // handling.
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    // from BaseARActivity.4.java


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != mOffLineReadFragment && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			// Runs the offline gesture detector before normal handling. Its result is ignored, and
			// the super result is always returned.
			mOffLineReadFragment.getGestureDetector().onTouchEvent(event);//放到activity里解决优先处理事件问题
		}
		return super.onTouchEvent(event);
	}

    // from BaseARActivity.7.java


	@Override
	public void pauseAudio() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
			resetCurrentAudioView();
			mIsPlayingAudio = false;
		}
	}

    // from BaseARActivity.6.java


    /**
     * 播放音频
     */
    @Override
    public void playAudio(final Audio audio) {
        if (audio == null) {
            return;
        }
        currentAudio = audio;
        // Store type 2 with source 2 opens the page but does not return, so the playback path
        // below still runs for the same audio.
        if (2 == audio.getResStoreType() && 2 == audio.getResStoreSource()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", mResources.get(audio.getAudioID()));
            startActivity(intent);
            PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        }
        // Stopping here releases mMediaPlayer and sets it to null. As a result, the toggle branch
        // further down is reached only when the same audio is tapped again.
        if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(audio.getUniqueAudioID())) {
            // 播放了一个音频－->在播放另一个音频
            stopAudio(false);
        }
        stopFaceRecrodVideoIfNeeded(false);
        boolean isFromTrackEvent = false;
        if (!audio.isFromTrackEvent()) {
            statisticsHotPointClick("audio");
            ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, false);
        } else {
            if (this instanceof FlashCardsActivity) {
                FlashCardsActivity flashCardsActivity = (FlashCardsActivity) this;
                flashCardsActivity.setTrackEventAudio(audio);
                isFromTrackEvent = true;
            }
        }
        // A fresh player is built for each new audio. The listener captures this call's audio and
        // track flag and starts doPlayAudio once the player reports its state.
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(this);
            final boolean finalIsFromTrackEvent = isFromTrackEvent;
            mOnVideoViewStateChangeListener = new MyPlayerEventListener(new CallBack() {
                @Override
                public void onCallBack() {
                    long duration = mMediaPlayer.getDuration();
                    android.util.Log.e("onPlayStateChanged","mxr--> mStartTime = "+mStartTime+" mEndTime= "+mEndTime+
                            "---duration ="+duration);
                    doPlayAudio(audio, finalIsFromTrackEvent);
                }
            });
            mMediaPlayer.bindVideoView(mOnVideoViewStateChangeListener);
            mMediaPlayer.initPlayer();
            try {
                // When the mapped path is empty or missing on disk, the created player is
                // released and the continue-read chain advances.
                boolean isJumpNext = playNextContinueReadAudio(mResources.get(audio.getAudioID()));
                if (isJumpNext) {
                    return;
                }
                goPlayAudio(audio, isFromTrackEvent);
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                // isBackReturn is a one-shot flag: it swallows exactly one pause request and then
                // clears itself.
                if (isBackReturn) {
                    isBackReturn = false;
                    return;
                }
                pauseAudio();
                mIsPlayingAudio = false;
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.continuePlay();
                // Resuming reapplies the audio's own clip range, not the fields stored at first
                // play.
                getCurrentMedia(mMediaPlayer, audio.getStartTime(), audio.getEndTime());
                startIAudio();
                if (!isFromTrackEvent) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    // from BaseARActivity.6.java


    /**
     * Both the URL and the ID must be non-empty, otherwise nothing happens.
     */
    public void playAudio(String audioUrl, String uniqueAudioID) {
        if (TextUtils.isEmpty(audioUrl) || TextUtils.isEmpty(uniqueAudioID)) {
            return;
        }
        if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(uniqueAudioID)) {
            // 播放了一个音频－->在播放另一个音频
            stopAudio(false);
        }
        stopFaceRecrodVideoIfNeeded(false);

        ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, true);

        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(this);
            mMediaPlayer.initPlayer();
            mMediaPlayer.bindVideoView(mOnVideoViewStateChangeListener2);
            try {
                boolean isJumpNext = playNextContinueReadAudio(audioUrl);
                if (isJumpNext) {
                    return;
                }
                mMediaPlayer.setDataSource(audioUrl, null);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.start();
                mIsPlayingAudio = true;
                mUniqueAudioID = uniqueAudioID;
                playCurrentViewAnim();
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                // statisticsType 0 and 2 report (0, 2), 1 reports (1, 2), and any other value
                // reports nothing before pausing.
                if (statisticsType == 0) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                } else if (statisticsType == 1) {
                    MXRDataCollect.getInstance().readHotStop(1, 2);
                } else if (statisticsType == 2) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                if (mCurrentAudioView != null) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.continuePlay();
                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    // from BaseARActivity.6.java


    public void playAudio(final int resID) {
        // stopResourceAudio sets the field to null, so the creation branch below always runs and a
        // new tap restarts the sound.
        stopResourceAudio();
        if (mResourceMediaPlayer == null) {
            if (this instanceof FlashCardsActivity && (resID == R.raw.wrong || resID == R.raw.correct)) {
                ((FlashCardsActivity) this).showAnswerBG();
            }
            mResourceMediaPlayer = MediaPlayer.create(this, resID);
            // On completion the player is released before responseAnswerAudio runs, so the
            // response can start another sound.
            mResourceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopResourceAudio();
                    responseAnswerAudio(resID);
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

    // from BaseARActivity.7.java


	@Override
	public void restartAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.continuePlay();
			playCurrentViewAnim();
		}
	}

    // from BaseARActivity.13.java


    public void showBaikeBackCtrlViewDialog() {
        int title = R.string.not_finished;
        int cancleTootal = R.string.cancel_message;
        // Any earlier dialog is dismissed first, so mCurrentDialog only ever tracks the one on
        // screen.
        dismissCurrentDialog();
        mCurrentDialog = (Dialog) MaterialDialogUtil.getDialogCtrlView(BaseARActivity.this);
        ((MaterialDialog) mCurrentDialog).setContent(title);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.confirm_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the activity and the dialog. Cancel only closes the dialog.
                BaseARActivity.this.finish();
                mCurrentDialog.dismiss();
            }
        });

        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(cancleTootal));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDialog.dismiss();
            }
        });

        mCurrentDialog.show();
    }

    // from BaseARActivity.14.java


    public void showBookLockDialog(final int index) {
        final BookNeedUnlockDialog bookNeedUnlockDialog = new BookNeedUnlockDialog(this);
        bookNeedUnlockDialog.show();
        bookNeedUnlockDialog.setClicklistener(new BookNeedUnlockDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bookNeedUnlockDialog.dismiss();
                setPageNavByMarkerIndex(index);
                clickConfirmBack();
            }

            @Override
            public void doCancel() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }

            @Override
            public void doClose() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }
        });
    }

    // from BaseARActivity.9.java


    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();
        // The same flag object goes to both the dialog and its positive callback, so the callback
        // sees the state the dialog sets.
        AtomicBoolean mAtomicBoolean = new AtomicBoolean();
        MaterialDialog mDialog = MaterialDialogUtil.getBookNotEnoughMemDialog(
                this,
                mAtomicBoolean
        );
        mDialog.getBuilder().onPositive(
                new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(
                        this,
                        mAtomicBoolean
                ) {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The base callback runs first, and only then does the screen switch to
                        // online reading.
                        super.onClick(dialog, which);
                        BaseARActivity.this.goOnlineFragment();
                    }
                }
        );
        mDialog.show();
    }

    // from BaseARActivity.9.java


    /**
     * Informational only: OK just closes the dialog.
     */
    public void showCameraDialog() {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.camera_open_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // from BaseARActivity.14.java



    /**
     * camera打开失败
     */
    public void showCameraOpenFailedDialog() {
        try {
            // Only one dialog is tracked in mCurrentDialog, so the old one is dismissed first. Any
            // exception while building or showing is ignored and no dialog appears.
            dismissCurrentDialog();
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false)
                    .content(getResources().getString(R.string.camera_open_failed))
                    .positiveText(getResources().getString(R.string.confirm_message))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            exitByCameraFialed();
                            dialog.dismiss();
                        }
                    }).show();

        } catch (Exception e) {

        }
    }

    // from BaseARActivity.6.java


    @Override
    public void showImage(Image2D image) {
        statisticsHotPointClick("image");
        dismissCurrentDialog();

        ARUtil.getInstance().sendPressImageStatistics(BaseARActivity.this, mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);

        pauseUnity();
        mActionID = image.getID();

        // For store type 2 from a source other than 2, the file name is the last path segment
        // under COMMON_PATH. For example, "x/y/pic.png" becomes COMMON_PATH + "pic.png", and a
        // name with no slash is kept whole. Source 2 passes the URL as it is.
        if (image.getResStoreType() == 2) {
            if (image.getResStoreSource() != 2) {
                String resStoreResNameUrl = image.getResStoreResNameUrl();
                String substrImName = resStoreResNameUrl;
                if (StringKit.isNotEmpty(resStoreResNameUrl)) {
                    substrImName = resStoreResNameUrl.substring(resStoreResNameUrl.lastIndexOf("/") + 1);
                }
                String imagePath = MXRConstant.COMMON_PATH + substrImName;
                mCurrentDialog = new ImageViewDialog(this, imagePath, statisticsType);
            } else {
                mCurrentDialog = new ImageViewDialog(BaseARActivity.this, image.getResStoreResNameUrl(), 0, 0);
            }
        } else {
            mCurrentDialog = new ImageViewDialog(this, mResources.get(image.getImageID()), statisticsType);
        }
        mCurrentDialog.show();
    }

    // from BaseARActivity.6.java


    private void showImage(String imagePath) {
        // The file must exist before anything else happens, so a missing file leaves dialogs and
        // Unity untouched.
        if (!FileOperator.isFileExist(imagePath)) {
            return;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            ARUtil.getInstance().sendPressImageStatistics(this, mReadType, true);
            dismissCurrentDialog();
            pauseUnity();
            resetState();
            mCurrentDialog = new ImageViewDialog(this, imagePath, statisticsType);
            mCurrentDialog.show();
        }
    }

    // from BaseARActivity.15.java



    @Override
    public void showModel(BaseModel b) {

    }

    // from BaseARActivity.6.java


    public void showPPT(PPT ppt) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", mResources.get(ppt.getmPPTID()));
        startActivity(intent);
        PreferenceKit.putBoolean(this, ".scan_back_restart", false);
    }

    // from BaseARActivity.13.java


    /**
     * 显示解锁页面
     */
    public void showUnlockDialog() {
        // Only one unlock flow runs at a time. A new one starts only when no dialog exists or the
        // existing one is not visible.
        if (mUnlockBookDialog == null || (mUnlockBookDialog != null && !mUnlockBookDialog.isVisible())) {
            MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
            // Price and unlock type come from the database first, then from the local file list.
            // If neither source knows the book, both default to 0.
            Book bookPriceAndUnlockType = mxrdbManager.getUnlockTypeAndPrice(mBook.getGUID());
            double bookPrice;
            int unlockType;
            if (bookPriceAndUnlockType != null) {
                bookPrice = bookPriceAndUnlockType.getBookPrice();
                unlockType = bookPriceAndUnlockType.getUnlockType();
            } else {
                MXRFileListManager mxrFileListManager = new MXRFileListManager();
                ResBookInfo bookInfo = mxrFileListManager.getBookInfo(this, mBook.getGUID(), false);
                if (bookInfo != null) {
                    bookPrice = bookInfo.getBookPrice();
                    unlockType = bookInfo.getUnlockType();
                } else {
                    bookPrice = 0;
                    unlockType = 0;
                }
            }
            // A price of 0 means there is nothing to unlock, so no dialog is shown. This also
            // covers a book found in neither source.
            if (bookPrice == 0) {
                return;
            }
            // The resolved price and unlock type are written onto the current Book before
            // UnlockBook is built from it.
            Book bookInfo = getBook();
            bookInfo.setUnlockType(unlockType);
            bookInfo.setBookPrice(bookPrice);
            UnlockBook mUnlockBook = new UnlockBook(this, bookInfo);

            mUnlockBook.setExternalUnlock(false);
            mUnlockBook.unlockBook(0);

            mUnlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
                @Override
                public boolean unlockSuccess(BookInfo bookInfo) {
                    // A null bookInfo is treated as this book. Both branches return true.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        //解锁成功
                        MsgRestartScan();//开启扫描
                        // Clearing the lock index to -1 stops MsgNeedUnLockBook from blocking any
                        // further switches.
                        mLockedPageIndex = -1;
                        if (mOnLineReadFragment != null) {
                            if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                                ((CurriculumScheduleReadFragment) mOnLineReadFragment).setMarkBackgroundGone(mMarkers.size());
                            }
                        }
                        return true;
                    }
                    return true;
                }

                @Override
                public void unlockFail(BookInfo bookInfo) {
                    // A failed unlock still restarts scanning, so recognition resumes either way.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                    }
                }

                @Override
                public void unlockCancel(BookInfo bookInfo) {

                }
            });
        }
    }

    // from BaseARActivity.6.java


    @Override
    public void showVideo(Video2D video) {
        android.util.Log.d("XMLParse Test", "showVideo = " + video.getShowType() + "  ,showVideo Button = " + video.toString());
        String videoUrl = mResources.get(video.getVideoID());
        // Show type "1" is ignored here.
        if ("1".equals(video.getShowType())) {
            return;
        }
        // Existence is checked on the mapped resource path even when the dialog later uses a
        // store-type path.
        if (!FileOperator.isFileExist(videoUrl)) {
            return;
        }
        statisticsHotPointClick("video");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressVideoStatistics(BaseARActivity.this, mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);

        pauseUnity();

        mActionID = video.getID();
        if (video.getResStoreType() == 2) {
            if (video.getResStoreSource() != 2) {
                String resStoreResNameUrl = video.getResStoreResNameUrl();
                String substrImName = resStoreResNameUrl;
                if (StringKit.isNotEmpty(resStoreResNameUrl)) {
                    substrImName = resStoreResNameUrl.substring(resStoreResNameUrl.lastIndexOf("/") + 1);
                }
                String videoPath = MXRConstant.COMMON_PATH + substrImName;
                mCurrentDialog = new VideoViewDialog(this, videoPath, statisticsType);
            } else {
                mCurrentDialog = new VideoViewDialog(BaseARActivity.this, video.getResStoreResNameUrl(), statisticsType);
            }
        } else {
            mCurrentDialog = new VideoViewDialog(this, mResources.get(video.getVideoID()), video.getStartTime(), video.getEndTime(), statisticsType);
        }
        mCurrentDialog.show();

        // The resource layout is added only when both lists hold more than one entry.
        if (baseEvents != null && baseEvents.size() > 1) {
            if (showEvents != null && showEvents.size() > 1) {
                ((VideoViewDialog) mCurrentDialog).showResourceLayout(this, showEvents, baseEvents, mResources);
            }
        }
    }

    // from BaseARActivity.6.java


    public void showVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            ARUtil.getInstance().sendPressVideoStatistics(this, mReadType, true);
            pauseUnity();
            resetState();
            dismissCurrentDialog();
            mCurrentDialog = new VideoViewDialog(this, videoPath, statisticsType);
            mCurrentDialog.show();
        }
    }

    // from BaseARActivity.6.java


    public void showVideo(int videoResID, boolean isBtnStart) {
        resetState();
        dismissCurrentDialog();
        mCurrentDialog = new VideoViewDialog(this, videoResID, isBtnStart);
        mCurrentDialog.show();
    }

    // from BaseARActivity.7.java


	public void showWeb3DSite(Web3D tempWebsite) {
		statisticsHotPointClick("web3D");
		// 解析URL.
		String url = VideoWebUtils.convertUrl(getBookGuid(),
				tempWebsite.getUrl());
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(
					BaseARActivity.this, mReadType, false);
			// AR为Face模式，退出该模式
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				resumeUnity();
				return;
			}
			if (!TextUtils.isEmpty(tempWebsite.getLinkSource())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.source_from,
								tempWebsite.getLinkSource()),
						Toast.LENGTH_SHORT).show();
			}
			dismissCurrentDialog();
			if (!tempWebsite.isCustom()) {
				mActionID = tempWebsite.getID();
			}
			long timeStamp = System.currentTimeMillis();
			String Sign = null;
			String key = PreferenceKit.getString(BaseARActivity.this,
					"web3d_app_key");
			String appID = PreferenceKit.getString(BaseARActivity.this,
					"web3d_app_id");
			String temp = "resourceNo=" + tempWebsite.getResStorePath()
					+ "&appId=" + appID + "&time=" + timeStamp;
			// sign = md5(md5("resourceNo=…&appId=…&time=…") + key). The query below repeats the
			// same three values, in the same order, with the millisecond timestamp that was
			// hashed.
			Sign = Md5Encode.getsInstance().stringToMD5(Md5Encode.getsInstance().stringToMD5(temp) + key);
			String webUrl = url + "?sign=" + Sign + "&resourceNo="
					+ tempWebsite.getResStorePath() + "&appId=" + appID
					+ "&time=" + timeStamp;
			mCurrentDialog = new WebsiteViewDialog(this, webUrl, statisticsType);
			mCurrentDialog.show();
		}
	}

    // from BaseARActivity.7.java


	@Override
	public void showWebsite(Website tempWebsite) {
		statisticsHotPointClick("website");
		//解析URL.
		String url = VideoWebUtils.convertUrl(getBookGuid(), tempWebsite.getLink());
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(BaseARActivity.this, mReadType, false);
			// AR为Face模式，退出该模式
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			// A URL with no dot is rejected with a toast before any dialog is dismissed.
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				resumeUnity();
				return;
			}
			if (!TextUtils.isEmpty(tempWebsite.getLinkSource())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.source_from,
								tempWebsite.getLinkSource()),
						Toast.LENGTH_SHORT).show();
			}
			dismissCurrentDialog();
			// Custom websites leave the previous mActionID in place.
			if (!tempWebsite.isCustom()) {
				mActionID = tempWebsite.getID();
			}

            // An empty result from dealHtml opens the page in the website dialog. Any other result
            // is played as video.
            String webUrl = dealHtml(url);
            if(TextUtils.isEmpty(webUrl)){
                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            }else{
                showVideo(webUrl);
            }
		}
	}

    // from BaseARActivity.7.java


	/**
	 * @param url : 绘本的url.
	 * */
	public void showWebsite(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(BaseARActivity.this, mReadType, true);
			pauseUnity();
			resetState();
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				// Unity is resumed here because no website dialog is opened on this path.
				resumeUnity();
				return;
			}
			dismissCurrentDialog();
			mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
			mCurrentDialog.show();
		}
	}

    // from BaseARActivity.14.java


    public void startIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStart();
            // A cancelled java.util.Timer cannot schedule again. stopIAudio therefore nulls the
            // field so that a new Timer is created here.
            if(audioTimer == null)
                audioTimer = new Timer();
            // Polls from time 0 every 50 ms on the Timer's background thread, so onMediaProgress
            // is not called on the UI thread and is only reported while playing.
            audioTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(mMediaPlayer==null){
                        return;
                    }
                    // An uncaught exception would end the Timer thread and stop all later polls,
                    // so errors are only printed.
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            audioListener.onMediaProgress((int) mMediaPlayer.getCurrentPosition());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 0, 50);
            android.util.Log.d("BaseARActivity", "startIAudio: ");
        }else {
            android.util.Log.d("BaseARActivity", "startIAudio: 没有注册audioListener");
        }
    }

    // from BaseARActivity.6.java


    private void stopAllAudioAnimation() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null) {
            // The 300 ms delay applies only to online reading with a fragment attached.
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgStopAllAudioAnimation();
                }
            }, 300);
        }
    }

    // from BaseARActivity.9.java


    /**
     * Only for online reading. Does nothing when the fragment or its Unity player is null.
     */
    public void pauseUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null &&
                mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().pause();
        }
    }

    // from BaseARActivity.9.java


    public void resumeUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null &&
                mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().resume();
        }
    }

    // from BaseARActivity.6.java


    /**
     * Only the first 2048 bytes, decoded with the default charset, are searched. A video tag
     * beyond them, a missing file or an IO error all give null.
     */
    private String dealHtml(String videoPath) {
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith(MXRConstant.APP_ROOT_PATH)) {
            try {
                FileInputStream is = new FileInputStream(videoPath);
                byte[] b = new byte[2048];
                is.read(b);
                String htmlData = new String(b);
                if (!TextUtils.isEmpty(htmlData) && htmlData.contains("<video") && htmlData.contains("</video>")) {
                    if (htmlData.contains(".mp4") || htmlData.contains(".MP4")) {
                        String videoStr = htmlData.substring(htmlData.indexOf("<video"), htmlData.indexOf("</video>"));
                        if (!TextUtils.isEmpty(videoStr) && videoStr.contains("src")) {
                            if (videoStr.contains(".mp4") || videoStr.contains(".MP4")) {
                                // skip past `src="` to the start of the URL
                                int mp4Index = videoStr.indexOf(".mp4") != -1 ? videoStr.indexOf(".mp4") : videoStr.indexOf(".MP4");
                                String url = videoStr.substring(videoStr.indexOf("src") + "src".length() + 2, mp4Index + ".mp4".length());
                                android.util.Log.i("dealHtml", "url = " + url);
                                return url;
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // from BaseARActivity.13.java


    /**
     * 解锁成功，开启扫描识别
     */
    public void MsgRestartScan() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
        }
    }

    // from BaseARActivity.8.java


    public Book getBook() {
        return mBook;
    }

    // from BaseARActivity.14.java


    public void MsgResetScanMarkerData() {
        // The empty string is the message argument sent to the "Game" object.
        UnityPlayer.UnitySendMessage("Game", "MsgResetScanMarkerData", "");
    }

    // from BaseARActivity.14.java


    private void clickConfirmBack() {

        com.syviria.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        // A book first read online only gets responseBackClick. Offline it stops recording, resets
        // parameters except for template "12" with track mode "5", and exits when the read type is
        // 4.
        if (mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
            responseBackClick();
            return;
        }
        stopRecordVideo();
        if (!(environment.getTemplateID().equals("12") && environment.getTrackMode().equals("5"))) {
            MsgResetParameterWhenBack();
        }
        removeActionCloseGround();
        if (getBook().getBookReadType() == 4) {
            exitByCameraFialed();
        }
    }

    // from BaseARActivity.12.java


    //当退出marker返回主页时 把标志位转变为false
    public void MsgResetParameterWhenBack() {
        android.util.Log.d("unity test", "MsgResetParameterWhenBack");
        UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
        // Both back and scan-only resets clear the shake flag and the model flag, and close the
        // popup.
        canShakeActionInvoke = false;
        setHasModel(false);
        dismisOperaPopup();
    }

    // from BaseARActivity.8.java


    public void removeActionCloseGround() {
        if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
            mOperaPopup.removeAction(R.drawable.icon_close_ground);
            mOperaPopup.notifyData();
            // Records that the close ground entry has been taken out. With it gone the header goes
            // back to the plain share icon.
            mClickedOperaItem = true;
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.setShareIcon(R.drawable.share_model);
            }
        }
    }

    // from BaseARActivity.4.java


	public void responseBackClick(){
		responseBack();
	}

    // from BaseARActivity.4.java


		/**
	 * 返回首页
	 */
	public void responseBack() {
		resetState();
		MsgDestroy4DModel();
		dismissCurrentDialog();
		if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
			showLoadingDialog();
		}
		callReadLogsApi();
		finish();
	}

    // from BaseARActivity.12.java


    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    // from BaseARActivity.5.java


    public void playCurrentViewAnim() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null) {
            // Zone buttons never animate.
            if (mCurrentAudioView.getTag() instanceof Button3DZone)
                return;
            if (mCurrentAudioView.getTag() instanceof Button3D) {
                Button3D button = (Button3D) mCurrentAudioView.getTag();
                // Custom buttons animate unless they are DIY defaults in someone else's book. All
                // other buttons wait until isPlayCardAnim allows it.
                if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(this, mBook))) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.animation_custom_audio);
                    ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
                } else {
                    // 判断非自定义的按钮能否播放动画（前面动画是否播放完）
                    if (isPlayCardAnim(button)) {
                        mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
                        ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
                    }
                }
            }
        }
    }

    // from BaseARActivity.15.java


    /**
     * 是否需要播放动画
     */
    protected boolean isPlayCardAnim(Button3D currentButton3D) {

        return true;
    }

    // from BaseARActivity.15.java


    protected void responseAnswerAudio(int cateId) {

    }

    // from BaseARActivity.6.java



    public interface CallBack {
        void onCallBack();
    }

    // from BaseARActivity.15.java


    /**
     * onPrepared reapplies currentSpeed to every newly prepared source, so the speed carries over
     * between tracks. The optional callback runs after the offline fragment has received the seek
     * info.
     */
    private class MyPlayerEventListener implements PlayerEventListener {
        private CallBack callBack;

        public MyPlayerEventListener() {
        }

        public MyPlayerEventListener(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onCompletion() {
            mediaComplement(currentAudio);
        }

        @Override
        public void onPrepared() {
            long duration = mMediaPlayer.getDuration();
            mMediaPlayer.setSpeed(currentSpeed);
            if (mOffLineReadFragment != null) {
                android.util.Log.e("onPlayStateChanged",
                        "1111111111111111111111111111111111onSeekComplete: onPrepared =----duration = " + duration);
                mOffLineReadFragment.setSeekinfo(mMediaPlayer, (int) duration);
                mOffLineReadFragment.setSpeed(currentSpeed);
            }
            if (callBack != null) {
                callBack.onCallBack();
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }
    }

    // from BaseARActivity.6.java


    private void doPlayAudio(Audio audio, boolean isFromTrackEvent) {
        long duration = mMediaPlayer.getDuration();
        android.util.Log.d("onPlayStateChanged", "canPlay: true mStartTime = " + mStartTime + " mEndTime= " + mEndTime + "---duration =" + duration);
        if (isClipAudio()) {
            startTimer();
        }
        mIsPlayingAudio = true;
        mUniqueAudioID = audio.getUniqueAudioID();

        mCurrentAudio = audio;
        if (!isFromTrackEvent) {
            playCurrentViewAnim();
        }
        // Type 1 selects the audio error toast. A bad range seeks to 0 instead of failing.
        int seek = getSeekVal(mStartTime,mEndTime,duration,1);
        android.util.Log.d("onPlayStateChanged","seek ="+seek);
        mMediaPlayer.seekTo(seek);
        getCurrentMedia(mMediaPlayer, mStartTime, mEndTime);
        startIAudio();
        if (!isFromTrackEvent)
            playCurrentViewAnim();
        mIsPlayingAudio = true;
    }

    // from BaseARActivity.14.java



    public void getCurrentMedia(ExoMediaPlayer mMediaPlayer, float fullVolLeft, float fullVolRight) {
        if (audioListener != null) {
            audioListener.getCurrentMediaPlayer(mMediaPlayer, fullVolLeft, fullVolRight);
            if (audioTimer != null) {
                audioTimer.cancel();
            }
            audioTimer = new Timer();
            android.util.Log.d("BaseARActivity", "getCurrentMedia: ");
        }
    }

    // from BaseARActivity.6.java


    /**
     * doPlayAudio reads the clip bounds from these fields rather than from the Audio, so they must
     * be set before its callback runs.
     */
    private void goPlayAudio(Audio audio, boolean isFromTrackEvent) throws IOException {
        float startTime = audio.getStartTime();
        mMediaPlayer.setDataSource(mResources.get(audio.getAudioID()), null);
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        mMediaPlayer.setVolume(0.8f, 0.8f);
        mMediaPlayer.start();
        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();
    }

    // from BaseARActivity.6.java


    /**
     * Converts clip bounds from seconds to milliseconds and checks them against each other or
     * against duration, which must use the same unit. A negative end means the clip runs to the
     * end of the file. For example, start 2.5 and end -1 with duration 2000 gives 2500 > 2000, so
     * it shows a toast and returns 0. Start 2.5 and end 4 returns 2500. Start 4 and end 2.5 shows
     * a toast and returns 0. Type 1 picks the audio error text; any other type picks the video
     * text.
     */
    public int getSeekVal(float startTime,float endTime,float duration,int type){
        float start = startTime * 1000;
        float end = endTime*1000;
        if( end < 0 ){
            if(start>duration){
                if(type == 1) {
                    MethodUtil.getInstance().showCustomToast(this, getResources().getString(R.string.audio_error), 2000);
                }else{
                    MethodUtil.getInstance().showCustomToast(this,getResources().getString(R.string.vedio_error),2000);
                }
                return 0;
            }else{
                return (int)start;
            }
        }else{
            if (start >= end ){
                if(type == 1) {
                    MethodUtil.getInstance().showCustomToast(this, getResources().getString(R.string.audio_error), 2000);
                }else{
                    MethodUtil.getInstance().showCustomToast(this,getResources().getString(R.string.vedio_error),2000);
                }
                return 0;
            }else{
                return (int)start;
            }
        }
    }

    // from BaseARActivity.6.java


    /**
     * Only start 0 with end -1 counts as the whole file. Every other pair is treated as a clip and
     * needs the timer.
     */
    private boolean isClipAudio() {
        return mStartTime != 0 || mEndTime != -1;
    }

    // from BaseARActivity.6.java


    /**
     * Track-event audio ends the flow early. Read time is added only for normal, non-flashcard
     * books outside continue reading. Progress changes only for non-custom, non-track audio. After
     * that the player is released and the continue-read chain is resumed.
     */
    private void mediaComplement(Audio audio){
        if(TextUtils.isEmpty(audio.getID())){

        }
        //播放轨迹配套音频，跳出流程
        if (playTrackEventAudio(audio)) {
            return;
        }
        if (!isContinueReading()) {
            if (isNormalBook() && !isFlashCard()) {
                addReadTime();
                if (isOnlineRead()) {
                    MsgEnableWordRecognitionEvent();
                }
            }
        }
        if(isCardBaiKe()){
            MsgResetBaikeIndex();
        }
        if (!audio.isCustom() && isNormalBook() && !isContinueReading() && !audio.isFromTrackEvent()) {
            changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
        }
        stopAudio(true);
        playContinueReadAudioIfNeeded();
    }

    // from BaseARActivity.13.java


    /**
     * 恢复识别
     */
    public void MsgEnableWordRecognitionEvent() {
        if (this.mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "EnableWordRecognitionEvent", "");
        }
    }

    // from BaseARActivity.13.java


    public void MsgResetBaikeIndex() {
        UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
    }

    // from BaseARActivity.2.java


    public boolean isCardBaiKe() {
		return MXRConstant.BOOK_TYPE.CARD_DABAIKE == mBookType;
	}

    // from BaseARActivity.2.java


	/**
	 * Code "5" is also mapped to NORMAL_BOOK, so flash cards count as normal books too.
	 */
	public boolean isFlashCard() {
		return mBook != null && "5".equals(mBook.getBookType());
	}

    // from BaseARActivity.10.java


    /**
     * @return true:在线读
     */
    public boolean isOnlineRead() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE;
    }

    // from BaseARActivity.14.java


    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playContinueReadAudio();
        }
    }

    // from BaseARActivity.15.java


    protected boolean playTrackEventAudio(Audio audio) {
        return false;
    }

    // from BaseARActivity.11.java


    /**
     * Both lists must already be created. This only empties them.
     */
    public void clearResource() {
        baseEvents.clear();
        showEvents.clear();
    }

    // from BaseARActivity.11.java


    private void getShowEvent(String markerId, String keyId) {
        for (Map.Entry<String, BaseEvent> entry : mEvents.entrySet()) {
            BaseEvent event = entry.getValue();
            HashMap<String, Group> groups = event.getGroups();
            for (Map.Entry<String, Group> group : groups.entrySet()) {
                List<BaseAction> actions = group.getValue().getActions();
                for (int j = 0; j < actions.size(); j++) {
                    BaseAction action = actions.get(j);
                    Log.i("jni-LoadingDataThread", "marker id = " + actions.get(j).getMarkerId() + "---action type = " + actions.get(j).getActionType()
                            + "---event type = " + event.getEventType());

                    // Only the first tracked 3D button whose ID equals keyId is added, and then
                    // the search stops. action.getID() must be non-null for every action checked.
                    if (action != null && !TextUtils.isEmpty(markerId) && markerId.equals(action.getMarkerId())
                            && "DE_EVENT_TRACKED".equals(event.getEventType().toString()) && !TextUtils.isEmpty(action.getMarkerId())
                            && (action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON)
                            && action.getID().equals(keyId)) {
                        showEvents.add(action);
                        return;
                    }
                }
            }
        }
    }

    // from BaseARActivity.3.java


    public void showModelLoadingDialog() {
        dismissCurrentDialog();
        // One LoadingDialog fragment is reused and shown under the tag "loading".
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(getSupportFragmentManager(), "loading");
    }

    /** The model loading dialog, with or without its text. */
    public void showModelLoadingDialog(boolean isNeedShowText) {
        dismissCurrentDialog();
        mCurrentDialog = new ModelLoadingDialog(this, isNeedShowText);
        mCurrentDialog.show();
    }

    // from BaseARActivity.3.java


    /** 显示火车加载进度 */

    private void showTrainLoadingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new TrainLoadingDialog(this);
        mCurrentDialog.show();
    }

    // from BaseARActivity.14.java


    public void showPanoLoadingDialog() {

        dismissCurrentDialog();
        mCurrentDialog = new PanoLoadingDialog(this);
        ((PanoLoadingDialog) mCurrentDialog).show();
    }

    // from BaseARActivity.4.java


	public void setViewInTracked() {
		setView4TrackedRelation(true);
	}

    // from BaseARActivity.4.java


	public void setViewInUnTracked() {
		setView4TrackedRelation(false);
	}

    // from BaseARActivity.4.java


	private void setView4TrackedRelation(boolean tracked) {
		switch (mReadType) {
		case ONLINE:
			if(null != mOnLineReadFragment){
				mOnLineReadFragment.setTrackState(tracked);
			}
			break;
		// Tracking state is never forwarded in OFFLINE mode.
		case OFFLINE:
			break;
		case ONLINE_PAINT:
			if(null != mOnLineReadFragment){
				mOnLineReadFragment.setTrackState(tracked);
			}
			break;
		default:
			break;
		}
	}

    // from BaseARActivity.2.java


	public void resetModelType() {
		mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
	}

    // from BaseARActivity.13.java


    public void MsgShowGuideUITip() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.3.java


    /**
     * 显示ar提示信息
     */
    public void showARHintView(boolean isDisposable, boolean isDeleteCount) {
        dismissCurrentDialog();
        if (mOnLineReadFragment != null) {
            Bitmap enableImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.book_disable_cover);
            // Only the last path segment of the icon URL is kept, including its leading slash, and
            // any query is cut off. For example, "a/b/cover.png?t=1" becomes "/cover.png", which
            // is then looked up under the book's GUID folder.
            String imageIconUrl = mMxrFileListManager.getBookInfo(this, mBook.getGUID(), false).getBookIconUrl();
            int lastIndex = -1;
            if (!TextUtils.isEmpty(imageIconUrl)) {
                lastIndex = imageIconUrl.lastIndexOf("/");
            }
            // With no slash in the URL, or when the file cannot be decoded, the disabled cover
            // image is used.
            if (lastIndex != -1) {
                imageIconUrl = imageIconUrl.substring(lastIndex);
                if (imageIconUrl.contains("?")) {
                    imageIconUrl = imageIconUrl.substring(0, imageIconUrl.indexOf("?"));
                }
                Bitmap iconImage = BitmapFactory.decodeFile(MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator + imageIconUrl);
                if (iconImage != null) {
                    mOnLineReadFragment.setARHintView(iconImage, isDisposable, isDeleteCount);
                } else {
                    mOnLineReadFragment.setARHintView(enableImage, isDisposable, isDeleteCount);
                }
            } else {
                mOnLineReadFragment.setARHintView(enableImage, isDisposable, isDeleteCount);
            }
        }
    }

    // from BaseARActivity.9.java


    /**
     * Despite its name, this keeps the index in range and does not advance it. For example, count
     * 3 and index 4 give 1. The positive check avoids an integer division by zero.
     */
    private void addMultiViewIndex() {
        if (mMultiViewCount > 0) {
            mCurrentViewIndex = mCurrentViewIndex % mMultiViewCount;
        }
    }

    // from BaseARActivity.10.java


    private void clickModel3DOnline(String modelId, String categoryId) {
        statisticsHotPointClick("model");
        if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(categoryId)) {
            return;
        }
        String eventName = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + modelId + "+" + categoryId;
        // 移除对应marker方法
        ArrayList<String> removeEvents = popEvents(eventName);
        if (removeEvents != null) {
            if (removeEvents.size() > 0) {
                for (String id : removeEvents) {
                    noResponseEvent(id);
                }
            }
        }
        responseEvent(eventName, mEvents);
    }

    // from BaseARActivity.10.java


    public void showBookActivationDialog(String message) {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getBookActivationDialog(BaseARActivity.this, message);
        mCurrentDialog.show();
    }

    // from BaseARActivity.14.java


    public boolean isXinJiaocai(){
        com.syviria.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        return environment.getTemplateID().equals("30") ;
    }

    // from BaseARActivity.10.java


    private void clickDefaultButton3DOnline(String eventId, int mediaResourceType) {
        statisticsType = 1;
        String hotPointType = "UN_KNOW";
        switch (mediaResourceType) {
            case 0:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 3);
                hotPointType = "video";
                break;
            case 1:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 2);
                hotPointType = "audio";
                break;
            case 4:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 4);
                hotPointType = "image";
                break;
            case 3:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 5);
                hotPointType = "website";
                break;
            default:
                break;
        }
        // 热点流量统计
        statisticsHotPointClick(hotPointType);

        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        String eventName = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + eventId;
        ArrayList<String> removeEvents = popEvents(eventName);
        if (removeEvents != null) {
            if (removeEvents.size() > 0) {
                for (String id : removeEvents) {
                    noResponseEvent(id);
                }
            }
        }
        responseEvent(eventName, mEvents);
    }

    // from BaseARActivity.8.java


    public String getMarkerIDByIndex(int index) {
        Marker marker = getMarkerByIndex(index);
        if (marker != null) {
            return marker.getMarkerID();
        }
        return null;

    }

    // from BaseARActivity.11.java


    public MXRConstant.READ_TYPE getReadType() {
        return mReadType;
    }

    // from BaseARActivity.10.java


    /** 播放指定识别图触发的模型动画 */
    public void clickDefaultButton3D(int index) {
        Marker marker = getMarkerByIndex(index);
        boolean isRocket = isCardRocket();
        // 播放ar模型
        if (marker != null) {
            Button3D button3D = ARUtil.getInstance().getFirstButton3D(mEvents,
                    "DE_EVENT_TRACKED+" + marker.getMarkerID());
            if (button3D != null) {
                BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents, button3D);
                if (baseAction != null) {
                    String mCurrentModelId;
                    if (baseAction instanceof Game) {
                        Game game = (Game) baseAction;
                        mCurrentModelId = game.getGameID();
                        // 4D播放类型为游戏
                        mModelType = MXRConstant.MODEL_TYPE.GAME;
                        mLinkedResources = game.getLinkedResources();
                        mShowStyle = game.getShowStyle();
                    } else {
                        BaseModel baseModel = (BaseModel) baseAction;
                        mCurrentModelId = baseModel.getModelID();
                        mModelType = MXRConstant.MODEL_TYPE.MODEL;
                    }
                    // 获取模型的路径

                    if (!TextUtils.isEmpty(mCurrentModelId)) {
                        if (mResources != null) {
                            mActionID = baseAction.getID();
                            String path = mResources.get(mCurrentModelId); // 获取到模型路径

                            if (baseAction instanceof Model3D || baseAction instanceof Game) {
                                modelType = "";
                                mCaption = "";
                                isCommonModelType = false;
                                if (baseAction instanceof Model3D) {
                                    Model3D model3D = (Model3D) baseAction;
                                    mCameraBackground = model3D.getCameraBackground();
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    int index2 = path.indexOf(mBook.getGUID());
                                    if (index2 >= 0) {
                                        mModelPath = path.substring(index2);
                                    }
                                    if (baseAction instanceof Model3D) {
                                        Model3D model3D = (Model3D) baseAction;
                                        String commonModelType = model3D.getCommonModelType();
                                        if ("cml".equals(commonModelType)) {
                                            // 常用模型
                                            isCommonModelType = true;
                                            mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                            if (path.indexOf(mCurrentModelId) >= 0) {
                                                mModelPath = path.substring(0, path.indexOf(mCurrentModelId))
                                                        + mCurrentModelId;
                                            }
                                            // 常用模型的参数
                                            modelType = "1";
                                            mCaption = model3D.getCaption();
                                            if (model3D.getResStoreType() == 2) {
                                                mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + "_2";
                                                mShaderPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + ".txt";
                                            }
                                        } else if ("jml".equals(commonModelType)) {
                                            // 通用型模型
                                            mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                    + "_17/JSXF5x_android.unity3d";
                                            mShaderPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                    + ".txt";
                                        } else {
                                            // 深度型模型
                                            mCameraBackground = model3D.getCameraBackground();
                                            if (model3D.getResStoreType() == 2) {
                                                mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + "_0";
                                                mShaderPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + ".txt";
                                            }
                                        }
                                    }
                                }

                            } else if (baseAction instanceof CommonModel3D) {
                                // 常用模型
                                isCommonModelType = true;
                                mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                // 常用模型的参数
                                CommonModel3D commonModel3D = (CommonModel3D) baseAction;
                                mCaption = commonModel3D.getCaption();
                                modelType = "1".equals(commonModel3D.getExhibitionStyle()) ? "1" : "0";
                                if (!TextUtils.isEmpty(path)) {
                                    if (path.indexOf(mCurrentModelId) >= 0) {
                                        mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                                    }
                                    if (commonModel3D.getResStoreType() == 2) {
                                        mModelPath = MXRConstant.COMMON_PATH + commonModel3D.getResStorePath()
                                                + "_2";
                                    }
                                }
                            } else if (baseAction instanceof CustomModel3D) {
                                isCommonModelType = false;
                                modelType = "";
                                mCaption = "";
                                int index2 = path != null ? path.indexOf(mBook.getGUID()) : -1;
                                if (index2 >= 0) {
                                    mModelPath = path.substring(index2);
                                }

                                CustomModel3D customModel3D = (CustomModel3D) baseAction;
                                if (customModel3D.getResStoreType() == 2) {
                                    mModelPath = MXRConstant.COMMON_PATH + customModel3D.getResStorePath()
                                            + "_4";
                                    if (path != null) new File(path).exists();
                                }
                            }
                        }
                    }
                    if (isRocket) {
                        MsgBaiKeBookModelMarkerChanged(index);
                    } else {
                        clickBaseAction = baseAction;
                        MsgShow4DModelDetailEvent(baseAction);
                    }
                } else {
                    if (isRocket) {
                        MsgBaiKeBookOtherMarkerChanged(index);
                    }
                }
            }
        }
    }

    // from BaseARActivity.14.java


    /**
     * Show web page description
     */
    public void showWebsite(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(context, url, statisticsType);
            websiteViewDialog.show();
        }
    }

    // from BaseARActivity.13.java


    //百科书
    public void MsgBaiKeBookModelMarkerChanged(int index) {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookModelMarkerChanged", String.valueOf(index));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.13.java


    public void MsgBaiKeBookOtherMarkerChanged(int index) {

        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookOtherMarkerChanged", String.valueOf(index));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.10.java


    /**
     * 判断是否为火箭卡片
     * @return isRocket
     */
    private boolean isCardRocket() {
        boolean isRocket = false;
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null) {
            if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                    || mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                isRocket = true;
            }
        }
        return isRocket;
    }

    // from BaseARActivity.13.java


    /**
     * 恢复视频识别
     */
    public void Msg4DVideoResumeEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ReEnableRecognitionTrackedForVideo", "");
        }
    }

    // from BaseARActivity.13.java


    /**
     * 通知unity设置被锁定的页码
     */
    public void MsgActiveStartPage() {
        if (mOnLineReadFragment != null) {
            try {
                // This may send -1 when no page is locked.
                UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(mLockedPageIndex));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.12.java


    //隐藏水印
    public void MsgHideWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "HideWaterMark", "");
    }

    // from BaseARActivity.13.java


    /**
     * 恢复模型比例
     */

    public void MsgResetModelPosAndScale() {
        if (mOnLineReadFragment != null) {
            try {
                // Model type "2", a custom reset type, the new-reset flag, or a common model type
                // all use the NewCourseWareBook knowledge-point reset. Only the remaining cases go
                // through UnityLayer to "Game".
                if (("2".equals(modelType) || mIsCustomModelReset || isNewReset)) {
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                } else if (isCommonModelType) {
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                } else
                    UnityLayer.UnitySendMessage("Game", "ResetModelPosAndScale", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.12.java


    public void MsgResetModelWhenOnlyScanMode() {
        UnityPlayer.UnitySendMessage("Game", "MsgResetModelWhenOnlyScanMode", "");
        canShakeActionInvoke = false;
        setHasModel(false);
        dismisOperaPopup();
    }

    // from BaseARActivity.12.java


    //显示水印
    public void MsgShowWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
    }

    // from BaseARActivity.12.java


    //停止unity中的音乐和动画
    public void MsgStopUnityAnimation() {
        UnityPlayer.UnitySendMessage("Game", "MsgStopUnityAnimation", "");
    }

    // from BaseARActivity.4.java


	/**
	 * True only when the current page has a course ID, its audio has an audio ID, and the mapped
	 * audio file exists on disk.
	 */
	public boolean canCallReadThrough(Marker cur_Marker){
		if (cur_Marker == null || cur_Marker.getPage() == null) {
			return false;
		}
		String cur_coursesID = cur_Marker.getPage().getCourseID();
		if(!TextUtils.isEmpty(cur_coursesID)){
			ReadThroughAudio cur_audio = XMLParse.getInstance().getCourses().get(cur_coursesID);
			if(cur_audio != null && !TextUtils.isEmpty(cur_audio.getAudioID())){
				return FileOperator.isFileExist(XMLParse.getInstance().getResources().get(cur_audio.getAudioID()));
			}
		}
		return false;
	}

    // from BaseARActivity.9.java


    public void clickCustomButton3D(Button3D button3D, View mUgcView) {
        if (button3D == null || mUgcView == null) {
            return;
        }
        // A button with an animation type set ignores clicks completely, with no statistics and no
        // action.
        if (button3D.getAnimationTypes() != 0) {// 播放动画时候去掉播放的click事件
            return;
        }
        // 0 marks a custom-button click; clickDefaultButton3D uses 2.
        statisticsType = 0;
        // Every branch except comments reads mBook, so mBook must be set. The comment branch needs
        // mOffLineReadFragment instead.
        switch (button3D.getActionType()) {
            case DE_ACTION_2D_IMAGE: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 4);
                showImage(button3D.getUrl());
                break;
            }
            case DE_ACTION_2D_VIDEO: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 3);
                showVideo(button3D.getUrl());
                break;
            }
            case DE_ACTION_AUDIO: {
                // Stops the previous audio button's animation and resets its icon before this
                // button becomes the current one.
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                // For audio actions mUgcView must be an ImageView, or this cast fails.
                setCurrentAudioView((ImageView) mUgcView);
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 2);
                // A DIY default audio counts as DIY_DEFAULT only in a book that is not the user's
                // own DIY book. All other audio counts as CUSTOM.
                if (button3D.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
                } else {
                    setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
                }
                playAudio(button3D.getUrl(), button3D.getID());
                break;
            }
            case DE_ACTION_WEBSITE: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 5);
                showWebsite(button3D.getUrl());
                break;
            }
            case DE_ACTION_FACE_RECORD:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 6);
                playFaceRecordVideo(mUgcView, button3D.getUrl());
                break;
            case DE_ACTION_COMMENT:
                mOffLineReadFragment.showCommentContentView(mUgcView, button3D.getUrl());
                break;
        }
    }

    // from BaseARActivity.7.java


	public void closeMultimedia() {
		DataStatistics.getInstance(this).BookStore_returnScan_shake();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		// Parameters are reset only while the reset button is active (see MsgActiveResetButton)
		// and an online fragment exists.
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
			setIsShowModelFalse();
		}
	}

    // from BaseARActivity.7.java


	public void closeMultimedia(boolean isReset) {
		DataStatistics.getInstance(this).BookStore_returnScan_shake();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
			// Unlike the no-argument overload, this one also resets parameters when audio was
			// playing.
			MsgResetParameterWhenBack();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
			setIsShowModelFalse();
		}
	}

    // from BaseARActivity.9.java


    /**
     * Same flow as clickDefaultButton3D, driven by a BaseAction. The event key uses getmAID(),
     * while the no-action check uses getID().
     */
    public void dialogclickDefaultButton3D(BaseAction mBaseAction, View mUgcView) {
        if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
            ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
            mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
        }

        if (mBaseAction == null || mUgcView == null) {
            return;
        }
        statisticsType = 2;

        if (mBaseAction.getmBType() == Button3D.BUTTON_TYPE_XIAO_MENG) {// 存在热点类型，发送统计
            statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(mBaseAction.getType()));
        }
        String event = null;

        if (MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON.equals(mBaseAction.getActionType())) {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + mBaseAction.getmAID();
        } else {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + mBaseAction.getmAID();
        }

        ArrayList<String> actionIdList = popEvents(event);
        if (actionIdList != null && actionIdList.size() > 0) {
            for (String actionId : actionIdList) {
                noResponseEvent(actionId);
            }
        }

        mCurrentUgcView = mUgcView;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            BaseAction mBaseAction1 = ARUtil.getInstance().hasDialogModel3DAction(mEvents, mBaseAction);
            if (mBaseAction1 != null) {
                if (MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION == mBaseAction1.getActionType()) {
                    ToastUtil.showSuggestionErrorToast("\u8bf7\u626b\u63cf\u5b9e\u4f53\u4e66\u8be5\u9875\u9762\u6d4f\u89c8\u52a8\u753b").show();
                    return;
                }
                SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
                boolean isSentence = preferences.getBoolean("first_smooth_mode_dialog", false);
                if (isSentence) {
                    handleBaseAction(mBaseAction1);
                    resReadLog(mBaseAction, true);
                } else {
                    boolean isSetSmoothMode = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);//判断用户是否开启过流畅模式
                    boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
                    if (!isSetSmoothMode && isSmoothMode) {
                        showSmoothDialog(mBaseAction1);
                    } else {
                        handleBaseAction(mBaseAction1);
                        resReadLog(mBaseAction, true);
                    }
                }
                return;
            } else if (!ARUtil.getInstance().hasAction(mEvents, mBaseAction.getID())) {
                playDialogAnswerAudio(mBaseAction, mUgcView);
            }
        }
        if (ARUtil.getInstance().hasDialogAudioAction(mEvents, mBaseAction) != null) {
            setCurrentAudioView((ImageView) mUgcView);
            setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
        } else {
            setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
        }

        responseEvent(event, mEvents);
        resReadLog(mBaseAction, false);
    }

    // from BaseARActivity.5.java


    public void dismissSpeedPopupWindow() {
        if (selectAudioSpeedPopupWindow.isShowing()) {
            selectAudioSpeedPopupWindow.dismiss();
        }

    }

    // from BaseARActivity.8.java


    public int getBookComment() {
        return mIsComment;
    }

    // from BaseARActivity.5.java


    public View getCurrentAudioView() {
        return mCurrentAudioView;
    }

    // from BaseARActivity.7.java


	public Size getDiyBookCoverSize() {
		Size size = new Size(0, 0);
		size.setWidth(MethodUtil.getInstance().getScreenPixelW(this));
		// Screen height minus the login_register_180 dimension. For example, 1920 px minus a 180
		// px dimension gives 1740.
		size.setHeight(MethodUtil.getInstance().getScreenPixelH(this)
				- getResources().getDimensionPixelSize(
						R.dimen.login_register_180));
		return size;
	}

    // from BaseARActivity.10.java


    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    // from BaseARActivity.7.java


	public MXRConstant.IMAGE_ANIM_TYPE getImageAnimType() {
		return mImageAnimType;
	}

    // from BaseARActivity.12.java


    /**
     * Boxes a primitive field, so the result is never null.
     */
    public Boolean getIsJoystickGameModel() {
        return isJoystickGameModel;
    }

    // from BaseARActivity.14.java


    public boolean getIsLocked() {
        // A true value is cached. While it is false the activation database is asked on every
        // call, and setIsLocked forces true with no query.
        if (!mIsLocked) {
            mIsLocked = DBActivationManager.getInstance().isBookActivated(this, getGUID());
        }
        return mIsLocked;
    }

    // from BaseARActivity.12.java


    public Boolean getIsShowModel() {
        return isModelShow;
    }

    // from BaseARActivity.7.java


	public int getLockedPageIndex() {
		return mLockedPageIndex;
	}

    // from BaseARActivity.3.java


    /** 根据解锁的页码，找到当前页码对应的Mlist索引 */
    public int getMarkerIndexByLockPageIndex() {
        int curMarkerIndex = -1;
        // -1 marks that no page is unlocked; it is also the result when no marker has the locked
        // page index. The first match wins.
        if (mLockedPageIndex == -1) {
            return curMarkerIndex;
        }
        if (mMarkers == null || mMarkers.size() < 0) {
            return curMarkerIndex;
        }
        int index = 0;
        for (Marker marker : mMarkers) {
            if (marker != null && marker.getPageIndex() == mLockedPageIndex) {
                curMarkerIndex = index;
                break;
            }
            index++;
        }
        return curMarkerIndex;
    }

    // from BaseARActivity.8.java


    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    // from BaseARActivity.3.java


    /** 获取最小页码和最大页码 */
    public IntegerPair getMinMaxValue() {
        IntegerPair integerPair = null;
        if (mMarkers != null && mMarkers.size() > 0) {
            integerPair = new IntegerPair();
            // The first and last markers are taken as the minimum and maximum, so this holds only
            // while mMarkers is ordered by page index. Returns null when there are no markers.
            integerPair.setMinValue(mMarkers.get(0).getPageIndex());
            integerPair.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }

        return integerPair;
    }

    // from BaseARActivity.7.java


	/**
	 * index must be a valid position in mPageMarkers.
	 */
	public int getPageIndexByCurrentImageIndex(int index) {
		return mPageMarkers.get(index).getNum();
	}

    // from BaseARActivity.7.java


	/**
	 * 对子类公开一个获取所有图片的方法
	 */
	public List<CustomBitmap> getPhotos() {
		return mPhotos;
	}

    // from BaseARActivity.8.java


    public int getQaId() {
        return mBook == null ? 0 : mBook.getQaId();
    }

    // from BaseARActivity.3.java


    public View getRootView() {
        return mRootView;
    }

    // from BaseARActivity.8.java


    public int getUserStarNum() {
        return mUserStarNum;
    }

    // from BaseARActivity.14.java


    /**
     * 找不到marker界面传进来的消息
     *
     * @param what
     */
    public void intentTagToActivity(int what) {
        // Only values 1 to 4 are stored in mShowUgcHelp. Any other value leaves it unchanged.
        switch (what) {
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

    // from BaseARActivity.14.java


    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }

    // from BaseARActivity.10.java


    public boolean isBookInactive() {
        return mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive();
    }

    // from BaseARActivity.3.java


    /** 查找触发事件(单触发和组触发) */
    public boolean isContainPressID(String mTriggerID, String eventID) {
        if (TextUtils.isEmpty(mTriggerID)) {
            return false;
        }
        // Each comma-separated token must equal eventID exactly, with no trimming: "A1,A2" matches
        // "A2", but "A1, A2" does not. eventID must not be null.
        String[] triggerEventArray = mTriggerID.split(",");
        for (String temp : triggerEventArray) {
            if (eventID.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    // from BaseARActivity.11.java


    /**
     * 获取扫描屏幕方向
     */
    public String GetScanOritation() {
        if (mIsOrientation) {
            return LANDSCAPE;
        } else {
            return PORTRAIT;
        }
    }

    // from BaseARActivity.11.java


    public float MsgGetMarkerSizeRatio() {
        // Width is divided by height as floats, so a zero height gives Infinity or NaN instead of
        // throwing. For example, 600 by 800 gives 0.75. mMarkerSize must already be set.
        return (mMarkerSize.getWidth() * 1.0f) / (mMarkerSize.getHeight() * 1.0f);
    }

    // from BaseARActivity.11.java


    public boolean MsgIsMarkerNotExist(int curMarkerId) {
        // The index is converted to a marker ID and matched against the book's deleted page
        // numbers as stored in the database.
        String deletedPageNos = MXRDBManager.getInstance(this).getBook(getBookGuid()).getDeletedPageNos();
        return isContainPressID(deletedPageNos, getMarkerIDByIndex(curMarkerId));
    }

    // from BaseARActivity.11.java


    public boolean MsgIsSuperColorEggs() {
        return mSuperColorEgg;
    }

    // from BaseARActivity.13.java


    public String MsgGetCommonPath() {
        // A path is returned only for a common model type with a non-empty relative path.
        // Otherwise the result is an empty string, never null.
        if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
            return MXRConstant.COMMON_PATH + mCommonModelPath;
        }

        return "";
    }

    // from BaseARActivity.13.java


    /**
     * 重力加速度感应
     */

    public double MsgGetUserAcceleration() {
        // This gives mZvertical in units of standard gravity with the sign flipped. -9.80665
        // yields 1.0 and 4.903325 yields -0.5.
        return mZvertical / -9.80665;
    }

    // from BaseARActivity.13.java


    /**
     * 是否激活
     */

    public int MsgIfActiveThisBook() {
        // A book with exactly one marker is a single-cover book and always reports 1. A null
        // marker list falls through to isBookInactive().
        if (mMarkers != null && mMarkers.size() == 1)
            return 1;//单封面
        return isBookInactive() ? 0 : 1;
    }

    // from BaseARActivity.13.java


    /**
     * 提供随机数
     */

    public int MsgGetRandomModelPathIndex() {
        // Selection depends on the environment's modelSwitching value. "1" picks a random model
        // over the marker count, and "2" uses the page index in the book's reading log. Any other
        // value uses the book's model number shifted down by 1. Both the environment and its
        // modelSwitching must be non-null.
        Environment environment = XMLParse.getInstance().getEnvironment();
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();
        int result;
        if (environment.getModelSwitching().equals("1"))
            result = MethodUtil.getInstance().getRandomModelIndex(mBook.getGUID(), markers.size());
        else if (environment.getModelSwitching().equals("2"))// 通过识别图进行的切换
            result = BookReadingLogUtil.getReadIndex(getBookPath() + "/reading_log.json");
        else
            result = MethodUtil.getInstance().getModelNumber(mBook.getGUID()) - 1;
        return result;
    }

    // from BaseARActivity.13.java


    public boolean MsgNeedUnLockBook() {
        int scanIndex = BookReadingLogUtil.getReadIndex(getBookPath() + "/reading_log.json");
        if (mLockedPageIndex != -1) {
            // Switching is blocked once the scan index reaches the page just before the locked
            // one. With mLockedPageIndex 5, scan indexes 4 and above open the unlock dialog and
            // return true.
            if (scanIndex >= mLockedPageIndex - 1) {//被锁定后，禁止切换
                showUnlockDialog();
                return true;
            }
        }
        return false;
    }

    // from BaseARActivity.14.java


    public boolean MsgNeedCloseAntiAliasing() {
        return mIsIntelCPU;
    }

    // from BaseARActivity.14.java


    public int MsgCheckFolderIsDownloadedAtIndex(int page_index) {
        Marker marker = getMarkerByIndex(page_index);
        String tempPath = getBookPath() + File.separator
                + marker.getFolderName();
        MXRFileListManager fileManager = new MXRFileListManager();

        // Returns 1 only when the folder exists on disk and the file list also marks the page
        // downloaded, otherwise 0.
        if (FileOperator.isFileExist(tempPath)
                && fileManager.pageIsDownloaded(getGUID(),
                marker.getFolderName()))
            return 1;
        else
            return 0;
    }

    // from BaseARActivity.14.java


    public String MsgGetResStoreRootPath() {
        android.util.Log.i("MsgGetResStoreRootPath", MXRConstant.APP_ROOT_PATH + "DreamCommon");
        return MXRConstant.APP_ROOT_PATH + "DreamCommon";
    }

    // from BaseARActivity.14.java


    public boolean MsgGetIsSmoothStyle() {
        // MODE_MULTI_PROCESS makes the values be reread from the file. Defaults are smooth mode
        // off and camera on.
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu", BaseARActivity.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("is_smooth_mode", false);
    }

    // from BaseARActivity.14.java


    public boolean MsgGetIsARCamereOn() {
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu", BaseARActivity.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("is_camera_open", true);
    }

    // from BaseARActivity.15.java


    /**
     * Returns the status bar height as a float only when DensityUtil.isAll holds, and 0 otherwise.
     */
    public float MsgGetStatusBarHeight() {
        if (DensityUtil.isAll(this)) {
            return DensityUtil.getStatusBarHeight(this) * 1.0f;
        }
        return 0f;
    }

    // from BaseARActivity.15.java


    public int MsgOperationMode() {
        return mOperationMode;
    }

    // from BaseARActivity.15.java


    /**
     * Returns 0 until the microphone has been opened once.
     */
    public double MsgGetNoiseLevel() {
        if (microPhoneLevel != null) {
            return microPhoneLevel.getNoiseLevel();
        }
        return 0;
    }

    // from BaseARActivity.15.java


    // Unity函数
    public int MsgModelIsActiveInsideBook(String modelName, int clickable) {
        // Reports every model as active and ignores both arguments.
        return 1;
    }

    // from BaseARActivity.8.java


    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    // from BaseARActivity.10.java


    public boolean isEcnuBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK;
    }

    // from BaseARActivity.14.java



    public boolean isJiaocai(){
        Environment environment = XMLParse.getInstance().getEnvironment();
        // Template "12" counts as isJiaocai, and template "30" below counts as isXinJiaocai.
        return  environment.getTemplateID().equals("12");
    }

    // from BaseARActivity.2.java


	public boolean isOffLine4DClick() {
		return mReturnType == MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
	}

    // from BaseARActivity.6.java


    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    // from BaseARActivity.5.java


    public boolean isShowingSpeedPop() {
        if (selectAudioSpeedPopupWindow != null) {
            return selectAudioSpeedPopupWindow.isShowing();
        }
        return false;
    }

    // from BaseARActivity.10.java


    /***********************************************************
     * 方法区end
     ***********************************************************/

    /**
     * 判断模型是否为单个音频播放类型
     */
    public boolean isSingleAudioAction(Button3D button3D) {
        if (button3D != null && !TextUtils.isEmpty(button3D.getID())) {
            return ARUtil.getInstance().isSingleAudioAction(mEvents, button3D.getID());
        } else {
            return false;
        }
    }

    // from BaseARActivity.14.java


    public void loadResSuc(String info) {
        UnityPlayer.UnitySendMessage("Game", "LoadResSuc", info);
    }

    // from BaseARActivity.2.java


	public void resetReturnType() {
		mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
		mHasMarkerWithLogo = false;
	}

    // from BaseARActivity.9.java


    /**
     * Only has an effect while audio is playing. A custom click stops only CUSTOM audio, and a
     * default click stops only DEFAULT audio. DIY_DEFAULT and UN_KNOW audio are never stopped
     * here.
     */
    public void responseClick(boolean isCustomClick) {
        if (mIsPlayingAudio) {
            if (isCustomClick) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) // 点击的是自定义,需要结束
                {
                    resetState();
                }
            } else {
                if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) // 点击的是默认音乐,需要结束
                {
                    resetState();
                }
            }
        }
    }

    // from BaseARActivity.4.java


	/**
	 * Uses the same marker, course and audio lookup chain as canCallReadThrough, but without the
	 * file-existence check. The press is counted even when nothing is opened.
	 */
	public void responseReadThroughClick(){
		DataStatistics.getInstance(this).pressReadThrough();
		Marker cur_Marker = getMarkerByIndex(mCurrentMarkerIndex);
		if (cur_Marker == null || cur_Marker.getPage() == null) {
			return ;
		}
		// State is reset whenever a page exists, even if no course audio is found afterwards and
		// no activity starts.
		resetState();
		Intent intent = new Intent();
		intent.setClass(this, ReadThroughActivity.class);
		String cur_coursesID = cur_Marker.getPage().getCourseID();
		if(!TextUtils.isEmpty(cur_coursesID)){
			ReadThroughAudio cur_audio = XMLParse.getInstance().getCourses().get(cur_coursesID);
			if(cur_audio != null && !TextUtils.isEmpty(cur_audio.getAudioID())){
				intent.putExtra("audioPath", XMLParse.getInstance().getResources().get(cur_audio.getAudioID()));
				intent.putExtra("play_begin", cur_audio.getStartTime());
				intent.putExtra("play_end", cur_audio.getEndTime());
				intent.putExtra("read_name", cur_coursesID);

				intent.putExtra("path", mBook.getCoverImagePath());
				intent.putExtra("createDate", mBook.getCreateDate());
				intent.putExtra("bookName",  mBook.getBookName());
				intent.putExtra("bookID", mBook.getGUID());
				startActivity(intent);
			}
		}
	}

    // from BaseARActivity.5.java



    public void responseShareSDK(final int shareType) {
        // 切换到主线程执行
        runOnUiThread(new Runnable() {
            public void run() {
                dismissCurrentDialog();
                goCustomShareSDKActivity(shareType, null);
            }
        });
    }

    // from BaseARActivity.5.java


    /**
     * 拍照
     */
    public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE shareType) {
        // A screenshot is requested only in online reading with a live Unity player. The loading
        // dialog shown here is closed by dismissCurrentDialog in responseShareSDK or
        // showCustomToast.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            showModelLoadingDialog();
            mOnLineReadFragment.getUnityPlayer().setTakeScreenshot(MXRConstant.SHARED_PICTURE, 0, shareType);
        }
    }

    // from BaseARActivity.3.java


    /** 告知悬浮动画跟踪的marker */
    public int responseTrackedEventByIndex(int pageIndex) {
        Marker marker = getMarkerByIndex(pageIndex);
        // In the normal-book offline fragment, users for whom showSuperAccountDelete() is false
        // get 0 and no tracked event fires.
        if (mOffLineReadFragment != null && mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
            NormalBookOffLineReadFragment fragment = (NormalBookOffLineReadFragment) mOffLineReadFragment;
            if (!fragment.showSuperAccountDelete()) {// 普通用户
                return 0;
            }
        }
        if (marker != null) {
            // Tracked events use the ID "DE_EVENT_TRACKED+" followed by the marker ID, e.g.
            // "DE_EVENT_TRACKED+12"; popEvents recognises them by this prefix.
            CustomBaseAction tracked = ARUtil.getInstance().responseEvent(BaseARActivity.this, "DE_EVENT_TRACKED" + "+" + marker.getMarkerID(), mEvents);
            return tracked == null ? 0 : tracked.getActionsCount();
        }
        return 0;
    }

    // from BaseARActivity.8.java


    /**
     * 保存阅读百分比
     */
    public void saveHotPointAndReadPercent() {
        if (!TextUtils.isEmpty(mActionID)) {
            if (isNormalBook() && !isContinueReading()) {
                changeReadPercent(mActionID, true);
            }
            mActionID = null;
        }
    }

    // from BaseARActivity.8.java


    public void setBookComment(int comment) {
        mIsComment = comment;
    }

    // from BaseARActivity.14.java





    public void setIsLocked() {
        this.mIsLocked = true;
    }

    // from BaseARActivity.12.java


    public void setIsShowModelFalse() {
        isModelShow = false;
    }

    // from BaseARActivity.11.java


    public void setOnLineHeadVisible(boolean state) {
        // Head views exist only in online reading, so offline mode and a missing fragment do
        // nothing.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE || mOnLineReadFragment == null) {
            return;
        }

        if (state) {
            mOnLineReadFragment.setARHeadViewVisible(true, false);
        } else {
            mOnLineReadFragment.setARHeadViewVisible(false, false);
        }
    }

    // from BaseARActivity.9.java


    public void setScaleFactor(float scale) {
        mScaleFactor = scale;
    }

    // from BaseARActivity.8.java


    public void setUserStarNum(int userStarNum) {
        mUserStarNum = userStarNum;
    }

    // from BaseARActivity.8.java


    public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
        // The type is stored even when the panel is already open, because the picture result is
        // later handled by this type. Button texts change only for ADD_DIY; other types keep the
        // current texts.
        mImageAnimType = type;

        if (mParentImageView.getVisibility() != View.VISIBLE) {
            mParentImageView.setVisibility(View.VISIBLE);
            mScreenBlack.setVisibility(View.VISIBLE);
            Animation alpha = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            mParentImageView.startAnimation(alpha);
        }

        if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
            mImageLocalView.setText(getResources().getString(R.string.add_picture));
            mImageActualView.setText(getResources().getString(R.string.take_a_new_picture));
        }
    }

    // from BaseARActivity.3.java


    /** 删除DIY加页 */
    public void showAddPageDeleteDialog() {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getAddPageDeleteDialog(BaseARActivity.this);
        mCurrentDialog.show();
    }

    // from BaseARActivity.3.java


    /** 添加链接: asks for a website link, which WebsiteCaptureDialog adds as a custom button. */
    public void showWebsiteCaptureDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new WebsiteCaptureDialog(this);
        mCurrentDialog.show();
    }

    /**
     * 评测试听
     */
    public void showAudioCaptureDialog(String wavPath) {
        dismissCurrentDialog();
        // The current dialog is closed even when the path is empty, and then nothing new is shown.
        if (TextUtils.isEmpty(wavPath)) {
            return;
        }
        mCurrentDialog = new AudioCaptureSupportDragDialog(this, wavPath);
        mCurrentDialog.show();
    }

    // from BaseARActivity.5.java


    public void showCustomToast() {
        // 切换到主线程执行
        runOnUiThread(new Runnable() {
            public void run() {
                dismissCurrentDialog();
                MethodUtil.getInstance().showCustomToast(
                        BaseARActivity.this, getString(R.string.save_photo_sdcard_succeed_message),
                        1000);
                updateAlbumView();
            }
        });
    }

    // from BaseARActivity.3.java


    /**
     * 脸谱
     */
    public void showFaceRecordDialog(String resultInfo) {
        dismissCurrentDialog();
        // As with audio capture, an empty result still closes the current dialog.
        if (TextUtils.isEmpty(resultInfo)) {
            return;
        }
        mCurrentDialog = new FaceRecordDialog(this, resultInfo);
        mCurrentDialog.show();
    }

    // from BaseARActivity.4.java


	public void showGoldView (boolean isGetGold) {
		if(null != mGoldShowView)
		{
			mGoldShowView.showGold(isGetGold);
		}		
	}

    // from BaseARActivity.5.java


    public void showSpeedPopupWindow(View view) {
        // Calling this again toggles the popup. It requires selectAudioSpeedPopupWindow to be set,
        // because only isShowingSpeedPop tolerates null.
        if (selectAudioSpeedPopupWindow.isShowing()) {
            selectAudioSpeedPopupWindow.dismiss();
        } else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The popup is placed 8dp from the right edge and 205dp above the anchor's top in
            // window coordinates.
            selectAudioSpeedPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DensityUtil.dip2px(this, 8), location[1] - DensityUtil.dip2px(this, 205));
        }
    }

    // from BaseARActivity.3.java


    /**
     * 显示视频创建的Dialog
     */
    public void showVideoCreatingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new VideoCreatingDialog(this);
        mCurrentDialog.show();
    }

    // from BaseARActivity.10.java


    /********************************ugc区start************************************/

    /**
     * 开始录制用户语音
     * @param path 保存用户录音的文件
     * @return 路径为空或录制启动失败时返回false，否则返回true
     */
    public boolean startUGCRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        mMediaRecord = new MediaRecorder();
        // 设置音频录入源
        mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录制文件的输出格式
        mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 设置音频编码的比特率
        mMediaRecord.setAudioEncodingBitRate(44100);
        // 设置输出文件的路径
        mMediaRecord.setOutputFile(path);
        // 设置音频文件编码
        mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 预期准备
        try {
            mMediaRecord.prepare();
            mMediaRecord.start();
        } catch (Exception e) {
            mMediaRecord.release();
            mMediaRecord = null;
            return false;
        }
        return true;
    }

    // from BaseARActivity.15.java


    public void stopInteractionSound() {
        UnityPlayer.UnitySendMessage("Game", "StopInteractionSound", "");
    }

    // from BaseARActivity.10.java


    /**
     * 停止录制，并保存
     * @return 存在录制时返回true
     */
    public boolean stopUGCRecord() {
        boolean result = false;
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException e) {
            } finally {
                mMediaRecord = null;
            }
            result = true;
        }
        return result;
    }

    // from BaseARActivity.15.java


    public void unityStartBuiltInGame() {
        UnityPlayer.UnitySendMessage("Game", "unityStartBuiltInGame", "");
    }

    // from BaseARActivity.14.java



    /**
     * 更新AlbumView
     */
    public void updateAlbumView() {

        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.getNewestBitmap(new File(
                    MXRConstant.SCREEN_SHOT_PATH + getBookName()));
        }
    }

    // from BaseARActivity.10.java


    /**
     * 检查该手绘书是否已经激活，true的话需要激活，false不需要激活
     */
    public boolean isBookNeedInactive() {
        if (mMxrFileListManager == null) {
            mMxrFileListManager = new MXRFileListManager();
            mIsNeedInactive = mMxrFileListManager.isNeedInactive(BaseARActivity.this, getGUID());
        }
        return mIsNeedInactive = mMxrFileListManager.isNeedInactive(BaseARActivity.this, getGUID());
    }

    // from BaseARActivity.15.java


    protected void playDialogAnswerAudio(BaseAction baseAction, View pressView) {

    }

    // from BaseARActivity.7.java


	public void MsgActiveResetButton() {
		canShakeActionInvoke = true;
	}

    // from BaseARActivity.12.java


    /**
     * Does nothing without an online fragment. In that case the screenshot UI is not shown again
     * with "1".
     */
    public void MsgCanDoScreenShot() {
        //只需要表示可以截图了就行了 至于字文件夹 则unity中拼好
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "PickerImage", MXRConstant.SHARED_PICTURE);
            mOnLineReadFragment.getUnityPlayer().startCapture(MXRConstant.SHARED_PICTURE);
            MsgShowOrCloseUI("1");
        }
    }

    // from BaseARActivity.15.java


    public void MsgChangeNavBarClickIndex(int index) {

    }

    // from BaseARActivity.7.java


	public void MsgDisActiveResetButton() {
		canShakeActionInvoke = false;
	}

    // from BaseARActivity.11.java


    public void MsgIsData() {
        if (arNoResDialog != null) {
            arNoResDialog.dismiss();
            arNoResDialog = null;
        }
    }

    // from BaseARActivity.12.java


    public void MsgIsJoystickGameModel(int isJoystick) {
        // Any non-zero value counts as true.
        if (isJoystick == 0) {
            isJoystickGameModel = false;
        } else {
            isJoystickGameModel = true;
        }
    }

    // from BaseARActivity.12.java


    //普通模式和自定义模式 截图 可以根据isCommonModelType
    public void MsgIsNewCwScreenShotMode(boolean isCommonModelType) {
        this.isCommonModelType = isCommonModelType;
        android.util.Log.i("Test", "isCommonModelType:" + isCommonModelType);
    }

    // from BaseARActivity.13.java


    public void MsgIsNewResetModel(boolean isNewReset) {
        this.isNewReset = isNewReset;
    }

    // from BaseARActivity.12.java


    public void MsgIsShowModel(int isShow) {
        // Any non-zero value counts as true.
        if (isShow == 0) {
            isModelShow = false;
        } else {
            isModelShow = true;
        }
    }

    // from BaseARActivity.12.java


    public void MsgLeaveOnLineGame() {
        try {
            // Failures are logged, not rethrown, so callers continue.
            UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    // from BaseARActivity.13.java


    /**
     * 关闭相机
     */
    public void MsgOnFinishCapture() {
        // The camera capture is finished only outside offline mode and only when a Unity player
        // exists.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
                mOnLineReadFragment.getUnityPlayer().finishCapture();
            }
        }
    }

    // from BaseARActivity.11.java


    public void MsgOnLineModelButtonClickEvent(String markerIdAndBtnName) {
        android.util.Log.i("outPageNo", "markerIdAndBtnName = " + markerIdAndBtnName);
        // The input has the form "markerId,buttonName", and fields after the second are ignored.
        // String.split drops trailing empty strings, so "m1," yields one element and is skipped.
        if (!TextUtils.isEmpty(markerIdAndBtnName) && markerIdAndBtnName.contains(",")) {
            String[] split = markerIdAndBtnName.split(",");
            if (split.length > 1) {
                resReadLog(split[0], split[1], true);
            }
        }
    }

    // from BaseARActivity.15.java


    public void MsgReleaseCam() {
        mclCamera.getInstance(getApplicationContext()).Release();
    }

    // from BaseARActivity.13.java


    /**
     * 清屏
     */
    public void MsgResetDrawBookWhenClickButton() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "ResetDrawBookWhenClickButton", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    // from BaseARActivity.15.java


    public void MsgSetBackViewVisibility(int p) {

    }

    // from BaseARActivity.13.java


    public void MsgSetResetType(int resetType) {
        // Any non-zero reset type turns on the custom reset path in MsgResetModelPosAndScale.
        if (resetType == 0)
            mIsCustomModelReset = false;
        else
            mIsCustomModelReset = true;
    }

    // from BaseARActivity.12.java


    public void MsgShowAndHideCustomButtons(int index) {
        try {
            UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons", String.valueOf(index));
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    // from BaseARActivity.12.java


    public void MsgShowAndHideOnLineButtons(int index) {
        try {
            UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons", String.valueOf(index));
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    // from BaseARActivity.12.java


    //控制 截图界面按钮的出现与消失
    public void MsgShowOrCloseUI(String params) {
        UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", params);
    }

    // from BaseARActivity.5.java


    /**
     * 发送截图消息
     */
    public void MsgTakeScreenshot(final String filePath) {
        if (mOnLineReadFragment != null) {
            // Common model types only send "0" to MsgShowOrCloseUI and take no screenshot.
            if (isCommonModelType) {
                MsgShowOrCloseUI("0");
            } else {
                // Unity is told about the file before the screenshot is taken.
                UnityPlayer.UnitySendMessage("Game", "PickerImage", filePath);
                mOnLineReadFragment.getUnityPlayer().startCapture(filePath);
            }
        }
    }

    // from BaseARActivity.13.java


    /**
     * 确定当前是否有识别图
     *
     * @param tag 0-无识别图；其他-有识别图
     */
    public void MsgTellDrawBooksModeMarker(int tag) {
        if (isHandDrawBook()) {
            // Only hand-drawn books record the flag. Tag 0 means no marker, and any other value
            // means one is present.
            if (tag == 0) {
                mHasMarkerWithLogo = false;
            } else {
                mHasMarkerWithLogo = true;
            }
        }

    }

    // from BaseARActivity.12.java


    //有模型的marker正常显示中 进入立即体验
    public void MsgTrainAndLoadBookMarker() {
        // Set before the load message so the load is marked as started from the train flow.
        mIsLoadMarkerFromTrain = true;
        UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
    }

    // from BaseARActivity.12.java


    public void MsgWhenSwitchOfflineToOnLine() {
        try {
            UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }
}
