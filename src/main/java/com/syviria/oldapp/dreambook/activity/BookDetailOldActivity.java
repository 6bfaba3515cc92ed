/*
 * Shows one store book's detail page and keeps its download button, collect icon, recommendation
 * grid and comment list in step with the server and the local database. requestServer is the entry
 * point, called from onResume, after a login or unlock event and from the retry text. It queues a
 * task on a single worker thread that waits on a two-count latch released by getBookDetail and
 * then getBookPurchaseMode, after which refreshBook, checkFileList and setDetailData run on the
 * main thread. Extension info and the first page of comments load alongside and fill their own
 * sections. Download, update and egg managers call back into this class and post message codes to
 * MxrHandler, which redraws on the main thread. Likes, unlikes, deletes and cached posts that
 * cannot reach the server are merged into local queue files by findDataFromFile and
 * findUserCommentDataFromFile.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.SwingEggWebViewActivity;
import com.syviria.dreambook.activity.OnlineVideoActivity;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.activity.UserCommentActivity;
import com.syviria.dreambook.activity.BookCommentActivity;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.dreammoments.model.Topic;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.model.BookLabel;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LockSuccess;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.oldapp.dreambook.model.personal.VipPrice;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.BookDetailTypeIntroductionDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.GoldenStarView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.User;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.CollectionParamsHelper;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;
import com.syviria.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.dreambook.view.dialog.ZonePayDialog;
import com.syviria.oldapp.dreambook.view.widget.FullyLinearLayoutManager;
import com.syviria.oldapp.dreambook.view.widget.PublishInfoPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.webapi.BookDetailApi;
import com.syviria.oldapp.dreambook.webapi.model.BookDetailZone;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import org.kobjects.base64.Base64;
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Message code handled by onMXRHandler to redraw the download button and, when the book record
     * carries shelf bit 1, mark the book collected; onDownloadSuccessful and onUpdateQueueView
     * send it only when isClickDownload is set.
     */
    private static final int HANDLE_UPDATA_STATUS = 9;
    /**
     * Message code that makes onMXRHandler call requestServer. The value 1 is also used by
     * STATE_COLLECT and as the request code when showPayDialog starts the login screen; those uses
     * share the number but are separate.
     */
    private static final int LOGIN_REQUEST = 1;
    /**
     * Request code for the all-comments screen opened from tv_look_more; onActivityResult reads
     * isGrade and gradeStar back from its RESULT_OK data.
     */
    private static final int REFRESH_GRADE_STATUS = 13;
    /**
     * Values stored in mCollectState by setBtnCollectState, which also picks the collect icon; the
     * iv_collect click handler reads mCollectState to choose between cancelling and adding.
     */
    private static final int STATE_COLLECT = 1;
    private static final int STATE_NOT_COLLECT = 0;
    private static final String STRING_404 = "404";
    /**
     * Request code for UserCommentActivity opened from onBookCommentContainer; onActivityResult
     * reads callback_type from it under RESULT_OK, or a changed like state under result code 1.
     */
    private static final int REFRESH_COMMENT = 12;
    /**
     * Same value as the request code that showVipRechargeDialog passes to navigation when opening
     * the recharge screen.
     */
    private static final int REFRESH_VIP_RECHARGE = 6;
    private ImageView mIvBuy;
    private ImageView mIvIsli;
    private ImageView mImgEgg;
    private MessageComment messageComment;
    private Book mBook;
    private StoreBook mStoreBook;
    /**
     * Set true in onStop and false in onStart; onGetColorEgg and onOpenColorEgg do nothing while
     * it is true, so no dialog or shelf shortcut appears for a page the user cannot see.
     */
    private boolean mIsStop = false;
    private VipRechargeDialog vipRechargeDialog;
    private TextView title_text, title_left;
    private LinearLayout llAll;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    private AppBarLayout appBarLayout;
    private boolean isPurchaseType;
    /**
     * Read from the download_source_type extra with a default of 0 and passed to every
     * unLockAndDownload and ctrlAddItemToFlow made for this book; recommended books always use
     * source type 3 instead.
     */
    private int mDownloadSourceType;
    /**
     * Identifies the book for every request, database lookup and cache entry. It comes from the
     * intent and is then overwritten by the bookGUID the detail response returns; an empty value
     * makes initIntent finish the page and refreshBook return without doing anything.
     */
    private String mBookGUID;
    private TextView mTvBookContents;
    private TextView mTvDownloadedCount;
    private TextView mTvReadCount;
    private TextView mTvPublisher;
    private TextView mTvBookName;
    private TextView mTvDeclare;
    private int mActivityID;
    private int mActivityType;
    /**
     * Page-level download state kept alongside mStoreBook's numeric load state by refreshBook,
     * setBtnCollectState, onBookHasUpdate and onDownloadSuccessful; addDownloadItemIfNeeded checks
     * it for DOWNLOADED to decide between a shelf update and a paused queue entry.
     */
    private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
    private TextView mTvLookMore;
    private LinearLayout mTvCommentLinear;
    private TextView mTvComment;
    private LinearLayout mTvDetailLinear;
    private TextView mTvDetail;
    private GoldenStarView mRbZan;
    private LinearLayout mTvJoinTalk;
    private LinearLayout mLlBookInfo, mLlReadRecommendContent, mLlInsideFloat, mLlOutsideFloat, mZoneList, mLlBottomVipBuy,llSelectFragment;
    private LinearLayout mLlDetail, mLlComment, mLlQuestion, mLlQuestionStart, mLlDetailBottom,mLlZone, mLlCommentContainer;
    private boolean isShowDeclare = true;
    private ImageView mIvRecommendBookIcon1, mIvRecommendBookIcon2, mIvRecommendBookIcon3;
    private TextView zonePayTxt;
    private LinearLayout zoneBottomll;
    private ImageView mIvRecommendVip1, mIvRecommendVip2, mIvRecommendVip3;
    private TextView mTvRecommendBookTitle1, mTvRecommendBookTitle2, mTvRecommendBookTitle3, mTvRecommendChangeList,
    mTvNeedBook, mTvBottomBuyVip, mTvBottomBuyBook;
    /**
     * Recommended books, shown three at a time from index currentPos. The list is replaced only
     * when the server returns a non-empty count divisible by three; otherwise the section is
     * hidden and the old list stays in place.
     */
    private List<StoreBook> mRecommendBooksList;
    private ImageView mIvBookCover;
    private Bitmap mBitmap;
    private CheckBox mCheckbox;
    /**
     * Whether the user has already rated the book: set from mUserClickedStarsNum > 0 in
     * setExtensionData and updated by comment results and new comments; passed to the comment
     * editor and the all-comments screen so they start with the existing grade.
     */
    private boolean mHasGrade = false;
    private Dialog mCurrentDialog;
    /**
     * Comment total from the server's total field, then moved by one for each local add or delete.
     * It drives the tab label through setCommentNum, the empty view at 0, and the look-more link
     * at 10 or more.
     */
    private int mCount;
    private Bitmap mBlurBitmap;
    private int mAlpha;
    private int commentCount = 0;
    /**
     * Mirror the page=1 and rows=10 written into the comment list URL and into the extras passed
     * by the look-more click.
     */
    private final int mPageIndex = 1;
    private final int mPageSize = 10;
    private DialogFragment mLoadingDialog;
    private ImageView mIvCollect;
    private View mIvShare;
    private ImageView mIvVideo;
    private LinearLayout mTvNoComment;
    private FrameLayout mLContent;
    private FrameLayout mFlDownload;
    private RecyclerView mRvBookTag;
    private RelativeLayout mrlCheck;
    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;
    private DownloadProgressBar mPbDownload;
    /**
     * Read from the needActivate extra; when true the magic-lamp path in requestServer skips both
     * the automatic download and the automatic collect.
     */
    private boolean mNeedActivate;// 图书是否需要激活，区别于mPayActivationCode,页面显示是以这个变量为主
    private RelativeLayout mRlLoading;
    /**
     * Set by a failed detail or purchase-mode response. The main-thread step after the latch shows
     * the failure view once and clears the flag, so the next successful load hides it again.
     */
    private boolean mIsShowLoadFailed;
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    private ZonePay mZonePay;
    // 激活次数
    private int mActivationType;
    // 判断是否从魔法眼进来
    private boolean mIsFromMagicLamp;
    /**
     * Both come from date2TimeStamp on the purchase-mode response; setRightCorner sets a discount
     * badge only while the system time is before the end time.
     */
    private long mActivityEndTime;// 活动结束时间
    private long mActivitySysTime;// 活动当前时间
    // 激活码是否需要付金额
    private boolean mPayMoney;
    // 激活码是否免费
    private boolean mPayActivationCode;
    private LinearLayout llTag;
    private View tv_detail_line;
    private View tv_comment_line;
    // 显示活动图标
    private ImageView mIvActivity;
    /**
     * Counts taps on the retry text of the failure view; from the seventh tap on, a dialog
     * suggesting another network is shown instead of reloading.
     */
    private int mClickTimes;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    /**
     * Price fields from the purchase-mode response, -1 when the field is missing. In
     * dealNeedDownloadView a price type of 1 selects the detail_download_mxb icon and string and a
     * type of 2 the detail_download_mxz ones.
     */
    private int mNormalPrice;
    private int mNormalPriceType;
    private int mDiscountPrice;
    private int mDiscountPriceType;
    /**
     * Read from the isUnitFree extra; a value of 1 makes dealNeedDownloadView show free download
     * whatever the price, and it is copied onto each store book before unLockAndDownload.
     */
    private int mIsUnitFree;
    private ArrayList<VipPrice> vipPriceArrayList;
    //主题图标
    private View themeBanner;
    private Topic mBookTopicInfo;
    //转区支付
    private boolean isZhuanqu;

    /**
     * Message code that makes onMXRHandler redraw the recommendation grid through setData, and
     * only when the list has entries.
     */
    private final int LOAD_RECOMMEND_BOOKDATA = 10;

    /**
     * Set once the user taps a recommended book's download button; from then on the download,
     * update and queue callbacks also update the recommendation list and post
     * LOAD_RECOMMEND_BOOKDATA.
     */
    private boolean isRecommend = false;

    /**
     * 是否点击了下载按钮
     */
    private boolean isClickDownload = false;
    /**
     * Builds one comment row view per BookComment and reports likes, replies, deletes and row taps
     * back through the BookCommentOperateListener methods of this class.
     */
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    /**
     * Activation state read once in initData; unlockExternalBook uses it to decide whether an
     * external book must be bought before the simulated download tap.
     */
    private boolean isActivated;

    /**
     * One worker thread for requestServer's wait on the latch, so a second reload queues behind
     * the first instead of waiting in parallel; onDestroy shuts it down.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private LoadingDialog loading;
    private Toolbar mToolbar;
    /**
     * Index of the first of the three visible recommendations; the change-list button cycles it
     * through 0, 3, 6, 9 and back to 0.
     */
    private int currentPos = 0;
    /**
     * Stays 0 in this class; dealFloat subtracts it from the float bar's screen position and adds
     * it to the toolbar height from Lollipop on.
     */
    private int mStatusBarHeight = 0;

    /**
     * Set when a new comment carrying stars arrives; finish and the toolbar back button then
     * return RESULT_OK with BookGUID instead of result code 1000.
     */
    private boolean isGrade = false;
    /**
     * -1 means no member price. For book type 4 it replaces the book price on the VIP purchase
     * paths in onClick and decides whether the VIP buy bar or the normal download frame is shown.
     */
    private int mVipDiscountPrice = -1;
    private List<BookComment> mList;

    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;

    /**
     * Recomputed by dealNeedDownloadView and dealScanReadNeedDownloadView. True means the button
     * reads free download; it then decides the bottom buy text and whether the VIP buy bar
     * replaces the download frame.
     */
    boolean isFreeBuy;
    private List<BookLabel> mBookLabelList;
    private BookComment mClickBookComment;
    /**
     * Time of the last accepted label tap; onLabelItemClick ignores taps less than 300 ms after
     * it.
     */
    private long mClickLableTime;
    /**
     * In-memory copies of the two pending queues. Each is cleared and reloaded from its cache file
     * before a change and then written back in full, so the files stay the source of truth.
     */
    private List<BookComment> mUnUploadBookCommentList;
    private List<UserCommentContent> mUnUploadUserCommentList;
    private UnlockBook mUnlockBook;
    private UnlockBook mUnlockStoreBook;
    /**
     * Stars the user gave, from extension info, the all-comments result or a new comment; 0 means
     * not rated.
     */
    private int mUserClickedStarsNum;
    private int mCollectState = STATE_NOT_COLLECT;
    /**
     * Cleared for book type 4 so setDetailData hides the physical-book buy icon and its caption.
     */
    private boolean mIsNeedShowBuy = true;
    /**
     * Monitors used by checkFileList: after updating the file list it notifies mLock and then
     * waits on mSetDetailDataLock.
     */
    private final Object mLock = new Object();
    private final Object mSetDetailDataLock = new Object();
    /**
     * Held while onBookHasUpdate, onDetailSuccess and refreshBookState walk or replace entries of
     * mRecommendBooksList.
     */
    private final Object mListLock = new Object();
    /**
     * Start of the current one-minute behaviour window; initStartTimeData resets it in onResume
     * and saveOneMinuteUserData hands it over in onStop.
     */
    private long startTime = 0L;
    /**
     * Last file list text received inside checkFileList. It is tested right after
     * getBookDownloadList returns; when still empty, the local file list is neither saved nor
     * updated.
     */
    private String fileJson = "";

    /**
     * 处理UI线程的Handler
     */
    private static class MxrHandler extends Handler {
        /**
         * Soft reference so a queued message does not hold a finished activity strongly; once the
         * referent is cleared, handleMessage drops the message.
         */
        private SoftReference<Activity> contextSoftRef = null;

        /**
         * The no-argument Handler constructor binds to the looper of the creating thread; initData
         * creates this handler during onCreate, so every message is handled on the main thread.
         */
        public MxrHandler(Activity context) {
            super();
            contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages reach onMXRHandler only while the referent still exists.
            if (contextSoftRef.get() != null) {
                ((BookDetailOldActivity) contextSoftRef.get())
                        .onMXRHandler(msg);

            }
        }
    }

    private MxrHandler mHandler = null;

    /**
     * Main-thread dispatch for the codes posted by download and update callbacks. Code 1003 comes
     * from onDownLoading and differs from HANDLE_UPDATA_STATUS in that it marks the book collected
     * only on the first progress message, by setting isClickDownload; LOGIN_REQUEST reloads the
     * whole page.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {

            case HANDLE_UPDATA_STATUS:
                updateDownloadButtonState();
                // 更新收藏状态
                if (mBook != null && (mBook.getShelfType() & 1) != 0) {
                    ARUtil.getInstance().setIsAddShelf(BookDetailOldActivity.this, true, mBookGUID);
                    setBtnCollectState(STATE_COLLECT);
                }

                break;
            case 1003:
                updateDownloadButtonState();
                // 更新收藏状态
                if (!isClickDownload) {
                    try {
                        isClickDownload = true;
                        ARUtil.getInstance().setIsAddShelf(BookDetailOldActivity.this, true, mBookGUID);
                        setBtnCollectState(STATE_COLLECT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case LOAD_RECOMMEND_BOOKDATA:
                if (mRecommendBooksList != null && mRecommendBooksList.size() > 0)
                    setData();
                break;
            case LOGIN_REQUEST:
                requestServer();
                break;
        }
    }

    /**
     * Order matters: initIntent sets mBookGUID for the activation check in initData, initData
     * creates the handler, lists and mBookDetailCommentSnippet, initView binds views, and
     * initListener attaches to those views and the snippet. Server data is first requested from
     * onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail_new_layout);
        initIntent();
        initData();
        initView();
        initListener();
        // Registers for LockSuccess, PayCallbackEvent, BookComment, UserCommentContent and
        // BusLogin events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads the whole page on the main thread when an unlock reports success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUpdate(LockSuccess lockSuccess) {
        if (lockSuccess != null && lockSuccess.isTrue) {
            requestServer();
        }
    }

    /**
     * Reuses one LoadingDialog; the isAdded check keeps an overlapping reload from adding the same
     * fragment twice.
     */
    private void showLoading() {
        if (loading == null)
            loading = LoadingDialog.newInstance();
        if (!loading.isAdded())
            loading.show(getSupportFragmentManager(), "loading");
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even when the activity has already saved its
     * state, which a slow load can reach.
     */
    private void hideLoading() {
        if (loading != null && loading.isAdded())
            loading.dismissAllowingStateLoss();
    }

    /**
     * Reloads everything. Without a network only the failure view appears. Otherwise the worker
     * thread blocks on a latch of two, counted down by getBookDetail's response and by
     * getBookPurchaseMode's, and then posts the view updates. Extension info and comments are
     * requested alongside and fill their own sections whenever they arrive. Exceptions are caught
     * and printed so a bad state does not crash the page.
     */
    private void requestServer() {
        try {
            if (!MethodUtil.getInstance().checkNetwork(this)) {
                mLoadFailed.setVisibility(View.VISIBLE);
                return;
            }
            showLoading();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Two counts: the detail response counts one, and the purchase-mode request it
                    // starts counts the second.
                    final CountDownLatch latch = new CountDownLatch(2);
                    getBookDetail(latch);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Everything after the wait touches views, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBook();
                            checkFileList();
                            // Type 105 books register an extra download listener with
                            // MagicglassUtils; onDestroy unregisters it for the same type.
                            if ("105".equals(mStoreBook.getBookType())) {//魔法眼图书
                                MagicglassUtils.getInstance().registerDownloadListener();
                            }
                            // 按需显示加载失败页
                            if (mIsShowLoadFailed) {
                                mLoadFailed.setVisibility(View.VISIBLE);
                                mIsShowLoadFailed = false;
                            } else {
                                mLoadFailed.setVisibility(View.GONE);
                            }

                            // setDetailData runs after refreshBook so updateDownloadButtonState
                            // reads the load state copied from the local record.
                            setBlurBackground();
                            setDetailData();
                            showGuide();
                            hideLoading();
                            // 从魔法眼进来时,WiFi下直接下载该书,否则加入收藏
                            if (mIsFromMagicLamp) {
                                if (!mNeedActivate) {
                                    NetworkInfo nInfo = ConnectServerFacade
                                            .getInstance().checkNetwork(
                                                    BookDetailOldActivity.this);
                                    if (nInfo != null
                                            && nInfo.getType() == ConnectivityManager.TYPE_WIFI)
                                        addDownloadItemIfNeeded(true);
                                    else if(!mStoreBook.getBookType().equals("110")){
                                        collectAdd();
                                    }
                                }
                                mIsFromMagicLamp = false;
                            }
                        }
                    });
                }
            });
            // These requests do not count down the latch, so their sections can appear before or
            // after the main detail data.
            getBookExtensionInfo();
            getBookCommentList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图书的分类、话题、评分和推荐阅读等扩展信息
     */
    private void getBookExtensionInfo() {
        // GET with the GUID as a path segment. The Body field is encrypted JSON turned into text
        // by Cryption.decryption; an error response leaves every extension field as it was and a
        // network error only logs.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_EXTENSION_INFO + "/" + mBookGUID, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (ResponseHelper.isErrorResponse(response,
                                BookDetailOldActivity.this))
                            return;

                        String value = response.optString("Body");

                        String result = Cryption.decryption(value);

                        try {
                            JSONObject jo = new JSONObject(result);
                            // 解析图书分类集合
                            JSONArray tagArray = jo.optJSONArray("bookTags");
                            // A missing or empty tag array leaves mBookLabelList unchanged, so
                            // labels from an earlier load are shown again.
                            if (tagArray != null && tagArray.length() > 0) {
                                mBookLabelList = new ArrayList<BookLabel>();
                                for (int i = 0; i < tagArray.length(); i++) {
                                    BookLabel bookLabel = new BookLabel();
                                    JSONObject tagObject = tagArray
                                            .optJSONObject(i);
                                    bookLabel.setBookLabelId(tagObject
                                            .optInt("id"));
                                    bookLabel.setBookLabelName(JSONObjectHelper.optString(tagObject, "name"));
                                    mBookLabelList.add(bookLabel);
                                }
                            }

                            // 解析话题对象
                            JSONObject topicObject = jo
                                    .optJSONObject("topicInfo");

                            if (topicObject != null) {

                                mBookTopicInfo = new Topic();
                                mBookTopicInfo.setId(topicObject.optInt("id"));
                                mBookTopicInfo.setName(JSONObjectHelper.optString(topicObject, "name"));
                                mBookTopicInfo.setParticipateUserNum(topicObject.optInt("participateUserNum"));
                            }

                            // 0 when the field is missing, which setExtensionData reads as not
                            // rated.
                            mUserClickedStarsNum = jo
                                    .optInt("userClickedStarsNum");

                            // 解析用户的推荐阅读数据
                            JSONArray recommendBooksArray = jo.optJSONArray("recommendBooks");

                            // The grid pages three books at a time, so only a non-empty count
                            // divisible by three is accepted: six books give two pages, while five
                            // books hide the whole section.
                            if (recommendBooksArray != null
                                    && recommendBooksArray.length() > 0 && recommendBooksArray.length() % 3 == 0) {
                                mRecommendBooksList = new ArrayList<StoreBook>();
                                for (int i = 0; i < recommendBooksArray.length(); i++) {
                                    StoreBook storeBook = new StoreBook();
                                    JSONObject object = recommendBooksArray.optJSONObject(i);
                                    storeBook.setBookName(JSONObjectHelper.optString(object, "bookName"));
                                    storeBook.setStars(object.optInt("bookStar"));
                                    storeBook.setBookDesc(JSONObjectHelper.optString(object, "bookDESC"));
                                    String coverImagePath = JSONObjectHelper.optString(object, "bookCoverURL");
                                    // A cover URL with no query string gets a t timestamp so image
                                    // caches fetch it again; a URL that already has a query is
                                    // kept as it is.
                                    if (!coverImagePath.contains("?")) {
                                        coverImagePath += "?t=" + System.currentTimeMillis();
                                    }
                                    storeBook.setCoverImagePath(coverImagePath);
                                    storeBook.setGUID(JSONObjectHelper.optString(object, "bookGUID"));
                                    storeBook.setVipFlag(object.optInt("vipFlag"));
                                    mRecommendBooksList.add(storeBook);
                                }
                                // refreshBookState(false) overlays local download state and
                                // metadata from the database before setData draws the first three
                                // books.
                                refreshBookState(false);
                                setData();
                            } else {
                                mLlReadRecommendContent.setVisibility(View.GONE);
                            }

                            setExtensionData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 展示图书扩展信息界面数据
     */
    private void setExtensionData() {
        // 展示图书分类信息
        if (mBookLabelList != null && mBookLabelList.size() > 0) {
            // A new adapter is built from the current list on each load, with this activity as the
            // label click listener.
            mRvBookTag.setVisibility(View.VISIBLE);
            BookLabelAdapter bookLabelAdapter = new BookLabelAdapter(
                    BookDetailOldActivity.this, mBookLabelList);
            bookLabelAdapter.setOnLabelItemClickListener(this);
            mRvBookTag.setAdapter(bookLabelAdapter);
        } else {
            mRvBookTag.setVisibility(View.GONE);
        }

        // The join-talk entry shows only when a topic came back, since its click handler reads
        // mBookTopicInfo.
        if (mBookTopicInfo != null) {
            mTvJoinTalk.setVisibility(View.VISIBLE);
        } else {
            mTvJoinTalk.setVisibility(View.GONE);
        }

        // 用户是否已评分
        mHasGrade = mUserClickedStarsNum > 0;

    }


    // from BookDetailOldActivity.10.java


    /**
     * 取消赞
     */
    private void cancelPraiseBookComment(final int commentID) {
        // The like counter and icon were already changed by onBookCommentPrasie; this only tells
        // the server. An error response, a network error or no network queue the change as operate
        // type 13 through uploadBookCommentToCache, which finds the tapped comment through
        // mClickBookComment.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST,
                    URLS.CANCEL_PRAISE_BOOK_COMMENT, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (ResponseHelper.isErrorResponse(response)) {
                        uploadBookCommentToCache(13);
                        return;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    uploadBookCommentToCache(13);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", commentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            uploadBookCommentToCache(13);
        }
    }

    // from BookDetailOldActivity.4.java


    /**
     * Checks the local file list for the book on a background thread, saving or updating it
     * from the download list, and then hands over to the waiting detail loader.
     */
    private void checkFileList() {
        // Runs on a new thread because it fetches the file list and writes local files. A book
        // never loaded, or only previewed, has the fetched list saved; a loaded book has the
        // fetched list merged into the local one by updateFileList. When nothing arrives in
        // fileJson, the local list is left alone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isUpdateFileList = false;
                if (mBook != null) {
                    // Stored progress of a book that needs an update is deleted, so the next
                    // download does not continue from the old files' byte count.
                    if (mBook.isNeedUpdate()) {
                        DownloadHelper.getInstance().deleteProgressDataByID(mBookGUID);
                    }
                }

                MXRFileListManager manager = new MXRFileListManager();
                boolean loaded = manager.isLoaded(BookDetailOldActivity.this, mBookGUID);
                // Unloaded and preview books take this path, so the else branch is reached only
                // for loaded books and its inner loaded check always passes.
                if (!loaded || manager.isPreviewBook(BookDetailOldActivity.this, mBookGUID)) {
                    BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListSuccess(String response) {
                            if (response != null) {
                                fileJson = response;
                            }
                        }

                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }
                    }, true);
                    if (!TextUtils.isEmpty(fileJson)) {
                        manager.saveFileList(BookDetailOldActivity.this, mBookGUID, fileJson);
                        isUpdateFileList = true;
                    }
                } else {
                    if (loaded) {
                        BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListSuccess(String response) {
                                if (response != null) {
                                    fileJson = response;
                                }
                            }

                            @Override
                            public void onListFailed(VolleyError error) {
                                error.printStackTrace();
                            }
                        }, true);
                        if (!TextUtils.isEmpty(fileJson)) {
                            String mNowJson = fileJson;
                            String localJson = manager.getFileListContent(BookDetailOldActivity.this, mBookGUID);
                            manager.updateFileList(BookDetailOldActivity.this, localJson, mNowJson, mBookGUID);
                            isUpdateFileList = true;
                        }
                    }
                }
                // After the file list is saved or updated, this thread notifies mLock and then
                // blocks on mSetDetailDataLock until another thread notifies that monitor.
                if (manager.isLoaded(BookDetailOldActivity.this, mBookGUID)) {
                    if (isUpdateFileList) {
                        synchronized (mLock) {
                            mLock.notify();
                        }
                        synchronized (mSetDetailDataLock) {
                            try {
                                mSetDetailDataLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    // from BookDetailOldActivity.8.java


	private void collectAdd() {

		// 网络不可行则返回
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showToastDialog(getString(R.string.network_error));
			return;
		}

		// 如果磁盘空间满了
		if (FileOperator.isOutOfDiskSpace()) {
			// A full disk stops the collect with a one-button dialog before anything is queued or
			// written.
			MaterialDialogUtil.getDialogCtrlView(this).getBuilder().content(R.string.out_of_disk_space).positiveText(getResources().getString(R.string.i_see))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					}).show();
			return;
		}

		// 添加下载项目
		addDownloadItemIfNeeded(false);

		// Collect state is set locally after queueing; the iv_collect click calls this method only
		// from the success listener of CollectUtils.collectAdd, while the magic-lamp path calls it
		// directly.
		setBtnCollectState(STATE_COLLECT);
		// 设置添加书架的状态
		  ARUtil.getInstance().setIsAddShelf(this,true , mBookGUID);
			 ToastUtil.showCollectSuccessToast(getString(R.string.collect_success)).show();
          BusShelfChange event = new BusShelfChange();
          // BusShelfChange on OttoBus tells subscribers that the shelf contents changed.
          OttoBus.getInstance().post(event);
	}

    // from BookDetailOldActivity.10.java


    /**
     * 删除一条书评
     */
    private void delComment(final int commentID) {
        // The count, empty view and look-more link change on success, on both failures and
        // offline, so the page always shows the delete. Failures queue operate type 15, and
        // uploadBookCommentToCache then removes the row; only the success path removes it here.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_COMMENT_DELETE, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Clamped at zero: a count of 0 stays 0 instead of becoming -1.
                            --mCount;
                            if (mCount < 0) {
                                mCount = 0;
                            }
                            if (mCount == 0) {
                                mTvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoComment.setVisibility(View.GONE);
                            }
                            setCommentNum();
                            if (mCount >= 10) {
                                mTvLookMore.setVisibility(View.VISIBLE);
                            } else {
                                mTvLookMore.setVisibility(View.GONE);
                            }
                            if (ResponseHelper.isErrorResponse(response)) {
                                uploadBookCommentToCache(15);
                                return;
                            }
                            // getClickCommentIndex falls back to index 0 when mClickBookComment is
                            // not in the list, so this relies on onBookCommentDelete having stored
                            // the tapped comment.
                            if (mList != null && !mList.isEmpty()) {
                                mList.remove(getClickCommentIndex());
                                addComments();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    --mCount;
                    if (mCount < 0) {
                        mCount = 0;
                    }
                    if (mCount == 0) {
                        mTvNoComment.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoComment.setVisibility(View.GONE);
                    }
                    setCommentNum();
                    if (mCount >= 10) {
                        mTvLookMore.setVisibility(View.VISIBLE);
                    } else {
                        mTvLookMore.setVisibility(View.GONE);
                    }
                    MXRDebug.print("error");
                    uploadBookCommentToCache(15);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", commentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            --mCount;
            if (mCount < 0) {
                mCount = 0;
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            setCommentNum();
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            uploadBookCommentToCache(15);
        }
    }

    // from BookDetailOldActivity.10.java


    @Override
    public void finish() {
        // the result has to be set before finishing, otherwise it is not delivered
        if (isGrade) {
            // A new grade returns RESULT_OK with the book GUID so the caller can refresh that
            // book.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("BookGUID", mBookGUID);
            setResult(RESULT_OK, returnIntent);
        } else {
            // Without a new grade the result code is 1000 with no data; the toolbar back button
            // sets the same two results.
            setResult(1000);
        }
        super.finish();
    }

    // from BookDetailOldActivity.9.java


    /**
     * 获取本书评论列表
     */
    private void getBookCommentList() {
        // Always fetches page 1 with 10 rows. Rows with status 0 are kept, and rows with status 2
        // or 3 only when the logged-in user wrote them; replies are filtered the same way by
        // replier. mCount stays the server total, so it can be larger than the rows shown.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.BOOK_COMMENT_LIST + "/" + mBookGUID + "/list" + "?page=1&rows=10", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        llSelectFragment.setVisibility(View.VISIBLE);
                        // The list is cleared first so a reload replaces comments from the
                        // previous load instead of adding to them.
                        if(mList != null && mList.size() > 0) {
                            mList.clear();
                        }
                        // On an error response the cleared list is redrawn empty and the previous
                        // mCount decides the empty view.
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            addComments();
                            if (mCount == 0) {
                                mTvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoComment.setVisibility(View.GONE);
                            }
                            return;
                        }
                        String jsonObjectEncodeStr = response.optString("Body");
                        String decryption = Cryption.decryption(jsonObjectEncodeStr);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            mCount = jsonObject.optInt("total");
                            setCommentNum();
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    BookComment bookComment = new BookComment();
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    int creatorId = object.optInt("creatorId");
                                    bookComment.setUserID(creatorId);
                                    bookComment.setNickname(JSONObjectHelper.optString(object, "creatorName"));
                                    bookComment.setUserAvatar(JSONObjectHelper.optString(object, "creatorIcon"));
                                    bookComment.setStarNum(object.optInt("starNum"));
                                    bookComment.setContent(JSONObjectHelper.optString(object, "commentContent"));
                                    bookComment.setCommentID(object.optInt("commentId"));
                                    // createTime must contain milliseconds to match the pattern; a
                                    // value without them throws ParseException, which ends parsing
                                    // with the rows added so far kept in mList but not redrawn.
                                    bookComment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(JSONObjectHelper.optString(object, "createTime")).getTime());
                                    bookComment.setCommentCount(object.optInt("replyCount"));
                                    int commentStatus=object.optInt("commentStatus");
                                    bookComment.setStatus(commentStatus);
                                    bookComment.setZan(object.optBoolean("isPraisedComment"));//添加点赞数目和是否点赞操作
                                    bookComment.setZanCount(object.optInt("praisedNum"));
                                    bookComment.setVipFlag(object.optInt("vipFlag"));
                                    JSONArray jsonArray1 = object.optJSONArray("commentReplyList");
                                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                                        ArrayList<UserCommentContent> list = new ArrayList<>();
                                        for (int j = 0, len1 = jsonArray1.length(); j < len1; j++) {
                                            UserCommentContent userCommentContent = new UserCommentContent();
                                            JSONObject object1 = jsonArray1.optJSONObject(j);
                                            userCommentContent.setCommentID(object1.optInt("commentId"));
                                            int replierId=object1.optInt("replierId");
                                            userCommentContent.setReplayUserID(replierId);
                                            userCommentContent.setOldNickname(JSONObjectHelper.optString(object1, "oldReplierName"));
                                            userCommentContent.setNickname(JSONObjectHelper.optString(object1, "replierName"));
                                            userCommentContent.setContent(JSONObjectHelper.optString(object1, "replyContent"));
                                            userCommentContent.setReplayID(object1.optInt("replyId"));
                                            userCommentContent.setVipFlag(object1.optInt("vipFlag"));
                                            int replayStatus=object1.optInt("replyStatus");
                                            userCommentContent.setStatus(replayStatus);
                                            // 状态2、3的回复只对回复者本人可见
                                            if (replayStatus == 0) {
                                                list.add(userCommentContent);
                                            } else if (replayStatus == 2) {
                                                if (replierId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                                    list.add(userCommentContent);
                                                }
                                            } else if (replayStatus == 3) {
                                                if (replierId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                                    list.add(userCommentContent);
                                                }
                                            }
                                        }
                                        bookComment.setCommentReplyList(list);
                                    }
                                    // 状态2、3的评论只对评论者本人可见
                                    if (commentStatus==0) {
                                        mList.add(bookComment);
                                    }else if(commentStatus==2)
                                    {
                                        if(creatorId==MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                            mList.add(bookComment);
                                        }
                                    }else if(commentStatus==3) {
                                        if (creatorId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                            mList.add(bookComment);
                                        }
                                    }
                                }
                            }
                            // 10 is the page size, so the look-more link appears once the total
                            // fills one page.
                            if (mCount >= 10) {
                                mTvLookMore.setVisibility(View.VISIBLE);
                            } else {
                                mTvLookMore.setVisibility(View.GONE);
                            }
                            if (mCount == 0) {
                                mTvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoComment.setVisibility(View.GONE);
                            }
                            addComments();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        llSelectFragment.setVisibility(View.VISIBLE);
                        addComments();
                        if (mCount == 0) {
                            mTvNoComment.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoComment.setVisibility(View.GONE);
                        }
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.9.java


    private void getBookDetail(final CountDownLatch countDownLatch) {
        // The GUID is appended straight to the detail URL. An error response or a network error
        // counts the latch down once and sets mIsShowLoadFailed. A success counts down before
        // parsing and then starts getBookPurchaseMode with the same latch for the second count.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_DETAIL + mBookGUID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            if (countDownLatch != null) {
                                countDownLatch.countDown();
                            }

                            mIsShowLoadFailed = true;
                            return;
                        }
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        String jsonObjectEncodeStr = response.optString("Body");
                        // An empty Body means the book cannot be shown: the book_missing toast
                        // appears and the page closes.
                        if (TextUtils.isEmpty(jsonObjectEncodeStr)) {
                            Toast.makeText(BookDetailOldActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                            finish();
                            return ;
                        }
                        String decryption = Cryption
                                .decryption(jsonObjectEncodeStr);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            commentCount=jsonObject.optInt("bookCommentCount");
                            // The server's GUID replaces the one from the intent, and every later
                            // request in this load uses it.
                            mBookGUID = JSONObjectHelper.optString(jsonObject,"bookGUID");
                            mStoreBook.setGUID(mBookGUID);
                            List<String> modelList = new ArrayList<>();
                            // supportModelListNew holds strings; setTag parses each one as a JSON
                            // object with icon, name and type.
                            if(jsonObject.optString("supportModelListNew") != null && jsonObject.optString("supportModelListNew").length() > 0) {
                                JSONArray mJsonSupportModelArray = jsonObject.getJSONArray("supportModelListNew");
                                for (int i = 0; i < mJsonSupportModelArray.length(); i++) {
                                    String modelId = mJsonSupportModelArray.getString(i);
                                    if (modelId != null)
                                        modelList.add(modelId);
                                }
                            }
                            mStoreBook.setSupportModelList(modelList);
                            mStoreBook.setBookName(JSONObjectHelper.optString(jsonObject,"bookName"));
                            mStoreBook.setBookDesc(JSONObjectHelper.optString(jsonObject,"bookDESC"));
                            mStoreBook.setBookSize(jsonObject.optLong("bookSize"));
                            mStoreBook.setBookType(JSONObjectHelper.optString(jsonObject,"bookType"));
                            mStoreBook.setFileListURL(JSONObjectHelper.optString(jsonObject,"bookFileList"));
                            mStoreBook.setUnlockType(jsonObject.optInt("bookUnlockType", 0));
                            mStoreBook.setCreateDate(JSONObjectHelper.optString(jsonObject,"bookCreateTime"));
                            mStoreBook.setCoverImagePath(JSONObjectHelper.optString(jsonObject,"bookCoverURL"));
                            // The icon path is the encoded cover URL followed by a date string
                            // from the create date; setBlurBackground, showImageDialog and
                            // setDetailData build the same path.
                            mStoreBook.setBookIconRealPath(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                                    + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                            mStoreBook.setBookPrice(jsonObject.optDouble("bookPrice"));
                            mStoreBook.setLockedPage(JSONObjectHelper.optString(jsonObject,"bookLockedPage"));
                            mStoreBook.setBookCategory(jsonObject.optInt("bookCategory"));
                            mStoreBook.setPublisher(JSONObjectHelper.optString(jsonObject,"bookPublisherName"));
                            mStoreBook.setIsNeedShowPublisherInfo(jsonObject.optInt("isNeedShowPublisherInfo"));
                            mStoreBook.setDownloadTimes(jsonObject.optInt("bookDownloadTimes"));
                            mStoreBook.setStars(jsonObject.optInt("bookStar"));
                            mStoreBook.setBookReadTimes(jsonObject
                                    .optInt("bookReadTimes"));
                            mStoreBook.setBookMailUrl(JSONObjectHelper.optString(jsonObject,"bookMailURL"));
                            mStoreBook.setPraiseTimes(jsonObject.optInt("bookStarClickNum", 0));
                            mStoreBook.setPressID(JSONObjectHelper.optString(jsonObject,"bookPublisherID"));
                            mStoreBook.setBookId(JSONObjectHelper.optString(jsonObject,"bookId"));
                            mStoreBook.setSerialNum(JSONObjectHelper.optString(jsonObject,"bookSeries"));
                            mStoreBook.setQaId(jsonObject.optInt("qaId"));
                            mStoreBook.setCourseId(jsonObject.optInt("courseId"));
                            mStoreBook.setVipFlag(jsonObject.optInt("vipFlag"));
                            if(jsonObject.optInt("isFreeByScan", 0)==1)
                                mStoreBook.setFreeByScan(true);
                            else
                                mStoreBook.setFreeByScan(false);
                            if(jsonObject.optInt("isSupportIsli", 0)==1)
                                mStoreBook.setSupportIsli(true);
                            else
                                mStoreBook.setSupportIsli(false);


                            int vipFlag = jsonObject.optInt("vipFlag");
                            mStoreBook.setIsVipBook(vipFlag);

                            // mBook is rebuilt from mStoreBook on every successful load, after all
                            // store fields above are set.
                            mBook = ConversionUtils.storeBookToBook(mStoreBook);

                            if(vipFlag==1){
                                bdVip.setVisibility(View.VISIBLE);
                            }else{
                                bdVip.setVisibility(View.GONE);
                            }

                            // Runs before the purchase mode is known; it only acts when an
                            // external-book object was stored under .file_external_book.
                            unlockExternalBook();

                            setTag(mStoreBook.getSupportModelList());


                            // 获取书籍下载模式
                            getBookPurchaseMode(countDownLatch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }

                        mIsShowLoadFailed = true;
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.10.java


    /**
     * 获取购买模式
     */
    private void getBookPurchaseMode(final CountDownLatch countDownLatch) {
        final JSONObject params = null;
        // An error response releases the latch, closes the page with the book_missing toast when
        // the Header's ErrCode is 404, and marks the load failed. A success releases the latch
        // before the body is parsed.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_PURCHASE_MODE + mBookGUID, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            if (null != countDownLatch) {
                                countDownLatch.countDown();
                            }
                            try {
                                String header = response.optString("Header");
                                JSONObject jsonHeader = new JSONObject(header);
                                String errCode = jsonHeader
                                        .getString("ErrCode");
                                if (StringKit.isNotEmpty(errCode) && "404".equals(errCode)) {
                                    Toast.makeText(BookDetailOldActivity.this,
                                            getString(R.string.book_missing),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mIsShowLoadFailed = true;
                            return;
                        } else {
                            if (null != countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }

                        String result = Cryption.decryption(response.optString("Body"));
                        try {
                            JSONObject body = new JSONObject(result);

                                // Missing numbers default to -1 and the two flags to false.
                                // dealNeedDownloadView treats an activityId of exactly 0 as no
                                // activity, so a missing id of -1 takes the activity branch.
                                mActivityID = body.optInt("activityId", -1);
                                mActivityType = body.optInt("activityType", -1);
                                mActivitySysTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(body, "sysTime"));
                                mActivityEndTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(body, "endTime"));
                                mPayMoney = body.optBoolean("payMoney", false);
                                mPayActivationCode = body.optBoolean("payActivationCode", false);
                                mNormalPriceType = body.optInt("normalPriceType", -1);
                                mDiscountPriceType = body.optInt("discountPriceType", -1);
                                mActivationType = body.optInt("activationType", -1);
                                mNormalPrice = body.optInt("normalPrice", -1);
                                mDiscountPrice = body.optInt("discountPrice", -1);
                                mVipDiscountPrice = body.optInt("vipDiscountPrice", -1);
                                // The idle button view is rebuilt from these prices as soon as
                                // they are parsed.
                                dealNeedDownloadView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                if (null != countDownLatch) {
                    countDownLatch.countDown();
                }
                mIsShowLoadFailed = true;
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.6.java


    public void getMxz() {
        // Opens the purchase loading dialog, then fetches the user's info with the login user ID
        // encrypted by Cryption.encryption and Base64-encoded into the URL. The userMXZ number
        // from the reply goes with mZonePay to showPayDialog.
        startLoadingDialog();
        String gg = String.valueOf(MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
        byte[] ggByte = Cryption.encryption(gg, true);
        // Carriage returns and line feeds are stripped from the encoded text so it stays one URL
        // segment.
        String Url = URLS.GET_USER_INFO + Base64.encode(ggByte).replace("\r", "").replace("\n", "");
        MxrRequest request = new MxrRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                    Toast.makeText(BookDetailOldActivity.this, "访问异常，请重试", Toast.LENGTH_SHORT)
                            .show();
                    stopLoadingDialog();
                    return;
                }
                String bodyResult = response.optString("Body");
                String data = Cryption.decryption(bodyResult);
                try {
                    JSONObject object_json = new JSONObject(data);
                    int mxz = object_json.optInt("userMXZ");
                    showPayDialog(mxz, mZonePay);
                    stopLoadingDialog();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.9.java



    private void getPublisherDetail(String bookGuid) {
        // Builds one line from labelled parts: publisher, sex (1 selects the man string, any other
        // value the woman string), teaching age and subject, and shows it in a popup under the
        // publisher text. An error response or network error shows nothing.
        MxrRequest request = new MxrRequest(
                Request.Method.GET,
                URLS.PUBLISHER_INFO_URL + "?bookGuid=" + bookGuid,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            return;
                        }
                        String decryption = Cryption.decryption(response.optString("Body"));
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            String publisher = JSONObjectHelper.optString(jsonObject,"publisher");
                            String sex = jsonObject.optInt("publisherSex")==1?BookDetailOldActivity.this.getResources().getString(R.string.man):BookDetailOldActivity.this.getResources().getString(R.string.woman);
                            int time = jsonObject.optInt("publisherTeachingAge");
                            String subject = JSONObjectHelper.optString(jsonObject,"subject");
                            StringBuilder builder = new StringBuilder();
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.publish));
                            builder.append(publisher);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.sex));
                            builder.append(sex);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.working_time));
                            builder.append(time);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.subject));
                            builder.append(subject);
                            showPublisherInfo(builder.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }

        });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.6.java


    /**
     * 获取vip金额信息
     */
    @Deprecated
    public void getVipPrices() {
        // Parses each price into vipPriceArrayList; discountPrice is read only when isDiscount is
        // non-zero. The recharge dialog opens only when exactly three prices arrive. A missing
        // required field such as type, price, priceId, isDiscount or isHasGoods throws
        // JSONException and no dialog appears.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.VIP_GET_PRICE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                    Toast.makeText(BookDetailOldActivity.this.getApplicationContext(),
                            R.string.network_poor, Toast.LENGTH_SHORT).show();
                    return;
                }
                String bodyResult = response.optString("Body");
                String data = Cryption.decryption(bodyResult);
                try {
                    VipPrice vipPrice;
                    vipPriceArrayList = new ArrayList<>();
                    JSONArray vipPriceArray = new JSONArray(data);
                    if (vipPriceArray.length() > 0) {
                        for (int i = 0; i < vipPriceArray.length(); i++) {
                            JSONObject vipPriceJson = vipPriceArray.getJSONObject(i);
                            vipPrice = new VipPrice();
                            vipPrice.setType(vipPriceJson.getInt("type"));
                            vipPrice.setPrice(vipPriceJson.getInt("price"));
                            vipPrice.setPriceId(vipPriceJson.getInt("priceId"));
                            vipPrice.setPriceBindId(JSONObjectHelper.optString(vipPriceJson, "priceBindId"));
                            int isDiscount = vipPriceJson.getInt("isDiscount");
                            vipPrice.setIsDiscount(isDiscount);
                            if (isDiscount != 0) {//折扣
                                vipPrice.setDiscountPrice(vipPriceJson.getInt("discountPrice"));
                            }
                            vipPrice.setPresentDays(vipPriceJson.optInt("presentDays"));
                            vipPrice.setDiscountPriceBindId(vipPriceJson.optString("discountPriceBindId"));
                            vipPrice.setDiscountPriceId(vipPriceJson.optInt("discountPriceId"));
                            vipPrice.setIsHasGoods(vipPriceJson.getInt("isHasGoods"));
                            JSONArray awardArray = vipPriceJson.optJSONArray("awardList");
                            vipPrice.optAwardList(awardArray);
                            vipPriceArrayList.add(vipPrice);
                        }
                        if (vipPriceArrayList.size() == 3) {
                            showVipRechargeDialog(vipPriceArrayList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                Toast.makeText(BookDetailOldActivity.this.getApplicationContext(),
                        R.string.network_poor, Toast.LENGTH_SHORT).show();

            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.3.java



    private void initListener() {
        // Every view here goes through onClick, which dispatches on view id; the snippet reports
        // comment actions through the BookCommentOperateListener methods.
        mTvPublisher.setOnClickListener(this);
        mTvDetailLinear.setOnClickListener(this);
        mTvCommentLinear.setOnClickListener(this);
        mIvBookCover.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvBuy.setOnClickListener(this);
        mPbDownload.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvVideo.setOnClickListener(this);
        mIvGuide.setOnClickListener(this);
        mTvJoinTalk.setOnClickListener(this);
        mTvRecommendChangeList.setOnClickListener(this);
        mIvRecommendBookIcon1.setOnClickListener(this);
        mCpDownloadState1.setOnClickListener(this);
        mIvRecommendBookIcon2.setOnClickListener(this);
        mCpDownloadState2.setOnClickListener(this);
        mIvRecommendBookIcon3.setOnClickListener(this);
        mCpDownloadState3.setOnClickListener(this);
        mLlInsideFloat.setOnClickListener(this);
        mLlOutsideFloat.setOnClickListener(this);
        mTvLoadFailed.setOnClickListener(this);
        mTvLookMore.setOnClickListener(this);
        mLlQuestionStart.setOnClickListener(this);
        mTvBookContents.setOnClickListener(this);
        bdVip.setOnClickListener(this);
        mrlCheck.setOnClickListener(this);
        mBookDetailCommentSnippet.setBookCommentOperateListener(this);
        mImgEgg.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
        // Checked expands the declaration to unlimited lines and unchecked collapses it to two.
        // setChecked with the value already held fires no second change event.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                if (isChecked) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                }

            }
        });
        mTvBottomBuyBook.setOnClickListener(this);
        mTvBottomBuyVip.setOnClickListener(this);
        zonePayTxt.setOnClickListener(this);
    }

    // from BookDetailOldActivity.2.java



    private void initToolbar() {
        // The title is cleared here; setDetailData puts the book name on the collapsing toolbar
        // layout instead.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // Back posts LaunchAdsModel, as the back key does in onKeyDown, and then finishes with the
        // same result rule finish applies.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                EventBus.getDefault().post(new LaunchAdsModel());

                if (isGrade) {
                    Intent intent = new Intent();
                    intent.putExtra("BookGUID", mBookGUID);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(1000);
                    finish();
                }
            }
        });
    }

    // from BookDetailOldActivity.3.java


    private void initZoneList() {
        // The zone list is fetched on the io scheduler and handed to refreshZoneList on the main
        // thread; with source_from set the section is hidden without a request.
        if (isZhuanqu) {
            mLlZone.setVisibility(View.GONE);
            return;
        }

        RetrofitClient.get().create(BookDetailApi.class)
                .response(mBookGUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BookDetailZone>>(this) {
                    @Override
                    public void onNext(List<BookDetailZone> bookDetailZones) {
                        refreshZoneList(bookDetailZones);
                    }
                });
    }

    // from BookDetailOldActivity.9.java


    /**
     * 读取回调
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and the custom result code 1 are handled. REFRESH_COMMENT carries
        // comment changes in callback_type, and REFRESH_GRADE_STATUS carries the grade result.
        if (resultCode == RESULT_OK) {
            // Under RESULT_OK, REFRESH_COMMENT applies changes from the comment screen and
            // REFRESH_GRADE_STATUS copies the grade back for the next editor.
            switch (requestCode) {
                case REFRESH_COMMENT:
                    // callback_type 3 drops one reply from the tapped comment, 2 inserts a new
                    // reply first, 1 removes the tapped comment and resets mCount to the list
                    // size, and 6 reloads user info.
                    int callBack = data.getIntExtra("callback_type", 0);
                    switch (callBack) {
                        case 3:
                            // 删除被点击评论下的指定回复
                            int replyID = data.getIntExtra("replyID", 0);
                            if (mClickBookComment != null) {
                                // An iterator is used because removing inside a for-each over the
                                // same list throws ConcurrentModificationException.
                                Iterator<UserCommentContent> itr = mClickBookComment.getCommentReplyList().iterator();
                                while (itr.hasNext()) {
                                    UserCommentContent o = itr.next();
                                    if (replyID == o.getReplayID()) {
                                        itr.remove();
                                    }
                                }
                                addComments();
                            }

                            break;
                        case 2:
                            // 将新回复插入被点击评论的回复列表首位
                            UserCommentContent userComment = data.getParcelableExtra("userComment");
                            if (userComment != null) {
                                if (mClickBookComment != null && mClickBookComment.getCommentReplyList() != null) {
                                    mClickBookComment.getCommentReplyList().add(0, userComment);
                                }
                            }
                            addComments();
                            break;
                        case 1:
                            // 移除被点击的评论
                            mList.remove(getClickCommentIndex());
                            // mCount becomes the number of loaded rows rather than the server
                            // total, so the label then counts only what is shown.
                            mCount=mList.size();
                            setCommentNum();
                            addComments();
                            break;
                        case 6:
                            refreshUserInfo();
                            break;
                    }
                    break;
                case REFRESH_GRADE_STATUS:
                    mHasGrade = data.getBooleanExtra("isGrade", false);
                    mUserClickedStarsNum = data.getIntExtra("gradeStar", 0);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case REFRESH_COMMENT:
                    // Result code 1 returns the comment with its like state so the row's count and
                    // icon match what changed on the other screen.
                    BookComment bookComment = data.getParcelableExtra("bookComment");
                    mList.get(getClickCommentIndex()).setZanCount(bookComment.getZanCount());
                    mList.get(getClickCommentIndex()).setZan(bookComment.isZan());
                    addComments();
                    break;
                default:
                    break;
            }
        }else if (1 == requestCode && resultCode == RESULT_OK) {
            refreshUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // from BookDetailOldActivity.11.java


	@Override
	public void onBookCommentContainer(BookComment bookComment) {
		// Remembers the tapped comment so the result handlers can find it with
		// getClickCommentIndex.
		mClickBookComment = bookComment;
		int commentID = bookComment.getCommentID();
		Intent intent = new Intent(this, UserCommentActivity.class);
		intent.putExtra("commentID", commentID);
		// REFRESH_COMMENT identifies this launch when the result comes back.
		startActivityForResult(intent, REFRESH_COMMENT);
	}

    // from BookDetailOldActivity.11.java


	@Override
	public void onBookCommentDelete(final BookComment bookComment) {
		// The dialog is held in mCurrentDialog so dismissCurrentDialog can close it in onDestroy;
		// it cannot be cancelled, so the user must confirm or cancel.
		mClickBookComment = bookComment;
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(BookDetailOldActivity.this);
		((MaterialDialog) mCurrentDialog).getBuilder()
				.cancelable(false)
				.content(R.string.sure_to_delete_dynamic_comment)
				.positiveText(this.getResources().getString(R.string.confirm_message))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						delComment(bookComment.getCommentID());
					}
				})
				.negativeText(this.getResources().getString(R.string.cancel_message))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.show();
	}

    // from BookDetailOldActivity.11.java


	@Override
	public void onBookCommentPrasie(View view, BookComment bookComment) {
		// Updates the row at once and sends the change afterwards. For a comment with 4 likes,
		// liking stores 5 and shows it; unliking stores 3, while a result of 0 or below hides the
		// counter and stores 0.
		mClickBookComment = bookComment;
		int index = getClickCommentIndex();
		int count = 0;
		if (!bookComment.isZan()) {//未点赞，进行点赞
			praiseBookComment(bookComment.getCommentID());
			mList.get(index).setZan(true);
			mList.get(index).setZanCount(bookComment.getZanCount() + 1);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_green_small);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
			view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(bookComment.getZanCount()));
			// When the animation ends, addComments rebuilds every row from mList, including this
			// one.
			startBookCommentPraiseAnimation(view.findViewById(R.id.tv_praise_ani));
		} else {//已点赞，取消点赞
			cancelPraiseBookComment(bookComment.getCommentID());
			mList.get(index).setZan(false);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_gray_small);
			count = bookComment.getZanCount() - 1;
			if (count <= 0) {
				view.findViewById(R.id.tv_count_zan).setVisibility(View.GONE);
				count = 0;
			} else {
				view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(count));
			}
			mList.get(index).setZanCount(count);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
		}
	}

    // from BookDetailOldActivity.11.java


	@Override
	public void onBookCommentReply(BookComment bookComment) {
		// Opens the reply box with type 4, the comment ID as content ID and the commenter's
		// nickname as the name being answered.
		DataStatistics.getInstance(BookDetailOldActivity.this).detailReplyBtn();
		saveClickEvent("Detail_replyBtn");
		mClickBookComment = bookComment;
		showCommentDialog(4, String.valueOf(bookComment.getCommentID()), bookComment.getNickname());
	}

    // from BookDetailOldActivity.8.java


	@Override
	public void onBookHasUpdate(List<String> bookIds) {
		// Called with the IDs that have updates. For this book, a running download (state 2) is
		// paused and the page state becomes UPDATE. Once recommendations are in use, matching
		// recommended books are paused when downloading and set to -2 either way, then redrawn by
		// a LOAD_RECOMMEND_BOOKDATA message.
		if (bookIds == null)
			return;
		for (String id : bookIds) {
			if (!id.equals(mBookGUID))
				continue;
			if (null == mStoreBook)
				continue;

			if (mStoreBook.getLoadState() == 2)
				MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mBookGUID, false);
			mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
			break;
		}
		
		if(isRecommend && mRecommendBooksList != null && bookIds != null){
			for (String id : bookIds) {
				synchronized (mListLock) {
					for (StoreBook book : mRecommendBooksList) {
						if(book.getGUID().equals(id) && book.getLoadState() == 2){
							MXRDownloadManager.getInstance(this).ctrlDownloadToPause(book.getGUID(), false);
							book.setLoadState(-2);
							break;
						}
						if (book.getGUID().equals(id)) {		
							book.setLoadState(-2);
							break;
						}
					}
				}
			}
			if (mHandler!=null) {
				mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
			}
		}
	}

    // from BookDetailOldActivity.5.java

    @Override
    public void onClick(View v) {
        try {
            // A second tap within MoreClickPreventUtil's interval is dropped for every view
            // handled here.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            int id = v.getId();
            // Main download button. Type 110 does not set isClickDownload, a book of size 0 does
            // nothing, and state 3 is counted as a read rather than a download before
            // UnlockBook.unLockAndDownload takes over with the page's source type.
            if (id == R.id.pb_download) {
                if (id == R.id.tv_bottom_buy_book) {
                    MobclickAgent.onEvent(this, "x_tsxq_czgm");
                }
                if (!(mStoreBook.getBookType().equals("110"))) {
                    isClickDownload = true;
                }
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }

                // 点击下载前的统计
                if (mStoreBook.getLoadState() == 3) {
                    MobclickAgent.onEvent(this, "x_tsxq_yd");
                } else {
                    MobclickAgent.onEvent(this, "x_tsxq_xz");
                }
                mStoreBook.setIsUnitFree(mIsUnitFree);
                mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);

            } else if (id == R.id.tv_bottom_buy_book) {
                // For type 4 with a member price set, only non-VIP users continue here, and the
                // book price is overwritten with mVipDiscountPrice before unlocking; other books
                // take the normal path below.
                if("4".equals(mStoreBook.getBookType())&&(mVipDiscountPrice !=-1)){
                    if(DBUserManager.getInstance().getVipFlag(this) == 0){
                        // 用户不是VIP
                        if (id == R.id.tv_bottom_buy_book) {
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");
                        }
                        if (!(mStoreBook.getBookType().equals("110"))) {
                            isClickDownload = true;
                        }
                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }
                        // 点击下载前的统计
                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);
                        mStoreBook.setBookPrice(mVipDiscountPrice);
                        mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                        mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                    }

                }else{
                    if (id == R.id.tv_bottom_buy_book) {
                        MobclickAgent.onEvent(this, "x_tsxq_czgm");
                    }
                    if (!(mStoreBook.getBookType().equals("110"))) {
                        isClickDownload = true;
                    }
                    if (mStoreBook.getBookSize() == 0) {
                        return;
                    }

                    // 点击下载前的统计
                    if (mStoreBook.getLoadState() == 3) {
                        MobclickAgent.onEvent(this, "x_tsxq_yd");
                    } else {
                        MobclickAgent.onEvent(this, "x_tsxq_xz");
                    }

                    mStoreBook.setIsUnitFree(mIsUnitFree);
                    mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                    mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                }
            } else if (id == R.id.iv_buy) {
                // 进纸质书网址之前的点击事件统计
                MobclickAgent.onEvent(this, "x_tsxq_gwc");
                DataStatistics.getInstance(this).goBuyEntityBook();
                // 进纸质书网址之前需要判断网络是否通畅
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                // 未联网无法进入购买纸质书网址
                if (!TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
                    if (networkType != null) {
                        showWebsiteViewPhysicalBookDialog();
                    } else {
                        mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.network_poor));
                    }
                } else {
                    mIvBuy.setVisibility(View.GONE);
                    mTvNeedBook.setVisibility(View.GONE);
                }
            } else if (id == R.id.iv_share) {
                MobclickAgent.onEvent(this, "x_tsxq_fxts");
                goShare();
            } else if (id == R.id.iv_book_cover) {
                // 点击图片
                showImageDialog();
            } else if (id == R.id.tv_publisher) {
                // 出版社简介界面
                DataStatistics.getInstance(this).showPublisherDetailInfo();
                getPublisherDetail(mBookGUID);
            } else if (id == R.id.iv_collect) {
                // 收藏
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                // Cancel happens locally first and collectCancel then tells the server; adding
                // waits for CollectUtils.collectAdd to succeed before collectAdd queues the book
                // and lights the icon, while a failure only closes the loading dialog.
                if (networkType != null) {
                    // 收藏
                    if (mCollectState == STATE_COLLECT) { // 取消收藏
                        collectCancel();
                    } else { // 添加收藏
                        startLoadingDialog();
                        MobclickAgent.onEvent(this, "x_tsxq_sc");
                        DataStatistics.getInstance(this).collectBook();
                        CollectUtils.collectAdd(BookDetailOldActivity.this, mStoreBook.getGUID(),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        collectAdd();
                                        stopLoadingDialog();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        stopLoadingDialog();
                                    }
                                });
                    }
                } else {
                    showToastDialog(getString(R.string.network_error));
                }
            } else if (id == R.id.ll_inside_float || id == R.id.ll_outside_float) {
                // 评论
                DataStatistics.getInstance(this).book_comment();
                DataStatistics.getInstance(this).detailCommentBtn();
                saveClickEvent("Detail_commentBtn");
                saveClickEvent("book_comment");
                // Commenting needs a logged-in user, and the editor opens only when
                // showBindPhoneDialog returns true.
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    // 先登录再评论
                    MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                } else if (MaterialDialogUtil.showBindPhoneDialog(this)) {
                    // 进入评论编辑界面
                    showCommentFragment(3);
                }

            } else if (id == R.id.tv_load_failed) {
                mClickTimes++;
                if (mClickTimes > 6) {
                    mCurrentDialog =  MaterialDialogUtil.getSingleButton(this);
                    ((MaterialDialog) mCurrentDialog).getBuilder().content(getResources().getString(R.string.change_net_try)).positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mCurrentDialog.dismiss();
                        }
                    }) .show();
                    return;
                }
                requestServer();
            } else if (id == R.id.tv_look_more) {
                // 书籍评论查看更多
                DataStatistics.getInstance(this).book_AllComments();
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    //判断用户是否登录
                    MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                } else {
                    Intent toReview = new Intent(this, BookCommentActivity.class);
                    // mList is created as an ArrayList in initData, so the cast holds.
                    toReview.putParcelableArrayListExtra("list", (ArrayList) mList);
                    toReview.putExtra("BookGUID", mBookGUID);
                    // The comment list is handed over as page 1 with 10 items per page, along with
                    // the total count and the user's current grade. REFRESH_GRADE_STATUS identifies
                    // the result when it comes back.
                    toReview.putExtra("pageIndex", 1);
                    toReview.putExtra("pageSize", 10);
                    toReview.putExtra("count", mCount);
                    toReview.putExtra("isGrade", mHasGrade);
                    toReview.putExtra("gradeStar", mUserClickedStarsNum);
                    startActivityForResult(toReview, REFRESH_GRADE_STATUS);
                }
            } else if (id == R.id.tv_join_talk) {
                // 加入讨论
                DataStatistics.getInstance(this).guide_to_topic();
                DataStatistics.getInstance(this).addUmengAction("x_tsxq_ht");
                Intent intent = new Intent(this, TopicPageActivity.class);
                // Reads the topic from getBookExtensionInfo; setExtensionData shows this entry
                // only when one was loaded.
                intent.putExtra("topicName", mBookTopicInfo.getName());
                intent.putExtra("topicId", mBookTopicInfo.getId());
                startActivity(intent);
            } else if (id == R.id.ll_question_start) {
                // 微答
                DataStatistics.getInstance(this).addUmengAction("x_tsxq_wd");
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                if (networkType != null) {
                    if (!MethodUtil.getInstance().isUserLogin(this)) {
                        // 先登录再微答
                        MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                    } else {
                        DataStatistics.getInstance(this).detailQuestionBtn();
                        saveClickEvent("Detail_questionBtn");
                        Intent intent = new Intent(this, ExamActivity.class);
                        intent.putExtra("qaId", mStoreBook.getQaId());
                        startActivity(intent);
                    }

                } else {
                    showToastDialog(getString(R.string.network_error));
                }
            } else if (id == R.id.iv_video) {
                DataStatistics.getInstance(this).detailGuideBtn();
                saveClickEvent("Detail_labelBtn");
                Intent intent = new Intent(this, OnlineVideoActivity.class);
                intent.putExtra("videoUrl", getVideoUrl());
                intent.putExtra("bookModel", mBook);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "x_tsxq_syzn");
            } else if (id == R.id.iv_guide) {
                // 书籍使用指导
                mIvGuide.setVisibility(View.GONE);
                // Calls setBookDetailGuide for this book type; showGuide hides the guide whenever
                // getBookDetailGuide returns true for that type.
                ARUtil.getInstance().setBookDetailGuide(BookDetailOldActivity.this,mStoreBook.getBookType());
            } else if (id == R.id.cp_download_state1) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // The first slot is index currentPos. A book with state -1 and no book type has
                // only the summary from the extension info, so its full detail is fetched and
                // onDetailSuccess starts the download; otherwise UnlockBook starts it with source
                // type 3.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos) {
                    isRecommend = true;
                    StoreBook recommendBook = mRecommendBooksList.get(currentPos);
                    if (recommendBook != null) {
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), BookDetailOldActivity.this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }
            } else if (id == R.id.cp_download_state2) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    isRecommend = true;
                    int position = currentPos + 1;
                    StoreBook recommendBook = mRecommendBooksList.get(position);
                    if (recommendBook != null) {
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }
            } else if (id == R.id.cp_download_state3) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    isRecommend = true;
                    int position = currentPos + 2;
                    StoreBook recommendBook = mRecommendBooksList.get(position);
                    if (recommendBook != null) {
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }

            } else if (id == R.id.tv_recommend_change_list) {
                // Pages through up to four groups of three. With six recommendations, positions 6
                // and 9 fail setData's size check and leave the grid as it was until the cycle
                // returns to 0.
                if (currentPos == 0) {
                    currentPos = 3;
                } else if (currentPos == 3) {
                    currentPos = 6;
                } else if (currentPos == 6) {
                    currentPos = 9;
                } else if (currentPos == 9) {
                    currentPos = 0;
                }
                setData();
                DataStatistics.getInstance(this).book_page_pressChange();
                DataStatistics.getInstance(this).detailRBookChangeBtn();
                saveClickEvent("Detail_RbookchangeBtn");
                MobclickAgent.onEvent(this, "x_tsxq_hyh");
            } else if (id == R.id.iv_recommend_book_icon1) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos);
                    if (storeBook != null) {
                        // Opens another instance of this page for the recommended book, passing
                        // only its GUID.
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
            } else if (id == R.id.iv_recommend_book_icon2) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos + 1);
                    if (storeBook != null) {
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
            } else if (id == R.id.iv_recommend_book_icon3) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos + 2);
                    if (storeBook != null) {
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
            } else if (id == R.id.tv_detail_linear) {
                // The detail and comment tabs swap which section and underline are visible and
                // which label is white.
                DataStatistics.getInstance(this).detailDetailsBtn();
                saveClickEvent("Detail_detailsBtn");
                mLlComment.setVisibility(View.GONE);
                mLlDetail.setVisibility(View.VISIBLE);
                tv_detail_line.setVisibility(View.VISIBLE);
                tv_comment_line.setVisibility(View.INVISIBLE);
                mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTvComment.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                MobclickAgent.onEvent(this, "x_tsxq_xq");
            } else if (id == R.id.tv_comment1_linear) {
                DataStatistics.getInstance(this).detailCommentsBtn();
                saveClickEvent("Detail_commentsBtn");
                mLlDetail.setVisibility(View.GONE);
                mLlComment.setVisibility(View.VISIBLE);
                tv_comment_line.setVisibility(View.VISIBLE);
                tv_detail_line.setVisibility(View.INVISIBLE);
                mTvComment.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                MobclickAgent.onEvent(this, "x_tsxq_pl");
            } else if (id == R.id.iv_egg) {
                //游戏按钮
                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                    // The fallback is stored back into UrlConstant, so later taps reuse it.
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;
                }
                Intent intent = new Intent(this, SwingEggWebViewActivity.class);
                intent.putExtra("url", UrlConstant.EGG_URL);
                startActivity(intent);
                // 友盟统计数据的搜集
                MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
                MobclickAgent.onEvent(this, "x_tsxq_ndj");
            } else if (id == R.id.rl_layout_check) {
                // isShowDeclare names the next action: true expands to unlimited lines, false
                // collapses to two.
                if (isShowDeclare) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                    isShowDeclare = false;
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                    isShowDeclare = true;
                }
            } else if (id == R.id.bd_vip) {
                if (id == R.id.tv_bottom_vip_buy) {
                    MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                }

                MobclickAgent.onEvent(this, "x_tsxq_xrzx");
                ARouter.getInstance().build("/userinfo/VipPackageActivity").withBoolean("select_min", true).navigation();
            } else if (id == R.id.tv_bottom_vip_buy) {
                // For type 4 with a member price, non-VIP users go to the VIP package page and VIP
                // users buy directly at mVipDiscountPrice; any other book sends every user to the
                // VIP package page.
                if("4".equals(mStoreBook.getBookType())&&(mVipDiscountPrice !=-1)){
                    if(DBUserManager.getInstance().getVipFlag(this) == 0){
                        // 用户不是VIP 跳转到VIP购买页
                        if (id == R.id.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                        }
                        ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                    }else{
                        // 用户是VIP，直接购买
                        if (id == R.id.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");
                        }
                        if (!(mStoreBook.getBookType().equals("110"))) {
                            isClickDownload = true;
                        }
                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }
                        // 点击下载前的统计
                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);
                        mStoreBook.setBookPrice(mVipDiscountPrice);
                        mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                        mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                    }
                }else{
                    if (id == R.id.tv_bottom_vip_buy) {
                        MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                    }
                    ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                }
            }else if (id == R.id.title_left) {
                finish();
            } else if (id == R.id.zone_buy_txt) {
                getMxz();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // from BookDetailOldActivity.8.java


	@Override
	protected void onDestroy() {

        if (mUnlockStoreBook != null) {// 及时释放context
            mUnlockStoreBook.setContext(null);
        }

        // Removes each listener registered in onCreate and initData; the egg and update managers
        // are unregistered by this.toString().
        EventBus.getDefault().unregister(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        // 如果是显示魔镜，解除下载监听
        if (mStoreBook != null && "105".equals(mStoreBook.getBookType())) {
            MagicglassUtils.getInstance().unregisterDownloadListener();
        }
        
        // 移除Handler
        if (mHandler != null) {
            // Every sender checks mHandler for null, so clearing the queue and dropping the
            // handler stops late download callbacks from redrawing a destroyed page.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        
        dismissCurrentDialog();
        
        // The cover bitmap is recycled here and must not be used afterwards.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        
        // shutdown lets a running load finish but accepts no new tasks.
        if (mExecutor!=null) {
			mExecutor.shutdown();
			mExecutor = null;
		}
        
        super.onDestroy();
    }

    // from BookDetailOldActivity.11.java


	@Override
	public void onDetailFailed(VolleyError error) {
		// Called by BookDetailUtils when a recommended book's detail cannot be fetched; only a
		// toast is shown.
		Toast.makeText(BookDetailOldActivity.this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
	}

    // from BookDetailOldActivity.11.java



	@Override
	public void onDetailSuccess(Book book) {
		// Replaces the summary entry with the same GUID by the full converted book under
		// mListLock, then starts its unlock and download with source type 3 and the page's
		// unit-free flag.
		if (book != null) {
			StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
			synchronized (mListLock) {
				for (int i = 0; i < mRecommendBooksList.size(); i++) {
					StoreBook storeBook2 = mRecommendBooksList.get(i);
					if (book.getGUID().equals(storeBook2.getGUID())) {
						mRecommendBooksList.remove(i);
						mRecommendBooksList.add(i, storeBook);
						break;
					}
				}
			}

			storeBook.setIsUnitFree(mIsUnitFree);
			mUnlockBook = new UnlockBook(BookDetailOldActivity.this, storeBook);
			mUnlockBook.unLockAndDownload(3);
		}
	}

    // from BookDetailOldActivity.8.java


	@Override
	public void onDownLoading(LoadInfor info) {
		// View changes go through runOnUiThread; the model updates below run on whatever thread
		// delivers the callback. Progress is cached bytes over book size, capped first at the size
		// and then at 99.9 percent: 512 of 1024 bytes gives 50, and a full count shows 99.9 until
		// onDownloadSuccessful sets state 3.
		runOnUiThread(
					new Runnable() {
					
					@Override
					public void run() {
						mFlDownload.setVisibility(View.VISIBLE);
						mLlBottomVipBuy.setVisibility(View.GONE);
					}
					});
		
		if (info != null&&mStoreBook!=null&&!TextUtils.isEmpty(mBookGUID) &&info.getBookGUID().equals(mBookGUID)) {
			long cacheData = DownloadHelper.getInstance().getCachedProgressData(mBookGUID);
			// Capping at the size keeps the percent at or below 100 when more bytes are cached
			// than reported.
			if (cacheData > info.getBookSize()) {
				cacheData = info.getBookSize();
			}
			// Zero cached bytes update nothing, so the button keeps its state until real progress
			// arrives.
			if (cacheData != 0) {
				float percent = cacheData * 100.0f / info.getBookSize();
				if (percent > 99.9f)
					percent = 99.9f;
				MXRDBManager.getInstance(this).updateDownloadPercentForBook(mBookGUID,percent);
				mStoreBook.setDownloadPercent(percent);
				mStoreBook.setLoadState(2);
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(1003);
				}
			}
		}
		// Recommended books get the same percent calculation and then a grid redraw message.
		if(isRecommend){
			if(mRecommendBooksList==null)return;
			if (info != null) {
				long cacheData = DownloadHelper.getInstance().getCachedProgressData(info.getBookGUID());
				if (cacheData > info.getBookSize()) {
					cacheData = info.getBookSize();
				}
				if (cacheData != 0) {
					float percent = cacheData * 100.0f / info.getBookSize();
					if (percent > 99.9f)
						percent = 99.9f;
					for (StoreBook book : mRecommendBooksList) {
						if (book.getGUID().equals(info.getBookGUID())) {
							book.setDownloadPercent(percent);
							book.setLoadState(2);
							break;
						}
					}
			
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
					}

				}
			}
			
		}
		
	}

    // from BookDetailOldActivity.8.java


	@Override
	public void onDownloadSuccessful(LoadInfor info) {
		// A callback for another book returns early, while a null info counts as this book
		// finishing. State 3 and DOWNLOADED make the next redraw show the finished button, which
		// is sent only when isClickDownload is set.
		if(info!=null&&mStoreBook!=null){
			if(info.getBookGUID().equals(mBookGUID)){
				mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
				if (null != mStoreBook) {
					mStoreBook.setLoadState(3);
				}
			} else {
				return;
			}
		}else{
			mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
			if (null != mStoreBook) {
				mStoreBook.setLoadState(3);
			}
		}
		
		if (mHandler!=null&&isClickDownload) {
			mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
		}
		if(isRecommend){
			if(info!=null&&mRecommendBooksList!=null){
				for (StoreBook book : mRecommendBooksList) {
					if (book.getGUID().equals(info.getBookGUID())) {
						book.setDownloadPercent(100f);
						book.setLoadState(3);
						break;
					}
				}
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
				}
			}
			
		}
		// A purchased type 110 book has its scan-book purchase state written to the shelf database
		// once downloaded.
		if (mStoreBook.getBookType().equals("110") 
		        && PurchaseLogsManager.getInstance().hasPurchased(mBookGUID)) {
		    DBBookShelfManager.getInstance().updateScanBookPurchaseState(this, mBookGUID);
		}
		Book book = info == null ? null : MXRDBManager.getInstance(this).getBook(info.getBookGUID());
	    if(book!=null){
	      String path = MXRConstant.APP_ROOT_PATH + book.getGUID() + File.separator + "bookIcon.png";
	        File file = new File(path);
	        file.exists();
	    }
	}

    // from BookDetailOldActivity.8.java


	@Override
	public void onGetColorEgg(int color, List<Book> books) {
		//获取成功后应该显示快速回书架按钮
		if (!mIsStop) {// 如果处于非活动状态则返回
			// While the page is visible, any non-empty egg list enables the direct go-to-shelf
			// option.
			if (books != null && books.size() > 0) {
				MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
			}
		}
	}

    // from BookDetailOldActivity.11.java

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key posts LaunchAdsModel before the default handling finishes the page, as the
		// toolbar back button does.
		if ( keyCode == KeyEvent.KEYCODE_BACK){

			EventBus.getDefault().post(new LaunchAdsModel());
		}
		return super.onKeyDown(keyCode, event);
	}

    // from BookDetailOldActivity.10.java


    @Override
    public void onLabelItemClick(BookLabel mBookLabel) {
        // Taps within 300 ms of the last accepted one are ignored: a second tap after 200 ms does
        // nothing, one after 400 ms opens the label list again.
        if ((System.currentTimeMillis() - mClickLableTime) < 300) {
            return;
        }
        mClickLableTime = System.currentTimeMillis();
        MobclickAgent.onEvent(BookDetailOldActivity.this, "x_tsxq_bq");
        DataStatistics.getInstance(this).detailLabelBtn();
        saveClickEvent("Detail_labelBtn");

        DataStatistics.getInstance(this).book_tag();
        saveClickEvent("book_tag");

        Intent intent = new Intent(BookDetailOldActivity.this,
                LabelBooksActivity.class);
        intent.putExtra("tagID",
                mBookLabel.getBookLabelId());
        intent.putExtra("tagName",
                mBookLabel.getBookLabelName());
        startActivity(intent);
    }

    // from BookDetailOldActivity.8.java


	@Override
	public void onOpenColorEgg(Book book) {
		// The dialog is posted through the handler, closes any current dialog first, and uses 5000
		// as the display time for showToast.
		if (!mIsStop) {// 如果处于非活动状态则返回
			if (book != null) {
				if (mHandler!=null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissCurrentDialog();
							showToastDialog(getString(R.string.getted_egg_later), 5000);
						}
					});
				}
			}
		}
		
	}

    // from BookDetailOldActivity.8.java


	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		
		super.onPause();

	}

    // from BookDetailOldActivity.8.java


	@Override
	protected void onResume() {
		// Each return to the page refreshes VIP info, starts a new one-minute tracking window and
		// reloads all page data.
		refreshUserInfo();
		initStartTimeData();
		requestServer();
		MobclickAgent.onResume(this);
		
		
		super.onResume();
	}

    // from BookDetailOldActivity.8.java


	@Override
	protected void onStart() {
		mIsStop = false;
		super.onStart();
	}

    // from BookDetailOldActivity.8.java


	@Override
	protected void onStop() {
		// The one-minute record is saved before mIsStop blocks the egg callbacks.
		super.onStop();
		saveOneMinuteUserData();
		mIsStop = true;
	}

    // from BookDetailOldActivity.8.java

	
	@Override
	public void onUpdateQueueView() {
	        // Called when the download queue changes: re-reads this book's local state, replaces
	        // any pending HANDLE_UPDATA_STATUS with one fresh message so repeated callbacks redraw
	        // once, and, once recommendations are in use, refreshes their state without
	        // overwriting metadata.
	        refreshBook();
	        if (mHandler!=null&&isClickDownload) {
	        	mHandler.removeMessages(HANDLE_UPDATA_STATUS);
				 mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
			}
	        if(isRecommend){
	        	refreshBookState(true);
	        	if(mHandler!=null){
					mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
				}
	        }
	}

    // from BookDetailOldActivity.10.java


    /**
     * 点赞
     */
    private void praiseBookComment(final int bookCommentID) {
        // Counterpart of cancelPraiseBookComment for a like: failures and offline taps queue
        // operate type 12, which findDataFromFile cancels against a pending 12 or 13 for the same
        // comment.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.PRAISE_BOOK_COMMENT, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (ResponseHelper.isErrorResponse(response)) {
                                uploadBookCommentToCache(12);
                                return;
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    uploadBookCommentToCache(12);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", bookCommentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            uploadBookCommentToCache(12);
        }
    }

    // from BookDetailOldActivity.9.java


    /**
     * 支付成功后刷新用户信息
     */
    @Subscribe
    public void refreshInfo(PayCallbackEvent event){
        // No thread mode is given, so EventBus delivers on the posting thread; a successful
        // payment reloads VIP info.
        if (event.isPaySucceed()){
            refreshUserInfo();
        }
    }

    // from BookDetailOldActivity.9.java


    /**
     * 刷新本地用户信息
     */
    public void refreshUserInfo() {
        // Caches the VIP flag, the whole decrypted user text and present info in UserCacheManage;
        // VIP dates and remaining days are stored only when vipFlag is 1. The banner then reads
        // renew for VIP users, an expired message for non-VIP users who recharged before, and
        // otherwise firstVipDiscountText with the open-up string as fallback.
        String url = URLS.GET_USER_INFO_NEW;
        MxrRequest request = new MxrRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String decryption = Cryption.decryption(response.optString("Body"));
                        Log.d("GET_USER_INFO_NEW", decryption);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            int vipFlag = jsonObject.optInt("vipFlag");
                            int hasPresent = jsonObject.optInt("hasPresent");
                            if (vipFlag == 1) {
                                String mVipStartDate = jsonObject.optString("startDate");
                                String mVipEndDate = jsonObject.optString("endDate");
                                UserCacheManage.get().setVipStartDate(mVipStartDate);
                                UserCacheManage.get().setVipEndDate(mVipEndDate);
                                int vipEndDays = jsonObject.optInt("vipEndDays");
                                UserCacheManage.get().setVipOverDays(vipEndDays);
                            }
                            UserCacheManage.get().setVipFlag(vipFlag);
                            UserCacheManage.get().setUserStr(decryption);

                            if (hasPresent == 1) {
                                int presentDays = jsonObject.optInt("presentDays");
                                UserCacheManage.get().setPresentDays(presentDays);
                            }
                            UserCacheManage.get().setHasPresent(hasPresent);

                            if (vipFlag == 0) {
                                int isRechargeVip = jsonObject.optInt("isRechargeVip");
                                if (isRechargeVip == 1) {
                                    bdVipContent.setText(getString(R.string.vip_book_detail_over_time));
                                } else {
                                    bdVipContent.setText(jsonObject.optString("firstVipDiscountText", getString(R.string.vip_book_detail_open_up)));
                                }
                            } else {
                                bdVipContent.setText(getString(R.string.vip_book_detail_renew));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print(error.getMessage());
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailOldActivity.3.java


    private void refreshZoneList(List<BookDetailZone> bookDetailZones) {
        // An empty list hides the section. Otherwise rows are rebuilt from scratch, each with a 10
        // dp bottom margin and its zone stored as the tag so the click handler knows which zone
        // was tapped.
        if (bookDetailZones.size() == 0) {
            mLlZone.setVisibility(View.GONE);
            return;
        }
        mLlZone.setVisibility(View.VISIBLE);
        mZoneList.removeAllViews();
        for (BookDetailZone bookDetailZone : bookDetailZones) {
            View zoneView = LayoutInflater.from(this).inflate(R.layout.item_detail_zone, null);
            TextView tvZoneName = (TextView) zoneView.findViewById(R.id.zoneName);
            RoundedImageView tvZoneImage = (RoundedImageView) zoneView.findViewById(R.id.zoneImage);
            tvZoneName.setText(bookDetailZone.getName());
            // Image loading is skipped when the activity is already destroyed by the time the list
            // arrives.
            if (!isDestroyed()) {
                LoadImageHelper.loadURLImage(tvZoneImage, bookDetailZone.getCover(), R.drawable.ad_bg);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DensityUtil.dip2px(this, 10);
            zoneView.setLayoutParams(layoutParams);
            zoneView.setTag(bookDetailZone);
            zoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    BookDetailZone bookDetailZone = (BookDetailZone) v.getTag();


                    // The tag id is passed only when its text is all digits, otherwise 0: an id of
                    // -5 gives "-5", which fails the check and sends 0. Download source type 6
                    // goes with it.
                    ARouter.getInstance()
                            .build("/oldApp/BooksActivity")
                            .withInt("tagId", TextUtils.isDigitsOnly(bookDetailZone.getId() + "") ? bookDetailZone.getId() : 0)
                            .withString("tagName", bookDetailZone.getName())
                            .withString("special_icon", bookDetailZone.getCover())
                            .withString("special_desc", bookDetailZone.getDescription())
                            .withString("laypertype", "one_layer")
                            .withInt("download_source_type", 6)
                            .navigation();
                }
            });


            mZoneList.addView(zoneView);
        }
    }

    // from BookDetailOldActivity.3.java



    private void setBlurBackground() {
        // Downloads the cover on a new thread, decodes it at half width and height, blurs it with
        // radius 25 and sets it as the content background on the main thread; any exception leaves
        // the background unchanged.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    Bitmap mMaskBitmap = getFitSampleBitmap(in);
                    in.close();
                    if (mMaskBitmap != null) {
                        mBlurBitmap = MethodUtil.getInstance().blurBitmap(mMaskBitmap, 25);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable bit = new BitmapDrawable(mBlurBitmap);
                                mLContent.setBackground(bit);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // from BookDetailOldActivity.2.java


    public void setTag(List<String> tagList) {
        // Rebuilds the support-model tags. Each entry is a JSON string with icon, name and type;
        // types 1, 2 and 3 pick a default icon and a three-page introduction, and any other type
        // keeps the first icon with no title or pages set. A malformed entry is skipped, and the
        // row hides for a null or empty list.
        llTag.removeAllViews();

        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {

                String tag = tagList.get(i);
                if (!TextUtils.isEmpty(tag)) {

                    try {
                        JSONObject object = new JSONObject(tag);
                        String icon = object.getString("icon");
                        String name = object.getString("name");
                        String type = object.getString("type");

                        View tagView = View.inflate(this, R.layout.book_tag_item, null);

                        TextView tv_title = (TextView) tagView.findViewById(R.id.tv_title);
                        ImageView iv_icon = (ImageView) tagView.findViewById(R.id.iv_icon);

                        int default_icon = R.drawable.icon_bookdetail_intro1;
                        final BookDetailTypeIntroductionDialog.TypeInfo typeInfo = new BookDetailTypeIntroductionDialog.TypeInfo();
                        List<BookDetailTypeIntroductionDialog.Item> temp = new ArrayList<>();

                        if ("1".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro1;
                            typeInfo.setTitle(getString(R.string.book_detail_type_ebook));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_1_1);
                            item.setDesc(getString(R.string.ebook_desc_1));
                            temp.add(0, item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_1_2);
                            item1.setDesc(getString(R.string.ebook_desc_2));
                            temp.add(1, item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_1_3);
                            item2.setDesc(getString(R.string.ebook_desc_3));
                            temp.add(2, item2);

                            typeInfo.setList(temp);

                        } else if ("2".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro2;
                            typeInfo.setTitle(getString(R.string.book_detail_type_scan));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item.setDesc(getString(R.string.scan_desc_1));
                            temp.add(item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_2);
                            item1.setDesc(getString(R.string.scan_desc_2));
                            temp.add(item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_3);
                            item2.setDesc(getString(R.string.scan_desc_3));
                            temp.add(item2);

                            typeInfo.setList(temp);

                        } else if ("3".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro3;
                            typeInfo.setTitle(getString(R.string.book_detail_type_trestle));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_3_1);
                            item.setDesc(getString(R.string.trestle_desc_1));
                            temp.add(item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item1.setDesc(getString(R.string.trestle_desc_2));
                            temp.add(item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_3_3);
                            item2.setDesc(getString(R.string.trestle_desc_3));
                            temp.add(item2);

                            typeInfo.setList(temp);

                        }


                        LoadImageHelper.loadURLImage(iv_icon, icon, default_icon);
                        tv_title.setText(name);

                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                // Only one introduction dialog shows at a time; a tap while one is
                                // showing is ignored.
                                if (bookDetailTypeIntroductionDialog == null || !bookDetailTypeIntroductionDialog.isShowing()) {
                                    bookDetailTypeIntroductionDialog = new BookDetailTypeIntroductionDialog(BookDetailOldActivity.this, typeInfo);
                                    bookDetailTypeIntroductionDialog.setCancelable(true);
                                    bookDetailTypeIntroductionDialog.setCanceledOnTouchOutside(true);
                                    bookDetailTypeIntroductionDialog.show();
                                }

                            }
                        });

                        llTag.addView(tagView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


            }

            llAll.setVisibility(View.VISIBLE);
        } else {
            llAll.setVisibility(View.GONE);
        }


    }

    // from BookDetailOldActivity.8.java


	
	public void showCommentDialog(int commenttype,String contendId,String replyedId){
				// Fullscreen is cleared on the main thread before the reply box opens. Empty
				// content IDs and names are left out of the bundle, and fromwhere carries the
				// value that dealBookCommentContent and dealUserCommentContent compare against.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				});
		        messageComment = MessageComment.newInstance();
		        Bundle bundle = new Bundle();
		        bundle.putString("guid",mBookGUID);
		        bundle.putInt("commentType", commenttype);
		        if(!TextUtils.isEmpty(contendId))
		        	bundle.putString("conentId", contendId);
		        if(!TextUtils.isEmpty(replyedId))
		        	bundle.putString("replyedUserName", replyedId);
		        bundle.putString("fromwhere","BookDetailActivity");
		        messageComment.setArguments(bundle);
		        messageComment.show(getSupportFragmentManager(),"comment");
	}

    // from BookDetailOldActivity.2.java


    private void showFloat() {
        // dealFloat runs on every global layout of the float bar's view tree for the life of the
        // page.
        ViewTreeObserver viewTreeObserver = mLlInsideFloat.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealFloat();
            }
        });
    }

    // from BookDetailOldActivity.6.java


    public void showVipRechargeDialog(ArrayList<VipPrice> vipPriceArrayList) {
        // Choosing a price opens the recharge screen with that price as Gson JSON and request code
        // 6, then closes the dialog; the close button only dismisses it.
        vipRechargeDialog = new VipRechargeDialog(BookDetailOldActivity.this, vipPriceArrayList);
        vipRechargeDialog.show();
        vipRechargeDialog.setClickListener(new VipRechargeDialog.ClickListenerInterface() {
            @Override
            public void doClose() {
                vipRechargeDialog.dismiss();
            }

            @Override
            public void doIntent(VipPrice vipPriceDetail) {
                ARouter.getInstance()
                        .build("/userinfo/VipRechargeActivity")
                        .withString("vipContent", new Gson().toJson(vipPriceDetail))
                        .navigation(BookDetailOldActivity.this, 6);
                vipRechargeDialog.dismiss();
            }
        });
    }

    // from BookDetailOldActivity.10.java


    private void startBookCommentPraiseAnimation(final View view) {
        // Scales the praise view from 1x to 1.5x around its centre over 500 ms, then hides it and
        // rebuilds the comment list so the row shows the counts stored in mList.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500L);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                addComments();
            }
        });
    }

    // from BookDetailOldActivity.3.java


    /**
     * 解锁外部的文件
     */
    private void unlockExternalBook() {
        // A stored external-book object is a one-shot trigger and is removed at the end in every
        // case. For unlock type 2 books of type 107 or 105 not activated, the user must confirm in
        // a non-cancelable dialog before the download button is clicked in code; otherwise it is
        // clicked at once. Sound effects are switched off around performClick so the simulated tap
        // is silent.
        Book externalBook = (Book) FileKit.getObject(BookDetailOldActivity.this, ".file_external_book");

        if (externalBook == null) return;

        if (mStoreBook.getUnlockType() == 2 && ("107".equals(mStoreBook.getBookType()) || "105".equals(mStoreBook.getBookType())) && !isActivated) {
            MaterialDialogUtil.getDialogCtrlView(BookDetailOldActivity.this).getBuilder()
                    .cancelable(false)
                    .content(R.string.need_buy)
                    .positiveText(getResources().getString(R.string.buy_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mPbDownload.setSoundEffectsEnabled(false);
                            mPbDownload.performClick();
                            mPbDownload.setSoundEffectsEnabled(true);
                        }

                    })
                    .negativeText(getResources().getString(R.string.cancel_message))
                    .show();
        } else {
            mPbDownload.setSoundEffectsEnabled(false);
            mPbDownload.performClick();
            mPbDownload.setSoundEffectsEnabled(true);
        }

        FileKit.remove(BookDetailOldActivity.this, ".file_external_book");
    }

    // from BookDetailOldActivity.10.java
//未上传用户评论

    private void addComments() {
        // Redraws every row from mList; called after any change to the list or to a comment's
        // replies or likes. A null list leaves the container empty.
        mLlCommentContainer.removeAllViews();
        if (mList == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            mLlCommentContainer.addView(mBookDetailCommentSnippet.getCommentItemView(mList.get(i)));
        }
    }

    // from BookDetailOldActivity.2.java


    private void dealFloat() {
        // Compares the inside float bar's screen top, minus the status bar height, with
        // toolbar_top. When the bar has moved above that line, the outside bar is laid out just
        // under the toolbar, with the status bar height added from Lollipop on.
        if (mLlComment.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mLlInsideFloat.getLocationOnScreen(location);
            int dimension = (int) (getResources().getDimension(R.dimen.toolbar_top));
            if (location[1] - mStatusBarHeight < dimension) {
                int top;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    top = dimension + mStatusBarHeight;
                } else {
                    top = dimension;
                }
                mLlOutsideFloat.setVisibility(View.GONE);
                mLlOutsideFloat.layout(0, top, mLlOutsideFloat.getWidth(), top + mLlOutsideFloat.getHeight());
            } else {
                mLlOutsideFloat.setVisibility(View.GONE);
            }
        } else {
            mLlOutsideFloat.setVisibility(View.GONE);
        }
    }

    // from BookDetailOldActivity.3.java


    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws Exception {
        // The stream is read fully into memory so it can be decoded twice: once for bounds only,
        // then with inSampleSize 2, which halves width and height, so 800x600 becomes 400x300.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        byte[] bytes = readStream(inputStream);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        opts.inSampleSize = 2;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    // from BookDetailOldActivity.3.java


    public static byte[] readStream(InputStream inputStream) throws Exception {
        // Copies in 1 KB chunks until read returns -1 and closes both streams, so callers must not
        // read the input stream afterwards.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    // from BookDetailOldActivity.10.java


    /**
     * 上传失败或没网时,将书评数据写入本地缓存队列中
     */
    private void uploadBookCommentToCache(int operateType) {
        // Tags the tapped comment from mList with the logged-in user, the operate type and the
        // book GUID, then merges it into the cached queue. Operate type 15, used by delComment,
        // also removes the row from the visible list.
        BookComment bookComment = mList.get(getClickCommentIndex());
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        bookComment.setLoginUserId(user.getUserID());
        bookComment.setLoginUserName(user.getName());
        bookComment.setOperateType(operateType);
        bookComment.setBookGUID(mBookGUID);
        findDataFromFile(bookComment);
        if (operateType == 15) {
            if (mList != null && !mList.isEmpty()) {
                mList.remove(getClickCommentIndex());
                addComments();
            }
        }
    }

    // from BookDetailOldActivity.10.java


    /**
     * 从本地缓存队列中检索对应数据,如果有就移除,没有则添加
     */
    private void findDataFromFile(BookComment bookComment) {
        // Reloads the queue from the cache file each time so entries written elsewhere are kept,
        // then applies this operation and rewrites the file. Content that is not valid JSON leaves
        // the queue empty, and the rewrite replaces it.
        mUnUploadBookCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate
                .getDataFromCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);
        boolean flag = false;
        try {
            JSONObject json = new JSONObject(dataFromCache);
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.optJSONObject(i);
                    BookComment item = CollectionParamsHelper.getInstance().parseBookComment(itemJson);
                    mUnUploadBookCommentList.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Like and unlike toggle each other. Any pending like or unlike with the same comment ID
        // cancels out and all such entries are dropped; otherwise the new one is queued. For
        // example, a like followed by an unlike while offline leaves nothing to send.
        if (bookComment.getOperateType() == 12
                || (bookComment.getOperateType() == 13)) {
            Iterator<BookComment> iterator = mUnUploadBookCommentList.iterator();
            while (iterator.hasNext()) {
                BookComment element = iterator.next();
                if (bookComment.getCommentID() == element.getCommentID()
                        && (element.getOperateType() == 12 || element.getOperateType() == 13)) {
                    iterator.remove();
                    flag = true;
                }
            }
            if (!flag) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else if (bookComment.getOperateType() == 15) {
            // A delete (15) whose clientUuid matches a queued create (14, from
            // dealBookCommentContent) removes that create and queues nothing; with no match, the
            // delete itself is queued.
            Iterator<BookComment> bookCommentIterator = mUnUploadBookCommentList.iterator();
            while (bookCommentIterator.hasNext()) {
                BookComment bookComment2 = bookCommentIterator.next();
                if (bookComment2.getClientUuid() != null
                        && bookComment2.getClientUuid().equals(bookComment.getClientUuid())
                        && bookComment2.getOperateType() == 14) {
                    flag = true;
                    bookCommentIterator.remove();
                }
            }
            if (!flag) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else {
            // Any other operate type is appended without matching.
            mUnUploadBookCommentList.add(bookComment);
        }
        writerDataToFile();
    }

    // from BookDetailOldActivity.10.java


    private int getClickCommentIndex() {
        // Matches the tapped comment by comment ID, or by a non-empty clientUuid for comments
        // created offline; the first match wins. With no match or no tapped comment it returns 0,
        // so callers act on the first row.
        int clickCommentIndex = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mClickBookComment != null
                    && (mClickBookComment.getCommentID() == mList.get(i).getCommentID() || (!TextUtils
                    .isEmpty(mClickBookComment.getClientUuid()) && mClickBookComment.getClientUuid()
                    .equals(mList.get(i).getClientUuid())))) {
                clickCommentIndex = i;
                break;
            }
        }
        return clickCommentIndex;
    }

    // from BookDetailOldActivity.10.java


    /**
     * 将书评数据集合转换成jsonarray,并写入到本地缓存
     */
    private void writerDataToFile() {
        // Each queued comment's toString is parsed back as a JSON object, giving an object with
        // one list array, the format findDataFromFile reads.
        JSONObject listJson = new JSONObject();
        JSONArray listArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadBookCommentList.size(); i++) {
                BookComment book = mUnUploadBookCommentList.get(i);
                JSONObject jsonObject = new JSONObject(book.toString());
                listArray.put(jsonObject);
            }
            listJson.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE,
                listJson.toString());
    }

    // from BookDetailOldActivity.10.java


    @Subscribe
    public void dealBookCommentContent(BookComment bookComment) {
        // Handles a comment posted from the editor; events not marked BookDetailActivity are
        // ignored. The row is appended at the end, a star rating marks the book graded for this
        // page and for the result set by finish, and cached comments are queued as operate type
        // 14.
        if ("BookDetailActivity".equals(bookComment.getFromWhere())) {
            // Clears and closes the reply box if still showing and drops the reference, so a later
            // reply creates a new one.
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.inputText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            mList.add(bookComment);
            if (bookComment.getStarNum() > 0) {
                mHasGrade = true;
                isGrade = true;
                mUserClickedStarsNum = bookComment.getStarNum();
            }
            addComments();
            ++mCount;
            setCommentNum();
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            if (bookComment.isCache()) {
                User user = MXRDBManager.getInstance(this).getUserIfExist();
                bookComment.setLoginUserId(user.getUserID());
                bookComment.setLoginUserName(user.getName());
                bookComment.setOperateType(14);
                bookComment.setBookGUID(mBookGUID);
                findDataFromFile(bookComment);
            }
        }
    }

    // from BookDetailOldActivity.10.java


    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        // A login reloads the page so purchase, activation and comment state match the new user.
        requestServer();
    }

    // from BookDetailOldActivity.10.java


    /**
     * 用户评论界面的评论按钮弹框,
     * 将回复加入对应书评,刷新界面
     */
    @Subscribe
    public void dealUserCommentContent(UserCommentContent userCommentContent) {
        // Puts the reply at the front of the matching comment's replies, creating the list when
        // missing, and raises that comment's reply count by one; cached replies are queued as
        // operate type 16.
        if ("BookDetailActivity".equals(userCommentContent.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.inputText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            for (BookComment bookComment : mList) {
                if (bookComment.getCommentID() == userCommentContent.getCommentID()) {
                    ArrayList<UserCommentContent> userCommentContentList = bookComment.getCommentReplyList();
                    if (userCommentContentList != null) {
                        userCommentContentList.add(0, userCommentContent);
                    } else {
                        userCommentContentList = new ArrayList<>();
                        userCommentContentList.add(userCommentContent);
                    }
                    bookComment.setCommentCount(bookComment.getCommentCount() + 1);
                    bookComment.setCommentReplyList(userCommentContentList);
                }
            }
            addComments();
            if (userCommentContent.isCache()) {
                uploadUserCommentToCache(16, userCommentContent);
            }
        }
    }

    // from BookDetailOldActivity.10.java


    /**
     * 将用户评论数据写入本地缓存队列中
     *
     * @param operateType operateType
     */
    private void uploadUserCommentToCache(int operateType, UserCommentContent userCommentContent) {
        // Stamps the logged-in user ID and the operate type on the reply before it is appended to
        // the queue.
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        userCommentContent.setLoginUserId(user.getUserID());
        userCommentContent.setOperateType(operateType);
        findUserCommentDataFromFile(userCommentContent);
    }

    // from BookDetailOldActivity.10.java


    /**
     * 读取本地缓存队列,并追加一条数据
     */
    private void findUserCommentDataFromFile(UserCommentContent userCommentContent) {
        // Replies are never merged or cancelled: the file is read, the reply appended and the
        // whole list written back.
        mUnUploadUserCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate
                .getDataFromCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
        try {
            JSONObject json = new JSONObject(dataFromCache);
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.optJSONObject(i);
                    UserCommentContent item = CollectionParamsHelper.getInstance().parseUserComment(itemJson);
                    mUnUploadUserCommentList.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mUnUploadUserCommentList.add(userCommentContent);
        writerUserCommentDataToFile();
    }

    // from BookDetailOldActivity.10.java


    /**
     * 将用户评论数据集合转换成jsonarray,并写入到本地缓存
     */
    private void writerUserCommentDataToFile() {
        // Same format as the book comment queue: an object with a list array built from each
        // reply's toString parsed as JSON.
        JSONObject listJson = new JSONObject();
        JSONArray listArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadUserCommentList.size(); i++) {
                UserCommentContent userCommentContent = mUnUploadUserCommentList.get(i);
                JSONObject jsonObject = new JSONObject(userCommentContent.toString());
                listArray.put(jsonObject);
            }
            listJson.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE,
                listJson.toString());
    }

    // from BookDetailOldActivity.8.java

	
	private void refreshBook() {
		// Copies the local record's state onto mStoreBook and mBookStateType. An update flag wins
		// as -2 and UPDATE, a percent of 100 or more forces 3 and DOWNLOADED, and states 2, 1, 0,
		// -2 and 4 map to DOWNLOADING, PAUSE, WAIT, UPDATE and COLLECT. No record, another state
		// or a magic-lamp entry leaves both unchanged.
		if (TextUtils.isEmpty(mBookGUID))
            return;
        if (!mIsFromMagicLamp) {
            Book book = MXRDBManager.getInstance(BookDetailOldActivity.this).getBook(mBookGUID);
            if(book!=null){
                if(book.isNeedUpdate()){
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                    book.setLoadState(-2);
                    mStoreBook.setLoadState(-2); 
                }else{
                    if(book.getDownloadPercent()>=100){
                        book.setLoadState(3);
                    }
                    if (book.getLoadState() == 3) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
                        mStoreBook.setLoadState(3);
                    } else if (book.getLoadState() == 2) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADING;
                        mStoreBook.setLoadState(2);
                    } else if (book.getLoadState() == 1) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.PAUSE;
                        mStoreBook.setLoadState(1);
                    } else if (book.getLoadState() == 0) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.WAIT;
                        mStoreBook.setLoadState(0);
                    }else if (book.getLoadState() == -2) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                        mStoreBook.setLoadState(-2);
                    }else if (book.getLoadState() == 4) {
              mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
              mStoreBook.setLoadState(4);
                        } 
                }
            }
        }
	}

    // from BookDetailOldActivity.11.java


	private void refreshBookState(boolean isChanged) {
		// Overlays each stored book onto the matching recommendation: an update gives -2, a full
		// download gives 3 at 100 percent, otherwise the stored state with a percent from
		// resetDownloadPercent. With isChanged false, as on first load, size, type, paths and
		// other metadata are copied too, which lets a later tap unlock without fetching details.
		if (mRecommendBooksList != null && mRecommendBooksList.size() != 0) {
			List<Book> mDownloadedBooks = MXRDBManager.getInstance(this).getAllBooks();
			if (mDownloadedBooks != null && mDownloadedBooks.size() != 0) {
				for (Book downedB : mDownloadedBooks) {
					if (downedB != null) {
						if (downedB.isNeedUpdate()) {
							downedB.setLoadState(-2);
						}
						synchronized (mListLock) {
							for (StoreBook b : mRecommendBooksList) {
								if (downedB.getGUID().equals(b.getGUID())) {
									if (downedB.isNeedUpdate()) {
										b.setLoadState(-2);
									} else if (downedB.getDownloadPercent() >= 100 || downedB.getLoadState() == 3) {
										b.setLoadState(3);
										b.setDownloadPercent(100);
									} else {
										resetDownloadPercent(downedB);
										b.setLoadState(downedB.getLoadState());
										b.setDownloadPercent(downedB.getDownloadPercent());
									}
									if (!isChanged) {
										b.setId(downedB.getID());
										b.setBookId(downedB.getBookID());
										b.setDownloadTimes((int) downedB.getDownloadTime());
										b.setBookReadTimes((int) downedB.getReadTime());
										b.setBookSize(downedB.getBookSize());
										b.setBookPress(downedB.getPressID());
										b.setBookType(downedB.getBookType());
										b.setCreateDate(downedB.getCreateDate());
										b.setAppDownloadPath(downedB.getPath());
										b.setFileListURL(downedB.getFileListURL());
										b.setSerialNum(downedB.getSerialNum());
										b.setUnlockType(downedB.getUnlockType());
										b.setBookTagList(downedB.getBookTagList());
										b.setBookListID(downedB.getBookListID());
										b.setLockedPage(downedB.getLockedPage());
									}
								}
							}
						}
					}
				}
			}
		}
	}

    // from BookDetailOldActivity.11.java


	private void resetDownloadPercent(Book mCurrentBook) {
		// For a book below 100 percent, cached bytes are capped at the book size and divided by
		// it: 300 of 1200 bytes gives 25, and zero bytes or zero size give 0. A book at 100 or
		// more is pinned to exactly 100.
		if (mCurrentBook.getDownloadPercent() < 100) {
			long percent = DownloadHelper.getInstance().getCachedProgressData(mCurrentBook.getGUID());
			if (percent > mCurrentBook.getBookSize()) {
				percent = mCurrentBook.getBookSize();
			}
			if ((percent == 0 || mCurrentBook.getBookSize() == 0)) {
				mCurrentBook.setDownloadPercent(0f);
			} else {
				mCurrentBook.setDownloadPercent(percent * 100.0f / mCurrentBook.getBookSize());
			}
		} else {
			mCurrentBook.setDownloadPercent(100f);
		}
	}

    // from BookDetailOldActivity.8.java


	/**
	 * 存储一分钟用户数据
	 */
	private void saveOneMinuteUserData() {
		// Hands the page name, start time and the clicks gathered since onResume to
		// OneMinuteBehaviorManager; onResume runs initStartTimeData before any onStop.
		pageEventModel.setName("BookDetailOldActivity");
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
	}

    // from BookDetailOldActivity.8.java


	/**
	 * 初始一分钟用户行为数据
	 */
	private void initStartTimeData() {
		// Starts a new window; saveClickEvent appends to clickarray until the next onResume
		// replaces it.
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<ClickEventModel>();
	}

    // from BookDetailOldActivity.8.java

	
    /**
     * 如果有弹出的Dialog，就将其关闭
     */
    private void dismissCurrentDialog() {
        // Closes the tracked dialog if it is showing and forgets it; callers run this before
        // storing a new one so only one dialog is tracked.
        if ((mCurrentDialog != null) && (mCurrentDialog.isShowing())) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    // from BookDetailOldActivity.8.java

	
	/**
	 * 显示提示信息dialog
	 * @param inforString
	 */
    private void showToastDialog(String inforString) {
        // Ignored while finishing or for empty text; otherwise replaces the tracked dialog with
        // MethodUtil's toast dialog.
        if (isFinishing() || TextUtils.isEmpty(inforString)) {
            return;
        }

        dismissCurrentDialog();

        mCurrentDialog = MethodUtil.getInstance().showToast(this, inforString);
    }

    // from BookDetailOldActivity.8.java

	
	/**
     * 显示提示信息dialog
     * @param inforString
     */
    private void showToastDialog(String inforString, int showTime) {
        // Same as the one-argument form, but passes a display time to showToast.
        if (isFinishing() || TextUtils.isEmpty(inforString)) {
            return;
        }

        dismissCurrentDialog();

        mCurrentDialog = MethodUtil.getInstance().showToast(this, inforString, showTime);
    }

    // from BookDetailOldActivity.8.java


	private void saveClickEvent(String eventName) {
		// Records the event name with a formatted timestamp into the current window's click list.
		ClickEventModel clickEventModel = new ClickEventModel();
		clickEventModel.setName(eventName);
		clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
		clickarray.add(clickEventModel);
	}

    // from BookDetailOldActivity.8.java

	
	private void collectCancel() {
		// The icon changes first. When the record has shelf bits 2 and 4, a load type other than 4
		// and some download progress, or when download was pressed here, only bit 1 is cleared so
		// the record stays, turning shelf type 7 into 6; otherwise the collection is deleted and
		// the state becomes NO_DATA. The server is told in every case.
		setBtnCollectState(STATE_NOT_COLLECT);
		
		if(mBook!=null){
			 int shelfType = mBook.getShelfType();
			    if((shelfType&2)!=0&&(shelfType&4)!=0&&mBook.getLoadType()!=4&&!(getDownloadPercent()<=0)||isClickDownload){
			    	// 满足条件时只去掉收藏标记位，否则直接取消收藏
			    	mBook.setShelfType(mBook.getShelfType()&(~1));
					MXRDBManager.getInstance(this).updateBook(mBook);
				}else{
					DBBookShelfManager.getInstance().canleCollect(this, mBook.getGUID());
          mBookStateType = MXRConstant.BOOK_STATE_TYPE.NO_DATA;
				}
			   
			    BusShelfChange event = new BusShelfChange();
			    OttoBus.getInstance().post(event);
		}
		
		CollectUtils.collectCancel(this, new String[]{ mStoreBook.getGUID() }, null,null);
	}

    // from BookDetailOldActivity.11.java


	private String getVideoUrl() {
		// Picks the instruction video under BASIC_URL by book type; 105 and 107 share one file,
		// and any other type returns an empty string.
		String url = "";
		switch (mStoreBook.getBookType()) {
			case "0":
				url = URLS.BASIC_URL + "/book/instruction/new/\u70b9\u8bfb\u4e66.mp4";
				break;
			case "1":
				url = URLS.BASIC_URL + "/book/instruction/new/\u7ed8\u672c.mp4";
				break;
			case "4":
				url = URLS.BASIC_URL + "/book/instruction/new/4D\u5f69\u86cb.mp4";
				break;
			case "105":
			case "107":
				url = URLS.BASIC_URL + "/book/instruction/new/4D\u9b54\u955c.mp4";
				break;
			case "5":
				url = URLS.BASIC_URL + "/book/instruction/new/4D\u8ba4\u77e5\u5361B.mp4";
				break;
			case "103":
				url = URLS.BASIC_URL + "/book/instruction/new/4D\u8ba4\u77e5\u5361.mp4";
				break;
			case "106":
				url = URLS.BASIC_URL + "/book/instruction/new/4D\u8bfe\u7a0b\u8868.mp4";
				break;
			default:break;
		}
		return url;
	}

    // from BookDetailOldActivity.8.java


	private void goShare() {
		// 分享统计
		ARUtil.getInstance().sendShareStatistics(this, 3, mBookGUID);

		// Sets share type 1 on the store book before handing it, its icon path and the tag-based
		// URL to ShareUtil, with supportShareToDreamCircle enabled.
		mStoreBook.setSdkShareType(1);

		// 生成分享用的Url
		String shareUrlByTagId = ShareUtil.getInstance().getShareUrlByTagId(mBookGUID);

		// 支持分享到梦想圈
		ShareUtil.getInstance().supportShareToDreamCircle(true);
		// 分享
		ShareUtil.getInstance().share(this, mStoreBook, mStoreBook.getBookIconRealPath(), shareUrlByTagId, mStoreBook.getBookName(),
				"");

	}

    // from BookDetailOldActivity.2.java

    private ImageView mIvGuide;

    // from BookDetailOldActivity.11.java

	private void setData() {
		// Draws the three recommendations from currentPos only when all three exist. Load states
		// map one to one onto the progress bar, except 4, which shows as -1; any other value
		// leaves the bar's previous state while its progress is still set.
		if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
			StoreBook book1 = mRecommendBooksList.get(currentPos);
			PicassoManager.getInstance().displayBookIcon(book1.getCoverImagePath(), mIvRecommendBookIcon1);
			mTvRecommendBookTitle1.setText(ARUtil.getInstance().stringFilter(book1.getBookName()));
			mIvRecommendVip1.setVisibility(book1.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (book1.getLoadState()) {
				case -2:
					mCpDownloadState1.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState1.setStateType(-1);
					break;
				case 0:
					mCpDownloadState1.setStateType(0);
					break;
				case 1:
					mCpDownloadState1.setStateType(1);
					break;
				case 2:
					mCpDownloadState1.setStateType(2);
					break;
				case 3:
					mCpDownloadState1.setStateType(3);
					break;
			}
			mCpDownloadState1.setProgress(book1.getDownloadPercent());
			mCpDownloadState1.setEnabled(true);
			StoreBook book2 = mRecommendBooksList.get(currentPos + 1);
			PicassoManager.getInstance().displayBookIcon(book2.getCoverImagePath(), mIvRecommendBookIcon2);
			mTvRecommendBookTitle2.setText(ARUtil.getInstance().stringFilter(book2.getBookName()));
			mIvRecommendVip2.setVisibility(book2.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (book2.getLoadState()) {
				case -2:
					mCpDownloadState2.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState2.setStateType(-1);
					break;
				case 0:
					mCpDownloadState2.setStateType(0);
					break;
				case 1:
					mCpDownloadState2.setStateType(1);
					break;
				case 2:
					mCpDownloadState2.setStateType(2);
					break;
				case 3:
					mCpDownloadState2.setStateType(3);
					break;
			}
			mCpDownloadState2.setProgress(book2.getDownloadPercent());
			mCpDownloadState2.setEnabled(true);
			StoreBook book3 = mRecommendBooksList.get(currentPos + 2);
			PicassoManager.getInstance().displayBookIcon(book3.getCoverImagePath(), mIvRecommendBookIcon3);
			mTvRecommendBookTitle3.setText(ARUtil.getInstance().stringFilter(book3.getBookName()));
			mIvRecommendVip3.setVisibility(book3.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (book3.getLoadState()) {
				case -2:
					mCpDownloadState3.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState3.setStateType(-1);
					break;
				case 0:
					mCpDownloadState3.setStateType(0);
					break;
				case 1:
					mCpDownloadState3.setStateType(1);
					break;
				case 2:
					mCpDownloadState3.setStateType(2);
					break;
				case 3:
					mCpDownloadState3.setStateType(3);
					break;
			}
			mCpDownloadState3.setProgress(book3.getDownloadPercent());
			mCpDownloadState3.setEnabled(true);
		}
	}

    // from BookDetailOldActivity.8.java

	private void showCommentFragment(int commenttype) {
		// Opens the comment editor for this book with the given type; the existing grade and star
		// count go into the bundle only when the user has already rated.
		EditCommentFragment editCommentFragment = EditCommentFragment.newInstance();
		
        Bundle bundle = new Bundle();
        bundle.putString("guid",mBookGUID);
        bundle.putInt("commentType", commenttype);
        bundle.putString("fromwhere","BookDetailActivity");
        
		if (mHasGrade) {
			 bundle.putBoolean("isGrade",mHasGrade);
			 bundle.putInt("gradeStar",mUserClickedStarsNum);
		}
		
		editCommentFragment.setArguments(bundle);
		editCommentFragment.show(getSupportFragmentManager(),"editComment");
	}

    // from BookDetailOldActivity.8.java


    // 显示单张图片的view
    private void showImageDialog() {
        // Shows the cover from the same encoded path plus date string used elsewhere, replacing
        // any tracked dialog.
        dismissCurrentDialog();

        String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        mCurrentDialog = new ImageViewDialog(this, path, 0, 0);
        mCurrentDialog.show();
    }

    // from BookDetailOldActivity.8.java

	
	/**
	 * 显示网址查看实体书的Dialog
	 */
    private void showWebsiteViewPhysicalBookDialog() {
        // Replaces any tracked dialog with one that opens the book's mail URL.
        dismissCurrentDialog();

        mCurrentDialog = new WebsiteViewPhysicalBookDialog(this, mStoreBook.getBookMailUrl(), false);
        mCurrentDialog.show();
    }

    // from BookDetailOldActivity.11.java


	private void startLoadingDialog() {
		// A new dialog is created each time and only the latest is kept, so stopLoadingDialog
		// closes only that one.
		mLoadingDialog = PurchaseLoadingDialog.newInstance();
		mLoadingDialog.show(this.getSupportFragmentManager(), "PurchaseLoadingDialog");
	}

    // from BookDetailOldActivity.11.java


	private void stopLoadingDialog() {

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

    // from BookDetailOldActivity.2.java


    private float getDownloadPercent() {
        // 0 before a store book exists; collectCancel reads it to decide whether partial progress
        // keeps the record.
        if (mStoreBook != null) {
            return mStoreBook.getDownloadPercent();
        } else {
            return 0;
        }
    }

    // from BookDetailOldActivity.3.java


    private void setBtnCollectState(int state) {
        // Keeps mCollectState, the icon and the page state in step: collecting an UN_KNOW book
        // makes it COLLECT with load state 4, and un-collecting a COLLECT book returns it to
        // UN_KNOW with -1; other states are left as they are.
        switch (state) {
            case STATE_NOT_COLLECT:
                mCollectState = STATE_NOT_COLLECT;
                if (MXRConstant.BOOK_STATE_TYPE.COLLECT == mBookStateType) {
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
                    mStoreBook.setLoadState(-1);
                }
                mIvCollect.setImageResource(R.drawable.detail_no_zan);
                break;

            case STATE_COLLECT:
                mCollectState = STATE_COLLECT;
                if (mBookStateType == MXRConstant.BOOK_STATE_TYPE.UN_KNOW) {
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
                    mStoreBook.setLoadState(4);
                }
                mIvCollect.setImageResource(R.drawable.detail_zan);
                break;

            default:
                break;
        }
    }

    // from BookDetailOldActivity.11.java


	private void setCommentNum() {
		// A negative count is clamped to 0 first; 0 shows the plain label and any other value the
		// counted label.
		if (mCount < 0) {
			mCount = 0;
		}
		if (mCount == 0) {
			mTvComment.setText(R.string.str_comment);
		} else {
			mTvComment.setText(getString(R.string.comment_num, mCount));
		}
	}

    // from BookDetailOldActivity.9.java


    private void showPublisherInfo(String info){
        // Anchors the popup under the publisher text, with x at the text's right edge minus half
        // of login_register_182.
        PublishInfoPopupWindow viewPopupWindow = new PublishInfoPopupWindow(this, info);
        int[] location = new int[2];
        mTvPublisher.getLocationOnScreen(location);
        viewPopupWindow.showAtLocation(mTvPublisher, Gravity.NO_GRAVITY,
                location[0] + mTvPublisher.getWidth() - getResources().getDimensionPixelSize(R.dimen.login_register_182) / 2,
                location[1] + mTvPublisher.getHeight());
    }

    // from BookDetailOldActivity.6.java


    public void showPayDialog(int userMXZ, ZonePay mZonePay) {
        // Without login, opens quick login with request code 1 and a slide-up animation. Otherwise
        // builds the zone payment dialog from mZonePay and the balance, hands it mHandler, and
        // adds it with commitAllowingStateLoss so it can be added after state is saved.
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            Intent i = new Intent(this, MobileQuickLoginActivity.class);
            i.putExtra("type", 1);
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.anim_login_up, 0);
        } else {
            ZonePayDialog dialog = ZonePayDialog.newInstance();
            dialog.setPrice(mZonePay.getPrice(), mZonePay.getPriceOld(), mZonePay.getPriceType(), mZonePay.getBookAveragePrice(), mZonePay.getBookNum(), userMXZ);
            dialog.setmTagId(mZonePay.getId());
            dialog.setmTagName(mZonePay.getName());
            dialog.setmHandler(mHandler);
            dialog.setCouponId(mZonePay.getCouponId());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, "zonePayDialog");
            transaction.commitAllowingStateLoss();
            transaction.show(dialog);
        }
    }

    // from BookDetailOldActivity.7.java


	private void dealNeedDownloadView() {
		// Builds the idle button and bottom buy bar from the unlock type, the purchase-mode flags
		// and the user's login, activation and VIP state. Unlock type 8, type 0, every other
		// non-zero type without external unlock, and type 3 each return early with the VIP bar
		// hidden. The rest pick a label by activity and payment flags, then unit-free and VIP
		// rules adjust it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.book_detail_download_content_layout, mFlDownload, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_detail_download);
		TextView textView = (TextView) view.findViewById(R.id.tv_detail_download);

		// Free when the normal price is 0, free once activated, free for VIP books with the
		// VIP-free suffix, otherwise the normal price with the detail_download_mxz icon.
		if (mStoreBook.getUnlockType() == 8) {
			if (mNormalPrice == 0) {//原价为0
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
			} else if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {//这本书已激活
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				isFreeBuy = true;
			} else if (mStoreBook.getIsVipBook() == 1) {//vip图书，显示vip图书免费
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				textView.append(getString(R.string.vip_book_free));
				isFreeBuy = true;
			} else {//原价不是0，且未被激活，显示购买价格
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.detail_download_mxz);
				textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
				isFreeBuy = false;
			}
			Log.i("mFlDownload", "2");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		}

		if (mStoreBook.getUnlockType() == 0) {//免费
			Log.i("mFlDownload", "3");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		} else if (mStoreBook.getUnlockType() != 0 && !mStoreBook.isExternalUnlock()) {
			Log.i("mFlDownload", "4");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		}
        //学籍专用
        else if (mStoreBook.getUnlockType() == 3) {
            // Two account types get free download outright; other accounts need a prior
            // activation, otherwise the authorization text is shown.
            MXRConstant.ACCOUNT2_TYPE account_type =
                    ((MainApplication) getApplication()).getAccountType();
            if (account_type == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT
                    || account_type == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
                imageView.setVisibility(View.GONE);
                textView.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                imageView.setVisibility(View.GONE);
                if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                    textView.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    textView.setText(R.string.authorization_account_buy);
                    isFreeBuy = false;
                }
            }
            Log.i("mFlDownload", "5");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(view);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
            return;
        }

        // activityId 0 means no activity. Both payment flags show buy now unless activated; money
        // only shows the normal price in the currency chosen by mNormalPriceType; code only shows
        // scan or code entry by activation type; neither flag makes the book free.
        if (mActivityID == 0) {//没有活动
            if (mPayMoney && mPayActivationCode) {//可以付费购买 | 可以激活码激活
                if (!MethodUtil.getInstance().isUserLogin(this)) {//没有登录
                    imageView.setVisibility(View.GONE);
                    textView.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, getString(R.string.buy_now));
                } else {
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        isFreeBuy = true;
                    } else
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.buy_now);
                        isFreeBuy = false;
                        setBuyBookText(0, getString(R.string.buy_now));
                    }
                }
            } else if (mPayMoney && !mPayActivationCode)//只可以付费购买
            {
                if (!MethodUtil.getInstance().isUserLogin(this))//没有登陆，显示原价
                {
                    // For type 4 books, VIP users see the bottom book price struck through and
                    // non-VIP books show the member price on the VIP button.
                    if (mNormalPriceType == 1) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.detail_download_mxb);
                        textView.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if (mStoreBook.getIsVipBook() != 1) {
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb,
                                       getString(R.string.detail_download_mxb_buy, mNormalPrice));
                    } else if (mNormalPriceType == 2) {
                        // Free-by-scan books show buy now without a price.
                        if (mStoreBook.isFreeByScan()) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.buy_now);
                            setBuyBookText(0, getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.detail_download_mxz);
                            textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if (mStoreBook.getIsVipBook() != 1) {
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz,
                                           getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                } else//已经登陆
                {
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        isFreeBuy = true;
                    } else {
                        if (mNormalPriceType == 1) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.detail_download_mxb);
                            textView.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if (mStoreBook.getIsVipBook() != 1) {
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxb,
                                           getString(R.string.detail_download_mxb_buy, mNormalPrice));
                            isFreeBuy = false;
                        } else if (mNormalPriceType == 2) {
                            if (mStoreBook.isFreeByScan()) {
                                imageView.setVisibility(View.GONE);
                                textView.setText(R.string.buy_now);
                                setBuyBookText(0, getString(R.string.buy_now));
                                isFreeBuy = false;
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.detail_download_mxz);
                                textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                                if (mStoreBook.getBookType().equals("4")) {
                                    if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    }
                                    if (mStoreBook.getIsVipBook() != 1) {
                                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                    }
                                }
                                setBuyBookText(R.drawable.detail_download_mxz,
                                               getString(R.string.detail_download_mxz_buy, mNormalPrice));
                                isFreeBuy = false;
                            }
                        }
                    }
                }
            } else if (!mPayMoney && mPayActivationCode)//只可以激活码支付
            {
                // An activated book returns early with free download; otherwise scan_free shows
                // whether or not the user is logged in.
                if (mActivationType == 1)//扫码激活
                {
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        Log.i("mFlDownload", "6");
                        mFlDownload.setVisibility(View.VISIBLE);
                        mLlBottomVipBuy.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        mPbDownload.setInitialView(view);
                        mPbDownload.setStateType(-1);
                        mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
                        return;
                    } else if (!MethodUtil.getInstance().isUserLogin(this))//未登录
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.scan_free);
                        setBuyBookText(0, getString(R.string.scan_free));
                        isFreeBuy = false;
                    } else//已经登录
                    {
                        if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.free_download);
                            isFreeBuy = true;

                        } else//还没有激活，显示购买
                        {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.scan_free);
                            setBuyBookText(0, getString(R.string.scan_free));
                            isFreeBuy = false;
                        }
                    }

                } else if (mActivationType == 2 || mActivationType == 0) {
                    if (!MethodUtil.getInstance().isUserLogin(this))//表示没有登陆
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.input_code_buy);
                        setBuyBookText(0, getString(R.string.input_code_buy));
                        isFreeBuy = false;
                    } else//表示已经登陆，判断这本书是否已经经过激活
                    {
                        if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.input_code_buy);
                            setBuyBookText(0, getString(R.string.input_code_buy));
                            isFreeBuy = false;
                        }
                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
                textView.setText(R.string.free_download);
                isFreeBuy = true;
            }
        } else//有活动
		{
			// A discount: the discount price and its type are shown and setRightCorner sets the
			// badge, unless the logged-in user has already activated the book.
			if (mActivityType == 0)//折扣，按钮显示折扣价，右上角显示折扣角标
			{
				if (!MethodUtil.getInstance().isUserLogin(this))//没有登陆
				{
					if (mDiscountPriceType == 1) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.detail_download_mxb);
						textView.setText(getString(R.string.detail_download_mxb_buy, mDiscountPrice));
						setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mDiscountPrice));
						isFreeBuy = false;
					} else if (mDiscountPriceType == 2) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.detail_download_mxz);
						textView.setText(getString(R.string.detail_download_mxz_buy, mDiscountPrice));
						setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mDiscountPrice));
						isFreeBuy = false;
					}
					setRightCorner();
				} else//表示已经登录
				{
					if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
					{
						imageView.setVisibility(View.GONE);
						textView.setText(R.string.free_download);
						isFreeBuy = true;
					} else//这本书未经过激活
					{
						if (mDiscountPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							textView.setText(getString(R.string.detail_download_mxb_buy, mDiscountPrice));
							setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mDiscountPrice));
							isFreeBuy = false;
						} else if (mDiscountPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							textView.setText(getString(R.string.detail_download_mxz_buy, mDiscountPrice));
							setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mDiscountPrice));
							isFreeBuy = false;
						}
						setRightCorner();
					}
				}
			} else if (mActivityType == 1)//免费，按钮显示免费下载，右上角显示免费角标
			{
				// A free activity shows the free badge and free download.
				mIvActivity.setImageResource(R.drawable.upper_right_conner_detailfree);
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				isFreeBuy = true;
			} else
			{
				// Activity type 3 shows the normal price with the free-get wording unless
				// activated; any other activity type is free.
				if (mActivityType == 3)//小类型折扣
				{
					if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
					{
						imageView.setVisibility(View.GONE);
						textView.setText(R.string.free_download);
						isFreeBuy = true;
					} else//这本书未经过激活
					{
						if (mNormalPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							textView.setText(getString(R.string.detail_download_mxb_buy_free_get, mNormalPrice));
							if (mStoreBook.getBookType().equals("4")) {
								if (DBUserManager.getInstance().getVipFlag(this) == 1) {
									mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								if (mStoreBook.getIsVipBook() != 1) {
									mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
								}
							}
							setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mNormalPrice));
							isFreeBuy = false;
						} else if (mNormalPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							textView.setText(getString(R.string.detail_download_mxz_buy_free_get, mNormalPrice));
							if (mStoreBook.getBookType().equals("4")) {
								if (DBUserManager.getInstance().getVipFlag(this) == 1) {
									mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								if (mStoreBook.getIsVipBook() != 1) {
									mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
								}
							}
							setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mNormalPrice));
							isFreeBuy = false;
						}
					}
				} else {
					imageView.setVisibility(View.GONE);
					textView.setText(R.string.free_download);
					isFreeBuy = true;
				}
			}
		}

		// isUnitFree 1 overrides every case above.
		if (mIsUnitFree == 1) {
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			isFreeBuy = true;
		}

		// A free result copies the button text to the bottom buy button; a paid VIP book gets the
		// VIP-free suffix on the button instead.
		if (isFreeBuy) {
			setBuyBookText(0, textView.getText().toString());
		} else if (mStoreBook.getIsVipBook() == 1) {
			textView.append(getString(R.string.vip_book_free));
		}

		// Books other than type 4 show the VIP buy bar to a non-VIP user on a paid VIP book; type
		// 4 does so only when a member price exists. Every other case shows the download frame.
		if (!"4".equals(mStoreBook.getBookType())) {
			if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
				if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && !isFreeBuy) {
					mFlDownload.setVisibility(View.GONE);
					mLlBottomVipBuy.setVisibility(View.VISIBLE);
				} else {
					Log.i("mFlDownload", "7");
					mFlDownload.setVisibility(View.VISIBLE);
					mLlBottomVipBuy.setVisibility(View.GONE);
				}
			} else {
				Log.i("mFlDownload", "8");
				mFlDownload.setVisibility(View.VISIBLE);
				mLlBottomVipBuy.setVisibility(View.GONE);
			}
		} else {
			if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
				if (!isFreeBuy && mVipDiscountPrice != -1) {
					mFlDownload.setVisibility(View.GONE);
					mLlBottomVipBuy.setVisibility(View.VISIBLE);
				} else {
					Log.i("mFlDownload", "9" + isFreeBuy + mVipDiscountPrice);
					mFlDownload.setVisibility(View.VISIBLE);
					mLlBottomVipBuy.setVisibility(View.GONE);
				}
			} else {
				Log.i("mFlDownload", "10");
				mFlDownload.setVisibility(View.VISIBLE);
				mLlBottomVipBuy.setVisibility(View.GONE);
			}
		}

		// The inflated view becomes the button's idle content with state -1 and 0 progress.
		mPbDownload.setInitialView(view);
		mPbDownload.setStateType(-1);
		mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
	}

    // from BookDetailOldActivity.7.java


	/**
	 * 设置底部购买按钮的图标和文字
	 *
	 * @param resid  图标id
	 * @param string 购买文字
	 */
	private void setBuyBookText(int resid, String string) {
		// A resid of 0 removes the left icon.
		mTvBottomBuyBook.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		mTvBottomBuyBook.setText(string);
	}

    // from BookDetailOldActivity.7.java


	private void setRightCorner() {
		// Sets a badge only while the activity runs. Different price types get the general
		// discount badge; the same type gets a tenths badge from discount over normal rounded half
		// up to one decimal: 30 over 100 gives 3, and 45 over 100 rounds to 0.5 and gives 5.
		// Results of 0 or 10, or a non-positive normal price, set no badge.
		if (mActivitySysTime < mActivityEndTime) {
			if (mNormalPriceType != mDiscountPriceType) {
				mIvActivity.setImageResource(R.drawable.upper_right_conner_detaildiscount);
			} else {
				if (mNormalPrice > 0) {
					BigDecimal b = new BigDecimal(mDiscountPrice / (double) mNormalPrice);
					int currentDiscount =
							(int) (b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10);
					if (currentDiscount == 1) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail1);
					} else if (currentDiscount == 2) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail2);
					} else if (currentDiscount == 3) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail3);
					} else if (currentDiscount == 4) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail4);
					} else if (currentDiscount == 5) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail5);
					} else if (currentDiscount == 6) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail6);
					} else if (currentDiscount == 7) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail7);
					} else if (currentDiscount == 8) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail8);
					} else if (currentDiscount == 9) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail9);
					}
				}
			}
		}
	}

    // from BookDetailOldActivity.8.java


	/**
	 * 根据条件添加下载项目
	 * 
	 * @param ifNeedGotoDownloadActivity
	 *            是否直接加入下载队列
	 */
	private void addDownloadItemIfNeeded(boolean ifNeedGotoDownloadActivity) {

		// 如果书籍的名字为空，说明是不正常书籍，不做处理
		if (TextUtils.isEmpty(mStoreBook.getBookName())) {
			return;
		}
		// true queues the download at once with the page's source type. false adds the book to the
		// shelf: a downloaded book gets shelf bit 1 and an order index one below the current
		// minimum, 5 becoming 4, so it sorts before all others; any other book is queued paused.
		if (ifNeedGotoDownloadActivity) {
			// 将点击的书籍信息放到下载列表
		  MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(mBook,
					false, mDownloadSourceType);
		} else {
		    if((mBook!=null)&&(mBookStateType==MXRConstant.BOOK_STATE_TYPE.DOWNLOADED)){
		        mBook.setShelfType(mBook.getShelfType()|1);
		        int orderIndex = DBBookShelfManager.getInstance().getMinOrderIndex(this);
		        mBook.setOrderIndex(orderIndex-1);
         DBBookShelfManager.getInstance().updateBookOrderIndex(this, mBook);
		        MXRDBManager.getInstance(this).updateShelfTypeToDB(mBook.getGUID(), mBook.getShelfType());
		        
		    }else{
		        Book currentBook = null;
		        if (mBook==null) {
                    currentBook = ConversionUtils.storeBookToBook(mStoreBook);
                }else{
                    currentBook = mBook;
                }
		        // 书以暂停状态加入队列
                MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(currentBook);
		    }
		   
		}


	}

    // from BookDetailOldActivity.3.java



    private void setDetailData() {

        // Fills the header and bottom bar from mStoreBook after a load; it runs on the main thread
        // after refreshBook so the button reads the local load state.
        setDetailDataNum();
        if (mStoreBook.getPraiseTimes() < 0) {
            mStoreBook.setPraiseTimes(0);
        }
        if ("1".equals(mStoreBook.getBookType())) {
            ARUtil.getInstance().saveHandDrawMailURL(this, mBookGUID, mStoreBook.getBookMailUrl());
        } else if ("4".equals(mStoreBook.getBookType())) {
            mIsNeedShowBuy = false;
        }

        // Type 200, type 4 through mIsNeedShowBuy, and books without a mail URL hide the
        // physical-book icon and its caption.
        if ("200".equals(mStoreBook.getBookType()) || !mIsNeedShowBuy || TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
            mIvBuy.setVisibility(View.GONE);
            mTvNeedBook.setVisibility(View.GONE);
        }

        String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        if (!isDestroyed()) {
            LoadImageHelper.loadURLRoundImageBorder(mIvBookCover, path, R.drawable.book_cover_white_bg);
        }

        // The icon lights only for a stored book that ARUtil marks as added and whose record has
        // shelf bit 1; a book missing from the database is shown not collected, and one failing
        // the other checks keeps its current icon.
        if (MXRDBManager.getInstance(this).isBookExist(mBookGUID)) {
            if (mBook != null && ARUtil.getInstance().getIsAddShelf(this, mBookGUID)) {
                if ((mBook.getShelfType() & 1) != 0) {
                    setBtnCollectState(STATE_COLLECT);
                }
            }
        } else {
            setBtnCollectState(STATE_NOT_COLLECT);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookName())) {
            mTvBookName.setText(mStoreBook.getBookName());
            collapsing_toolbar_layout.setTitle(mStoreBook.getBookName());
        }

        if (!TextUtils.isEmpty(mStoreBook.getPublisher())) {
            // Names longer than five characters are cut to their first five, so a seven-character
            // name shows five.
            if (mStoreBook.getPublisher().length() > 5) {
                mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder, mStoreBook.getPublisher().substring(0, 5)));
            } else {
                mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder, mStoreBook.getPublisher()));
            }
        }

        if (mStoreBook.isNeedShowPublisherInfo() == 1) {
            mTvDeclare.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mStoreBook.getBookDesc())) {
            // #r#n markers are removed rather than turned into line breaks.
            mTvBookContents.setText(mStoreBook.getBookDesc().replace("#r#n", ""));
        }

        // Integer division halves the star value, so 7 fills 3 stars.
        mRbZan.setStarFillCount(this, mStoreBook.getStars() / 2);


        updateDownloadButtonState();

        if (mStoreBook.getQaId() == 0) {
            mLlQuestionStart.setVisibility(View.GONE);
        } else {
            mLlQuestionStart.setVisibility(View.VISIBLE);
        }

        if ("200".equals(mStoreBook.getBookType()) || "110".equals(mStoreBook.getBookType())) {
            mIvVideo.setVisibility(View.GONE);
        } else {
            mIvVideo.setVisibility(View.VISIBLE);
        }


        if (this.mIvIsli != null) {
            if (mStoreBook.isSupportIsli()) {
                this.mIvIsli.setVisibility(View.VISIBLE);
            } else {
                this.mIvIsli.setVisibility(View.GONE);
            }
        } else {
            mIvIsli.setVisibility(View.GONE);
        }


        if (!"4".equals(mStoreBook.getBookType())) {
            mImgEgg.setVisibility(View.GONE);
        } else {
            mImgEgg.setVisibility(View.VISIBLE);

        }

        mIvShare.setVisibility(View.VISIBLE);

        boolean alreadyLoad = false;
        if (mStoreBook.getLoadState() == -1 || mStoreBook.getLoadState() == 4) {
            alreadyLoad = false;
        } else {
            alreadyLoad = true;
        }
        // The standard bar shows for purchase type, any local load state, free books and purchased
        // books; otherwise the zone bar shows, since unlock type is non-zero in that branch.
        if(isPurchaseType || alreadyLoad || mStoreBook.getUnlockType() == 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
            zoneBottomll.setVisibility(View.GONE);
            mLlDetailBottom.setVisibility(View.VISIBLE);
        }else{
            mLlDetailBottom.setVisibility(View.GONE);
            if (mStoreBook.getUnlockType() != 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())) {
                zoneBottomll.setVisibility(View.VISIBLE);
            }
        }

    }

    // from BookDetailOldActivity.11.java


	private void showGuide() {
		// Hidden once getBookDetailGuide reports true for the type; otherwise shown with the
		// type's image, and unlisted types keep the previous image.
		if (mStoreBook != null) {
			if(ARUtil.getInstance().getBookDetailGuide(this,mStoreBook.getBookType())){
				mIvGuide.setVisibility(View.GONE);
			}else{
				mIvGuide.setVisibility(View.VISIBLE);
				if (mStoreBook.getBookType() != null) {
					switch (mStoreBook.getBookType()) {
						case "0":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_normal);
							break;
						case "1":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_hand_draw);
							break;
						case "4":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_color_egg);
							break;
						case "105":
						case "107":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_glasses_safety);
							break;
						case "5":
						case "103":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_rzk);
							break;
						case "106":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
							break;
						default:break;
					}
				}
			}
		}
	}

    // from BookDetailOldActivity.3.java


    private void setDetailDataNum() {
        // Counts below 10000 show as they are; larger counts are divided by 10000 as floats for
        // the ten-thousand strings, so 25000 becomes 2.5.
        if (mStoreBook.getBookReadTimes() < 10000) {
            mTvReadCount.setText(getResources().getString(R.string.person_placeholder, mStoreBook.getBookReadTimes()));
        } else {
            mTvReadCount.setText(getResources().getString(R.string.ten_thousand_person_placeholder,
                    (float) mStoreBook.getBookReadTimes() / 10000));
        }

        if (mStoreBook.getDownloadTimes() < 10000) {
            mTvDownloadedCount.setText(getResources().getString(R.string.times_placeholder, mStoreBook.getDownloadTimes()));
        } else {
            mTvDownloadedCount.setText(getResources().getString(R.string.ten_thousand_times_placeholder,
                    (float) mStoreBook.getDownloadTimes() / 10000));
        }
    }

    // from BookDetailOldActivity.6.java


    private void updateDownloadButtonState() {
        // -1 and 4 rebuild the price view; -2, 0 and 1 show update, waiting and paused with the
        // current percent; 2 shows progress and brings back the download frame; 3 shows finished.
        // An unpaid type 110 book with a positive price keeps its look in states 1 and 2 and gets
        // dealScanReadNeedDownloadView in state 3.
        int stateType = mStoreBook.getLoadState();
        int isVipBook = mStoreBook.getIsVipBook();
        boolean hasPurshased = PurchaseLogsManager.getInstance().hasPurchased(mBookGUID);
        switch (stateType) {
            case -2:
                mPbDownload.setStateType(-2);
                mPbDownload.setProgress(0.0f, isVipBook);
                break;
            case -1:
            case 4:
                dealNeedDownloadView();
                break;
            case 0:
                mPbDownload.setStateType(0);
                mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                break;
            case 1:
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0 && !hasPurshased) {
                    break;
                }
                mPbDownload.setStateType(1);
                mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                break;
            case 2:
                Log.i("mFlDownload", "1");
                if (!"110".equals(mStoreBook.getBookType()) || mStoreBook.getBookPrice() <= 0 || hasPurshased) {
                    mPbDownload.setStateType(2);
                    mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                }
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
                break;
            case 3:
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0 && !hasPurshased) {
                    dealScanReadNeedDownloadView();
                    break;
                }
                mPbDownload.setStateType(3);
                mPbDownload.setProgress(100f, isVipBook);
                break;
            default:
                break;
        }
    }

    // from BookDetailOldActivity.6.java


    private void dealScanReadNeedDownloadView() {
        // For a downloaded, unpaid type 110 book. Unlock type 8 reuses the pricing of
        // dealNeedDownloadView, where only the paid case sets state -1; any other unlock type
        // shows enter-read at state 3 and 100 percent.
        View downLoadForMXZView = LayoutInflater.from(BookDetailOldActivity.this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView downLoadForMXZImageView = (ImageView) downLoadForMXZView.findViewById(R.id.iv_detail_download);
        TextView downLoadForMXZText = (TextView) downLoadForMXZView.findViewById(R.id.tv_detail_download);
        if (mStoreBook.getUnlockType() == 8) {
            if (mNormalPrice == 0) {
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(BookDetailOldActivity.this, mStoreBook.getGUID())) {  //  免费激活书籍
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mStoreBook.getIsVipBook() == 1) {
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
                downLoadForMXZText.append(getString(R.string.vip_book_free));
                isFreeBuy = true;
            } else {
                downLoadForMXZImageView.setVisibility(View.VISIBLE);
                downLoadForMXZImageView.setImageResource(R.drawable.detail_download_mxz);
                downLoadForMXZText.setText(getString(
                        R.string.detail_download_mxz_buy, mNormalPrice));
                mPbDownload.setStateType(-1);
                isFreeBuy = false;
            }
            mPbDownload.setInitialView(downLoadForMXZView);
            mPbDownload.setProgress(0.0f, mStoreBook.getIsVipBook());
        } else {
            downLoadForMXZImageView.setVisibility(View.GONE);
            downLoadForMXZText.setText(R.string.enter_read);
            mPbDownload.setInitialView(downLoadForMXZView);
            mPbDownload.setStateType(3);
            mPbDownload.setProgress(100.0f, mStoreBook.getIsVipBook());
        }
    }

    // from BookDetailOldActivity.3.java


    private void initData() {
        // Registers with the egg, download and update managers, creates the main-thread handler,
        // reads the activation state for unlockExternalBook, and allocates the lists and the empty
        // mStoreBook the load fills. mBookGUID must already be set by initIntent.
        MXRCaiDanManager.getInstance().registerColorEggListener(this);
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
        mHandler = new MxrHandler(this);
        isActivated = DBActivationManager.getInstance().isBookActivated(this, mBookGUID);
        mList = new ArrayList<>();
        mUnUploadBookCommentList = new ArrayList<>();
        mUnUploadUserCommentList = new ArrayList<>();
        mStoreBook = new StoreBook();
        mBookDetailCommentSnippet = new BookDetailCommentSnippet(this);
    }

    // from BookDetailOldActivity.2.java


    private void initIntent() {
        // Reads all launch extras; a missing or empty bookGUID shows book_missing and calls
        // finish.
        Intent intent = getIntent();
        if (intent != null) {
            mBookGUID = intent.getStringExtra("bookGUID");
            mNeedActivate = intent.getBooleanExtra("needActivate", false);
            mIsFromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
            mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
            isZhuanqu = intent.getBooleanExtra("source_from", false);
            mIsUnitFree = intent.getIntExtra("isUnitFree", 0);
            // Defaults to true, which keeps the standard bottom bar visible in initView and
            // setDetailData.
            isPurchaseType = intent.getBooleanExtra("purchaseType", true);
            mZonePay = (ZonePay) intent.getSerializableExtra("zonePay");
        }
        if (TextUtils.isEmpty(mBookGUID)) {
            Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // from BookDetailOldActivity.2.java


    private void initView() {

        // banner
        collapsing_toolbar_layout = findViewById(R.id.collapsing_toolbar_layout);

        appBarLayout = findViewById(R.id.barLayout);

        llSelectFragment = findViewById(R.id.ll_select_fragment);

        themeBanner = findViewById(R.id.themeBanner);
        title_left = findViewById(R.id.title_left);
        title_text = findViewById(R.id.title_text);

        // The theme banner shows only above API 19.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        title_left.setOnClickListener(this);

        // 内容
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        llTag = (LinearLayout) findViewById(R.id.ll_tag);

        // banner
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvShare = findViewById(R.id.iv_share);
        mIvVideo = (ImageView) findViewById(R.id.iv_video);
        mIvIsli = (ImageView) findViewById(R.id.iv_isli);
        mImgEgg = (ImageView) findViewById(R.id.iv_egg);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);//logo
        mIvGuide.setVisibility(View.GONE);
        mLoadFailed = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mLContent = (FrameLayout) findViewById(R.id.fl_content);

        // 书籍信息
        mLlBookInfo = (LinearLayout) findViewById(R.id.ll_book_info);

        mIvBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        mTvBookName = (TextView) findViewById(R.id.tv_book_name);
        mTvNeedBook = (TextView) findViewById(R.id.tv_need_book);
        mRbZan = (GoldenStarView) findViewById(R.id.rb_aixin);
        mTvReadCount = (TextView) findViewById(R.id.tv_count_read);
        mTvPublisher = (TextView) findViewById(R.id.tv_publisher);
        mTvDownloadedCount = (TextView) findViewById(R.id.tv_count_downloaded);

        bdVipContent = (TextView) findViewById(R.id.bd_vip_content);
        bdVip = (RelativeLayout) findViewById(R.id.bd_vip);
        //判断是否是会员 ,是会员就是续费,不是就是开通会员
        if (DBUserManager.getInstance().getVipFlag(this) == 0) {
            // Initial banner text from the locally stored VIP flag; refreshUserInfo replaces it
            // with the server's value.
            bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
        } else {
            bdVipContent.setText(getString(R.string.vip_book_detail_renew));
        }

        mTvDetail = (TextView) findViewById(R.id.tv_detail);
        mTvDetailLinear = (LinearLayout) findViewById(R.id.tv_detail_linear);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mTvCommentLinear = (LinearLayout) findViewById(R.id.tv_comment1_linear);
        tv_detail_line = findViewById(R.id.tv_detail_line);
        tv_comment_line = findViewById(R.id.tv_comment_line);


        // 图书详情
        mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
        mTvBookContents = (TextView) findViewById(R.id.tv_book_contents);
        mTvDeclare = (TextView) findViewById(R.id.tv_declare);
        mrlCheck = (RelativeLayout) findViewById(R.id.rl_layout_check);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox_show_declare);
        mRvBookTag = (RecyclerView) findViewById(R.id.rv_book_tag);

        mTvJoinTalk = (LinearLayout) findViewById(R.id.tv_join_talk);
        mLlQuestion = (LinearLayout) findViewById(R.id.ll_question);
        initRecyclerView();

        // 阅读推荐
        mLlReadRecommendContent = (LinearLayout) findViewById(R.id.ll_read_recommend_content);
        mTvRecommendChangeList = (TextView) findViewById(R.id.tv_recommend_change_list);
        mIvRecommendBookIcon1 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon1);
        mTvRecommendBookTitle1 = (TextView) findViewById(R.id.tv_recommend_book_title1);
        mCpDownloadState1 = (TextProgressBar) findViewById(R.id.cp_download_state1);
        mIvRecommendVip1 = (ImageView) findViewById(R.id.recommend_vip1);

        mIvRecommendBookIcon2 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon2);
        mTvRecommendBookTitle2 = (TextView) findViewById(R.id.tv_recommend_book_title2);
        mCpDownloadState2 = (TextProgressBar) findViewById(R.id.cp_download_state2);
        mIvRecommendVip2 = (ImageView) findViewById(R.id.recommend_vip2);

        mIvRecommendBookIcon3 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon3);
        mTvRecommendBookTitle3 = (TextView) findViewById(R.id.tv_recommend_book_title3);
        mCpDownloadState3 = (TextProgressBar) findViewById(R.id.cp_download_state3);
        mIvRecommendVip3 = (ImageView) findViewById(R.id.recommend_vip3);

        // 问卷调查
        mLlQuestionStart = (LinearLayout) findViewById(R.id.ll_question_start);

        // 专区开通会员
        mLlZone = (LinearLayout) findViewById(R.id.ll_zone);
        mZoneList = (LinearLayout) findViewById(R.id.zoneList);

        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLlInsideFloat = (LinearLayout) findViewById(R.id.ll_inside_float);
        mLlCommentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);
        mTvNoComment = (LinearLayout) findViewById(R.id.no_comment_linear);
        mTvLookMore = (TextView) findViewById(R.id.tv_look_more);
        // 底部
        mLlDetailBottom = (LinearLayout) findViewById(R.id.detail_bottom_layout);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvBuy = (ImageView) findViewById(R.id.iv_buy);
        mPbDownload = (DownloadProgressBar) findViewById(R.id.pb_download);
        mIvActivity = (ImageView) findViewById(R.id.iv_activity);
        mLlOutsideFloat = (LinearLayout) findViewById(R.id.ll_outside_float);
        mLlBottomVipBuy = findViewById(R.id.ll_bottom_vip_buy);
        mTvBottomBuyBook = findViewById(R.id.tv_bottom_buy_book);
        mTvBottomBuyVip = findViewById(R.id.tv_bottom_vip_buy);
        mFlDownload = findViewById(R.id.fl_download);

        zoneBottomll = (LinearLayout) findViewById(R.id.zone_bottom_layout);
        zonePayTxt = (TextView) findViewById(R.id.zone_buy_txt);

        // These need the views bound above; showFloat attaches the float bar's layout listener.
        initToolbar();
        initZoneList();
        showFloat();
        // The intent's purchase type sets the bar's first visibility; setDetailData recomputes it
        // after the load.
        if (isPurchaseType) {
            mLlDetailBottom.setVisibility(View.VISIBLE);
        } else {
            mLlDetailBottom.setVisibility(View.GONE);
        }
    }

    // from BookDetailOldActivity.3.java


    private void initRecyclerView() {
        // The label list scrolls horizontally; setExtensionData attaches its adapter.
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvBookTag.setLayoutManager(layoutManager);
    }
}
