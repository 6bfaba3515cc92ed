/*
 * Shows a picture book one page (marker) at a time. Each page is either a static image loaded with
 * Glide or a spine animation that a local HTML page draws inside a WebView. onCreate loads the
 * book record by its guid, then starts a daemon thread that parses the book config into events,
 * markers, resources and per-page subtitle lists. That thread posts LOADING_COMPLETED to mHandler,
 * which sets the orientation and layout and reopens the last page read. Every page switch goes
 * through changePage, setPageNav and resetButtonViews, and the ARInterface callbacks below build
 * hotspot buttons and image, video and web dialogs. Two players share one Timer: mMediaPlayer for
 * button audio with mSeekBar, and mMediaPlayer2 for the page's subtitle media with seekBarSub and
 * proTime; playOrPauseAudio keeps them from playing over each other.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.WebViewActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dueeeke.videoplayer.listener.PlayerEventListener;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SpineImageAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.ArDialogListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.CustomBaseAction;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.SubTitles;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Web3D;
import com.syviria.dreambook.model.Website;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.Md5Encode;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PageFactory;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.oldapp.dreambook.view.widget.MattingView;
import com.syviria.oldapp.dreambook.view.widget.PageWidget;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the menu and subtitle controls, and as a touch listener only
 * for the forward and backward buttons, where press length matters. It also serves as the
 * ARInterface and ArDialogListener target for the event engine and the dialogs.
 */
public class SpineArActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, ArDialogListener, View.OnTouchListener {
    protected View mMxbLayout = null;
    /**
     * Message codes handled by handleMyMessage; the loading thread sends DOWNLOAD_ERROR and
     * LOADING_COMPLETED through sendMessage once parsing ends.
     */
    private static final int DOWNLOAD_ERROR = 2;
    private static final int LOADING_COMPLETED = 1;
    private static final int LOADING_PROGRESS = 3;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private TextView tvName;
    private TextView tvMenu;
    private WebView webSpine;
    private View includeMenu;
    private ImageView ivCloseMenu;
    private LinearLayout scanLl;
    private ImageView ivMarker;
    private FrameLayout rlGuide;
    private LinearLayout llFeedback;
    private LinearLayout llShare;
    /**
     * Holds the same list object as the current marker's subTitles (showSubTitle assigns the
     * reference), so writes to proTime, playType and totleTime land in the marker and survive a
     * page change.
     */
    private List<SubTitles> subTitlesCurrent = new ArrayList<>();
    /**
     * Position in subTitlesCurrent; the arrow buttons copy it back into marker.subTitleIndex, so
     * returning to a page reopens the same entry.
     */
    private int subTitlesCurrentIndex = 0;
    private TextView tvSubTitle;
    private ImageView ivRight;
    private ImageView ivLeft;
    private ImageView ivSub;
    /**
     * True while subtitle media is meant to play; while set, the timer posts ASSIGN_SEEKBAR_SUB.
     * stopAudio2 and stopMedia2 clear it.
     */
    private boolean isPlaySub = false;
    private ImageView ivForWard;
    private ImageView ivBackWard;
    // 电子书对像

    public Book mBook = null;

    // 电子书路径
    protected String mBookPath = null;

    // 事件集合
    protected HashMap<String, BaseEvent> mEvents = null;

    // 资源集合
    private HashMap<String, String> mResources = null;

    // 当前事件ID
    private ArrayList<String> mCurrentEventIDs = null;

    // 图片集合
    protected List<CustomBitmap> mPhotos = null;
    private ArrayList<Integer> mPageIndexs = null;

    /**
     * Filled by the loading thread from XMLParse; a position in this list is the page index that
     * mCurrentImageIndex, the thumbnail grid and the swipe handlers use.
     */
    protected ArrayList<Marker> mMarkers = null;
    /**
     * Starts as the parsed marker size (400x400 if none), is reset by the loading thread, and is
     * replaced in setImageSwitch by the decoded pixel size of the page image.
     */
    private Size mMarkerSize = null;

    /**
     * A marker wider than 1.3 times its height switches the book to landscape; for example
     * 1600x1000 gives 1.6 and is landscape, while 1200x1000 gives 1.2 and stays portrait.
     */
    private final float WIDTH_HEIGHT_RATIO = 1.3F;

    // 是否是横屏模式
    protected boolean mIsOrientation = false;

    /**
     * Square side in pixels for hotspot buttons when no bitmap-based size applies, read from the
     * model_3d_normal dimension.
     */
    private int mDefaultButtonSize = 0;

    /**
     * Screen-to-marker scale, the smaller of the width and height ratios; getButtonSizeForNewBook
     * multiplies bitmap sizes by it.
     */
    private float mScaleFactor = 0;

    // 初始化开始阅读绘本的时间
    protected long mStartReadingTime = 0;

    // Loading框
    private Dialog mCurrentDialog = null;

    // View对像
    private View mView = null;

    // 是否设置360事件信号
    public boolean has360SceneAction = false;

    /**
     * Extensions accepted as page images; isPicSupport compares them against a lower-cased suffix.
     */
    private String[] EXTENSION_SUFFIX = {"jpg", "png", "jpeg", "gif", "bmp"};

    /**
     * Number of columns in the thumbnail grid: 3 in portrait and 5 in landscape, set in showMarker
     * before setPhotos runs.
     */
    private int photoNum = 3;

    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;

    protected int mCurrentMarkerIndex = 0;

    /**
     * Index of the page on screen; onPause writes it to the reading log and showMarker reads it
     * back to reopen the book.
     */
    protected int mCurrentImageIndex = 0;

    /**
     * Page index whose reading session was last started; -1 means none has been started yet, so
     * setPageNav only calls readBookStart.
     */
    public int mLastPageIndex = -1;

    /**
     * File name appended to the book path for the saved read position; reading_log_name starts
     * with this value.
     */
    private final String READING_LOG_NAME = "/reading_log.json";
    private int mImagePadding;
    protected String reading_log_name = READING_LOG_NAME;

    protected FrameLayout mDefaultParentView = null;


    /**
     * Comma-separated IDs of deleted pages. showSuperAccountDelete reloads it from the book
     * record, and deletePage appends to it after the server accepts a delete.
     */
    public String mDeleteMarkerIds = "";

    private CustomMarker mCurrentCustomMarker = null;

    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    private long startTime = 0;

    private GestureDetector mGestureDetector = null;

    /**
     * Spine JSON path handed to the page through the bridge's getRes; changMarker overwrites it
     * before each load, and btnTest reloads the starting value.
     */
    private String spinePath = "file:///sdcard/DreamBook/zy/syhxh-01.json";
    /**
     * Local HTML page loaded for every spine page; it draws whatever getRes returns.
     */
    private String spineUrl = "file:///android_asset/spine/index.html";

    /**
     * Area the hotspot buttons are placed and clamped in. It is 400x400 until resetDragSize fits
     * it to the marker on screen.
     */
    protected Size mMaxDragSize = null;

    /**
     * Passed to every media dialog; 0 until a hotspot button click sets it to 2.
     */
    private int statisticsType = 0;

    /**
     * ID of the last shown image, video, website or audio action; it is counted toward read
     * progress when audio finishes or in saveHotPointAndReadPercent.
     */
    private String mActionID = null;

    private int mCoinNumWidth = 0;

    private int mCoinNumHeight = 0;

    /**
     * Set once any hot point is counted, so onDestroy sends the ".change_percent" broadcast.
     */
    private boolean hasClickHot = false;

    /**
     * Player for hotspot button audio; created in startMedia(Audio), paused by stopMedia and
     * released and set to null by stopAudio.
     */
    private ExoMediaPlayer mMediaPlayer = null;

    /**
     * Player for the current subtitle entry's media; created in startMedia(String), paused by
     * stopMedia2 and released by stopAudio2.
     */
    private ExoMediaPlayer mMediaPlayer2 = null;

    /**
     * True while button audio is playing; while set, the timer posts ASSIGN_SEEKBAR and
     * playOrPauseAudio(Audio) treats a new click as a stop.
     */
    private boolean mIsStart = false;

    private ImageView mCurrentAudioView = null;

    /**
     * The hotspot button view last clicked; its tag holds the Button3D, which resetCurrentView
     * uses to restore the normal icon after the playing animation.
     */
    private ImageView mCurrentDefaultView = null;

    /**
     * Timer period in ms for progress updates; ASSIGN_SEEKBAR and ASSIGN_SEEKBAR_SUB select which
     * bar a tick updates.
     */
    private final int INTERVAL_TIME = 100;
    private final int ASSIGN_SEEKBAR = 3;
    private final int ASSIGN_SEEKBAR_SUB = 4;
    /**
     * One timer drives both progress bars. startTimer cancels any earlier one, so at most one task
     * ever posts updates.
     */
    private Timer mTimer;
    private TextView tvTimeTotal;
    private TextView tvTimeStart;
    private SeekBar mSeekBar;
    private FrameLayout rlSeekLayout;
    private boolean seekToPause = false;
    private SeekBar seekBarSub;
    /**
     * Down event of the last accepted fling; the page-curl widget replays it to animate the turn
     * toward the side given by toPage.
     */
    private MotionEvent event;
    private ProgressBar proTime;
    private LinearLayout llSubVideo;
    private LinearLayout llSubtitle;


    /**
     * 0 means no press is pending; otherwise it is the time of the first press that the 500 ms
     * check in onTouch is waiting on.
     */
    private long firstClickTime;

    private long secondClickTime;

    private long stillTime;

    /**
     * Timer ticks and the loading thread post here; MyHandler keeps only a weak reference to the
     * activity.
     */
    private Handler mHandler = new MyHandler(this);

    private boolean isUp = false;
    private boolean isDoubleClick = false;
    private boolean isLongClick = false;
    /**
     * Direction for the repeating long-press seek: 0 means backward, 1 means forward.
     */
    private int wardType = 0;

    // 长按快退/快进时每100毫秒移动1秒
    CountDownTimer countDownTimerup = new CountDownTimer(10000000, 100) {

        // The timer's 10,000,000 ms total means it keeps ticking until ACTION_UP, ACTION_CANCEL or
        // onDestroy cancels it. Holding for 2 s gives about 20 ticks, so about 20 s of seek.
        @Override
        public void onTick(long millisUntilFinished) {
            if (wardType == 0) {
                videoBackWard(1000);
            } else {
                videoForWard(1000);
            }
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Set when a long-press seek paused subtitle media that was playing, so releasing the button
     * resumes it.
     */
    private boolean isNeedStart = false;

    /**
     * Page-curl overlay; it is shown only while a turn animates, and its finish callback hides it
     * again.
     */
    PageWidget bookPage;
    private PageFactory pageFactory;
    SpineImageAdapter spinnerAdapter;
    private ReadTimeUtils mReadTimeUtils;
    // 翻页方向：1--向前，2--向后
    private int toPage = 0;
    /**
     * changMarker lowers this from 200 to 50 before its first post, so every spine load is delayed
     * by 50 ms.
     */
    private long delayTime = 200;

    /**
     * initView must run before initData, because initData configures webSpine and reads fields
     * that initView binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spine_ar);
        initView();
        initData();
    }

    /**
     * Binds every view, prepares the page-curl factory and wires the two seek bars and all click
     * and touch listeners. The fields it assigns that are declared near the end of the class still
     * take part here.
     */
    private void initView() {

        ivForWard = findViewById(R.id.ivForWard);
        ivBackWard = findViewById(R.id.ivBackWard);
        seekBarSub = findViewById(R.id.seekBarSub);
        ivSub = findViewById(R.id.ivSub);
        llSubVideo = findViewById(R.id.llSubVideo);
        llSubtitle = findViewById(R.id.llSubtitle);
        scrollView = findViewById(R.id.scrollView);
        proTime = findViewById(R.id.proTime);
        ivLeft = findViewById(R.id.ivLeft);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        ivRight = findViewById(R.id.ivRight);
        rlGuide = findViewById(R.id.rlGuide);
        mGoldNumView = findViewById(R.id.ll_number_container);
        mMxbLayout = findViewById(R.id.ll_offline_mxb);
        llFeedback = findViewById(R.id.llFeedback);
        llShare = findViewById(R.id.llShare);
        flMian = findViewById(R.id.flMian);
        recyclerView = findViewById(R.id.recyclerView);
        mDeletePageView = findViewById(R.id.iv_emergency_delete);
        mDefaultParentView = findViewById(R.id.fl_default_parent);
        ivMarker = findViewById(R.id.ivMarker);
        includeSubtitle = findViewById(R.id.includeSubtitle);
        ivCloseMenu = findViewById(R.id.ivCloseMenu);
        includeMenu = findViewById(R.id.includeMenu);
        scanLl = findViewById(R.id.llScan);
        tvName = findViewById(R.id.tvName);
        flMenu = findViewById(R.id.flMenu);
        tvMenu = findViewById(R.id.tvMenu);
        btnTest = findViewById(R.id.btnTest);
        webSpine = findViewById(R.id.webSpine);
        ivBack = findViewById(R.id.ivBack);
        tvTimeStart = findViewById(R.id.tvStart);
        tvTimeTotal = findViewById(R.id.tvTotal);
        rlSeekLayout = findViewById(R.id.rlSeekLayout);

        bookPage = findViewById(R.id.bookpage);

        // The same setPageMode, setPageWidget and openBook sequence runs again in
        // onConfigurationChanged after bookPage.initPage().
        PageFactory.getInstance();
        pageFactory = PageFactory.createPageFactory(this);

        bookPage.setPageMode();
        pageFactory.setPageWidget(bookPage);
        pageFactory.openBook();

        // Turns requested by the curl widget go straight to the factory and are reported as
        // handled; center and cancel do nothing.
        bookPage.setTouchListener(new PageWidget.TouchListener() {
            @Override
            public Boolean prePage() {
                pageFactory.prePage();
                return true;
            }

            @Override
            public void center() {

            }

            @Override
            public void cancel() {

            }

            @Override
            public Boolean nextPage() {
                pageFactory.nextPage();
                return true;
            }

            // Hides the overlay once the curl animation ends, so the real page view under it is
            // visible again.
            @Override
            public void finish() {
                bookPage.setVisibility(View.INVISIBLE);
            }
        });

        mSeekBar = findViewById(R.id.seekBar);
        // onProgressChanged fires for both timer updates and user drags, so the elapsed-time label
        // follows either one.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                seekToPause = false;
                tvTimeStart.setText(DateUtil.calculate(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release, seeks the button audio to the dragged point, resumes it, refreshes the
            // total time, restarts the timer and puts the playing animation back on the audio
            // view.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaPlayer.seekTo(seekBar.getProgress());
                mMediaPlayer.continuePlay();
                tvTimeTotal.setText(DateUtil.calculate((int) mMediaPlayer
                        .getDuration()));
                mIsStart = true;
                startTimer();
                if (mCurrentAudioView != null) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
                    ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);

                }
            }
        });

        // The thin proTime bar mirrors seekBarSub; releasing seeks the subtitle player and sets
        // isPlaySub so timer ticks keep both bars moving.
        seekBarSub.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                proTime.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaPlayer2.seekTo(seekBar.getProgress());
                mMediaPlayer2.continuePlay();
                isPlaySub = true;
                startTimer();
            }
        });


        ivBack.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
        flMenu.setOnClickListener(this);
        ivCloseMenu.setOnClickListener(this);
        mDeletePageView.setOnClickListener(this);
        scanLl.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivSub.setOnClickListener(this);
        // The seek buttons take raw touches instead of clicks so onTouch can tell a tap, a double
        // press and a hold apart.
        ivForWard.setOnTouchListener(this);
        ivBackWard.setOnTouchListener(this);
    }

    /**
     * Classifies presses on the forward and backward buttons. A press still held after 500 ms
     * starts the repeating 1 s seek. A press released before then seeks 10 s once. A second press
     * within 500 ms of the first cancels that single seek. The handler returns true, so no click
     * is delivered.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                // Only a press with no press pending starts the 500 ms check; a press while one is
                // pending is treated as a possible second press instead.
                if (firstClickTime == 0 && secondClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    // 500毫秒后仍未抬起视为长按，否则视为单击（双击时不处理）
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Still held at 500 ms: this is a long press. The times are cleared,
                            // the direction is taken from the pressed view, and the repeating seek
                            // starts.
                            if (!isUp) {
                                isLongClick = true;
                                firstClickTime = 0;
                                secondClickTime = 0;
                                isDoubleClick = false;
                                if (view.getId() == R.id.ivBackWard) {
                                    wardType = 0;
                                } else if (view.getId() == R.id.ivForWard) {
                                    wardType = 1;
                                }
                                countDownTimerup.start();
                            } else {
                                // Released before 500 ms. Example: down at 0 and up at 150 seeks
                                // 10 s. Down at 0, up at 100, down at 300 and up at 400 marks a
                                // double press (300 < 500), and no seek happens.
                                if (!isDoubleClick) {
                                    if (view.getId() == R.id.ivBackWard) {
                                        videoBackWard(10000);
                                    } else if (view.getId() == R.id.ivForWard) {
                                        videoForWard(10000);
                                    }
                                }
                                isDoubleClick = false;
                                firstClickTime = 0;
                                secondClickTime = 0;
                            }

                        }
                    }, 500);
                } else {
                    // stillTime is measured from the first press; under 500 ms, the pending check
                    // skips its single seek and clears the flag.
                    secondClickTime = System.currentTimeMillis();
                    stillTime = secondClickTime - firstClickTime;

                    if (stillTime < 500) {
                        isDoubleClick = true;
                        firstClickTime = 0;
                        secondClickTime = 0;
                    }

                }

                break;
            // Release stops the repeating seek. If the long press paused playing subtitle media,
            // it resumes here.
            case MotionEvent.ACTION_UP:
                countDownTimerup.cancel();
                isUp = true;
                if (isLongClick) {
                    isLongClick = false;
                    if (isNeedStart) {
                        isNeedStart = false;
                        if (mMediaPlayer2 != null) {
                            mMediaPlayer2.continuePlay();
                        }
                    }

                }
                break;
            // A cancelled gesture, such as a parent taking the touch, is cleaned up the same way
            // as a release.
            case MotionEvent.ACTION_CANCEL:
                isUp = true;
                countDownTimerup.cancel();
                if (isLongClick) {
                    isLongClick = false;
                    if (isNeedStart) {
                        isNeedStart = false;
                        if (mMediaPlayer2 != null) {
                            mMediaPlayer2.continuePlay();
                        }
                    }

                }
                break;
        }


        // Consuming every event keeps the views from also producing clicks.
        return true;
    }

    /**
     * Dispatches every click; the menu branches toggle the menu first, so playOrPauseAudio sees
     * the new isShowMenu value.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            finish();

        } else if (id == R.id.btnTest) {
            changMarker(spinePath);

        } else if (id == R.id.tvMenu) {
            // Opening the menu pauses subtitle media through playOrPauseAudio, and stopMedia then
            // pauses button audio as well.
            showMenu();
            playOrPauseAudio();
            stopMedia();

        } else if (id == R.id.flMenu) {
            // Closing calls playOrPauseAudio again, but the earlier pause cleared isPlaySub, so
            // subtitle media is not restarted.
            showMenu();
            playOrPauseAudio();

        } else if (id == R.id.ivCloseMenu) {
            showMenu();
            playOrPauseAudio();

        } else if (id == R.id.iv_emergency_delete) {
            showPageDeleteDialog();

        } else if (id == R.id.llShare) {
            goCustomShareSDKActivity(0, null);

        } else if (id == R.id.llFeedback) {
            goSuggestionActivity();

        } else if (id == R.id.llScan) {
            // Opens the AR scanning screen for this book, telling it the request comes from this
            // reader and which orientation to use.
            Intent intent = new Intent(SpineArActivity.this, MXRARActivity.class);
            intent.putExtra("guid", getGUID());
            intent.putExtra("isSpineArBook", true);
            intent.putExtra("spineOrientation", mIsOrientation);
            startActivity(intent);
        } else if (id == R.id.ivLeft) {
            // savePlayType records a paused entry before the index moves. The index stops at 0;
            // for example, index 1 becomes 0, and 0 stays 0.
            savePlayType();
            if (subTitlesCurrentIndex <= 1) {
                subTitlesCurrentIndex = 0;
            } else {
                subTitlesCurrentIndex = subTitlesCurrentIndex - 1;
            }
            // Stored on the marker so revisiting the page opens the same subtitle entry.
            mMarkers.get(mCurrentImageIndex).subTitleIndex = subTitlesCurrentIndex;
            setSubTitle();
        } else if (id == R.id.ivRight) {
            // The index stops at the last entry; for example, with 3 entries, index 2 stays 2.
            savePlayType();
            if (subTitlesCurrentIndex >= subTitlesCurrent.size() - 1) {
                subTitlesCurrentIndex = subTitlesCurrent.size() - 1;
            } else {
                subTitlesCurrentIndex = subTitlesCurrentIndex + 1;
            }
            mMarkers.get(mCurrentImageIndex).subTitleIndex = subTitlesCurrentIndex;
            setSubTitle();
        } else if (id == R.id.ivSub) {
            // Button audio is paused first; then isPlaySub is flipped, the icon is updated, and
            // playOrPauseAudio starts, pauses or resumes the subtitle player to match.
            stopMedia();
            isPlaySub = !isPlaySub;
            setZimuVideo(isPlaySub);
            playOrPauseAudio();
        }
    }


    /**
     * Seeks the subtitle player back by time ms and stops at 0. For example, position 7000 with
     * time 10000 becomes 0. Nothing happens when no subtitle player exists.
     */
    private void videoBackWard(long time) {
        if (mMediaPlayer2 != null) {
            long currentPosition = mMediaPlayer2.getCurrentPosition();
            if (currentPosition < time) {
                currentPosition = 0;
            } else {
                currentPosition = currentPosition - time;
            }
            proTime.setProgress((int) currentPosition);
            // Saving the position into the entry lets startMedia(String) resume there after a page
            // change.
            subTitlesCurrent.get(subTitlesCurrentIndex).proTime = (int) currentPosition;
            mMediaPlayer2.seekTo(currentPosition);
            // During a long press, playback is paused while seeking, and isNeedStart asks onTouch
            // to resume it on release.
            if (isLongClick && mMediaPlayer2.isPlaying()) {
                isNeedStart = true;
                mMediaPlayer2.pause();
            }
            // Reaching position 0 ends the media: the icon goes to paused, and stopAudio2 releases
            // the player.
            if (currentPosition == 0) {
                setZimuVideo(false);
                stopAudio2();
            }
        }
    }

    /**
     * Seeks the subtitle player forward by time ms. When less than time remains, or it is already
     * at the end, it jumps to 0, which then ends playback as in videoBackWard. For example,
     * duration 60000, position 55000 and time 10000 leave 5000 ms, so the position becomes 0.
     */
    private void videoForWard(long time) {
        if (mMediaPlayer2 != null) {
            long currentPosition = mMediaPlayer2.getCurrentPosition();
            if (mMediaPlayer2.getDuration() == currentPosition) {
                currentPosition = 0;
            } else {
                if (mMediaPlayer2.getDuration() - currentPosition < time) {
                    currentPosition = 0;
                } else {
                    currentPosition = currentPosition + time;
                }
            }
            proTime.setProgress((int) currentPosition);
            subTitlesCurrent.get(subTitlesCurrentIndex).proTime = (int) currentPosition;
            mMediaPlayer2.seekTo(currentPosition);
            if (isLongClick && mMediaPlayer2.isPlaying()) {
                isNeedStart = true;
                mMediaPlayer2.pause();
            }
            if (currentPosition == 0) {
                setZimuVideo(false);
                stopAudio2();
            }
        }

    }

    /**
     * TimerTask runs on the timer's own thread, so it only posts message codes; the bars change in
     * handleMyMessage on the main thread.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        // Both checks run on every tick, so button audio and subtitle media bars can both move on
        // the same tick.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mIsStart) {
                    mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
                }
                if (isPlaySub) {
                    mHandler.sendEmptyMessage(ASSIGN_SEEKBAR_SUB);
                }
            }
        }, INTERVAL_TIME, INTERVAL_TIME);
    }

    /**
     * Cancels and drops the timer; callers that start the timer again get a fresh one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 跳转到分享页
    public void goCustomShareSDKActivity(int shareType, String spineArBookImagePath) {
        // Does nothing without a loaded book. The oriention extra is 1 for portrait and 0 for
        // landscape, the inverse of mIsOrientation.
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            // With no image path passed, the cover image is shared; book_real_path always carries
            // the cover.
            intent.putExtra("oriention", !mIsOrientation ? 1 : 0);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            // 未传入图片路径时使用绘本封面路径
            String picturePath = spineArBookImagePath == null ? mBook.getCoverImagePath() : spineArBookImagePath;
            intent.putExtra("path", picturePath);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", shareType);
            intent.putExtra("bookDesc", mBook.getDescription());
            intent.putExtra("book_real_path", mBook.getCoverImagePath());//传入真实原图路径

            startActivity(intent);

        }
    }

    // 跳转到反馈
    private void goSuggestionActivity() {
        // currentIndex is the printed page number of the current marker, or -1 when the marker has
        // no page.
        Intent intent = new Intent(SpineArActivity.this, SuggestionActivity.class);
        intent.putExtra("showFeedBackView", true);
        intent.putExtra("bookName", mBook.getBookName());
        intent.putExtra("currentIndex", getMarkerPageIndexByMarkerIndex(mCurrentImageIndex));
        intent.putExtra("bookGUID", getGUID());
        startActivity(intent);
    }

    /**
     * Shows the loading dialog, loads the book by guid (the activity finishes if it is missing),
     * resets reading state and starts LoadingDataThread. Its results come back through mHandler;
     * the WebView is configured meanwhile.
     */
    private void initData() {

        showLoadingDialog();

        String guid = getIntent().getStringExtra("guid");
        if (!TextUtils.isEmpty(guid)) {
            mBook = MXRDBManager.getInstance(this).getBook(guid);
        }
        // Without a book record, nothing else can load, so the activity closes before any view or
        // thread depends on mBook.
        if (mBook == null) {
            finish();
            return;
        } else {
            MXRDataCollect.getInstance().readBookStop(getGUID());
            // In this class mStartReadingTime is still 0 here, so readTime is not used, and the
            // duration upload below runs only when it is already positive.
            long readTime = System.currentTimeMillis() - mStartReadingTime;
            DataCollectionService.startDataCollectionService(SpineArActivity.this, 0);
            // 调用接口统计累计阅读绘本时长
            if (mStartReadingTime > 0) {
                // Duration is sent in whole seconds; for example, 12,600 ms becomes 13.
                ConnectServerFacade.getInstance().addBookDurationData(SpineArActivity.this, mBook.getGUID(), Math.round(readTime / 1000f));
            }
            ARUtil.getInstance().saveScreenShotsUrl(SpineArActivity.this, "");
            ARUtil.getInstance().deleteScreenShots();
            ARUtil.getInstance().saveIsReading(SpineArActivity.this, false);
            mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());
            mStartReadingTime = System.currentTimeMillis();
        }
        // 阅读时间记录
        mReadTimeUtils = new ReadTimeUtils(getBookPath());
        // Loads the saved per-button counts that addView shows and addReadTime increases.
        mReadTimeUtils.read();

        mCoinNumWidth = getResources().getDimensionPixelSize(R.dimen.login_register_8);
        mCoinNumHeight = getResources().getDimensionPixelSize(R.dimen.login_register_14);

        mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);

        mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

        mMarkerSize = XMLParse.getInstance().getMarkerSize();
        // Sizes start as 400x400 when nothing is parsed yet; the loading thread and resetDragSize
        // replace them later.
        if (mMarkerSize == null) {
            mMarkerSize = new Size(400, 400);
        }
        mMaxDragSize = new Size(400, 400);

        // A daemon thread does not keep the process alive; it reports back only through
        // sendMessage.
        LoadingDataThread thread = new LoadingDataThread();
        thread.setDaemon(true);
        thread.start();

        DataStatistics.getInstance(this).statisticsOpenBook(getGUID());
        MethodUtil.getInstance().removeWatermark(this, null, true);

        initWebViewSettings();

        webSpine.setWebChromeClient(new chromClient());
        webSpine.setWebViewClient(client);
        // Exposes JSSpine to the page's script as the global "spine" object, so the page can call
        // spine.getRes() and spine.getAudioSrc().
        webSpine.addJavascriptInterface(new JSSpine(), "spine");
    }

    /**
     * Compares the text after the last dot with "json", ignoring case; for example, "a/b.JSON"
     * returns true and "a/b.png" returns false.
     */
    private boolean checkIsJsonFile(String path) {
        if (path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase().equals("json")) {
            return true;
        }

        return false;
    }

    /**
     * Runs on the loading thread. It lists the book's marker images, makes one entry per image
     * that belongs to a marker, sorts them by marker index and keeps one entry per page number. It
     * then posts LOADING_COMPLETED, or DOWNLOAD_ERROR when no image is found.
     */
    private void loadPhotos() {
        // 加载所有图片
        String path = mBookPath + MXRConstant.MARKERS_NAME;
        if (!TextUtils.isEmpty(path)) {
            File markerFiles = new File(path);
            FileNameSelector selector = new FileNameSelector();
            File[] files = markerFiles.listFiles(selector);
            if (files != null && files.length > 0) {
                addPhotos(files);
            }
            // An empty image set means the book files are not usable, so the error path closes the
            // reader.
            if (mPhotos == null || mPhotos.size() == 0) {
                sendMessage(DOWNLOAD_ERROR);
                return;
            }

            // Sorting is by marker index; if the comparator throws, the catch leaves the list in
            // listing order.
            try {
                Collections.sort(mPhotos, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs != null && rhs != null) {
                            if (lhs instanceof CustomBitmap) {
                                int result1 = ((CustomBitmap) lhs).getMarkerIndex();
                                int result2 = ((CustomBitmap) rhs).getMarkerIndex();
                                return (new Integer(result1)).compareTo(new Integer(result2));
                            }
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {

            }
            //去掉页号相同的
            for (int i = 0; i < mPhotos.size(); i++) {
                // j runs from the end so a removal does not shift an unchecked item into the
                // current slot. For example, pages [1,1,2] become [1,2]; the first entry for each
                // page is kept.
                for (int j = mPhotos.size() - 1; j > i; j--) {
                    if (mPhotos.get(i).getPageIndex() != null && mPhotos.get(j).getPageIndex() != null) {
                        if (TextUtils.equals(mPhotos.get(i).getPageIndex(), mPhotos.get(j).getPageIndex())) {
                            mPhotos.remove(j);
                        }
                    }
                }
            }
        }
        sendMessage(LOADING_COMPLETED);
    }

    /**
     * Skips files named markerTemp* and files whose full path matches no marker. A file whose
     * marker has no page number is filed under page 1.
     */
    private void addPhotos(File[] files) {
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        for (File file : files) {
            if (file != null) {
                String[] nameArray = file.getName().split("\\.");
                // The first part of the name, before any dot, is what is checked against the
                // markerTemp prefix.
                if (nameArray != null && nameArray.length > 0 && !nameArray[0].startsWith("markerTemp")) {
                    if (getMarkerIndexByName(file.getAbsolutePath()) == -1) {
                        continue;
                    }
                    int index = getMarkerIndexByName(file.getAbsolutePath(), null);
                    int pageIndex = getMarkerPageIndexByMarkerIndex(index);// 页码
                    if (pageIndex == -1) {
                        pageIndex = 1;
                    }
                    mPhotos.add(new CustomBitmap(index, pageIndex + "", null));
                }
            }
        }
    }

    // 根据marker图片名称获取图片索引值
    private int getMarkerIndexByName(String finalName) {
        // Matches the full file path against each marker's path and returns the first matching
        // position, or -1 when nothing matches or markers are not loaded.
        int index = 0;
        if (mMarkers != null && !TextUtils.isEmpty(finalName) && mMarkers.size() > 0) {
            for (Marker marker : mMarkers) {
                if (marker != null && finalName.equals(marker.getPath())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    // 根据marker图片名称获取图片索引值
    private int getMarkerIndexByName(String name, String newName) {
        // Same path match as the one-argument version, and it can also rename the matched marker's
        // path. It returns 0, not -1, when nothing matches; addPhotos checks with the one-argument
        // version first, so a match exists there.
        int index = 0;
        if (mMarkers != null && !TextUtils.isEmpty(name) && mMarkers.size() > 0) {
            for (Marker marker : mMarkers) {
                if (marker != null && name.equals(marker.getPath())) {
                    if (!TextUtils.isEmpty(newName)) {
                        marker.setPath(newName);
                    }
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    // 根据marker图片索引获得页码
    public int getMarkerPageIndexByMarkerIndex(int index) {
        // Returns -1 for an index outside the markers or for a marker without a page.
        Marker marker = getMarkerByIndex(index);
        if (marker != null && marker.getPage() != null) {
            return marker.getPage().getPageIndex();
        }
        return -1;
    }

    // 根据索引获取Marker
    public Marker getMarkerByIndex(int index) {
        // Returns null before loading finishes or for any index outside 0..size-1, so callers can
        // pass unchecked indexes.
        if (mMarkers != null && index >= 0 && index < mMarkers.size()) {
            return mMarkers.get(index);
        }

        return null;
    }

    /**
     * Can be called from the loading thread; mHandler was created on the main thread, so handling
     * happens there.
     */
    public void sendMessage(int type) {
        Message msg = new Message();
        msg.what = type;
        mHandler.sendMessage(msg);
    }

    /**
     * Handler实现类
     */
    private void handleMyMessage(Message msg) {
        // Runs on the main thread. Timer codes copy player positions into the bars,
        // LOADING_COMPLETED shows the book, and DOWNLOAD_ERROR shows an error and closes the
        // screen.
        if (msg != null) {
            switch (msg.what) {

                // Returns if the subtitle player was released after the tick was posted. The
                // position is stored in the entry too, so a later restart resumes from it.
                case ASSIGN_SEEKBAR_SUB:
                    if (mMediaPlayer2 == null) {
                        return;
                    }
                    long currentPosition = mMediaPlayer2.getCurrentPosition();
                    seekBarSub.setProgress((int) currentPosition);
                    proTime.setProgress((int) currentPosition);
                    subTitlesCurrent.get(subTitlesCurrentIndex).proTime = (int) currentPosition;
                    break;
                // Loading is done, so the spinner goes away and the first page, orientation and
                // grid are set up.
                case LOADING_COMPLETED:
                    dismissCurrentDialog();
                    showMarker();
                    break;
                // A 4000 ms message appears, re-download is enabled for the book, and the activity
                // closes after 4500 ms, just after the message has gone.
                case DOWNLOAD_ERROR:
                    dismissCurrentDialog();

                    mCurrentDialog = MethodUtil.getInstance().showToast(
                            this, getString(R.string.download_error), 4000L);
                    if (mBook != null) {
                        MethodUtil.getInstance().enableRedownloadBook(this, mBook.getGUID());
                    }
                    webSpine.postDelayed(
                            new Runnable() {
                                public void run() {
                                    finish();
                                }
                            },
                            4500L);
                    break;
                // Returns if button audio was released after the tick was posted; otherwise the
                // seek bar and elapsed label take the current position.
                case ASSIGN_SEEKBAR:
                    if (mMediaPlayer == null) {
                        return;
                    }
                    long current_positon = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress((int) current_positon);
                    tvTimeStart.setText(DateUtil.calculate((int) current_positon));
                    break;
            }
        }
    }

    /**
     * Orientation and column count must be set before setLayout and setPhotos read them. The saved
     * index from the reading log then opens the last page.
     */
    private void showMarker() {
        if (mIsOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0);
            this.photoNum = 5;
        } else {
            this.photoNum = 3;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
        }
        tvName.setText(mBook.getBookName());
        setLayout();
        setPhotos();

        changePage(BookReadingLogUtil.getReadIndex(getBookPath() + reading_log_name));
    }

    /**
     * Rebuilds the curl widget for the new screen size using the same sequence as initView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bookPage.initPage();
        bookPage.setPageMode();
        pageFactory.setPageWidget(bookPage);
        pageFactory.openBook();
    }

    /**
     * Sizes the subtitle panel, its scroll area, the seek bar and the thin progress bar in dp.
     * Landscape uses a shorter panel and a lower seek bar. For example, the panel is 96dp high in
     * landscape and 120dp in portrait, and the seek bar sits 75dp and 125dp above the bottom.
     */
    private void setLayout() {
        FrameLayout.LayoutParams proTimeParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 3));
        FrameLayout.LayoutParams rlSeekParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 28));
        FrameLayout.LayoutParams localLayoutParams2;
        LinearLayout.LayoutParams localLayoutParams3;

        if (mIsOrientation) {
            localLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 96));
            localLayoutParams3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 64));
            proTimeParam.setMargins(DensityUtil.dip2px(this, 70), 0, DensityUtil.dip2px(this, 70), 0);
            proTimeParam.gravity = Gravity.BOTTOM;

            rlSeekParam.setMargins(DensityUtil.dip2px(this, 70), 0, DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 75));
            rlSeekParam.gravity = Gravity.BOTTOM;
        } else {
            localLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 120));
            localLayoutParams3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 96));
            proTimeParam.setMargins(0, 0, 0, 0);
            proTimeParam.gravity = Gravity.BOTTOM;
            rlSeekParam.setMargins(DensityUtil.dip2px(this, 70), 0, DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 125));
            rlSeekParam.gravity = Gravity.BOTTOM;
        }

        // Both orientations keep the subtitle panel 50dp below the top.
        localLayoutParams2.setMargins(0, DensityUtil.dip2px(this, 50), 0, 0);
        llSubtitle.setLayoutParams(localLayoutParams2);

        rlSeekLayout.setLayoutParams(rlSeekParam);
        localLayoutParams3.weight = 1;
        scrollView.setLayoutParams(localLayoutParams3);

        proTime.setLayoutParams(proTimeParam);
    }


    /**
     * Only changes the subtitle button icon: an animated play drawable, or a static pause image;
     * playback itself is untouched.
     */
    private void setZimuVideo(boolean isPlay) {
        if (isPlay) {
            ivSub.setBackgroundResource(R.drawable.animation_2d_play);
            ARUtil.getInstance().startAnimDrawable(ivSub);
        } else {
            ARUtil.getInstance().stopAnimDrawable(ivSub);
            ivSub.setBackgroundResource(R.drawable.icon_2dmarker_pause);
        }
    }

    /**
     * Shows subtitle entry subTitlesCurrentIndex. The arrows show only where a move is possible,
     * the text file is read fresh, and the previous subtitle player is released. If the entry has
     * media, its bars are sized from the saved values, and it starts automatically unless button
     * audio is playing.
     */
    private void setSubTitle() {

        if (subTitlesCurrent.size() == 1) {
            ivLeft.setVisibility(View.INVISIBLE);
            ivRight.setVisibility(View.INVISIBLE);
        } else {
            if (subTitlesCurrentIndex == 0) {
                //第一页
                ivLeft.setVisibility(View.INVISIBLE);
                ivRight.setVisibility(View.VISIBLE);
            } else if (subTitlesCurrentIndex == subTitlesCurrent.size() - 1) {
                ivRight.setVisibility(View.INVISIBLE);
                ivLeft.setVisibility(View.VISIBLE);
            } else {
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
            }
        }


        // A missing file gives null, and a file of only whitespace gives blank text; both clear
        // the label.
        String content = SpineArActivity.getFileInfo(subTitlesCurrent.get(subTitlesCurrentIndex).txt);
        if (!TextUtils.isEmpty(content) && content.trim().length() > 0) {
            tvSubTitle.setText(content);
        } else {
            tvSubTitle.setText("");
        }
        scrollView.scrollTo(0, 0);

        // Releases any player from the previous entry so the new entry's media is opened from its
        // own file.
        stopAudio2();

        // totleTime and proTime come from earlier playback (onPrepared and timer ticks), so the
        // bars show where this entry was left.
        if (!TextUtils.isEmpty(subTitlesCurrent.get(subTitlesCurrentIndex).video)) {
            setZimuVideo(false);
            seekBarSub.setMax(subTitlesCurrent.get(subTitlesCurrentIndex).totleTime);
            proTime.setMax(subTitlesCurrent.get(subTitlesCurrentIndex).totleTime);
            proTime.setProgress(subTitlesCurrent.get(subTitlesCurrentIndex).proTime);
            proTime.setVisibility(View.VISIBLE);
            llSubVideo.setVisibility(View.VISIBLE);
            // Button audio has priority: subtitle media only starts when no button audio is
            // playing.
            if (mMediaPlayer == null || (mMediaPlayer != null && !mMediaPlayer.isPlaying())) {
                isPlaySub = true;
                playOrPauseAudio();
            }
        } else {
            llSubVideo.setVisibility(View.GONE);
            proTime.setVisibility(View.GONE);
        }
    }

    /**
     * Matches only a string made entirely of ASCII digits; for example, "03" passes and "3a"
     * fails.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    /**
     * Called before the current entry changes. A subtitle player that exists but is paused marks
     * the entry playType 2, so startMedia(String) pauses it again when it is reopened.
     */
    private void savePlayType() {

        if (mMediaPlayer2 != null && !mMediaPlayer2.isPlaying()) {

            subTitlesCurrent.get(subTitlesCurrentIndex).playType = 2;
        }
    }

    /**
     * Shows the page's subtitle panel, or hides it for deleted pages and pages without subtitles.
     * With several entries, the panel stays only if at least one has text or media. A single entry
     * needs non-blank text.
     */
    private void showSubTitle(Marker marker) {
        savePlayType();

        stopAudio2();
        // 如果是可以删除页或者没有被删除的页展示字幕
        if (!showSuperAccountDelete()) {
            return;
        }

        // Assigns the marker's list itself, not a copy, so progress saved later is kept on the
        // marker.
        subTitlesCurrent = marker.subTitles;
        subTitlesCurrentIndex = marker.subTitleIndex;

        if (subTitlesCurrent != null && subTitlesCurrent.size() > 0) {
            setSubTitle();

            includeSubtitle.setVisibility(View.VISIBLE);

            // Counts entries with no readable text and entries with no media; the panel is hidden
            // only when every entry lacks both.
            if (subTitlesCurrent.size() > 1) {

                int txtNull = 0;
                int videoNull = 0;

                for (int i = 0; i < subTitlesCurrent.size(); i++) {
                    String content = SpineArActivity.getFileInfo(subTitlesCurrent.get(i).txt);
                    if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                        txtNull++;
                    }
                    if (TextUtils.isEmpty(subTitlesCurrent.get(i).video) || subTitlesCurrent.get(i).video.length() == 0) {
                        videoNull++;
                    }
                }

                if (txtNull == subTitlesCurrent.size() && videoNull == subTitlesCurrent.size()) {
                    llSubtitle.setVisibility(View.GONE);
                } else {
                    llSubtitle.setVisibility(View.VISIBLE);
                }

            } else {
                // 如果字幕文本为空，按钮不显示
                String content = SpineArActivity.getFileInfo(subTitlesCurrent.get(0).txt);
                if (!TextUtils.isEmpty(content) && content.trim().length() > 0) {
                    llSubtitle.setVisibility(View.VISIBLE);

                } else {
                    llSubtitle.setVisibility(View.GONE);
                }
            }
        } else {
            // With no subtitles, the seek bar moves down to 30dp above the bottom, because the
            // panel that sat above it is gone.
            FrameLayout.LayoutParams rlSeekParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 28));
            rlSeekParam.setMargins(DensityUtil.dip2px(this, 70), 0, DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 30));
            rlSeekParam.gravity = Gravity.BOTTOM;
            rlSeekLayout.setLayoutParams(rlSeekParam);
            includeSubtitle.setVisibility(View.GONE);
        }
    }


    /**
     * Two one-time hints stored as preferences. The top hint shows on the first visit. The bottom
     * hint waits for a page whose subtitle panel is visible, and its flag is set only then. For
     * example, if the first page has no subtitles, only the top hint appears, and the bottom one
     * appears on the first later page with subtitles.
     */
    private void showGuide() {
        boolean IS_FIRST_SHOW_SPINE_AR_GUIDE = PreferenceKit.getBoolean(this, "spine_ar_guide");
        boolean IS_FIRST_SHOW_SPINE_AR_GUIDE2 = PreferenceKit.getBoolean(this, "spine_ar_guide2");
        if (!IS_FIRST_SHOW_SPINE_AR_GUIDE || !IS_FIRST_SHOW_SPINE_AR_GUIDE2) {
            PreferenceKit.putBoolean(this, "spine_ar_guide", true);
            View guide = View.inflate(this, R.layout.layout_spine_ar_guide, null);
            rlGuide.addView(guide);
            RelativeLayout rlTop = guide.findViewById(R.id.rlTop);
            RelativeLayout rlBottom = guide.findViewById(R.id.rlBottom);
            final RelativeLayout.LayoutParams rlBottomParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mIsOrientation) {
                rlBottomParam.setMargins(0, 0, 0, DensityUtil.dip2px(this, 17));

            } else {
                rlBottomParam.setMargins(0, 0, 0, DensityUtil.dip2px(this, 28));
            }
            rlBottom.setLayoutParams(rlBottomParam);


            if (!IS_FIRST_SHOW_SPINE_AR_GUIDE) {
                rlTop.setVisibility(View.VISIBLE);
                rlGuide.setVisibility(View.VISIBLE);
            } else {
                rlTop.setVisibility(View.GONE);
            }
            // setPageNav calls this right after showSubTitle, so llSubtitle's visibility already
            // matches the current page.
            if (!IS_FIRST_SHOW_SPINE_AR_GUIDE2) {
                if (llSubtitle.getVisibility() == View.VISIBLE) {
                    PreferenceKit.putBoolean(this, "spine_ar_guide2", true);
                    rlBottom.setVisibility(View.VISIBLE);
                    rlGuide.setVisibility(View.VISIBLE);
                } else {
                    rlBottom.setVisibility(View.GONE);
                    if (!IS_FIRST_SHOW_SPINE_AR_GUIDE) {
                        rlGuide.setVisibility(View.VISIBLE);
                    } else {
                        rlGuide.setVisibility(View.GONE);
                    }
                }
            } else {
                rlBottom.setVisibility(View.GONE);
            }

            // Tapping anywhere on the hint overlay hides it.
            rlGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlGuide.setVisibility(View.GONE);
                }
            });
        }
    }

    // Activity中断或结束时执行的方法
    @Override
    public void onPause() {
        // Stores the usage record built since onResume and the current page index, so the next
        // open reopens this page.
        super.onPause();
        saveOneMinuteUserData();
        BookReadingLogUtil.saveReadIndex(getBookPath() + reading_log_name, mCurrentImageIndex);
        if (mDefaultParentView instanceof MattingView) {
            ((MattingView) mDefaultParentView).onPause();
        }
    }

    // 系统重新开始回到界面阅读
    @Override
    public void onResume() {
        // Starts a new usage record; onPause relies on the objects created here.
        super.onResume();
        initStartTimeData();
        if (mDefaultParentView instanceof MattingView) {
            ((MattingView) mDefaultParentView).onResume();
        }
    }


    /**
     * Created on first use and shared by the image and WebView touch listeners.
     */
    public GestureDetector getGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(this, new CustomGestureListener());
        }
        return mGestureDetector;
    }

    /**
     * Turns horizontal swipes into page turns; taps are left to the views.
     */
    protected class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {

            return false;
        }

        /**
         * Ignores multi-touch swipes and swipes while the menu is open. A swipe of more than 120
         * px to the right opens the previous page, and one of more than 120 px to the left opens
         * the next. For example, x going from 500 to 300 (-200) opens the next page. It returns
         * false, so other handlers still see the gesture.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 == null || e2 == null) {
                return false;
            }
            if (e1.getPointerCount() > 1 || e2 == null || e2.getPointerCount() > 1) {
                return false;
            } else {
                try {
                    if (isShowMenu) {
                        return false;
                    }
                    if (e1 == null || e2 == null) {
                        if (velocityX > 100) {
                            toPage = 1;
                            SpineArActivity.this.event = e1;
                            toLeftScroll();
                        } else if (velocityX < - 100) {
                            toPage = 2;
                            SpineArActivity.this.event = e1;
                            toRightScroll();
                        }
                        return true;
                    }
                    float ex1 = e1.getX();
                    float ex2 = e2.getX();

                    // e1 is kept so the curl overlay can animate from where the swipe started;
                    // toPage 1 curls left and 2 curls right.
                    if (ex2 - ex1 > 120) {
                        toPage = 1;
                        SpineArActivity.this.event = e1;
                        toLeftScroll();
                    } else if (ex2 - ex1 < - 120) {
                        toPage = 2;
                        SpineArActivity.this.event = e1;
                        toRightScroll();
                    }
                } catch (Exception e) {

                }
            }

            return false;
        }
    }

    /**
     * The index is decremented before changePage reads it; on the first page, nothing happens.
     */
    private void toLeftScroll() {
        if (mCurrentImageIndex == 0) {
            // 文头处理
            return;
        }

        changePage(--mCurrentImageIndex);
    }

    /**
     * On the last page, a message is shown instead of turning.
     */
    private void toRightScroll() {
        if (mCurrentImageIndex == mMarkers.size() - 1) {
            // 文尾处理
            MethodUtil.getInstance().showCustomToast(this, getString(R.string.is_scroll_right), 100);
            return;
        }

        changePage(++mCurrentImageIndex);
    }

    /**
     * Marks the start of a page-usage interval and clears the click list collected for it.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    /**
     * Hands the interval started in onResume to the behaviour manager under this screen's name.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("SpineArActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    /**
     * Builds the thumbnail grid with photoNum columns over mMarkers; landscape adds a 10dp left
     * margin.
     */
    private void setPhotos() {
        RelativeLayout.LayoutParams rlpRecyclerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (photoNum == 3) {
            rlpRecyclerView.setMargins(0, 0, 0, 0);

        } else {
            rlpRecyclerView.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
        }

        recyclerView.setLayoutParams(rlpRecyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, photoNum);
        recyclerView.setLayoutManager(layoutManager);
        spinnerAdapter = new SpineImageAdapter(this, mMarkers, photoNum);
        // Tapping a thumbnail toggles the menu, which closes it since the grid sits inside it, and
        // opens that page.
        spinnerAdapter.setOnClickItem(new SpineImageAdapter.OnClickItem() {
            @Override
            public void onItem(int pos) {
                showMenu();
                changePage(pos);
            }
        });
        recyclerView.setAdapter(spinnerAdapter);
    }


    /**
     * 切换到指定索引的页面，切换失败时恢复原索引
     */
    protected void changePage(int index) {
        // Indexes are bounded by the image list's size. Button audio is released before the
        // switch, and the old index is put back if setPageNav reports failure.
        if (index < mPhotos.size()) {
            stopAudio();
            int lastIndex = mCurrentImageIndex;
            mCurrentImageIndex = index;
            if (setPageNav()) {
                resetButtonViews();
            } else {
                mCurrentImageIndex = lastIndex;
            }
        }
    }


    // 重置所有按钮
    public void resetButtonViews() {
        // Clears the previous page's hotspot buttons before the page's tracked event is handled
        // again.
        removeButtonViews();
        responseTrackedEventByIndex(mCurrentImageIndex);
    }


    // 响应ID为DE_EVENT_TRACKED+图片ID的事件
    public int responseTrackedEventByIndex(int index) {
        // Returns how many actions the page's DE_EVENT_TRACKED+markerID event ran. It returns 0
        // when the page is hidden as deleted, the index has no marker, or no event responded.
        Marker marker = getMarkerByIndex(index);
        if (!showSuperAccountDelete()) {
            return 0;
        }
        if (marker != null) {
            CustomBaseAction tracked = ARUtil.getInstance().responseEvent(this, "DE_EVENT_TRACKED+" + marker.getMarkerID(), mEvents);
            return tracked == null ? 0 : tracked.getActionsCount();
        }
        return 0;
    }


    /**
     * 根据索引获取当前页Marker的ID
     *
     */
    public String getMarkerIDByIndex(int index) {
        // Returns null for an index with no marker.
        Marker marker = getMarkerByIndex(index);
        if (marker != null) {
            return marker.getMarkerID();
        }
        return null;
    }

    /**
     * Returns whether the current page may be shown, and sets the delete button as a side effect.
     * Without a signed-in user or a book record it returns true. A privileged user sees the page
     * unless it is deleted. Every other user has the delete button hidden and sees the page unless
     * it is deleted.
     */
    public boolean showSuperAccountDelete() {

        User user = MXRDBManager.getInstance(this).getUserIfExist();
        Book book = MXRDBManager.getInstance(this).getBook(getGUID());
        if (user == null || book == null) {
            return true;
        } else {
            String userPressIds = user.getUserPressIds();
            String pressID = book.getPressID();
            final String currentMarkerID = getMarkerIDByIndex(mCurrentImageIndex);
            mDeleteMarkerIds = book.getDeletedPageNos();
            // && binds tighter than ||, so a user whose press list is "all" is privileged even
            // without authority 1. For example, authority 0 with "all" takes this branch.
            if (1 == user.getUserAuthority()
                    && isContainPressID(userPressIds, pressID) || "all".equals(userPressIds)) {
                if (TextUtils.isEmpty(mDeleteMarkerIds)) {
                    // 该绘本没有被删除过
                    hasBaseEvent(getEvents(), currentMarkerID);
                    return true;
                } else {
                    if (!isContainPressID(mDeleteMarkerIds, currentMarkerID)) {
                        hasBaseEvent(getEvents(), currentMarkerID);
                        return true;
                    } else {
                        if (mDeletePageView != null) {
                            mDeletePageView.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }
            } else {
                // Non-privileged users never see the delete button, even on pages that can be
                // shown.
                if (mDeletePageView != null) {
                    mDeletePageView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mDeleteMarkerIds)) {
                    // 该绘本没有被删除过
                    return true;
                } else {
                    if (!isContainPressID(mDeleteMarkerIds, currentMarkerID)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * The delete button is hidden only when the page's tracked event exists and has no actions; a
     * page with no such event still shows it.
     */
    private void hasBaseEvent(HashMap<String, BaseEvent> events, String currentMarkerID) {
        String id = "DE_EVENT_TRACKED+" + currentMarkerID;
        BaseEvent baseEvent = events.get(id);

        if ((baseEvent != null && baseEvent.getInstanceGroup().getActions().size() == 0)) {
            mDeletePageView.setVisibility(View.GONE);
        } else {
            mDeletePageView.setVisibility(View.VISIBLE);
        }
    }

    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    /**
     * Splits on commas and requires an exact match, with no trimming. For example, "12,34"
     * contains "34" but not "3", and "12, 34" does not contain "34". It is also used for lists of
     * deleted marker IDs.
     */
    public boolean isContainPressID(String pressIDs, String pressID) {
        if (TextUtils.isEmpty(pressIDs)) {
            return false;
        }
        String[] strs = pressIDs.split(",");
        for (String str : strs) {
            if (pressID.equals(str)) {
                return true;
            }
        }
        return false;

    }


    // 移除所有的控件
    protected void removeButtonViews() {
        // Hotspot buttons live only in mDefaultParentView, so clearing it removes every button of
        // the page.
        if (mDefaultParentView != null) {
            mDefaultParentView.removeAllViews();
        }
    }

    // 显示当前页
    protected boolean setPageNav() {
        // Shows the current marker: spine pages in the WebView, other pages as an image under the
        // curl overlay. It then updates reading statistics, subtitles, hints and the button area's
        // scale.
        Marker marker = getMarkerByIndex(mCurrentImageIndex);
        if (marker != null) {
            // 统计每页的阅读开始与结束
            if (mPhotos != null && mPhotos.size() > 0) {
                // The first page of a reading session only clears the session flag. Afterwards,
                // moving to another page stops the old session and starts one for the new page,
                // and the very first page only starts one.
                if (!MethodUtil.getInstance().getFirstInBookSession(this)) {
                    if (mLastPageIndex != mCurrentImageIndex && mLastPageIndex != -1) {
                        MXRDataCollect.getInstance().readBookStop(getGUID());
                        MXRDataCollect.getInstance().readBookStart(getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    } else if ((mLastPageIndex == -1)) {
                        MXRDataCollect.getInstance().readBookStart(getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    }
                    mLastPageIndex = mCurrentImageIndex;
                } else {
                    // 如果当前是首次进入绘本AR支持类，则不需要进行Start，End且只设置其为false，下次进入会进行Start，End
                    MethodUtil.getInstance().setFirstInBookSession(SpineArActivity.this, false);
                }
            }

            // ar6 spine动画
            if (!TextUtils.isEmpty(marker.getmSpinePath())) {
                // The old page is blanked and its cache cleared before the new spine document
                // loads.
                webSpine.loadUrl("");
                webSpine.clearCache(true);
                // Touches go to the swipe detector, but returning false lets the animation page
                // receive them too.
                webSpine.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        getGestureDetector().onTouchEvent(event);
                        return false;
                    }
                });
                ivMarker.setOnTouchListener(null);
                ivMarker.setVisibility(View.INVISIBLE);
                webSpine.setVisibility(View.VISIBLE);
                changMarker(marker.getmSpinePath());
            } else {
                // The curl overlay replays the stored swipe so the turn animates over the new
                // page.
                if (event != null) {
                    if (toPage == 1) {
                        bookPage.setVisibility(View.VISIBLE);
                        bookPage.toLeft(event);
                    } else if (toPage == 2) {
                        bookPage.setVisibility(View.VISIBLE);
                        bookPage.toRight(event);
                    }
                }
                // Loads the image at its original size without disk caching, so a changed file on
                // storage is read again.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).
                        override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                Glide.with(this).load(marker.getPath()).apply(options).into(ivMarker);
                ivMarker.setVisibility(View.VISIBLE);
                webSpine.setVisibility(View.GONE);
                webSpine.loadUrl("");
                webSpine.clearCache(true);
                webSpine.setOnTouchListener(null);
                // Returning true makes the image consume touches, so the swipe detector sees the
                // whole gesture.
                ivMarker.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        getGestureDetector().onTouchEvent(event);
                        return true;
                    }
                });
            }

            // Subtitles come before the hints because showGuide checks whether the subtitle panel
            // is visible.
            showSubTitle(marker);
            showGuide();
            setImageSwitch(marker.getPath());
        }
        setCurrentPageButtonVisible();
        return true;
    }

    // 根据marker图片尺寸计算缩放比例
    protected void setImageSwitch(String path) {
        // Reads only the image bounds. The scale is the smaller of the screen-to-image ratios; for
        // example, a 1080x1920 screen and a 1000x800 image give min(1.08, 2.4) = 1.08.
        // resetDragSize then fits the button area. Nothing changes when createChangedImage returns
        // null.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap changedImage = ARUtil.getInstance().createChangedImage(path);
        if (changedImage != null) {
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            mMarkerSize = new Size(options.outWidth, options.outHeight);
            float scale_x = (float) screenWidth / mMarkerSize.getWidth();
            float scale_y = (float) screenHeight / mMarkerSize.getHeight();
            if (scale_x < scale_y) {
                mScaleFactor = scale_x;
            } else {
                mScaleFactor = scale_y;
            }
            resetDragSize();
        }
    }


    /**
     * Makes the button container visible again after a page change.
     */
    protected void setCurrentPageButtonVisible() {
        mDefaultParentView.setVisibility(View.VISIBLE);
    }


    public String getBookPath() {
        return mBookPath;
    }

    /**
     * Fallback icon chosen by action type when a button's own image is missing. Comment buttons
     * get it as the background, the others as the image.
     */
    private void setUnknowImage(ImageView imageView, Button3D button3D) {
        if (imageView == null || button3D == null) {
            return;
        }
        switch (button3D.getActionType()) {
            case DE_ACTION_3D_MODEL: {
                imageView.setImageResource(R.drawable.select_btn_default_model);
            }
            break;
            case DE_ACTION_2D_IMAGE: {
                imageView.setImageResource(R.drawable.select_btn_default_image);
            }
            break;
            case DE_ACTION_2D_VIDEO: {
                imageView.setImageResource(R.drawable.select_btn_default_video);
            }
            break;
            case DE_ACTION_WEBSITE: {
                imageView.setImageResource(R.drawable.select_btn_default_link);
            }
            break;
            case DE_ACTION_AUDIO: {
                imageView.setImageResource(R.drawable.select_btn_default_audio);
            }
            break;
            case DE_ACTION_COMMENT: {
                imageView.setBackgroundResource(R.drawable.select_btn_default_comment);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Copies the associated button name and type from the button's 3D model action if there is
     * one, then copies name, type, action type and effect from its touch event's actions.
     */
    public void setDefaultButton3DIcon(Button3D defaultButton3D) {
        if (defaultButton3D == null) {
            return;
        }
        BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, defaultButton3D);
        if (action != null) {
            defaultButton3D.setAssociButtonName(action.getAssociButtonName());
            defaultButton3D.setAssociButtonType(action.getAssociButtonType());
        }
        // 判断按钮是否包含按钮切换动作
        if ((mEvents != null || !TextUtils.isEmpty(defaultButton3D.getID()))) {
            BaseEvent baseEvent = mEvents.get("DE_EVENT_TOUCH_BUTTON+" + defaultButton3D.getID());
            if (baseEvent != null) {
                Group group = baseEvent.getInstanceGroup();
                if (group != null) {
                    ArrayList<BaseAction> actions = group.getActions();
                    if (actions != null && actions.size() > 0) {
                        // Each action overwrites the previous values, so the last action in the
                        // group decides the icon and animation.
                        for (BaseAction baseAction : actions) {
                            defaultButton3D.setAssociButtonName(baseAction.getAssociButtonName());
                            defaultButton3D.setAssociButtonType(baseAction.getAssociButtonType());
                            defaultButton3D.setActionType(baseAction.getActionType());
                            defaultButton3D.setDynamicEffect(baseAction.getDynamicEffect());
                        }
                    }
                }
            }
        }
    }

    /**
     * Increases the stored count for the clicked button and writes it to the button's label; zone
     * buttons have no count.
     */
    public void addReadTime() {
        if (mCurrentDefaultView != null) {
            TextView read_time = (TextView) mCurrentDefaultView.getTag(R.id.tag_readtime);
            Button3D button3D = (Button3D) mCurrentDefaultView.getTag();
            if (!(button3D instanceof Button3DZone)) {
                int time = addReadTime(button3D.getID());
                if (read_time.getVisibility() == View.GONE) {
                    read_time.setVisibility(View.GONE);
                }
                read_time.setText(String.valueOf(time));
            }
        }

    }

    /**
     * Delegates to ReadTimeUtils, which returns the updated count for the button.
     */
    public int addReadTime(String buttonID) {
        return mReadTimeUtils.addReadTime(buttonID);
    }

    /**
     * mActionID is cleared afterwards, so the same action is not counted twice.
     */
    public void saveHotPointAndReadPercent() {
        if (!TextUtils.isEmpty(mActionID)) {
            changeReadPercent(mActionID, true);
            mActionID = null;
        }
    }

    /**
     * Marks the action as read for the book's progress. When saveHotPoint reports a new hot point,
     * the digit counter is redrawn on the UI thread, because completion callbacks may arrive
     * elsewhere.
     */
    protected void changeReadPercent(String actionID, boolean isDefault) {
        if (TextUtils.isEmpty(actionID)) {
            return;
        }

        hasClickHot = true;

        ARUtil.getInstance().changeReadPercent(this, mBook.getGUID(), actionID);
        if (ARUtil.getInstance().saveHotPoint(this, mBook.getGUID(), actionID, isDefault)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStarState();
                }
            });

        }

    }

    /**
     * Draws the hot point total as one image per digit; for example, 305 gives no_3, no_0 and
     * no_5. A value with a minus sign fails isDigitsOnly and leaves the counter unchanged.
     */
    public void setStarState() {
        String content = String.valueOf(ARUtil.getInstance().getHotPoint(this));

        if (TextUtils.isDigitsOnly(content)) {
            mGoldNumView.removeAllViews();
            for (int m = 0; m < content.length(); m++) {
                ImageView view = showNumber(Integer.parseInt("" + content.charAt(m)));
                mGoldNumView.addView(view);
            }
        }
    }

    /**
     * Builds one digit image sized from the coin dimensions; a code outside 0 to 9 gives an image
     * with no background.
     */
    protected ImageView showNumber(int numberCode) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCoinNumWidth,
                mCoinNumHeight);
        imageView.setLayoutParams(layoutParams);
        switch (numberCode) {
            case 0:
                imageView.setBackgroundResource(R.drawable.no_0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.no_1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.no_2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.no_3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.no_4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.no_5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.no_6);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.no_7);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.no_8);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.no_9);
                break;
        }

        return imageView;

    }

    /**
     * 根据传入的typeId 换成类型
     *
     * @param typeId
     * @return
     */
    private String switchTypeByTypeId(int typeId) {
        // Maps type codes to statistic names; 2 and any unlisted code give "UN_KNOW".
        String type = "UN_KNOW";
        switch (typeId) {
            case 0:
                type = "video";
                break;
            case 1:
                type = "audio";
                break;
            case 3:
                type = "website";
                break;
            case 4:
                type = "image";
                break;
        }
        return type;
    }

    /**
     * The extra argument is ignored; this simply calls the platform method.
     */
    public void setRequestedOrientation(int requestedOrientation, int type) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Loading框消失并且释放对像
     */
    public void dismissCurrentDialog() {
        // The reference is cleared even if the dialog was not showing, so the next dialog code
        // starts from null.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /**
     * 判断是否为可添加到绘本中的图片格式
     *
     * @param itemType 文件类型
     * @return true 为支持的图片格式
     */
    private boolean isPicSupport(String itemType) {
        // Lower-cases with Locale.US so "PNG" matches "png" regardless of device locale.
        if (!TextUtils.isEmpty(itemType) && EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
            for (String item : EXTENSION_SUFFIX) {
                if (!TextUtils.isEmpty(item) && itemType.toLowerCase(Locale.US).equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the text after the last dot as the type; for example, "cover.final.JPG" gives "JPG"
     * and is accepted. A name without a dot is checked whole.
     */
    private class FileNameSelector implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            String[] sourceString = filename.split("\\.");
            if (sourceString != null && sourceString.length > 0) {
                String type = sourceString[sourceString.length - 1];// 找到文件所属类型
                if (isPicSupport(type)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void initWebViewSettings() {
        WebSettings webSettings = webSpine.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 文本布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Needed for "viewport" meta tag
        webSettings.setUseWideViewPort(true);

        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);

        // 关闭缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);

        // 允许访问本地文件
        webSettings.setAllowFileAccess(true);

        // 允许file://页面中的JS读取本地文件
        webSettings.setAllowFileAccessFromFileURLs(true);

        // File pages may read other file URLs, but universal access stays off, so they cannot
        // reach other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 允许访问content providers
        webSettings.setAllowContentAccess(true);
        // 关闭应用缓存
        webSettings.setAppCacheEnabled(false);

        // 设置js存储
        webSettings.setDomStorageEnabled(true);

        // 设置启动定位
        webSettings.setGeolocationEnabled(true);

        // 设置应用缓存大小的最大值
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Every navigation is loaded inside webSpine itself rather than handed to another app;
     * onPageFinished only logs the page index.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("onPageFinished: ", mCurrentImageIndex + "--------------");

            super.onPageFinished(view, url);
        }

    };

    // 供页面中的JS调用
    public class JSSpine {
        /**
         * Called by the page's script on the WebView's background thread. getRes returns the JSON
         * path that changMarker set just before loading the page.
         */
        @JavascriptInterface
        public String getRes() {
            return spinePath;
        }

        /**
         * Looks in the current marker's zimu folder and returns the first file whose name contains
         * audioId, or "" when the folder is missing or has no match. Matching is by substring, so
         * "2" also matches a name like "page-12.mp3", whichever the listing returns first.
         */
        @JavascriptInterface
        public String getAudioSrc(String audioId) {
            Log.e("getAudioSrc: ", audioId);
            Marker marker = getMarkerByIndex(mCurrentImageIndex);
            String path = MXRConstant.APP_ROOT_PATH + getGUID() + "/zimu/" + marker.getMarkerID();
            File zimu = new File(path);
            boolean isDirectory = zimu.isDirectory();
            if (isDirectory) {
                File[] files = zimu.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().contains(audioId)) {
                        return files[i].getAbsolutePath();
                    }
                }
            }
            return "";
        }
    }

    /**
     * Keeps the default progress and alert handling; it exists only so a chrome client is
     * installed.
     */
    private class chromClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


            return super.onJsAlert(view, url, message, result);
        }

    }


    /**
     * Creates the loading dialog once and reuses it; if it is already showing, nothing changes.
     * The dialog cannot be dismissed by the user.
     */
    public void showLoadingDialog() {
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            mCurrentDialog.setContentView(mView);
            // 如果是全景模式,需要把Dialog旋转90度
            if (has360SceneAction) {
                // In 360 mode the content is laid out with width and height swapped, then shifted
                // and rotated 90 degrees. For example, 1080x1920 gives a 1920x1080 layout moved
                // -420 in x and +420 in y, then turned.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = MethodUtil.getInstance().getScreenPixelW(SpineArActivity.this);
                        int height = MethodUtil.getInstance().getScreenPixelH(SpineArActivity.this);
                        mView.setLayoutParams(new FrameLayout.LayoutParams(height, width));
                        mView.setTranslationX(-(height - width) / 2);
                        mView.setTranslationY(+(height - width) / 2);
                        mView.setRotation(90);
                        mView.invalidate();
                    }
                });

            }
            View view = mView.findViewById(R.id.iv_loading);

            ARUtil.getInstance().startAnimDrawable(view);
        } else if (mCurrentDialog.isShowing()) {
            return;
        }
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    /**
     * A landscape book switches back to portrait before closing, so the previous screen is not
     * left in landscape.
     */
    @Override
    public void finish() {
        if (mIsOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
        }
        super.finish();
    }


    /**
     * Releases both players, cancels the long-press timer, and sends the progress broadcast if a
     * hot point was counted. It then detaches the WebView's clients and turns off its scripts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAudio2();
        stopAudio();
        ARUtil.getInstance().stopAnimDrawable(ivSub);
        if (countDownTimerup != null) {
            countDownTimerup.cancel();
            countDownTimerup = null;
        }
        if (hasClickHot) {
            Intent finishIntent = new Intent();
            finishIntent.setAction(".change_percent");
            sendBroadcast(finishIntent);
        }
        webSpine.loadUrl("");
        webSpine.setWebChromeClient(null);
        webSpine.setWebViewClient(null);
        webSpine.getSettings().setJavaScriptEnabled(false);
        webSpine.clearCache(true);

    }

    /**
     * isShowMenu also blocks swipes and makes playOrPauseAudio pause subtitle media while the menu
     * is open.
     */
    private void showMenu() {
        isShowMenu = !isShowMenu;
        tvMenu.setSelected(isShowMenu);
        if (isShowMenu) {
            includeMenu.setVisibility(View.VISIBLE);
        } else {
            includeMenu.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the path that the page will fetch through getRes, then after delayTime plays any
     * pending curl animation and loads the animation page.
     */
    private void changMarker(final String path) {

        spinePath = path;
        if (delayTime==200){
            delayTime=50;
        }
        webSpine.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    if (toPage == 1) {
                        bookPage.setVisibility(View.VISIBLE);
                        bookPage.toLeft(event);
                    } else if (toPage == 2) {
                        bookPage.setVisibility(View.VISIBLE);
                        bookPage.toRight(event);
                    }
                }
                // The page asks for spinePath only after this load, so the assignment above must
                // come first.
                webSpine.loadUrl(spineUrl);
            }
        },delayTime);

    }

    public String getGUID() {
        if (mBook != null) {
            return mBook
                    .getGUID();
        } else {
            return null;
        }
    }

    /**
     * Confirming deletes the page currently shown; cancelling just closes the dialog.
     */
    public void showPageDeleteDialog() {
        new MaterialDialog.Builder(this).cancelable(true).canceledOnTouchOutside(true).
                content(R.string.delete_add_page).contentColor(getResources().getColor(R.color.text_normal_color)).
                positiveText(getResources().getString(R.string.delete)).
                positiveColor(getResources().getColorStateList(R.color.dialog_button_color_selector)).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String currentMarkerID = getMarkerIDByIndex(mCurrentImageIndex);
                        deletePage(currentMarkerID);
                    }
                }).
                negativeText(getResources().getString(R.string.cancel_message)).
                negativeColor(getResources().getColor(R.color.text_assistant_color)).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Container for the digit images of the hot point counter.
     */
    private LinearLayout mGoldNumView;
    private FrameLayout flMian;
    private View mDeletePageView;
    private View includeSubtitle;
    private View flMenu;
    private Button btnTest;
    /**
     * True while the page menu is open; toggled only by showMenu.
     */
    private boolean isShowMenu;


    /**
     * Sends a DELETE for the book and marker. On a non-error reply, the marker is added to the
     * deleted list, the page's buttons are removed, the book record is updated, and the delete
     * button state is refreshed.
     */
    private void deletePage(final String markerID) {
        MxrRequest request = new MxrRequest(Request.Method.DELETE, URLS.BOOK_DELETE_PAGE_URL + getGUID() + "/" + markerID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (ResponseHelper.isErrorResponse(jsonObject)) {
                            return;
                        }
                        // Builds the comma list isContainPressID splits; for example, "" becomes
                        // "m1", and "m1" becomes "m1,m2".
                        if (TextUtils.isEmpty(mDeleteMarkerIds)) {
                            mDeleteMarkerIds = markerID;
                        } else {
                            mDeleteMarkerIds = mDeleteMarkerIds + "," + markerID;
                        }
                        // 从UI层删掉当前页的事件
                        mDefaultParentView.removeAllViews();
                        // 将数据保存到本地数据库,修改绘本对像下的deletePages字段
                        Book book = MXRDBManager.getInstance(SpineArActivity.this).getBook(getGUID());
                        book.setDeletedPageNos(mDeleteMarkerIds);
                        MXRDBManager.getInstance(SpineArActivity.this).syncServerBookData(book);
                        // 刷新删除按钮状态
                        showSuperAccountDelete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Reads a whole text file 1024 chars at a time. It returns null when the file is missing or
     * reading fails, and "" for an empty file. The reader is closed in every case.
     */
    public static String getFileInfo(String filePath) {
        String str;
        StringBuilder readStr = new StringBuilder();
        FileReader fileReader = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                fileReader = new FileReader(file);
            } else {
                return null;
            }
            char[] cache = new char[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each chunk appends only the len
            // chars actually read.
            while ((len = fileReader.read(cache)) >= 0) {
                readStr.append(new String(cache, 0, len));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readStr.toString();
    }


    /**
     * Builds one hotspot button from ugc_layout. The image tag holds the count label and the
     * parent view, so the three-argument addView can place both. A click pauses both players and
     * dispatches the button's event.
     */
    @Override
    public void addView(Button3D button3D) {
        if (button3D == null) {
            return;
        }
        View parent = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);
        ImageView imageView = (ImageView) parent.findViewById(R.id.ugc_image);
        TextView read_time = (TextView) parent.findViewById(R.id.read_time);
        // The parent view is what gets added to the container; the image view is only the
        // clickable part inside it.
        imageView.setTag(R.id.tag_readtime, read_time);
        imageView.setTag(R.id.tag_parent, parent);
        Size imgSize = new Size(mDefaultButtonSize, mDefaultButtonSize);

        // Book buttons take their icon from the resource map. Custom buttons get the default audio
        // background instead.
        if (!button3D.isCustom() && mResources != null) {
            setDefaultButton3DIcon(button3D);
            String path = mResources.get(button3D.getImageID());
            // An associated type of "1" prefers a custom stacked-button image under the book
            // folder and falls back to the resource image when that file is absent.
            if (button3D.getAssociButtonType() != null && button3D.getAssociButtonType().equals("1")) {
                path = Environment.getExternalStorageDirectory()
                        + File.separator
                        + "DreamBook"
                        + File.separator
                        + getGUID()
                        + "/others/MarkersStackButton_custom/"
                        + button3D.getAssociButtonName();

                File file = new File(path);
                if (!file.exists()) {
                    path = mResources.get(button3D.getImageID());
                }

            }
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = ARUtil.getInstance().createUnchangedImage(path);

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // In new-book mode the button is sized from its bitmap, scale and
                    // mScaleFactor; otherwise it stays at the default square size.
                    if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
                        imgSize = getButtonSizeForNewBook(new Size(bitmap.getWidth(), bitmap.getHeight()), button3D.getScale());
                    }
                } else {
                    setUnknowImage(imageView, button3D);
                }
            } else {
                setUnknowImage(imageView, button3D);
            }

            // gif时不设置资源图片的间距

            if (button3D.getAnimationTypes() == 0) {
                imageView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            imageView.setBackgroundResource(R.drawable.select_btn_default_audio);
        }
        imageView.setTag(button3D);
        // Both players are paused before the click so the action's media starts with nothing else
        // playing.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopMedia();
                stopMedia2();
                clickDefaultButton3D(button3D, v);
            }
        });
        addView(button3D, imageView, imgSize);
    }

    /**
     * Model actions are handled by the AR scanning screen, so no model is ever reported here.
     */
    @Override
    public Model3D getModel3D() {
        return null;
    }

    /**
     * Counts the click, then opens an image dialog whose source depends on the store fields. It
     * then calls playOrPauseAudio, which pauses subtitle media that is playing.
     */
    @Override
    public void showImage(Image2D image) {
        statisticsHotPointClick("image");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressImageStatistics(SpineArActivity.this, MXRConstant.READ_TYPE.OFFLINE, false);
        mActionID = image.getID();
        // For a store type 2 source other than 2, only the file name after the last "/" of the
        // link is kept and looked up under COMMON_PATH; for example, "…/dir/b.png" becomes
        // COMMON_PATH + "b.png".
        if (image.getResStoreType() == 2) {
            if (image.getResStoreSource() != 2) {
                String imgUrl = image.getResStoreResNameUrl();// 读取用户想要通过链接加载的图片
                if (StringKit.isNotEmpty(imgUrl)) {
                    // 取链接中的文件名
                    imgUrl = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                }
                String string = MXRConstant.COMMON_PATH + imgUrl;
                mCurrentDialog = new ImageViewDialog(this, string, statisticsType);
        ((ImageViewDialog) mCurrentDialog).setArDialogListener(this);
            } else {
                // 将指定的资源名字传入ImageViewDialog,再根据这个名字找到对应的资源进行显示
                mCurrentDialog = new ImageViewDialog(this, image.getResStoreResNameUrl(), 0, 0);
                ((ImageViewDialog)mCurrentDialog) .setArDialogListener(this);
            }
        }else {
            // Any other image comes from the book's resource map by image ID.
            mCurrentDialog = new ImageViewDialog(this, mResources.get(image.getImageID()), statisticsType);
            ((ImageViewDialog)mCurrentDialog) .setArDialogListener(this);
        }
        mCurrentDialog.show();
        // With isPlaySub set and the subtitle player playing, this pauses it; with isPlaySub clear
        // it calls stopMedia2.
        playOrPauseAudio();
    }

    @Override
    public void hideImage(Image2D image) {

    }

    /**
     * Remembers the action for read progress, then toggles button audio.
     */
    @Override
    public void playAudio(Audio audio) {
        mActionID = audio.getID();
        playOrPauseAudio(audio);
    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void restartAudio() {

    }

    /**
     * The flag is ignored; button audio is released either way.
     */
    @Override
    public void stopAudio(boolean isReset) {
        stopAudio();
    }


    /**
     * Videos of show type "1" and videos whose resource file is missing are ignored. Otherwise the
     * dialog source follows the same three store cases as showImage, and resource videos keep
     * their start and end times.
     */
    @Override
    public void showVideo(Video2D video) {
        Log.d("XMLParse Test", "showVideo = " + video.getShowType() + "  ,showVideo Button = " + video.toString());
        String path = mResources.get(video.getVideoID());
        if ("1".equals(video.getShowType())) {
            return;
        } else {
            if (!FileOperator.isFileExist(path)) {
                return;
            }
        }
        statisticsHotPointClick("video");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressVideoStatistics(this, MXRConstant.READ_TYPE.OFFLINE, false);
        mActionID = video.getID();


        // The resource-map file check above runs for every video, including those served from a
        // link or a named store resource.
        if (video.getResStoreType() == 2) {
            if (video.getResStoreSource() != 2) {
                String videoUrl = video.getResStoreResNameUrl();// 读取用户想要通过链接加载的视频
                if (StringKit.isNotEmpty(videoUrl)) {
                    // 取链接中的文件名
                    videoUrl = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                }
                String string = MXRConstant.COMMON_PATH + videoUrl;
                mCurrentDialog = new VideoViewDialog(this, string, statisticsType);
        ((VideoViewDialog) mCurrentDialog).setArDialogListener(this);
            } else {
                mCurrentDialog = new VideoViewDialog(this, video.getResStoreResNameUrl(), statisticsType);
                ((VideoViewDialog) mCurrentDialog).setArDialogListener(this);
            }
        } else {
            mCurrentDialog = new VideoViewDialog(this, mResources.get(video.getVideoID()), video.getStartTime(), video.getEndTime(), statisticsType);
            ((VideoViewDialog) mCurrentDialog).setArDialogListener(this);
        }
        mCurrentDialog.show();
        playOrPauseAudio();
    }

    @Override
    public void hideVideo(Video2D video) {

    }

    /**
     * Converts the link for this book. A result without a dot gets an error message. A local page
     * that embeds an mp4 in a video tag opens in the video dialog; any other page opens in a web
     * dialog.
     */
    @Override
    public void showWebsite(Website website) {
        statisticsHotPointClick("website");
        String url = VideoWebUtils.convertUrl(getGUID(), website.getLink());// 对URL进行转换
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this, MXRConstant.READ_TYPE.OFFLINE, false);
            // A URL without any dot cannot be a host or file name, so the error message replaces
            // the dialog.
            if (url.indexOf(".") == -1) {
                mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.url_error));
                return;
            }
            if (!TextUtils.isEmpty(website.getLinkSource())) {
                Toast.makeText(this, this.getResources().getString(R.string.source_from, website.getLinkSource()), Toast.LENGTH_SHORT).show();
            }
            dismissCurrentDialog();
            // Only book-defined websites set mActionID; custom ones do not count toward read
            // progress.
            if (!website.isCustom()) {
                mActionID = website.getID();
            }
            String videoUrl = dealHtml(url);// html里面的视频地址
            if (TextUtils.isEmpty(videoUrl)) {
                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                ((WebsiteViewDialog) mCurrentDialog).setArDialogListener(this);
                mCurrentDialog.show();
                playOrPauseAudio();
            } else {
                showVideo(videoUrl);
            }
        }
    }

    @Override
    public void hideWebsite(Website website) {

    }

    /**
     * Opens the presentation resource in a full web screen and resets the scan_back_restart
     * preference.
     */
    public void showPPT(PPT ppt) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", mResources.get(ppt.getmPPTID()));
        startActivity(intent);
        PreferenceKit.putBoolean(this, ".scan_back_restart", false);
    }

    /**
     * Like showWebsite, but the link carries a signed query. The signature is MD5 of the MD5 of
     * "resourceNo=…&appId=…&time=…" with the stored key appended, and the same values plus time
     * are added as parameters.
     */
    public void showWeb3DSite(Web3D web3D) {
        statisticsHotPointClick("web3D");
        String url = VideoWebUtils.convertUrl(getGUID(), web3D.getUrl());// 对URL进行转换
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this, MXRConstant.READ_TYPE.OFFLINE, false);
            if (url.indexOf(".") == -1) {
                mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.url_error));
                return;
            }
            if (!TextUtils.isEmpty(web3D.getLinkSource())) {
                Toast.makeText(this, this.getResources().getString(R.string.source_from, web3D.getLinkSource()), Toast.LENGTH_SHORT).show();
            }
            dismissCurrentDialog();
            if (!web3D.isCustom()) {
                mActionID = web3D.getID();
            }

            // 生成签名
            StringBuilder paramtersStr = new StringBuilder();
            // The same time value goes into both the signature and the query, so the two match.
            long time = System.currentTimeMillis();
            String SECRET_KEY = PreferenceKit.getString(this, "web3d_app_key");
            String APP_ID = PreferenceKit.getString(this, "web3d_app_id");
            paramtersStr.append("resourceNo=").append(web3D.getResStorePath()).append("&").append("appId=").append(APP_ID).append("&").append("time=").append(time);
            String preSignature = Md5Encode.getsInstance().stringToMD5(paramtersStr.toString());
            paramtersStr = new StringBuilder(preSignature);
            paramtersStr.append(SECRET_KEY);
            String signature = Md5Encode.getsInstance().stringToMD5(paramtersStr.toString());
            url = url + "?sign=" + signature
                    + "&resourceNo=" + web3D.getResStorePath() + "&appId=" + APP_ID + "&time=" + time;
            mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
            ((WebsiteViewDialog) mCurrentDialog).setArDialogListener(this);
            mCurrentDialog.show();
            playOrPauseAudio();
        }
    }

    public void hideWeb3DSite(Web3D web3D) {

    }

    @Override
    public void showModel(BaseModel baseModel) {

    }

    @Override
    public void hideModel(BaseModel baseModel) {

    }

    /**
     * Used when a web page turns out to embed an mp4. resetState stops running events and button
     * audio first, then the video dialog opens.
     */
    public void showVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressVideoStatistics(this, MXRConstant.READ_TYPE.OFFLINE, true);
            resetState();
            dismissCurrentDialog();
            mCurrentDialog = new VideoViewDialog(this, url, statisticsType);
            ((VideoViewDialog) mCurrentDialog).setArDialogListener(this);

            mCurrentDialog.show();
            playOrPauseAudio();
        }
    }

    @Override
    public boolean isShowModel() {
        return false;
    }

    @Override
    public void onClose() {

    }

    // 重置状态
    public void resetState() {
        // 停止所有事件响应
        noResponseEvents();
        // 停止所有音频

        stopAudio(true);
    }

    /**
     * Stops every event still marked as running.
     */
    private void noResponseEvents() {
        if (mCurrentEventIDs != null && mCurrentEventIDs.size() > 0) {
            // noResponseEvent removes each ID from mCurrentEventIDs, so walking from the end keeps
            // the remaining indexes valid.
            for (int i = mCurrentEventIDs.size() - 1; i >= 0; i--) {
                String eventID = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(eventID)) {
                    noResponseEvent(eventID);
                }
            }
        }
    }

    /**
     * 处理html中的视频
     * 从html的video标签中找到mp4视频地址
     *
     * @param url
     * @return
     */
    private String dealHtml(String url) {
        // Only files under the app root are read, and only their first 2048 bytes. The mp4 path
        // inside the first video tag is returned; null means there is none or reading failed.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(MXRConstant.APP_ROOT_PATH)) {
                try {
                    // A video tag that starts after the first 2 KB is not found, and the page
                    // opens as a website.
                    byte[] bytes = new byte[2048];
                    FileInputStream fileInputStream = new FileInputStream(url);
                    fileInputStream.read(bytes);
                    String content = new String(bytes);
                    if (!TextUtils.isEmpty(content) && content.contains("<video") && content.contains("</video>")
                            && (content.contains(".mp4") || content.contains(".MP4"))) {
                        content = content.substring(content.indexOf("<video"), content.indexOf("</video>"));
                        if (!TextUtils.isEmpty(content) && content.contains("src") && (content.contains(".mp4") || content.contains(".MP4"))) {
                            int mp4Index = content.indexOf(".mp4") != -1 ? content.indexOf(".mp4") : content.indexOf(".MP4");
                            // Takes the text from 5 chars past "src" to the end of ".mp4"; for
                            // example, "<video src=\"a/b.mp4\">" gives "a/b.mp4", skipping src=".
                            url = content.substring(content.indexOf("src") + 5, mp4Index + 4);
                            Log.i("dealHtml", "url = " + url);
                            return url;
                        }

                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /**
     * Places a prepared button in the button area. The container is 4/3 of the image size, for
     * example 90x90 becomes 120x120. Its top-left corner is the button's mapped position minus
     * half the image size, clamped inside mMaxDragSize and shifted by -10 and -15 px.
     */
    public void addView(Button3D button3D, ImageView imageView, Size imgSize) {
        if (button3D == null || imageView == null || imgSize == null) {
            return;
        }
        // 按钮容器比图片大三分之一
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgSize.getWidth() * 4 / 3,
                imgSize.getHeight() * 4 / 3);
        // The button's x and z coordinates are the page plane; y is not used for placement.
        Vector3D position = button3D.getPosition();
        Vector2D vector2D = new Vector2D(position.getX(), position.getZ());
        if (mMaxDragSize != null) {
            Vector2D desPosition = ARUtil.getInstance().getDesPosition(mMaxDragSize, mMarkerSize, vector2D);
            // Centring: for example, a mapped point of (50.4, 30) with a 90 px image gives (5,
            // -15), which is clamped to (5, 0).
            int tempX = (int) (desPosition.getX() + 0.5)
                    - imgSize.getWidth() / 2;
            int tempY = (int) (desPosition.getY() + 0.5)
                    - imgSize.getHeight() / 2;
            if (tempX < 0) {
                tempX = 0;
            } else if (tempX > mMaxDragSize.getWidth() - imgSize.getWidth()) {
                tempX = mMaxDragSize.getWidth() - imgSize.getWidth();
            }
            if (tempY < 0) {
                tempY = 0;
            } else if (tempY > mMaxDragSize.getHeight() - imgSize.getHeight()) {
                tempY = mMaxDragSize.getHeight() - imgSize.getHeight();
            }
            // The fixed offset is applied after clamping, so a button at the edge can sit up to 10
            // px left of or 15 px above the area.
            tempX -= 10;
            tempY -= 15;
            layoutParams.setMargins(tempX, tempY, 0, 0);
        }
        View parentView = (View) imageView.getTag(R.id.tag_parent);
        imageView.setPadding(20, 20, 20, 20);
        TextView read_time = (TextView) imageView.getTag(R.id.tag_readtime);
        // 2D animation buttons are not added to the container. Other buttons get their saved
        // count, though the label stays hidden.
        if (mDefaultParentView != null && button3D.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION) {
            mDefaultParentView.addView(parentView, layoutParams);
            addButtonAnimation(button3D, imageView);
            int saveTime = mReadTimeUtils.getReadTimeById(button3D.getID());
            if (saveTime > 0) {
                read_time.setText(String.valueOf(saveTime));
                read_time.setVisibility(View.GONE);
            }
        }

        // 判断marker上是否设置了360影像
        if (has360SceneAction) {
            // Re-checked only while the 360 flag is set: a button with a 360 action keeps it, and
            // any other button clears it.
            boolean has360 = ARUtil.getInstance().has360SceneAction(getEvents(), button3D.getID());
            if (has360) {
                has360SceneAction = true;
            } else {
                has360SceneAction = false;
            }
        }
    }

    /**
     * Effect "1" moves the view from +25 to -25 px and back every 2 s. Effect "2" swings it up to
     * 20 degrees about its centre twice per 3 s. Effect "3" scales it to 1.3 and back every 2 s.
     * Any other value leaves it still.
     */
    public void addButtonAnimation(Button3D button3D, ImageView imageView) {
        final String dynamicEffect = button3D.getDynamicEffect();
        if (!TextUtils.isEmpty(dynamicEffect)) {
            /**
             * 1---上下波动 2---左右摇摆 3---逐渐放大
             */
            if (dynamicEffect.equals("1")) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 25, -25);
                translateAnimation.setDuration(2000);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                imageView.setAnimation(translateAnimation);
                translateAnimation.start();
            } else if (dynamicEffect.equals("2")) {
                RotateAnimation rotateAnimation = new RotateAnimation(0, 20,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // CycleInterpolator(2) makes each 3 s run swing out and back twice instead of
                // turning once.
                rotateAnimation.setInterpolator(new CycleInterpolator(2));
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(3000);
                imageView.setAnimation(rotateAnimation);
                rotateAnimation.start();
            } else if (dynamicEffect.equals("3")) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f,
                        1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(2000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                imageView.setAnimation(scaleAnimation);
                scaleAnimation.start();
            }

        }
    }

    /**
     * Marks clicks for statistics and builds the zone or touch event ID. It stops other running
     * events, then either hands 3D model buttons to the AR scanning screen, possibly after a
     * one-time smooth-mode notice, or restores the previous button's icon and responds to the
     * event.
     */
    public void clickDefaultButton3D(Button3D button, View v) {
        if (button == null || v == null) {
            return;
        }
        statisticsType = 2;
        // Buttons of type BUTTON_TYPE_XIAO_MENG also log their content type under a prefixed
        // statistic name.
        if (button.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
            String type = switchTypeByTypeId(button.getType());
            statisticsHotPointClick("xmkh30f-" + type);
        }
        final String eventID;
        if (button instanceof Button3DZone) {
            eventID = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+"
                    + button.getID();
        } else {
            // 支持button的响应事件
            eventID = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+"
                    + button.getID();
        }
        // Every running event except page-tracked ones and this one is stopped, so only one
        // button's effect stays active.
        ArrayList<String> events = popEvents(eventID);
        if (events != null && events.size() > 0) {
            for (String id : events) {
                noResponseEvent(id);
            }
        }
        // 3D model actions cannot run here; they open the AR scanning screen with this button's
        // ID.
        BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);// 判断是否包含3D模型动作
        if (action != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
            // After the notice has been shown once, model buttons go straight to the scanning
            // screen. Before that, it appears only when the user has not chosen a mode and smooth
            // mode is the default.
            boolean hasAskedSmoothMode = sharedPreferences.getBoolean("first_smooth_mode_dialog", false);
            if (hasAskedSmoothMode) {
                handleBaseAction(button.getID());
                return;
            }
            // 未设置过流畅模式且当前为流畅模式时给予提示框
            boolean isSetedSmoothMode = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);
            boolean isDefaultModeSmooth = sharedPreferences.getBoolean("is_smooth_mode", false);
            if (!isSetedSmoothMode && isDefaultModeSmooth) {
                showSmoothDialog(button);
            } else {
                handleBaseAction(button.getID());
            }
            return;
        } else {
            // The previous button gets its normal icon back before this view becomes the current
            // one.
            resetCurrentView();
            mCurrentDefaultView = (ImageView) v;
            responseEvent(eventID, mEvents);
        }
    }

    // 统一响应事件
    public void responseEvent(String eventID, HashMap<String, BaseEvent> events) {
        // After responding, the ID is recorded as running so popEvents and noResponseEvents can
        // stop it later.
        if (!TextUtils.isEmpty(eventID) && events != null) {
            ARUtil.getInstance().responseEvent(this, eventID, events);
            addCurrentEvent(eventID);
        }
    }

    /**
     * Keeps at most one copy of each running event ID.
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
     * Opens the AR scanning screen on this book, passing which button's model to show and the
     * reader's orientation.
     */
    public void handleBaseAction(String actionId) {

        Intent intent = new Intent(this, MXRARActivity.class);
        intent.putExtra("guid", getGUID());
        intent.putExtra("isSpineArBook", true);
        intent.putExtra("spineArButtonId", actionId);
        intent.putExtra("spineOrientation", mIsOrientation);
        startActivity(intent);
    }

    // 停止正在发生的事件
    public void noResponseEvent(String eventID) {
        // Stops the event and removes it from the running list; an empty ID is ignored.
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        ARUtil.getInstance().noResponseEvent(eventID, mEvents);
        if (mCurrentEventIDs != null) {
            mCurrentEventIDs.remove(eventID);
        }
    }

    // 异步加载绘本资源的线程
    private class LoadingDataThread extends Thread {

        /**
         * Runs the parsing that initData starts. It reads config.xml, syncs the hot point count,
         * finds the spine JSON for animated pages, loads each page's subtitle files, picks the
         * orientation and screen size, and finally calls loadPhotos, which reports to the handler.
         */
        @Override
        public void run() {
            ARUtil.getInstance().saveIsReading(SpineArActivity.this, true);

            XMLParse.getInstance().setContext(SpineArActivity.this);
            // 解析config.xml文件，并获取各个部分的数组
            XMLParse.getInstance().parse(mBook.getGUID(), mBookPath, mBookPath + "/others/config.xml");
            // The stored hot point total is written back only when the database count differs.
            if (mBook != null) {
                final int hotpoint = MXRDBManager.getInstance(SpineArActivity.this).getHotPointCount(mBook.getGUID());
                if (hotpoint != mBook.getHotPoints()) {
                    mBook.setHotPoints(hotpoint);
                    MXRDBManager.getInstance(SpineArActivity.this).updateBook(mBook);
                }
            }

            // These parse results are shared with the main thread, which reads them only after
            // LOADING_COMPLETED arrives.
            mEvents = XMLParse.getInstance().getEvents();
            mPageIndexs = XMLParse.getInstance().getPageIndexs();
            mMarkers = XMLParse.getInstance().getMarkers();
            mMarkerSize = XMLParse.getInstance().getMarkerSize();
            if (mMarkers != null && mMarkers.size() != 0) {
                // 为带spine动画的marker找到解密后的json文件
                for (Map.Entry<String, BaseEvent> entry1 : mEvents.entrySet()) {
                    // For each action whose experience mode is "1", the marker with the same ID is
                    // linked to a JSON file. That file is found in any folder under the app's
                    // files directory whose path contains the action's store path.
                    for (Map.Entry<String, Group> entry2 : entry1.getValue().getGroups().entrySet()) {
                        List<BaseAction> list2 = entry2.getValue().getActions();
                        for (int j = 0; j < list2.size(); j++) {
                            if ("1".equals(list2.get(j).getWayOfExperience())) {
                                for (int k = 0; k < mMarkers.size(); k++) {
                                    if (mMarkers.get(k).getMarkerID()
                                            .equals(list2.get(j).getMarkerId())) {

                                        Log.e("run: ", list2.get(j).getMarkerId() + "----" + list2.get(j).getResStorePath());
                                        String path = getFilesDir().toString();
                                        File filesDir = new File(path);
                                        if (filesDir.isDirectory()) {
                                            File[] files = filesDir.listFiles();
                                            for (int i = 0; i < files.length; i++) {
                                                File file = files[i];
                                                if (file.getPath().contains(list2.get(j).getResStorePath())) {
                                                    File[] list = file.listFiles();
                                                    // When a folder holds several JSON files, each one
                                                    // overwrites the path, so the last one listed is
                                                    // used.
                                                    for (int l = 0; l < list.length; l++) {
                                                        if (checkIsJsonFile(list[l].getPath())) {
                                                            mMarkers.get(k).setmSpinePath(list[l].getPath());
                                                            Log.e("run: ",mMarkers.get(k).getmSpinePath() );
                                                        }
                                                    }
                                                }
                                            }

                                        } else {
                                            Log.e("run: ", "未找到解密后的动画");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // 读取每页的字幕文本和对应的音视频
                int markerSize = mMarkers.size();
                // Each marker's zimu folder holds text files named with a "-" and a number, plus
                // media files named after them. Text files become entries ordered by that number,
                // and media are attached by name.
                for (int i = 0; i < markerSize; i++) {

                    Marker marker = mMarkers.get(i);

                    String path = MXRConstant.APP_ROOT_PATH + getGUID() + "/zimu/" + marker.getMarkerID();
                    File file = new File(path);
                    if (file.exists()) {
                        File[] files = file.listFiles();
                        List<SubTitles> list = new ArrayList<>();
                        if (files != null && files.length > 0) {
                            for (int j = 0; j < files.length; j++) {
                                SubTitles subTitles = new SubTitles();
                                if (files[j].getName().toLowerCase().endsWith("txt")) {
                                    subTitles.txt = files[j].getPath();
                                    // A text path without "-" cannot give an index, so an error
                                    // message is posted to the UI thread and the file is skipped.
                                    if (TextUtils.isEmpty(subTitles.txt) || subTitles.txt.length() <= 0 || !subTitles.txt.contains("-")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MethodUtil.getInstance().showCustomToast(SpineArActivity.this, getString(R.string.zimu_error), 100);
                                            }
                                        });
                                        continue;
                                    }
                                    // The index is the text between the last "-" and the first "."
                                    // of the path; for example, ".../M1/page-2.txt" gives "2",
                                    // assuming the path has no earlier dot.
                                    String v = subTitles.txt.substring(subTitles.txt.lastIndexOf("-") + 1, subTitles.txt.indexOf("."));
                                    if (isNumeric(v)) {
                                        subTitles.index = Integer.valueOf(v);
                                        list.add(subTitles);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MethodUtil.getInstance().showCustomToast(SpineArActivity.this, getString(R.string.zimu_error), 100);
                                            }
                                        });
                                    }
                                }
                            }

                            // A media file pairs with every text entry whose path, without
                            // extension, ends with the media name before its first dot. For
                            // example, "page-2.mp4" pairs with "page-2.txt"; a short name such as
                            // "2.mp3" would also pair with "page-12.txt".
                            for (int j = 0; j < files.length; j++) {
                                for (int k = 0; k < list.size(); k++) {
                                    String s = files[j].getName().substring(0, files[j].getName().indexOf("."));

                                    if (list.get(k).txt.substring(0, list.get(k).txt.indexOf(".")).endsWith(s)
                                            && !files[j].getName().toLowerCase().endsWith("txt")) {
                                        list.get(k).video = files[j].getPath();
                                    }
                                }
                            }

                            if (list.size() > 0) {
                                try {
                                    // Entries are sorted by index ascending; for example, 3, 1, 2
                                    // becomes 1, 2, 3. A comparator failure leaves the listing
                                    // order.
                                    Collections.sort(list, new Comparator<Object>() {
                                        @Override
                                        public int compare(Object lhs, Object rhs) {
                                            if (lhs != null && rhs != null) {
                                                if (lhs instanceof SubTitles) {
                                                    int result1 = ((SubTitles) lhs).index;
                                                    int result2 = ((SubTitles) rhs).index;
                                                    return result1 - result2;
                                                }
                                            }
                                            return 0;
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                            // Markers without a zimu folder, or with an empty one, keep their
                            // existing subtitle list.
                            marker.subTitles = list;

                        }
                    }
                }
                if (mMarkerSize != null && mMarkerSize.getHeight() != 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Landscape books store the display size with width and height swapped. For
                    // example, a 1080x1920 portrait reading with a 1600x1000 marker gives
                    // screenWidth 1920 and screenHeight 1080.
                    if ((float) mMarkerSize.getWidth() / (float) mMarkerSize.getHeight() > WIDTH_HEIGHT_RATIO) {
                        mIsOrientation = true;
                        screenWidth = dm.heightPixels;
                        screenHeight = dm.widthPixels;
                    } else {
                        mIsOrientation = false;
                        screenWidth = dm.widthPixels;
                        screenHeight = dm.heightPixels;
                    }
                }

                com.syviria.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
                if (environment != null) {
                    mBookModeType = environment.getBookModeType();
                }
                // Resources are set before loadPhotos posts LOADING_COMPLETED, so buttons and
                // dialogs can resolve IDs.
                mResources = XMLParse.getInstance().getResources();
                loadPhotos();
            } else {
                sendMessage(DOWNLOAD_ERROR);
            }
        }
    }

    /**
     * Toggles button audio. When nothing is playing it starts or resumes, and when it is playing
     * it pauses. If subtitle media was playing, the closing playOrPauseAudio call pauses it,
     * because button audio now has priority.
     */
    public void playOrPauseAudio(Audio baseAction) {
        if (!mIsStart) {
            if (mMediaPlayer == null) {
                rlSeekLayout.setVisibility(View.GONE);
                startMedia(baseAction);
            } else {
                if (mMediaPlayer.isPlaying()) {
                    rlSeekLayout.setVisibility(View.GONE);
                    mMediaPlayer.pause();
                } else {
                    rlSeekLayout.setVisibility(View.GONE);
                    mMediaPlayer.continuePlay();
                    tvTimeTotal.setText(DateUtil.calculate((int) mMediaPlayer.getDuration
                            ()));
                    mIsStart = true;
                    startTimer();
                    if (mCurrentDefaultView != null) {
                        mCurrentDefaultView.clearAnimation();
                        mCurrentDefaultView.setAnimation(null);
                        mCurrentDefaultView.setBackgroundResource(R.drawable.animation_default_audio);
                        ARUtil.getInstance().startAnimDrawable(mCurrentDefaultView);
                    }
                    if (mCurrentAudioView != null) {
                        mCurrentAudioView.clearAnimation();
                        mCurrentAudioView.setAnimation(null);
                        mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
                        ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
                    }
                }
            }
        } else {
            stopMedia();
        }
        // isPlaySub is still true only when subtitle media was active, so this call pauses it.
        if (isPlaySub) {
            playOrPauseAudio();
        }
    }

    /**
     * Creates and prepares the player only when none exists. It then starts playback, marks it
     * running, starts the progress timer and puts the playing animation on the current buttons.
     */
    private void startMedia(Audio audio) {
        seekToPause = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(this);
            try {
                mMediaPlayer.setDataSource(mResources.get(audio
                        .getAudioID()), null);
                if (audio.isLoop()) {
                    mMediaPlayer.setLooping(true);
                } else {
                    mMediaPlayer.setLooping(false);
                }
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mOnVideoViewStateChangeListener = new MyPlayerEventListener();
                mMediaPlayer.bindVideoView(mOnVideoViewStateChangeListener);
                mMediaPlayer.initPlayer();
            } catch (IllegalStateException e) {
                Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
            } catch (Exception e) {
                Log.e("DreamBook", "playOrPauseAudio Exception error");
            }
        }
        // setDataSource failures are only logged, so start runs on the player whether or not its
        // source was set.
        mMediaPlayer.start();
        tvTimeTotal.setText(DateUtil.calculate((int) mMediaPlayer
                .getDuration()));
        mIsStart = true;
        startTimer();
        if (mCurrentDefaultView != null) {
            mCurrentDefaultView.clearAnimation();
            mCurrentDefaultView.setAnimation(null);
            mCurrentDefaultView.setBackgroundResource(R.drawable.animation_default_audio);
            ARUtil.getInstance().startAnimDrawable(mCurrentDefaultView);
        }
        if (mCurrentAudioView != null) {
            mCurrentAudioView.clearAnimation();
            mCurrentAudioView.setAnimation(null);
            mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
            ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
        }
    }

    /**
     * Pauses rather than releases, so the next toggle resumes from the same point. The timer
     * stops, and the button icons return to normal.
     */
    private void stopMedia() {
        rlSeekLayout.setVisibility(View.GONE);
        stopTimer();
        mIsStart = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        resetAudioView();
        resetCurrentView();
    }

    // 播放或暂停字幕的音视频
    public void playOrPauseAudio() {
        // Decides subtitle playback. An open menu or playing button audio pauses it. With
        // isPlaySub set it starts the entry or toggles play and pause. Otherwise it is paused.
        // playType records 1 for playing and 2 for paused.
        if (isShowMenu) {
            stopMedia2();
            return;
        }
        // Subtitle media never plays over button audio.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stopMedia2();
            return;
        }

        if (isPlaySub) {
            setZimuVideo(isPlaySub);
            String video = subTitlesCurrent.get(subTitlesCurrentIndex).video;

            // A released player is rebuilt from the entry's media file; startMedia(String) then
            // restores the saved position and pause state.
            if (mMediaPlayer2 == null) {
                startMedia(video);
            } else {
                if (mMediaPlayer2.isPlaying()) {
                    mMediaPlayer2.pause();
                    subTitlesCurrent.get(subTitlesCurrentIndex).playType = 2;
                } else {
                    subTitlesCurrent.get(subTitlesCurrentIndex).playType = 1;
                    mMediaPlayer2.continuePlay();
                    startTimer();
                }
                proTime.setVisibility(View.VISIBLE);
            }
        } else {
            stopMedia2();
        }
    }

    /**
     * Listeners are kept as fields so each player reports to the listener bound to it.
     */
    private MyPlayerEventListener mOnVideoViewStateChangeListener = null;

    private MyPlayerEventListener2 mOnVideoViewStateChangeListener2 = null;

    /**
     * Receives events for button audio; onCompletion counts the action as read and returns the
     * screen to its idle state.
     */
    private class MyPlayerEventListener implements PlayerEventListener {
        /**
         * 播放完成
         */
        @Override
        public void onCompletion() {
            // Counts the button as read and the action as progress, releases the player, resets
            // the bar and icons, then lets the subtitle logic run again with button audio gone.
            addReadTime();
            changeReadPercent(mActionID, true);
            stopAudio();
            mSeekBar.setProgress(0);
            rlSeekLayout.setVisibility(View.GONE);
            if (mCurrentDefaultView != null) {
                ARUtil.getInstance().stopAnimDrawable(mCurrentDefaultView);
            }
            if (mCurrentAudioView != null) {
                ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
            }
            resetAudioView();
            resetCurrentView();
            playOrPauseAudio();
        }

        @Override
        public void onInfo(int playState, int code) {

        }

        @Override
        public void onError() {

        }

        /**
         * 异步准备完成 在这里可以获取播放总时长
         */
        @Override
        public void onPrepared() {
            // Duration is known only once preparing finishes, so the bar maximum and total label
            // are set here.
            long duration = mMediaPlayer.getDuration();
            tvTimeTotal.setText(DateUtil.calculate((int) duration));
            mSeekBar.setMax((int) duration);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

    }

    private class MyPlayerEventListener2 implements PlayerEventListener {
        /**
         * 播放完成
         */
        @Override
        public void onCompletion() {
            // Releases the player and resets both bars. The saved position goes back to 0, so the
            // next start plays from the beginning.
            stopAudio2();
            seekBarSub.setProgress(0);
            proTime.setProgress(0);
            proTime.setVisibility(View.GONE);
            setZimuVideo(false);
            subTitlesCurrent.get(subTitlesCurrentIndex).proTime = 0;
        }

        @Override
        public void onInfo(int playState, int code) {

        }

        @Override
        public void onError() {

        }

        /**
         * 异步准备完成 在这里可以获取播放总时长
         */
        @Override
        public void onPrepared() {
            // The duration is also saved as totleTime, so setSubTitle can size the bars on a later
            // visit before the media is prepared again.
            long duration = mMediaPlayer2.getDuration();
            seekBarSub.setMax((int) duration);
            proTime.setMax((int) duration);
            subTitlesCurrent.get(subTitlesCurrentIndex).totleTime = (int) duration;
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

    }

    /**
     * Creates the subtitle player when none exists and starts it. If the entry has a saved
     * position it seeks there, and if the entry was left paused (playType 2) it pauses again
     * immediately. For example, an entry paused at 12000 ms reopens paused at 12000.
     */
    private void startMedia(String video) {
        if (mMediaPlayer2 == null) {
            mMediaPlayer2 = new ExoMediaPlayer(this);
            try {
                mMediaPlayer2.setDataSource(video, null);
                mMediaPlayer2.setLooping(false);
                mMediaPlayer2.setVolume(0.8f, 0.8f);
                mOnVideoViewStateChangeListener2 = new MyPlayerEventListener2();
                mMediaPlayer2.bindVideoView(mOnVideoViewStateChangeListener2);
                mMediaPlayer2.initPlayer();
            } catch (IllegalStateException e) {
                Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
            } catch (Exception e) {
                Log.e("DreamBook", "playOrPauseAudio Exception error");
            }
        }
        mMediaPlayer2.start();
        // A saved position of 0 means start from the beginning, so neither the seek nor the
        // re-pause happens.
        if (subTitlesCurrent.get(subTitlesCurrentIndex).proTime > 0) {
            mMediaPlayer2.seekTo(subTitlesCurrent.get(subTitlesCurrentIndex).proTime);
            if (subTitlesCurrent.get(subTitlesCurrentIndex).playType == 2) {
                stopMedia2();
            }
        }
        startTimer();
        proTime.setVisibility(View.VISIBLE);
    }

    /**
     * The shared timer is stopped only when button audio is not playing, so the other bar keeps
     * updating. The subtitle player is fully released, and isPlaySub is cleared.
     */
    private void stopAudio2() {

        if (mMediaPlayer == null || (mMediaPlayer != null && !mMediaPlayer.isPlaying())) {
            stopTimer();
        }

        proTime.setProgress(0);

        if (mMediaPlayer2 != null) {
            mMediaPlayer2.pause();
            mMediaPlayer2.stop();
            mMediaPlayer2.release();
            mMediaPlayer2 = null;
        }
        isPlaySub = false;
    }

    /**
     * Pauses rather than releases, and saves the current bar position into the entry with playType
     * 2 so startMedia(String) can restore it.
     */
    private void stopMedia2() {
        if (mMediaPlayer == null || (mMediaPlayer != null && !mMediaPlayer.isPlaying())) {
            stopTimer();
        }

        if (mMediaPlayer2 != null) {
            mMediaPlayer2.pause();
            isPlaySub = false;
            setZimuVideo(isPlaySub);
            subTitlesCurrent.get(subTitlesCurrentIndex).proTime = proTime.getProgress();
            subTitlesCurrent.get(subTitlesCurrentIndex).playType = 2;
        }
    }


    /**
     * Puts the audio button's normal icon back: the custom stacked image when its type is "1" and
     * the file exists, else the resource image, else the default audio background. Its dynamic
     * animation is reapplied because playback cleared it.
     */
    public void resetAudioView() {
        if (mCurrentAudioView == null) {
            return;
        }
        Button3D button3D = (Button3D) mCurrentAudioView.getTag();
        if (mResources != null) {
            String path = mResources.get(button3D.getImageID());
            if (button3D.getAssociButtonType() != null
                    && button3D.getAssociButtonType().equals("1")) {
                path = Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator + getGUID() + "/others/MarkersStackButton_custom/" + button3D.getAssociButtonName();
                File file = new File(path);
                if (!file.exists()) {
                    path = mResources.get(button3D.getImageID());
                }
            }
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = ARUtil.getInstance().createUnchangedImage(path);
                if (bitmap != null) {
                    mCurrentAudioView.setBackgroundResource(0);
                    mCurrentAudioView.setImageBitmap(bitmap);
                } else {
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_default_audio);
                }
            } else {
                mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_default_audio);
            }
            addButtonAnimation(button3D, mCurrentAudioView);
        }
    }

    /**
     * Same restore as resetAudioView, for the last clicked button. Nothing happens before
     * resources are loaded.
     */
    public void resetCurrentView() {
        if (mCurrentDefaultView == null) {
            return;
        }
        Button3D button3D = (Button3D) mCurrentDefaultView.getTag();
        if (mResources != null) {
            String path = mResources.get(button3D.getImageID());
            if (button3D.getAssociButtonType() != null
                    && button3D.getAssociButtonType().equals("1")) {
                path = Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator + getGUID() + "/others/MarkersStackButton_custom/" + button3D.getAssociButtonName();
                File file = new File(path);
                if (!file.exists()) {
                    path = mResources.get(button3D.getImageID());
                }
            }
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = ARUtil.getInstance().createUnchangedImage(path);
                if (bitmap != null) {
                    mCurrentDefaultView.setBackgroundResource(0);
                    mCurrentDefaultView.setImageBitmap(bitmap);

                } else {
                    mCurrentDefaultView.setBackgroundResource(R.drawable.select_btn_default_audio);
                }
            } else {
                mCurrentDefaultView.setBackgroundResource(R.drawable.select_btn_default_audio);
            }
            addButtonAnimation(button3D, mCurrentDefaultView);
        }
    }

    /**
     * Releases button audio completely. The next play creates a new player through
     * startMedia(Audio).
     */
    private void stopAudio() {
        stopTimer();
        if (rlSeekLayout != null) {
            rlSeekLayout.setVisibility(View.GONE);
        }
        mIsStart = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    /**
     * The shown flag is saved before the dialog opens, so the notice appears once. Its only button
     * opens the AR scanning screen for the button.
     */
    public void showSmoothDialog(final Button3D button3D) {
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putBoolean("first_smooth_mode_dialog", true).commit();
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).content(getResources().getString(R.string.smooth_mode_remind)).
                positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        handleBaseAction(button3D.getID());
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Logs the click with the page number of mCurrentMarkerIndex and the user ID, or "0" without a
     * signed-in user.
     */
    public void statisticsHotPointClick(String itemType) {
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        DataStatistics.getInstance(this).statisticsHotPointClick(mBook.getGUID(), getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex) + "", itemType, false, user == null ? "0" : "" + user.getUserID());
    }

    // 返回剩下的事件
    public ArrayList<String> popEvents(String eventID) {
        // Returns the running events to stop: every recorded event except page-tracked ones and
        // eventID itself. For example, [TRACKED+M1, TOUCH+B1, TOUCH+B2] with TOUCH+B2 gives
        // [TOUCH+B1]. A new list is returned so callers can remove from mCurrentEventIDs while
        // looping over it.
        if (!TextUtils.isEmpty(eventID) && mCurrentEventIDs != null) {
            ArrayList<String> deleteID = new ArrayList<String>();
            for (String id : mCurrentEventIDs) {
                // 收集需要停止的事件
                if (!id.contains("DE_EVENT_TRACKED") && !eventID.equals(id)) {
                    deleteID.add(id);
                }
            }
            return deleteID;
        }
        return null;
    }


    /**
     * Set by the loading thread; in landscape they hold the display's long side as width.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * 设置按钮的长和宽
     *
     * @param bitmapSize
     * @param scale
     * @return
     */
    private Size getButtonSizeForNewBook(Size bitmapSize, Vector3D scale) {
        // Scales the bitmap by the button's x and z scale and mScaleFactor, falling back to the
        // default square when either side truncates to 0. For example, 200x100 with scale 0.5 and
        // factor 1.08 gives 108x54.
        if (bitmapSize == null || scale == null) {
            return null;
        }
        int w = (int) (bitmapSize.getWidth() * scale.getX() * mScaleFactor);
        int h = (int) (bitmapSize.getHeight() * scale.getZ() * mScaleFactor);
        Size size = new Size();
        if (w != 0 && h != 0) {
            size.setWidth(w);
            size.setHeight(h);
        } else {
            size.setWidth(mDefaultButtonSize);
            size.setHeight(mDefaultButtonSize);
        }
        return size;
    }

    /**
     * Fits the marker's aspect ratio inside the screen: the smaller ratio wins, and the other side
     * is rounded from it. For example, a 1920x1080 screen and a 1600x1000 marker give 1.2 versus
     * 1.08, so the area is 1728x1080. The button container is then resized to it.
     */
    private void resetDragSize() {
        if (mMaxDragSize == null) {
            mMaxDragSize = new Size();
        }
        float scale_x = (float) screenWidth / mMarkerSize.getWidth();
        float scale_y = (float) screenHeight / mMarkerSize.getHeight();
        if (scale_x < scale_y) {
            mScaleFactor = scale_x;
            int screen_width = screenWidth;
            int screen_height = (int) (mMarkerSize.getHeight() * scale_x + 0.5);

            mMaxDragSize.setWidth(screen_width);
            mMaxDragSize.setHeight(screen_height);

            setDefaultCustomView(mMaxDragSize);

        } else {
            mScaleFactor = scale_y;
            int screen_width = (int) (mMarkerSize.getWidth() * scale_y + 0.5);
            int screen_height = screenHeight;

            mMaxDragSize.setWidth(screen_width);
            mMaxDragSize.setHeight(screen_height);

            setDefaultCustomView(mMaxDragSize);
        }

    }

    /**
     * Centres the button container at the fitted size, so button margins are measured from the
     * page's top-left corner.
     */
    private void setDefaultCustomView(Size maxSize) {
        if (maxSize == null) {
            return;
        }

        FrameLayout.LayoutParams customParams = new FrameLayout.LayoutParams(maxSize.getWidth(), maxSize.getHeight());
        customParams.gravity = Gravity.CENTER;
        mDefaultParentView.setLayoutParams(customParams);
    }

    /**
     * Holds the activity weakly, so queued timer and loading messages do not keep a closed screen
     * in memory; messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SpineArActivity> mActivity;

        public MyHandler(SpineArActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null && msg != null) {
                mActivity.get().handleMyMessage(msg);
            }
        }
    }
}
