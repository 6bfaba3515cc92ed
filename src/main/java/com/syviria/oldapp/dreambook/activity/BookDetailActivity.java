/*
 * Shows the detail page for one book. The book GUID and entry flags come from the launching
 * intent. On every resume, a single background executor fetches the book detail and then the
 * purchase mode, and waits on a two-count latch for both. The UI thread then redraws the cover,
 * counts, tags and download button. Extension info and the first comments page are requested in
 * parallel through Volley. Download, update and color-egg managers call back into the activity,
 * which routes most view refreshes through MxrHandler messages. Offline comment actions are merged
 * into cached JSON lists, and clicks logged between onResume and onStop are flushed to
 * OneMinuteBehaviorManager.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.SwingEggWebViewActivity;
import com.syviria.dreambook.activity.OnlineVideoActivity;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.activity.UserCommentActivity;
import com.syviria.dreambook.activity.BookCommentActivity;
import com.alibaba.android.arouter.facade.annotation.Route;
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
import android.support.v7.widget.LinearLayoutManager;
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
import com.syviria.oldapp.dreambook.adapter.BookResNumberAdapter;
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
import java.util.Map;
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
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.User;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.listen.AppBarStateChangeListener;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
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
/**
 * The annotation registers the page with ARouter under this path so it can be opened by path. Each
 * listener interface it implements is wired up in one of three places. initData registers the
 * download, update and color-egg managers. setExtensionData sets the tag adapter. initListener
 * sets the comment snippet. BookDetailUtils.getBookDetail receives this activity for
 * recommended-book lookups.
 */
@Route(path = "/oldApp/BookDetailActivity")
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {
    /**
     * These are the two values of mCollectState. setBtnCollectState moves between them and swaps
     * the collect icon to match.
     */
    private static final int STATE_NOT_COLLECT = 0;
    private static final int STATE_COLLECT = 1;

    /**
     * Handler message 1 re-runs requestServer. The same value 1 is also the request code that
     * showPayDialog passes when it opens quick login.
     */
    private static final int LOGIN_REQUEST = 1;
    /**
     * RESET_ARROW has the value 14, the same as MSG_ID_REGISTER_GUIDE_LISTENER. So the delayed
     * message that setDetailData sends is handled by the RESET_ARROW branch of onMXRHandler.
     */
    private static final int RESET_ARROW = 14;
    private static final String STRING_404 = "404";
    /**
     * onDownloadSuccessful and onUpdateQueueView send this only when isClickDownload is set. The
     * handler then redraws the download button. It also marks the book collected when bit 1 of its
     * shelf type is set.
     */
    private static final int HANDLE_UPDATA_STATUS = 9;
    /**
     * REFRESH_COMMENT is the request code for the single-comment screen. REFRESH_GRADE_STATUS is
     * the request code for the full comment list. onActivityResult branches on these two values.
     */
    private static final int REFRESH_COMMENT = 12;
    private static final int REFRESH_GRADE_STATUS = 13;
    /**
     * Holds 6, the same request code that showVipRechargeDialog passes to the recharge screen.
     */
    private static final int REFRESH_VIP_RECHARGE = 6;

    /**
     * Rows for the resource-count strip. setDetailData clears this list and refills it with six
     * maps, each holding a "type" and a "resNum" string. It then notifies resNumberAdapter, which
     * was built in initView around this same list instance, so the list must be edited in place
     * rather than replaced.
     */
    private List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
    /**
     * Comments shown on the page. initData creates it empty. getBookCommentList rebuilds it from
     * the first server page. New comments, deletes, zan changes and results from comment screens
     * edit it in place. addComments draws only its first two entries.
     */
    private List<BookComment> mList;
    /**
     * Recommended books from the extension info. A list is stored only when its size is a positive
     * multiple of 3, and currentPos picks which group of three is drawn. onDetailSuccess,
     * onBookHasUpdate and refreshBookState change entries while holding mListLock.
     */
    private List<StoreBook> mRecommendBooksList;

    /**
     * Tags parsed from the extension info. It stays null when the response has no tags, and
     * setExtensionData then hides the tag row.
     */
    private List<BookLabel> mBookLabelList;
    /**
     * Topic linked to the book. It is set only when the extension info carries topicInfo, and
     * setExtensionData shows the join-talk button only while it is non-null.
     */
    private Topic mBookTopicInfo;

    private RecyclerView mRvBookTag;

    private RecyclerView mRvResNum;
    /**
     * Activation state read once in initData. unlockExternalBook uses it to skip the buy prompt
     * for books that are already activated.
     */
    private boolean isActivated;
    private RelativeLayout mrlCheck;
    private CheckBox mCheckbox;

    private BookResNumberAdapter resNumberAdapter;

    /**
     * Failure view. requestServer shows it when there is no network or a load failed. Its
     * tv_load_failed child retries the load.
     */
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    /**
     * GUID of the shown book. It is first read from the "bookGUID" extra. Each detail response
     * then replaces it with the response's bookGUID. Most requests, cache entries and database
     * lookups are keyed on it.
     */
    private String mBookGUID;
    /**
     * Detail model filled by getBookDetail. initData creates it empty so that UI code can read it
     * before any response arrives. Its load state drives updateDownloadButtonState and the choice
     * of bottom bar.
     */
    private StoreBook mStoreBook;
    /**
     * Set by a failing detail or purchase-mode response. The UI step after the latch shows the
     * failure view and then clears this flag, so the next load starts clean.
     */
    private boolean mIsShowLoadFailed;

    /**
     * From the "needActivate" extra. When true, the magic-lamp entry skips its automatic download
     * or collect in requestServer.
     */
    private boolean mNeedActivate;
    /**
     * Copied from the purchase-mode response. Together with mPayMoney it picks a branch of
     * dealNeedDownloadView when no activity is running.
     */
    private boolean mPayActivationCode;

    private FrameLayout mFlDownload;

    /**
     * Recycled and cleared in onDestroy when it is non-null.
     */
    private Bitmap mBitmap;
    /**
     * Blurred cover built on a worker thread in setBlurBackground, then set as the background of
     * the content frame.
     */
    private Bitmap mBlurBitmap;
    /**
     * Book-model copy of mStoreBook, rebuilt by ConversionUtils after each detail response.
     * Collect, shelf-type and download calls use this object rather than mStoreBook.
     */
    private Book mBook;
    /**
     * Last UnlockBook helper created by unlockBook. onDestroy sets its context to null so the
     * helper no longer holds this activity.
     */
    private UnlockBook mUnlockStoreBook;

    private MessageComment messageComment;

    private ArrayList<VipPrice> vipPriceArrayList;

    /**
     * Current collect state. The iv_collect click cancels the collect when this is STATE_COLLECT
     * and adds it otherwise.
     */
    private int mCollectState = STATE_NOT_COLLECT;
    private int mAlpha;//背景透明度

    /**
     * Download state of the shown book. refreshBook maps load states to it: 3 is DOWNLOADED, 2
     * DOWNLOADING, 1 PAUSE, 0 WAIT, -2 UPDATE and 4 COLLECT. setBtnCollectState only moves it
     * between UN_KNOW and COLLECT.
     */
    private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;//书籍详情状态

    /**
     * True between onStop and the next onStart. Color-egg callbacks return without doing anything
     * while it is set.
     */
    private boolean mIsStop = false;
    /**
     * From the "purchaseType" extra, and true when the extra is absent. When true, setDetailData
     * shows the detail bottom bar instead of the zone pay bar.
     */
    private boolean isPurchaseType;

    /**
     * Result of the label choice in dealNeedDownloadView and dealScanReadNeedDownloadView. True
     * means the chosen label is a free download. It decides whether the button text is copied to
     * the bottom buy text and which bottom bar is shown.
     */
    boolean isFreeBuy;

    /**
     * Zone pay data from the "zonePay" extra. getMxz hands it to showPayDialog together with the
     * fetched balance.
     */
    private ZonePay mZonePay;

    /**
     * setDetailData clears this for book type "4". A cleared flag hides the physical-book buy
     * icon.
     */
    private boolean mIsNeedShowBuy = true;

    /**
     * checkFileList notifies mLock after it saves or merges a file list. That same thread then
     * waits on mSetDetailDataLock.
     */
    private final Object mLock = new Object();
    private final Object mSetDetailDataLock = new Object();//setDetailData()同步锁

    /**
     * Loading fragment shown while requestServer runs. It is created once and reused across
     * reloads.
     */
    private LoadingDialog loading;

    // handler
    private MxrHandler mHandler = null;

    // 收起() 展开
    private boolean isShowDeclare = true;

    private AppBarLayout appBarLayout;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    /**
     * Type-introduction dialog. A tag click builds a new one only when no dialog is currently
     * showing, so repeated taps do not stack dialogs.
     */
    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;
    /**
     * Click events gathered since the last onResume. initStartTimeData replaces this list,
     * saveClickEvent appends to it, and saveOneMinuteUserData reports it in onStop.
     */
    private ArrayList<ClickEventModel> clickarray;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    /**
     * From the "source_from" extra. When true, initZoneList hides the zone section and sends no
     * zone request.
     */
    private boolean isZhuanqu;
    private ImageView iv_first;
    private ImageView iv_last;
    private LinearLayout llAll;
    private LinearLayout llTag;
    /**
     * The activation, activity and price fields that follow are copied from the purchase-mode
     * response, with -1 for a missing int. dealNeedDownloadView and setRightCorner read them.
     */
    private int mActivationType;
    /**
     * Activity end time and server time as timestamps. setRightCorner shows a badge only while the
     * server time is earlier than the end time.
     */
    private long mActivityEndTime;
    private int mActivityID;
    private long mActivitySysTime;
    private int mActivityType;
    /**
     * Builds each comment row view. Row actions come back through onBookCommentContainer,
     * onBookCommentDelete, onBookCommentPrasie and onBookCommentReply.
     */
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    /**
     * The comment last acted on. getClickCommentIndex finds its position in mList by comment ID or
     * by client UUID.
     */
    private BookComment mClickBookComment;
    /**
     * Time of the last accepted tag click, used by the 300 ms debounce in onLabelItemClick.
     */
    private long mClickLableTime;
    /**
     * Number of reload clicks. Once it passes six, further clicks show a hint dialog instead of
     * retrying.
     */
    private int mClickTimes;
    /**
     * Comment total. It is set from the server's "total", then changed by local adds and deletes,
     * and setCommentNum keeps it from going below zero. It is passed to the full comment list.
     */
    private int mCount;
    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;
    private Dialog mCurrentDialog;
    private int mDiscountPrice;
    private int mDiscountPriceType;
    /**
     * From "download_source_type", default 0. It is passed to unlockBook for the shown book;
     * recommended books always unlock with 3.
     */
    private int mDownloadSourceType;
    private ImageView mImgEgg;
    /**
     * From "is_from_magic_lamp". While it is set, refreshBook skips reading database state.
     * requestServer clears it after its one automatic download or collect.
     */
    private boolean mIsFromMagicLamp;
    /**
     * From "isUnitFree". When it is 1, dealNeedDownloadView forces the free label, and the value
     * is copied onto a book before that book is unlocked.
     */
    private int mIsUnitFree;
    private ImageView mIvActivity;
    private ImageView mIvBookCover;
    private ImageView mIvBuy;
    private ImageView mIvCollect;
    private ImageView mIvGuide;
    private ImageView mIvIsli;
    private ImageView mIvRecommendBookIcon1;
    private ImageView mIvRecommendBookIcon2;
    private ImageView mIvRecommendBookIcon3;
    private ImageView mIvRecommendVip1;
    private ImageView mIvRecommendVip2;
    private ImageView mIvRecommendVip3;
    private View mIvShare;
    private ImageView mIvVideo;
    private FrameLayout mLContent;
    private LinearLayout mLlBookInfo;
    private LinearLayout mLlBottomVipBuy;
    private LinearLayout mLlComment;
    private LinearLayout mLlCommentContainer;
    private LinearLayout mLlDetail;
    private LinearLayout mLlDetailBottom;
    private LinearLayout mLlInfo;
    private LinearLayout mLlInsideFloat;
    private LinearLayout mLlOutsideFloat;
    private LinearLayout mLlQuestion;
    private LinearLayout mLlQuestionStart;
    private LinearLayout mLlReadRecommendContent;
    private LinearLayout mLlZone;
    /**
     * Purchase loading fragment. startLoadingDialog creates a new one each time, and
     * stopLoadingDialog dismisses the most recent one.
     */
    private DialogFragment mLoadingDialog;
    private int mNormalPrice;
    private int mNormalPriceType;
    private boolean mPayMoney;
    private DownloadProgressBar mPbDownload;
    private GoldenStarView mRbZan;
    private RelativeLayout mRlLoading;
    private Toolbar mToolbar;
    private TextView mTvBookContents;
    private TextView mTvBookMating;
    private TextView mTvBookName;
    private TextView mTvBottomBuyBook;
    private TextView mTvBottomBuyVip;
    private TextView mTvDeclare;
    private LinearLayout mTvJoinTalk;
    private TextView mTvLookMore;
    private TextView mTvNeedBook;
    private LinearLayout mTvNoComment;
    private TextView mTvRecommendBookTitle1;
    private TextView mTvRecommendBookTitle2;
    private TextView mTvRecommendBookTitle3;
    private TextView mTvRecommendChangeList;
    /**
     * Working lists for the offline caches. Each offline action reloads them from the cache file,
     * edits them, and writes the whole list back.
     */
    private List<BookComment> mUnUploadBookCommentList;
    private List<UserCommentContent> mUnUploadUserCommentList;
    /**
     * The user's star rating, taken from the extension info, from a rating result or from a new
     * starred comment. A value above zero sets mHasGrade.
     */
    private int mUserClickedStarsNum;
    private LinearLayout mZoneList;
    private PageEventModel pageEventModel;
    private View themeBanner;
    private TextView title_left;
    private TextView title_text;
    private VipRechargeDialog vipRechargeDialog;
    private LinearLayout zoneBottomll;
    private TextView zonePayTxt;
    /**
     * mHasGrade records that the user has a rating and is passed to the comment screens. isGrade
     * is set only when this page posts a starred comment; it decides the result that finish and
     * the back arrow return.
     */
    private boolean mHasGrade = false;
    private boolean isGrade = false;
    private int commentCount = 0;
    private final int mPageIndex;
    private final int mPageSize;
    /**
     * Value 10, the message that makes the handler redraw the three recommendation slots.
     */
    private final int LOAD_RECOMMEND_BOOKDATA;
    /**
     * Lock held while recommended entries are replaced or have their states updated from download
     * and update callbacks.
     */
    private final Object mListLock;
    /**
     * Set once any recommendation download button is pressed. Download and update callbacks change
     * recommended entries only after that.
     */
    private boolean isRecommend;
    /**
     * Set when the user starts a download of this book (for any type except "110") or by the first
     * 1003 message. Handler status redraws and collectCancel depend on it.
     */
    private boolean isClickDownload;
    /**
     * Index of the first recommendation shown. The change button cycles it through 0, 3, 6, 9 and
     * back to 0.
     */
    private int currentPos;
    private int mStatusBarHeight;
    /**
     * Member price from the purchase-mode response, -1 when absent. Type "4" books use it for the
     * member-price text and for the discounted unlock.
     */
    private int mVipDiscountPrice;
    /**
     * Start time of the page record, reset on each resume and reported with the click list in
     * onStop.
     */
    private long startTime;
    /**
     * Single-thread executor for the latch wait in requestServer, so repeated reloads queue one
     * behind another. onDestroy shuts it down and sets it to null.
     */
    private ExecutorService mExecutor;
    /**
     * Meta line under the book name. setDetailDataNum rebuilds it from the page, read and download
     * counts, and setDetailData appends the publisher.
     */
    private String matingStr;
    /**
     * Right-arrow state for the resource strip: -1 before the first RESET_ARROW check, 1 when the
     * last item fits fully, 0 otherwise. The scroll listener shows the right arrow again only when
     * this is 0.
     */
    private int totalVisit;
    /**
     * File-list JSON written by the download-list callbacks in checkFileList and read right after
     * each request call there.
     */
    private String fileJson;

    /**
     * Initializes the final fields and the defaults. The executor is created here so requestServer
     * can use it from the first onResume.
     */
    public BookDetailActivity() {
        mPageIndex = 1;
        mPageSize = 10;
        LOAD_RECOMMEND_BOOKDATA = 10;
        mListLock = new Object();
        isRecommend = false;
        isClickDownload = false;
        currentPos = 0;
        mStatusBarHeight = 0;
        mVipDiscountPrice = -1;
        startTime = 0L;
        mExecutor = Executors.newSingleThreadExecutor();
        matingStr = "";
        totalVisit = -1;
        fileJson = "";
    }

    /**
     * Handler created on the UI thread in initData. It holds the activity through a SoftReference
     * and forwards each message to onMXRHandler only while that reference still resolves.
     */
    private static class MxrHandler extends Handler {

        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(Activity context) {
            this.contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the reference has been cleared are dropped.
            if (contextSoftRef.get() != null) {
                ((BookDetailActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }
    }

    /**
     * Runs handler messages on the UI thread. Each case is a view refresh requested by a callback
     * or by a delayed step; unknown values are ignored.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {
            case LOGIN_REQUEST:
                requestServer();
                break;
            case RESET_ARROW:
                // Hides the right arrow when the last resource item is fully visible. For example,
                // with six items and index 5 the last fully visible, the arrow is hidden and
                // totalVisit becomes 1.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRvResNum.getLayoutManager();
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.getItemCount() - 1) {
                    iv_last.setVisibility(View.INVISIBLE);
                    totalVisit = 1;

                } else {
                    iv_last.setVisibility(View.VISIBLE);
                    totalVisit = 0;
                }
                break;
            case HANDLE_UPDATA_STATUS:
                updateDownloadButtonState();
                // Bit 1 of the shelf type marks a shelved book. When it is set, the add-to-shelf
                // flag is saved and the collect icon is shown as collected.
                if (mBook != null && (mBook.getShelfType() & 1) != 0) {
                    ARUtil.getInstance().setIsAddShelf(BookDetailActivity.this, true, mBookGUID);
                    setBtnCollectState(STATE_COLLECT);
                }
                break;
            // 1003 comes from onDownLoading for this book. The first such message also saves the
            // add-to-shelf flag and the collected icon, then sets isClickDownload so this part
            // runs once.
            case 1003:
                updateDownloadButtonState();
                if (!isClickDownload) {
                    try {
                        isClickDownload = true;
                        ARUtil.getInstance().setIsAddShelf(BookDetailActivity.this, true, mBookGUID);
                        setBtnCollectState(STATE_COLLECT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 10: // same value as LOAD_RECOMMEND_BOOKDATA
                // Redraws the recommendation slots only when a list with entries exists.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > 0) {
                    setData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail_layout_change);
        initIntent();
        initData();
        initView();
        initListener();

        // Registers the EventBus subscribers below for lock success, new comments, replies, login
        // and pay callbacks. onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUpdate(LockSuccess lockSuccess) {
        if (lockSuccess != null && lockSuccess.isTrue) {
            requestServer();
        }
    }


    /**
     * The dialog is created once and shown only when it is not already added, so overlapping
     * reloads show a single dialog.
     */
    private void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }

        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the activity state has been saved.
     */
    private void hideLoading() {
        if (loading != null && loading.isAdded()) {
            loading.dismissAllowingStateLoss();
        }
    }

    /**
     * Reloads the whole page. With no network it only shows the failure view. Otherwise the
     * executor thread fetches the detail and purchase mode and waits for both, then the UI thread
     * rebuilds the page. Extension info and comments are requested at the same time and do not
     * wait. Exceptions are printed.
     */
    private void requestServer() {
        try {
            if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
                mLoadFailed.setVisibility(View.VISIBLE);
                return;
            }
            showLoading();
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The latch needs two counts. getBookDetail's listener counts down once and
                    // then starts getBookPurchaseMode, whose listener counts down again.
                    CountDownLatch latch = new CountDownLatch(2);
                    getBookDetail(latch);
                    try {
                        // This blocks only the executor thread. An interrupt is printed, and the
                        // UI step still runs afterwards.
                        latch.await();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Database state is read first so that setDetailData and
                            // updateDownloadButtonState draw the current load state. checkFileList
                            // starts its own thread.
                            refreshBook();
                            checkFileList();
                            // Book type "105" also registers the MagicglassUtils download
                            // listener. onDestroy unregisters it for the same type.
                            if ("105".equals(mStoreBook.getBookType())) {
                                MagicglassUtils.getInstance().registerDownloadListener();
                            }
                            // The flag is cleared right after use so the next load starts clean.
                            if (mIsShowLoadFailed) {
                                mLoadFailed.setVisibility(View.VISIBLE);
                                mIsShowLoadFailed = false;
                            } else {
                                mLoadFailed.setVisibility(View.GONE);
                            }
                            setBlurBackground();
                            setDetailData();
                            showGuide();
                            hideLoading();
                            // Magic-lamp entry. Unless activation is needed, Wi-Fi starts the
                            // download at once; on another network, books not of type "110" are
                            // collected instead. The flag is then cleared so later resumes skip
                            // this step.
                            if (mIsFromMagicLamp) {
                                if (!mNeedActivate) {
                                    NetworkInfo details = ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this);
                                    if (details != null && details.getType() == ConnectivityManager.TYPE_WIFI) {
                                        addDownloadItemIfNeeded(true);
                                    } else {
                                        if (!mStoreBook.getBookType().equals("110")) {
                                            collectAdd();
                                        }

                                    }
                                }
                                mIsFromMagicLamp = false;
                            }
                        }
                    });
                }
            });
            // These two requests go straight to Volley and do not count down the latch.
            getBookExtensionInfo();
            getBookCommentList();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取梦百科相关信息
     */
    private void getBookExtensionInfo() {

        // Fetches the tags, topic, the user's star count and the recommended books, then shows
        // them. Error responses are dropped without a message. A body that fails to parse keeps
        // the values from before.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_EXTENSION_INFO + "/" + mBookGUID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    return;
                }
                // The body is encrypted; Cryption.decryption turns it back into JSON text.
                String body = Cryption.decryption(response.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    JSONArray jsonArray = jsonObject.optJSONArray("bookTags");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mBookLabelList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookLabel label = new BookLabel();
                            JSONObject obj = jsonArray.optJSONObject(i);
                            label.setBookLabelId(obj.optInt("id"));
                            label.setBookLabelName(JSONObjectHelper.optString(obj, "name"));
                            mBookLabelList.add(label);
                        }
                    }

                    JSONObject topicInfoObj = jsonObject.optJSONObject("topicInfo");

                    if (topicInfoObj != null) {
                        mBookTopicInfo = new Topic();
                        mBookTopicInfo.setId(topicInfoObj.optInt("id"));
                        mBookTopicInfo.setName(JSONObjectHelper.optString(topicInfoObj, "name"));
                        mBookTopicInfo.setParticipateUserNum(topicInfoObj.optInt("participateUserNum"));
                    }

                    mUserClickedStarsNum = jsonObject.optInt("userClickedStarsNum");


                    JSONArray jsonArr = jsonObject.optJSONArray("recommendBooks");
                    // Recommendations are used only when their count is a positive multiple of 3,
                    // because the page shows three at a time; any other count hides the section.
                    // For example, 6 books give the groups at 0 and 3.
                    if (jsonArr != null && jsonArr.length() > 0 && jsonArr.length() % 3 == 0) {

                        mRecommendBooksList = new ArrayList<>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            StoreBook obj = new StoreBook();

                            JSONObject recommendObj = jsonArr.optJSONObject(i);
                            obj.setBookName(JSONObjectHelper.optString(recommendObj, "bookName"));
                            obj.setStars(recommendObj.optInt("bookStar"));
                            obj.setBookDesc(JSONObjectHelper.optString(recommendObj, "bookDESC"));
                            String coverImagePath = JSONObjectHelper.optString(recommendObj, "bookCoverURL");

                            // A URL with no query gets "?t=" plus the current time, so each load
                            // requests a distinct address. A URL that already contains "?" is left
                            // unchanged.
                            if (!coverImagePath.contains("?")) {
                                coverImagePath += "?t=" + System.currentTimeMillis();
                            }
                            obj.setCoverImagePath(coverImagePath);
                            obj.setGUID(JSONObjectHelper.optString(recommendObj, "bookGUID"));
                            obj.setVipFlag(recommendObj.optInt("vipFlag"));
                            mRecommendBooksList.add(obj);
                        }
                        // 进行当前绘本状态的刷新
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
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    private void setExtensionData() {

        // An adapter is built only when there are tags. mHasGrade is then set from the star count
        // parsed in the same response.
        if (mBookLabelList != null && mBookLabelList.size() > 0) {
            mRvBookTag.setVisibility(View.VISIBLE);
            BookLabelAdapter adapter = new BookLabelAdapter(this, mBookLabelList);
            adapter.setOnLabelItemClickListener(this);
            mRvBookTag.setAdapter(adapter);
        } else {
            mRvBookTag.setVisibility(View.GONE);
        }
        if (mBookTopicInfo != null) {
            mTvJoinTalk.setVisibility(View.VISIBLE);
        } else {
            mTvJoinTalk.setVisibility(View.GONE);
        }

        mHasGrade = mUserClickedStarsNum > 0 ? true : false;
    }

    // from BookDetailActivity.10.java


    /***
     * 取消点赞
     *
     * @param bookCommentID 评论ID
     */
    private void cancelPraiseBookComment(final int bookCommentID) {
        // Sends the cancel request for one comment. Going offline, an error response or a failed
        // request each queue action 13 for mClickBookComment in the offline cache instead.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            uploadBookCommentToCache(13);
            return;
        }
        String interfaceName = URLS.CANCEL_PRAISE_BOOK_COMMENT;
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    uploadBookCommentToCache(13);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                uploadBookCommentToCache(13);
            }
        }) {
            @Override
            public byte[] getBody() {

                // The body is the comment ID and the logged-in user ID, passed through
                // encryptionBody.
                HashMap<String, Object> para = new HashMap<String, Object>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.4.java


    /**
     * 检查文件列表
     */
    private void checkFileList() {
        // Runs on its own thread. It fetches the book's file list when needed and saves or merges
        // it with the stored copy. A missing or preview list is replaced; a loaded list is merged
        // with the server copy. After saving, the thread notifies mLock and then waits on
        // mSetDetailDataLock.
        Thread checkFileListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When the book needs an update, the old download progress is removed before the
                // new list is fetched.
                if (null != mBook && mBook.isNeedUpdate()) {
                    //更新图书，或出现重新加载时，要删除之前的下载进度数据
                    DownloadHelper.getInstance().deleteProgressDataByID(mBookGUID);
                }
                MXRFileListManager manager = new MXRFileListManager();
                boolean needGetServerData = false;
                boolean loaded = manager.isLoaded(BookDetailActivity.this, mBookGUID);
                if (!loaded ||
                        manager.isPreviewBook(BookDetailActivity.this, mBookGUID)) {
                    //文件列表未加载或者是预览的文件列表
                    BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListSuccess(String s) {
                            if (s != null){
                                fileJson = s;
                            }
                        }

                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }
                    },true);
                    // The list is saved only when fileJson is non-empty at the point the request
                    // call returns.
                    if (!TextUtils.isEmpty(fileJson)) {
                        manager.saveFileList(BookDetailActivity.this, mBookGUID, fileJson);
                        needGetServerData = true;
                    }
                } else {
                    if (loaded) {
                        BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListSuccess(String s) {
                                if (s != null){
                                    fileJson = s;
                                }
                            }

                            @Override
                            public void onListFailed(VolleyError error) {
                                error.printStackTrace();
                            }
                        },true);
                        if (!TextUtils.isEmpty(fileJson)) {
                            String serverData = fileJson;
                            String appData = manager.getFileListContent(BookDetailActivity.this, mBookGUID);
                            manager.updateFileList(BookDetailActivity.this, appData, serverData, mBookGUID);
                            needGetServerData = true;
                        }
                    }
                }
                // Wakes any thread waiting on mLock, then parks this thread on mSetDetailDataLock
                // until it is notified.
                if (manager.isLoaded(BookDetailActivity.this, mBookGUID) && needGetServerData) {
                    synchronized (mLock) {
                        mLock.notify();    //唤醒线程列表更新的线程
                    }
                    synchronized (mSetDetailDataLock){
                        try {
                            mSetDetailDataLock.wait();             //挂起线程
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        checkFileListThread.start();
    }

    // from BookDetailActivity.8.java


    private void collectAdd() {
        // Local part of collecting a book: it checks network and free disk, adds the book to the
        // download flow or the shelf, marks it collected and posts BusShelfChange. It runs after a
        // successful server collect, and from the magic-lamp entry when not on Wi-Fi.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            return;
        }
        if (FileOperator.isOutOfDiskSpace()) {
            MaterialDialogUtil.getDialogCtrlView(this).getBuilder().content(R.string.out_of_disk_space)
                    .positiveText(getResources().getString(R.string.i_see))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        // false selects either the shelf update or a paused download item; it never starts an
        // immediate download.
        addDownloadItemIfNeeded(false);

        setBtnCollectState(STATE_COLLECT);

        ARUtil.getInstance().setIsAddShelf(this, true, mBookGUID);

        ToastUtil.showCollectSuccessToast(getString(R.string.collect_success)).show();

        OttoBus.getInstance().post(new BusShelfChange());
    }

    // from BookDetailActivity.10.java


    /**
     * 删除评论接口
     */
    private void delComment(final int bookCommentID) {
        // Deletes one comment. The count, empty view and look-more button are updated in every
        // outcome. Offline, on an error response or on failure, action 15 is queued and its cache
        // step also removes the row from mList. On success the row is removed here.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            mCount--;
            if (mCount < 0) {
                mCount = 0;
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            setCommentNum();
            // In this path the look-more button shows from 10 comments upward.
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            uploadBookCommentToCache(15);
            return;
        }
        String interfaceName = URLS.COMMENT_COMMENT_DELETE;
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mCount--;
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

                // Removes the row found by getClickCommentIndex, which is the comment stored by
                // onBookCommentDelete.
                if (mList != null && !mList.isEmpty()) {
                    int index = getClickCommentIndex();
                    mList.remove(index);
                    addComments();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                mCount--;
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

                HashMap<String, Object> para = new HashMap<>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.10.java


    @Override
    public void finish() {
        // Sets the result for every exit that goes through finish: RESULT_OK with BookGUID after
        // this page posted a starred comment, and code 1000 otherwise.
        if (isGrade) {
            Intent intent = new Intent();
            intent.putExtra("BookGUID", mBookGUID);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(1000);
        }
        super.finish();
    }

    // from BookDetailActivity.9.java


    private void getBookCommentList() {
        // Loads the first page of 10 comments, keeps those visible to the current user and draws
        // the first two. On an error response or a failure it redraws from the list as it now
        // stands and sets the empty view from mCount.
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.BOOK_COMMENT_LIST + "/" + mBookGUID + "/list?page=1&rows=10", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared before the error check, so an error response leaves it
                // empty.
                if (mList != null && mList.size() > 0) {
                    mList.clear();
                }
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    addComments();
                    if (mCount == 0) {
                        mTvNoComment.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoComment.setVisibility(View.GONE);
                    }
                    return;
                }
                String body = response.optString("Body");
                String decryption = Cryption.decryption(body);
                try {
                    JSONObject jsonObject = new JSONObject(decryption);
                    // total counts every comment on the server, hidden ones included, so mCount
                    // can be larger than mList's size.
                    mCount = jsonObject.optInt("total");
                    setCommentNum();

                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        BookComment bookComment;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bookComment = new BookComment();
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            int creatorId = jsonObject1.optInt("creatorId");
                            bookComment.setUserID(creatorId);
                            bookComment.setNickname(JSONObjectHelper.optString(jsonObject1, "creatorName"));
                            bookComment.setUserAvatar(JSONObjectHelper.optString(jsonObject1, "creatorIcon"));
                            bookComment.setStarNum(jsonObject1.optInt("starNum"));
                            bookComment.setContent(JSONObjectHelper.optString(jsonObject1, "commentContent"));
                            bookComment.setCommentID(jsonObject1.optInt("commentId"));
                            // The time format includes milliseconds. A value that fails to parse
                            // throws ParseException, which is caught outside the loop, so the
                            // remaining items and addComments are skipped.
                            bookComment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(JSONObjectHelper.optString(jsonObject1, "createTime")).getTime());
                            bookComment.setCommentCount(jsonObject1.optInt("replyCount"));
                            int commentStatus = jsonObject1.optInt("commentStatus");
                            bookComment.setStatus(commentStatus);
                            bookComment.setZan(jsonObject1.optBoolean("isPraisedComment"));

                            bookComment.setZanCount(jsonObject1.optInt("praisedNum"));
                            bookComment.setVipFlag(jsonObject1.optInt("vipFlag"));

                            JSONArray commentReplyArray = jsonObject1.optJSONArray("commentReplyList");
                            if (commentReplyArray != null && commentReplyArray.length() > 0) {
                                ArrayList<UserCommentContent> list = new ArrayList<>();
                                UserCommentContent userCommentContent;
                                for (int j = 0; j < commentReplyArray.length(); j++) {
                                    userCommentContent = new UserCommentContent();
                                    JSONObject commentReplyObject = commentReplyArray.optJSONObject(j);
                                    userCommentContent.setCommentID(commentReplyObject.optInt("commentId"));
                                    int replierId = commentReplyObject.optInt("replierId");
                                    userCommentContent.setReplayUserID(replierId);
                                    userCommentContent.setOldNickname(JSONObjectHelper.optString(commentReplyObject, "oldReplierName"));
                                    userCommentContent.setNickname(JSONObjectHelper.optString(commentReplyObject, "replierName"));
                                    userCommentContent.setContent(JSONObjectHelper.optString(commentReplyObject, "replyContent"));
                                    userCommentContent.setReplayID(commentReplyObject.optInt("replyId"));
                                    userCommentContent.setVipFlag(commentReplyObject.optInt("vipFlag"));
                                    int replyStatus = commentReplyObject.optInt("replyStatus");
                                    userCommentContent.setStatus(replyStatus);
                                    // Status 0 is visible to everyone; 2 and 3 only to the replier
                                    if (replyStatus == 0 || (replyStatus == 2 && replierId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (replyStatus == 3 && replierId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                        list.add(userCommentContent);
                                    }
                                }
                                bookComment.setCommentReplyList(list);
                            }
                            // Same visibility rule as for replies: status 0 is shown to everyone,
                            // and status 2 or 3 only to the comment's creator.
                            if (commentStatus == 0 || (commentStatus == 2 && creatorId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (commentStatus == 3 && creatorId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                mList.add(bookComment);
                            }
                        }
                    }
                    // Here look-more appears when there are more than two comments, since only two
                    // rows are drawn.
                    if (mCount > 2) {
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
                addComments();
                if (mCount == 0) {
                    mTvNoComment.setVisibility(View.VISIBLE);
                } else {
                    mTvNoComment.setVisibility(View.GONE);
                }
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.9.java


    private void getBookDetail(final CountDownLatch countDownLatch) {
        // Requests the book detail, fills mStoreBook and mBook, sets the VIP banner and the type
        // tags, then chains getBookPurchaseMode with the same latch. An error response or a
        // failure counts down once and marks the load as failed.
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + mBookGUID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    mIsShowLoadFailed = true;
                    return;
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                String body = response.optString("Body");
                // An empty body is treated as a missing book: a toast is shown and the page
                // closes.
                if (TextUtils.isEmpty(body)) {
                    Toast.makeText(BookDetailActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                    BookDetailActivity.this.finish();
                } else {
                    String decryption = Cryption.decryption(body);
                    try {
                        JSONObject jsonObject = new JSONObject(decryption);
                        commentCount = jsonObject.optInt("bookCommentCount");
                        // The GUID in the response replaces the intent value and is copied onto
                        // mStoreBook.
                        mBookGUID = JSONObjectHelper.optString(jsonObject, "bookGUID");
                        mStoreBook.setGUID(mBookGUID);

                        List<String> list = new ArrayList<>();
                        // supportModelListNew is read as a JSON array of strings with null entries
                        // skipped. setTag parses each entry as a JSON object.
                        if (null != jsonObject.optString("supportModelListNew") && jsonObject.optString("supportModelListNew").length() > 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("supportModelListNew");
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                String model = jsonArray.getString(i);
                                if (null != model) {
                                    list.add(model);
                                }
                            }
                        }
                        mStoreBook.setSupportModelList(list);


                        mStoreBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
                        mStoreBook.setBookDesc(JSONObjectHelper.optString(jsonObject, "bookDESC"));
                        mStoreBook.setBookSize(jsonObject.optLong("bookSize"));
                        mStoreBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
                        mStoreBook.setFileListURL(JSONObjectHelper.optString(jsonObject, "bookFileList"));
                        mStoreBook.setUnlockType(jsonObject.optInt("bookUnlockType", 0));
                        mStoreBook.setCreateDate(JSONObjectHelper.optString(jsonObject, "bookCreateTime"));
                        mStoreBook.setCoverImagePath(JSONObjectHelper.optString(jsonObject, "bookCoverURL"));
                        // The icon path is the encoded cover URL followed by a date string from
                        // the create date. The cover, blur and image dialog use the same pattern.
                        mStoreBook.setBookIconRealPath(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                        mStoreBook.setBookPrice(jsonObject.optDouble("bookPrice"));
                        mStoreBook.setLockedPage(JSONObjectHelper.optString(jsonObject, "bookLockedPage"));
                        mStoreBook.setBookCategory(jsonObject.optInt("bookCategory"));
                        mStoreBook.setPublisher(JSONObjectHelper.optString(jsonObject, "bookPublisherName"));
                        mStoreBook.setIsNeedShowPublisherInfo(jsonObject.optInt("isNeedShowPublisherInfo"));
                        mStoreBook.setDownloadTimes(jsonObject.optInt("bookDownloadTimes"));
                        mStoreBook.setStars(jsonObject.optInt("bookStar"));

                        mStoreBook.setBookReadTimes(jsonObject.optInt("bookReadTimes"));
                        mStoreBook.setBookMailUrl(JSONObjectHelper.optString(jsonObject, "bookMailURL"));
                        mStoreBook.setPraiseTimes(jsonObject.optInt("bookStarClickNum", 0));
                        mStoreBook.setPressID(JSONObjectHelper.optString(jsonObject, "bookPublisherID"));
                        mStoreBook.setBookId(JSONObjectHelper.optString(jsonObject, "bookId"));
                        mStoreBook.setSerialNum(JSONObjectHelper.optString(jsonObject, "bookSeries"));
                        mStoreBook.setQaId(jsonObject.optInt("qaId"));
                        mStoreBook.setCourseId(jsonObject.optInt("courseId"));
                        mStoreBook.setVipFlag(jsonObject.optInt("vipFlag"));
                        mStoreBook.setAudioNumber(jsonObject.optInt("audioNumber"));
                        mStoreBook.setVideoNumber(jsonObject.optInt("videoNumber"));
                        mStoreBook.setImageNumber(jsonObject.optInt("imageNumber"));
                        mStoreBook.setModelNumber(jsonObject.optInt("modelNumber"));
                        mStoreBook.setUrlNumber(jsonObject.optInt("urlNumber"));
                        mStoreBook.setMarkerNumber(jsonObject.optInt("markerNumber"));
                        mStoreBook.setTwoDimensionalNumber(jsonObject.optInt("twoDimensionalNumber"));
                        // An int flag of 1 becomes true; any other value, including an absent key,
                        // becomes false.
                        int freeByScan = jsonObject.optInt("isFreeByScan", 0);
                        if (freeByScan == 1) {
                            mStoreBook.setFreeByScan(true);
                        } else {
                            mStoreBook.setFreeByScan(false);
                        }

                        int support_Isli = jsonObject.optInt("isSupportIsli", 0);
                        if (support_Isli == 1) {
                            mStoreBook.setSupportIsli(true);
                        } else {
                            mStoreBook.setSupportIsli(false);
                        }

                        // vipFlag 1 shows the VIP banner. The value is stored on the model both as
                        // the VIP flag and as the is-VIP-book value.
                        int vipFlag = jsonObject.optInt("vipFlag");
                        mStoreBook.setIsVipBook(vipFlag);

                        // mBook is rebuilt after every field is set, so it matches mStoreBook.
                        mBook = ConversionUtils.storeBookToBook(mStoreBook);
                        if (vipFlag == 1) {
                            bdVip.setVisibility(View.VISIBLE);
                        } else {
                            bdVip.setVisibility(View.GONE);
                        }
                        // unlockExternalBook may click the download button immediately, so it runs
                        // only after the model is complete.
                        unlockExternalBook();
                        setTag(mStoreBook.getSupportModelList());

                        // Chained here so that the latch's second count comes after the detail has
                        // been stored.
                        getBookPurchaseMode(countDownLatch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.10.java


    /**
     * 获取绘本的打赏模式相关数据
     */
    private void getBookPurchaseMode(final CountDownLatch countDownLatch) {
        // 获取打赏模式的url
        String getBookRewardBookUrl = URLS.GET_BOOK_PURCHASE_MODE + mBookGUID;

        // 后台请求绘本的打赏所需要的相关信息
        MxrRequest getBookRewardMessageRequest = new MxrRequest(Method.GET,
                getBookRewardBookUrl, null, new Response.Listener<JSONObject>() {
            // On an error response the latch is counted down, the load is marked failed, and an
            // ErrCode of "404" closes the page. On success it reads the activity, price and
            // activation settings and redraws the download button from them.
            @Override
            public void onResponse(JSONObject arg0) {
                if (ResponseHelper.isErrorResponse(arg0, BookDetailActivity.this)) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    try {
                        String header = arg0.optString("Header");
                        JSONObject jsonObject = new JSONObject(header);
                        String errCode = jsonObject.getString("ErrCode");
                        if (StringKit.isNotEmpty(errCode)) {
                            // 书籍在后台被删除/不存在
                            if ("404".equals(errCode)) {
                                Toast.makeText(BookDetailActivity.this, BookDetailActivity.this.getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                                BookDetailActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mIsShowLoadFailed = true;
                    return;
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                String bodyData = Cryption.decryption(arg0.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(bodyData);
                    // Missing ints default to -1 and missing booleans to false, and
                    // dealNeedDownloadView treats -1 as an unset value.
                    mActivityID = jsonObject.optInt("activityId", -1);
                    mActivityType = jsonObject.optInt("activityType", -1);
                    // date2TimeStamp turns both times into timestamps so that setRightCorner can
                    // compare them.
                    mActivitySysTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(jsonObject, "sysTime"));
                    mActivityEndTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(jsonObject, "endTime"));
                    mPayMoney = jsonObject.optBoolean("payMoney", false);
                    mPayActivationCode = jsonObject.optBoolean("payActivationCode", false);
                    mNormalPriceType = jsonObject.optInt("normalPriceType", -1);
                    mDiscountPriceType = jsonObject.optInt("discountPriceType", -1);
                    mActivationType = jsonObject.optInt("activationType", -1);
                    mNormalPrice = jsonObject.optInt("normalPrice", -1);
                    mDiscountPrice = jsonObject.optInt("discountPrice", -1);
                    mVipDiscountPrice = jsonObject.optInt("vipDiscountPrice", -1);

                    dealNeedDownloadView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                mIsShowLoadFailed = true;
            }

        });
        VolleyManager.getInstance().addRequest(getBookRewardMessageRequest);
    }

    // from BookDetailActivity.6.java


    // 获取梦想值
    public void getMxz() {
        // Shows the purchase loading dialog, fetches the user's userMXZ value and opens the zone
        // pay dialog with it. The user ID is encrypted and Base64-encoded into the URL path.
        startLoadingDialog();

        MXRDBManager dbManager = MXRDBManager.getInstance(this);
        String userID = String.valueOf(dbManager.getLoginUserID());
        byte[] key = Cryption.encryption(userID, true);
        String userIdEncrypt = Base64.encode(key);

        // Line breaks in the Base64 text are removed so the value fits in a single URL.
        userIdEncrypt = userIdEncrypt.replace("\r", "");
        userIdEncrypt = userIdEncrypt.replace("\n", "");

        String url = URLS.GET_USER_INFO + userIdEncrypt;

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isError = ResponseHelper.isErrorResponse(response, BookDetailActivity.this);
                        if (isError) {
                            Toast.makeText(BookDetailActivity.this, "访问异常，请重试", Toast.LENGTH_SHORT).show();
                            stopLoadingDialog();
                            return;
                        }
                        String body = response.optString("Body");
                        String decryptBody = Cryption.decryption(body);
                        try {
                            JSONObject obj = new JSONObject(decryptBody);
                            // showPayDialog sends the user to login instead when nobody is logged
                            // in.
                            int mxz = obj.optInt("userMXZ");
                            showPayDialog(mxz, mZonePay);
                            stopLoadingDialog();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingDialog();
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailActivity.9.java


    private void getPublisherDetail(String bookGuid) {
        // Builds a publisher line from name, sex, teaching age and subject and passes it to
        // showPublisherInfo. Error responses and failures show nothing.
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.PUBLISHER_INFO_URL + "?bookGuid=" + bookGuid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    return;
                }
                String body = Cryption.decryption(response.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String publishName = JSONObjectHelper.optString(jsonObject, "publisher");

                    String sex = "";
                    int i = jsonObject.optInt("publisherSex");
                    if (i == 1) {
                        sex = BookDetailActivity.this.getResources().getString(R.string.man);
                    } else {
                        sex = BookDetailActivity.this.getResources().getString(R.string.woman);
                    }
                    int teachingAge = jsonObject.optInt("publisherTeachingAge");


                    String subject = JSONObjectHelper.optString(jsonObject, "subject");

                    // Each label comes from resources and is followed by its value; for example,
                    // sex 1 inserts the man string and any other value the woman string.
                    String info = BookDetailActivity.this.getResources().getString(R.string.publish) + publishName +
                            BookDetailActivity.this.getResources().getString(R.string.sex) + sex +
                            BookDetailActivity.this.getResources().getString(R.string.working_time) + teachingAge +
                            BookDetailActivity.this.getResources().getString(R.string.subject) + subject;
                    showPublisherInfo(info);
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
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.6.java


    /**
     * @deprecated 获取VIP 价格
     */
    @Deprecated
    public void getVipPrices() {

        // Loads the VIP prices and shows the recharge dialog only when exactly three are returned.
        // getInt throws on a missing required key, which abandons the whole list.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.VIP_GET_PRICE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        boolean isError = ResponseHelper.isErrorResponse(response, BookDetailActivity.this);
                        if (isError) {
                            Toast.makeText(getApplicationContext(), R.string.network_poor, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String body = response.optString("Body");
                        String decryptBody = Cryption.decryption(body);
                        try {
                            vipPriceArrayList = new ArrayList<>();
                            JSONArray arry = new JSONArray(decryptBody);
                            if (arry.length() > 0) {
                                for (int i = 0; i < arry.length(); i++) {
                                    JSONObject objectData = arry.getJSONObject(i);
                                    VipPrice vipPrice = new VipPrice();
                                    vipPrice.setType(objectData.getInt("type"));
                                    vipPrice.setPrice(objectData.getInt("price"));

                                    vipPrice.setPriceId(objectData.getInt("priceId"));
                                    vipPrice.setPriceBindId(JSONObjectHelper.optString(objectData, "priceBindId"));
                                    int isDiscount = objectData.getInt("isDiscount");
                                    vipPrice.setIsDiscount(isDiscount);
                                    // discountPrice is read only when isDiscount is non-zero.
                                    if (isDiscount != 0) {
                                        vipPrice.setDiscountPrice(objectData.getInt("discountPrice"));
                                    }

                                    vipPrice.setPresentDays(objectData.optInt("presentDays"));
                                    vipPrice.setDiscountPriceBindId(objectData.optString("discountPriceBindId"));
                                    vipPrice.setDiscountPriceId(objectData.optInt("discountPriceId"));

                                    vipPrice.setIsHasGoods(objectData.getInt("isHasGoods"));
                                    vipPrice.optAwardList(objectData.optJSONArray("awardList"));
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
                Toast.makeText(getApplicationContext(), R.string.network_poor, Toast.LENGTH_SHORT).show();

            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    // from BookDetailActivity.3.java


	private void initListener() {
		// Routes most clicks to onClick. The declare checkbox also has its own change listener,
		// and comment row actions go through the snippet listener.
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
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Checked shows the full declare text; unchecked limits it to two lines. Calling
				// setChecked with the current value does not fire the listener again.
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

    // from BookDetailActivity.3.java


	private void initToolbar() {
		// Makes the toolbar the action bar with an empty title. The navigation arrow finishes like
		// the back key, and the book name appears as the title only while the bar is collapsed.
		mToolbar.setTitle("");
		this.setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // MoreClickPreventUtil drops repeated taps.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // LaunchAdsModel is posted on the navigation arrow, and onKeyDown posts it on the
                // back key too.
                EventBus.getDefault().post(new LaunchAdsModel());
                if (isGrade) {
                    Intent intent = new Intent();
                    intent.putExtra("BookGUID", mBookGUID);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(1000);
                    finish();
                }
            }
		});
		appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
					@Override
					public void onStateChanged(AppBarLayout appBarLayout,
							State state) {
						if (state == State.EXPANDED) {
							mTvNeedBook.setVisibility(View.VISIBLE);
							mToolbar.setTitle("");
						} else if (state == State.COLLAPSED) {
							mTvNeedBook.setVisibility(View.GONE);
							// The title is the book name from the most recent detail response.
							mToolbar.setTitle(mStoreBook.getBookName());
						} else if (state == State.IDLE) {

						}
					}
				});
	}

    // from BookDetailActivity.2.java


    private void initView() {
        // Finds the views and sets up the resource strip with its arrows, the VIP text, the tag
        // row, the toolbar, the zone list and the floating comment bar. It must run after
        // initIntent, because initZoneList sends mBookGUID and the bottom bar follows
        // isPurchaseType.
        iv_first = (ImageView) findViewById(R.id.iv_first);
        iv_last = (ImageView) findViewById(R.id.iv_last);
        mRvResNum = (RecyclerView) findViewById(R.id.rv_res_num);
        mRvResNum.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        resNumberAdapter = new BookResNumberAdapter(this, resList);
        mRvResNum.setAdapter(resNumberAdapter);
        // 滑动停止时根据首尾可见项显示或隐藏左右箭头
        mRvResNum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx > 0 means scrolling toward the end of the strip.
                if (dx > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // Arrows update only when scrolling stops. The left arrow hides while item 0
                    // is fully visible. The right arrow hides when the last item is fully visible
                    // after a forward scroll; otherwise it reappears only when totalVisit is 0.
                    if (firstVisiblePosition == 0) {
                        iv_first.setVisibility(View.INVISIBLE);
                    } else {
                        iv_first.setVisibility(View.VISIBLE);
                    }
                    if (lastVisiblePosition == itemCount - 1 && isSlidingToLast) {
                        iv_last.setVisibility(View.INVISIBLE);
                    } else if (totalVisit == 0) {
                        iv_last.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        collapsing_toolbar_layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.barLayout);
        themeBanner = findViewById(R.id.themeBanner);
        title_left = (TextView) findViewById(R.id.title_left);
        title_text = (TextView) findViewById(R.id.title_text);
        // The banner view is shown only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }
        title_left.setOnClickListener(this);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        llTag = (LinearLayout) findViewById(R.id.ll_tag);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvShare = findViewById(R.id.iv_share);
        mIvVideo = (ImageView) findViewById(R.id.iv_video);
        mIvIsli = (ImageView) findViewById(R.id.iv_isli);
        mImgEgg = (ImageView) findViewById(R.id.iv_egg);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);
        mIvGuide.setVisibility(View.GONE);
        mLoadFailed = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mLContent = (FrameLayout) findViewById(R.id.fl_content);
        mLlBookInfo = (LinearLayout) findViewById(R.id.ll_book_info);
        mIvBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        mTvBookName = (TextView) findViewById(R.id.tv_book_name);
        mTvNeedBook = (TextView) findViewById(R.id.tv_need_book);
        mRbZan = (GoldenStarView) findViewById(R.id.rb_aixin);
        mTvBookMating = (TextView) findViewById(R.id.tv_book_mating);
        bdVipContent = (TextView) findViewById(R.id.bd_vip_content);
        bdVip = (RelativeLayout) findViewById(R.id.bd_vip);
        // VIP flag 0 picks the open-up text and any other value the renew text. refreshUserInfo
        // later replaces it with server data.
        if (DBUserManager.getInstance().getVipFlag(this) == 0) {
            bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
        } else {
            bdVipContent.setText(getString(R.string.vip_book_detail_renew));
        }
        mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
        mTvBookContents = (TextView) findViewById(R.id.tv_book_contents);
        mTvDeclare = (TextView) findViewById(R.id.tv_declare);
        mrlCheck = (RelativeLayout) findViewById(R.id.rl_layout_check);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox_show_declare);
        mRvBookTag = (RecyclerView) findViewById(R.id.rv_book_tag);
        mTvJoinTalk = (LinearLayout) findViewById(R.id.tv_join_talk);
        mLlQuestion = (LinearLayout) findViewById(R.id.ll_question);
        initRecyclerView();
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
        mLlQuestionStart = (LinearLayout) findViewById(R.id.ll_question_start);
        mLlZone = (LinearLayout) findViewById(R.id.ll_zone);
        mZoneList = (LinearLayout) findViewById(R.id.zoneList);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLlInsideFloat = (LinearLayout) findViewById(R.id.ll_inside_float);
        mLlCommentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);
        // The comment container stays hidden until addComments runs with a non-null list.
        mLlCommentContainer.setVisibility(View.GONE);
        mTvNoComment = (LinearLayout) findViewById(R.id.no_comment_linear);
        mTvLookMore = (TextView) findViewById(R.id.tv_look_more);
        mLlDetailBottom = (LinearLayout) findViewById(R.id.detail_bottom_layout);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvBuy = (ImageView) findViewById(R.id.iv_buy);
        mPbDownload = (DownloadProgressBar) findViewById(R.id.pb_download);
        mIvActivity = (ImageView) findViewById(R.id.iv_activity);
        mLlOutsideFloat = (LinearLayout) findViewById(R.id.ll_outside_float);
        mLlBottomVipBuy = (LinearLayout) findViewById(R.id.ll_bottom_vip_buy);
        mTvBottomBuyBook = (TextView) findViewById(R.id.tv_bottom_buy_book);
        mTvBottomBuyVip = (TextView) findViewById(R.id.tv_bottom_vip_buy);
        mFlDownload = (FrameLayout) findViewById(R.id.fl_download);
        zoneBottomll = (LinearLayout) findViewById(R.id.zone_bottom_layout);
        zonePayTxt = (TextView) findViewById(R.id.zone_buy_txt);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
        initToolbar();
        initZoneList();
        showFloat();
        // With the default isPurchaseType of true the detail bottom bar shows; setDetailData
        // decides again after the load.
        if (isPurchaseType) {
            mLlDetailBottom.setVisibility(View.VISIBLE);
        } else {
            mLlDetailBottom.setVisibility(View.GONE);
        }
    }

    // from BookDetailActivity.3.java


	private void initZoneList() {
		// Requests zones for this book on an IO thread and draws them on the main thread, unless
		// the page was opened from a zone.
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
					public void onNext(List<BookDetailZone> zones) {
						refreshZoneList(zones);
					}
				});
	}

    // from BookDetailActivity.9.java


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 is a custom code, separate from RESULT_OK. REFRESH_COMMENT uses it to report
        // only a changed like count and like state for the clicked comment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // REFRESH_COMMENT returns from a single comment's screen. callback_type tells what
                // happened to that comment: 1 means deleted, 2 means a reply was added, 3 means a
                // reply was removed, and 6 means the user info must be reloaded.
                case REFRESH_COMMENT:
                    int resultCallBackType = data.getIntExtra("callback_type", 0);
                    switch (resultCallBackType) {
                        case 1:
                            // Removes the comment found by getClickCommentIndex and resets mCount
                            // to the list size, which can be lower than the server total.
                            mList.remove(getClickCommentIndex());
                            mCount = mList.size();
                            setCommentNum();
                            addComments();
                            break;
                        case 2:
                            UserCommentContent userCommentContent = data.getParcelableExtra("userComment");
                            if (userCommentContent != null) {
                                if (mClickBookComment != null) {
                                    if (mClickBookComment.getCommentReplyList() != null) {
                                        mClickBookComment.getCommentReplyList().add(0, userCommentContent);
                                    }
                                }
                            }
                            addComments();
                            break;
                        case 3:
                            int replayId = data.getIntExtra("replyID", 0);
                            if (mClickBookComment != null) {
                                // Removes every reply of the clicked comment whose reply ID
                                // matches.
                                Iterator<UserCommentContent> iterator = mClickBookComment.getCommentReplyList().iterator();
                                while (iterator.hasNext()) {
                                    if (replayId == iterator.next().getReplayID()) {
                                        iterator.remove();
                                    }
                                }
                                addComments();
                            }
                            break;
                        case 6:
                            refreshUserInfo();
                            break;
                    }
                    break;
                case REFRESH_GRADE_STATUS:
                    // REFRESH_GRADE_STATUS returns the rating result. Only the flag and star count are
                    // stored here; nothing is redrawn.
                    mHasGrade = data.getBooleanExtra("isGrade", false);
                    mUserClickedStarsNum = data.getIntExtra("gradeStar", 0);
                    break;
            }
        } else if (resultCode == 1) {
            if (requestCode == REFRESH_COMMENT) {

                // The returned comment's zan count and zan flag are copied onto the clicked entry
                // before the rows are redrawn.
                BookComment bookComment = data.getParcelableExtra("bookComment");
                mList.get(getClickCommentIndex()).setZanCount(bookComment.getZanCount());
                mList.get(getClickCommentIndex()).setZan(bookComment.isZan());
                addComments();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // from BookDetailActivity.11.java


    @Override
    public void onBookCommentContainer(BookComment bookComment) {

        // Opens the single-comment screen for the tapped comment and remembers it, so the result
        // can be applied to the same entry.
        mClickBookComment = bookComment;
        int commentCotainerID = bookComment.getCommentID();
        Intent intent;
        intent = new Intent(this, UserCommentActivity.class);
        intent.putExtra("commentID", commentCotainerID);
        // REFRESH_COMMENT identifies this screen's result in onActivityResult.
        startActivityForResult(intent, REFRESH_COMMENT);

    }

    // from BookDetailActivity.11.java


    @Override
    public void onBookCommentDelete(final BookComment bookComment) {
        // Asks for confirmation in a dialog that cannot be canceled by tapping outside; only the
        // positive button calls delComment.
        mClickBookComment = bookComment;
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false)
                .content(R.string.sure_to_delete_dynamic_comment)
                .positiveText(getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        delComment(bookComment.getCommentID());
                    }
                })
                .negativeText(getResources().getString(R.string.cancel_message))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // from BookDetailActivity.11.java


    @Override
    public void onBookCommentPrasie(View viewAnim, BookComment bookComment) {
        // Flips the comment's zan state locally straight away and sends the matching request; the
        // request or the offline cache carries the change to the server. For example, a zan count
        // of 3 becomes 4 when set, or 2 when cleared.
        this.mClickBookComment = bookComment;
        int clickIndex = getClickCommentIndex();
        if (!bookComment.isZan()) {
            praiseBookComment(bookComment.getCommentID());
            mList.get(clickIndex).setZan(true);
            mList.get(clickIndex).setZanCount(bookComment.getZanCount() + 1);
            ((ImageView) viewAnim.findViewById(R.id.iv_zan)).setImageResource(R.drawable.img_bookdetail_comment_like_select);
            viewAnim.findViewById(R.id.tv_praise_ani).clearAnimation();
            viewAnim.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
            ((TextView) viewAnim.findViewById(R.id.tv_count_zan)).setText(String.valueOf(bookComment.getZanCount()));
            // When the animation ends it hides the view and redraws the comment rows.
            startBookCommentPraiseAnimation(viewAnim.findViewById(R.id.tv_praise_ani));
        } else {
            cancelPraiseBookComment(bookComment.getCommentID());
            mList.get(clickIndex).setZan(false);
            ((ImageView) viewAnim.findViewById(R.id.iv_zan)).setImageResource(R.drawable.img_bookdetail_comment_like_noral);
            // A count that would fall to 0 or below is stored as 0 and its label is hidden.
            int count = bookComment.getZanCount() - 1;
            if (count <= 0) {
                viewAnim.findViewById(R.id.tv_count_zan).setVisibility(View.GONE);
                count = 0;
            } else {
                viewAnim.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
                ((TextView) viewAnim.findViewById(R.id.tv_count_zan)).setText(String.valueOf(count));
            }
            mList.get(clickIndex).setZanCount(count);
            viewAnim.findViewById(R.id.tv_praise_ani).clearAnimation();
        }
    }

    // from BookDetailActivity.11.java


    @Override
    public void onBookCommentReply(BookComment bookComment) {
        // Logs the click, remembers the comment and opens the reply input with comment type 4, the
        // comment ID and the nickname of the person being replied to.
        DataStatistics.getInstance(this).detailReplyBtn();
        saveClickEvent("Detail_replyBtn");
        this.mClickBookComment = bookComment;
        showCommentDialog(4, String.valueOf(bookComment.getCommentID()), bookComment.getNickname());
    }

    // from BookDetailActivity.8.java


    @Override
    public void onBookHasUpdate(List<String> guids) {
        // Called with the GUIDs that have updates. For this book, a running download (load state
        // 2) is paused and the state becomes UPDATE. Matching recommended books get load state -2,
        // those at state 2 are paused first, and the handler redraws them.
        if (guids == null) {
            return;
        }
        for (String g : guids) {
            if (!g.equals(mBookGUID)) {
                continue;
            }
            if (mStoreBook == null) {
                continue;
            }
            if (mStoreBook.getLoadState() == 2) {
                MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mBookGUID, false);
            }
            mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
            break;
        }

        if ((isRecommend) && (mRecommendBooksList != null)) {
            if (guids != null) {
                for (String gid : guids) {
                    // Each GUID is matched while holding the lock, and at most one entry changes
                    // per GUID.
                    synchronized (mListLock) {
                        for (StoreBook storeBook : mRecommendBooksList) {
                            if (storeBook.getGUID().equals(gid)
                                    && storeBook.getLoadState() == 2) {
                                MXRDownloadManager.getInstance(this).ctrlDownloadToPause(storeBook.getGUID(), false);
                                storeBook.setLoadState(-2);
                                break;
                            } else if (storeBook.getGUID().equals(gid)) {
                                storeBook.setLoadState(-2);
                                break;
                            }
                        }
                    }
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
                }
            }
        }
    }

    // from BookDetailActivity.5.java
//主题

    @Override
    public void onClick(View view) {
        // One handler for the page's buttons, switched on view ID. A double tap is ignored, and
        // any exception is printed rather than thrown.
        try {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            // Main download or read button. It logs the click, does nothing for books of size 0,
            // and unlocks with mDownloadSourceType, going through login first when needed.
            if (view.getId() == R.id.pb_download) {// 点击下载或开始阅读
                if (view.getId() == R.id.tv_bottom_buy_book) {// 点击下载或开始阅读
                    MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                }
                // Books of type "110" do not set isClickDownload here.
                if (!mStoreBook.getBookType().equals("110")) {
                    isClickDownload = true;
                }

                // A book size of 0 usually means the detail has not loaded yet.
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }

                if (mStoreBook.getLoadState() == 3) {
                    MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                } else {
                    MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                }

                mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书

                // After a successful login, the same unlock runs from the callback.
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(mStoreBook, mDownloadSourceType);

                        }
                    });
                    return;
                }
                unlockBook(mStoreBook, mDownloadSourceType);
            } else if (view.getId() == R.id.tv_bottom_buy_book) {
                // For type "4" with a member price, only non-VIP users continue; their book price
                // is replaced by mVipDiscountPrice before unlocking, and taps by VIP users do
                // nothing here. Other books unlock at their listed price.
                if ("4".equals(mStoreBook.getBookType()) && mVipDiscountPrice != -1) {
                    if (DBUserManager.getInstance().getVipFlag(this) == 0) {
                        if (view.getId() == R.id.tv_bottom_buy_book) {// 点击下载或开始阅读
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                        }
                        if (!mStoreBook.getBookType().equals("110")) {
                            isClickDownload = true;
                        }

                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }

                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书
                        mStoreBook.setBookPrice(mVipDiscountPrice);

                        if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                            MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                                @Override
                                public void loginSuccess() {
                                    unlockBook(mStoreBook, mDownloadSourceType);

                                }
                            });
                            return;
                        }
                        unlockBook(mStoreBook, mDownloadSourceType);
                    }
                } else {
                    if (view.getId() == R.id.tv_bottom_buy_book) {// 点击下载或开始阅读
                        MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                    }
                    if (!mStoreBook.getBookType().equals("110")) {
                        isClickDownload = true;
                    }

                    if (mStoreBook.getBookSize() == 0) {
                        return;
                    }

                    if (mStoreBook.getLoadState() == 3) {
                        MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                    } else {
                        MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                    }

                    mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书

                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                            @Override
                            public void loginSuccess() {
                                unlockBook(mStoreBook, mDownloadSourceType);

                            }
                        });
                        return;
                    }
                    unlockBook(mStoreBook, mDownloadSourceType);
                }
            } else if (view.getId() == R.id.iv_buy) {//点击购买实体书
                MobclickAgent.onEvent(this, "x_tsxq_gwc");
                DataStatistics.getInstance(this).goBuyEntityBook();
                // Opens the mall page only when a mail URL exists and the network is up. Without a
                // URL, the icon is hidden.
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (!TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
                    if (netinfo != null) {
                        showWebsiteViewPhysicalBookDialog();
                    } else {
                        // 显示对话框
                        mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.network_poor));
                    }
                } else {
                    mIvBuy.setVisibility(View.GONE);
                }
            } else if (view.getId() == R.id.iv_share) {//点击分享
                MobclickAgent.onEvent(this, "x_tsxq_fxts");//书详情-分享tab
                goShare();
            } else if (view.getId() == R.id.iv_book_cover) {//点击书封面
                showImageDialog();
            } else if (view.getId() == R.id.iv_collect) {
                // 收藏
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this);
                    return;
                }
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (netinfo == null) {
                    showToastDialog(getString(R.string.network_error));
                    return;
                }
                // This point needs login, a non-zero book size and network. A collected book is
                // canceled. Otherwise the server collect runs first, and collectAdd does the local
                // part only after it succeeds.
                if (mCollectState == STATE_COLLECT) {// 如果已收藏，取消
                    collectCancel();
                } else { // 否则收藏添加
                    startLoadingDialog();
                    MobclickAgent.onEvent(this, "x_tsxq_sc");//书详情-收藏
                    DataStatistics.getInstance(this).collectBook();

                    CollectUtils.collectAdd(this, mStoreBook.getGUID(),
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    collectAdd();
                                    stopLoadingDialog();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingDialog();
                                }
                            });
                }
            } else if (view.getId() == R.id.ll_inside_float || view.getId() == R.id.ll_outside_float) {// 评论
                // Logs the click, then opens the comment editor with type 3 only when the user is
                // logged in and the bind-phone check passes.
                DataStatistics.getInstance(BookDetailActivity.this).book_comment();
                DataStatistics.getInstance(BookDetailActivity.this).detailCommentBtn();
                saveClickEvent("Detail_commentBtn");
                saveClickEvent("book_comment");
                // 评论
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                } else {
                    if (MaterialDialogUtil.showBindPhoneDialog(this)) {
                        showCommentFragment(3);
                    }
                }
            } else if (view.getId() == R.id.tv_load_failed) {// 重新加载
                // Six retries are allowed; the seventh and every later click show the
                // change-network hint instead.
                mClickTimes++;
                if (mClickTimes > 6) {
                    mCurrentDialog = MaterialDialogUtil.getSingleButton(this);
                    ((MaterialDialog) mCurrentDialog)
                            .getBuilder()
                            .content(getResources().getString(R.string.change_net_try))
                            .positiveText(getResources().getString(R.string.ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    mCurrentDialog.dismiss();
                                }
                            }).show();
                } else {
                    requestServer();
                }
            } else if (view.getId() == R.id.tv_look_more) {// 查看更多评论
                DataStatistics.getInstance(BookDetailActivity.this).book_AllComments();
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                } else {
                    // Passes the local list, the count and the rating state to the full comment
                    // list. Its result, under REFRESH_GRADE_STATUS, updates mHasGrade and the star
                    // count.
                    Intent intent = new Intent(this, BookCommentActivity.class);
                    // The cast holds because initData creates mList as an ArrayList.
                    ArrayList<BookComment> arrayList = (ArrayList<BookComment>) this.mList;
                    intent.putParcelableArrayListExtra("list", arrayList);
                    intent.putExtra("BookGUID", mBookGUID);
                    // The comment list opens on page 1 with 10 per page, and its result comes back
                    // under REFRESH_GRADE_STATUS.
                    intent.putExtra("pageIndex", 1);
                    intent.putExtra("pageSize", 10);
                    intent.putExtra("count", mCount);
                    intent.putExtra("isGrade", mHasGrade);
                    intent.putExtra("gradeStar", mUserClickedStarsNum);
                    startActivityForResult(intent, REFRESH_GRADE_STATUS);
                }
            } else if (view.getId() == R.id.tv_join_talk) {// 加入话题
                DataStatistics.getInstance(BookDetailActivity.this).guide_to_topic();
                DataStatistics.getInstance(BookDetailActivity.this).addUmengAction("x_tsxq_ht");//书详情-主题
                Intent intent = new Intent(BookDetailActivity.this, TopicPageActivity.class);
                intent.putExtra("topicName", mBookTopicInfo.getName());
                intent.putExtra("topicId", mBookTopicInfo.getId());
                startActivity(intent);
            } else if (view.getId() == R.id.ll_question_start) {// 问答
                DataStatistics.getInstance(BookDetailActivity.this).addUmengAction("x_tsxq_wd");//书详情-问答
                // Needs network and login before opening the exam screen for the book's qaId.
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (netinfo == null) {
                    showToastDialog(getString(R.string.network_error));
                    return;
                }

                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                    return;
                }

                DataStatistics.getInstance(BookDetailActivity.this).detailQuestionBtn();
                saveClickEvent("Detail_questionBtn");
                Intent intent = new Intent(BookDetailActivity.this, ExamActivity.class);
                intent.putExtra("qaId", mStoreBook.getQaId());
                startActivity(intent);
            } else if (view.getId() == R.id.iv_video) {//视频
                DataStatistics.getInstance(this).detailGuideBtn();//统计书详情指引点击
                saveClickEvent("Detail_labelBtn");
                Intent intent = new Intent(this, OnlineVideoActivity.class);
                // getVideoUrl picks the guide video by book type; other types give an empty URL.
                intent.putExtra("videoUrl", getVideoUrl());
                intent.putExtra("bookModel", mBook);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "x_tsxq_syzn");
            } else if (view.getId() == R.id.iv_guide) {
                mIvGuide.setVisibility(View.GONE);
                // Saves the guide setting for this book type through ARUtil; showGuide reads the
                // same setting.
                ARUtil.getInstance().setBookDetailGuide(this, mStoreBook.getBookType());
            } else if (view.getId() == R.id.cp_download_state1) {//推荐书籍下载按钮1
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot 1 uses mRecommendBooksList at currentPos, slot 2 at +1, slot 3 at +2. A
                // book at load state -1 with no type lacks details, so BookDetailUtils fetches
                // them and onDetailSuccess unlocks it. Otherwise it unlocks with source type 3
                // after login.
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook = mRecommendBooksList.get(currentPos);
                if (storeBook == null) {
                    return;
                }
                if (storeBook.getLoadState() == -1 && StringKit.isEmpty(storeBook.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(storeBook, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook, 3);

            } else if (view.getId() == R.id.cp_download_state2) {//推荐书籍下载按钮2
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos + 1) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook2 = mRecommendBooksList.get(currentPos + 1);
                if (storeBook2 == null) {
                    return;
                }

                if (storeBook2.getLoadState() == -1 && StringKit.isEmpty(storeBook2.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook2.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(storeBook2, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook2, 3);
            } else if (view.getId() == R.id.cp_download_state3) {//推荐书籍下载按钮3
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos + 2) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook3 = mRecommendBooksList.get(currentPos + 2);
                if (storeBook3 == null) {
                    return;
                }

                if (storeBook3.getLoadState() == -1 && StringKit.isEmpty(storeBook3.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook3.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(storeBook3, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook3, 3);

            } else if (view.getId() == R.id.tv_recommend_change_list) {//推荐书籍换一换
                // Steps the first index by three: 0 → 3 → 6 → 9 → 0; any other value stays put.
                // setData draws a group only when all three of its entries exist.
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
                DataStatistics.getInstance(BookDetailActivity.this).book_page_pressChange();
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookChangeBtn();
                saveClickEvent("Detail_RbookchangeBtn");
                MobclickAgent.onEvent(this, "x_tsxq_hyh");

            } else if (view.getId() == R.id.iv_recommend_book_icon1) {

                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos) {
                    return;
                }
                final StoreBook bookInfo = mRecommendBooksList.get(currentPos);
                if (bookInfo == null) {
                    return;
                }
                // Opens another instance of this activity for the recommended book.
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("bookGUID", bookInfo.getGUID());
                startActivity(intent);
                DataStatistics.getInstance(BookDetailActivity.this).book_detail();


            } else if (view.getId() == R.id.iv_recommend_book_icon2) {

                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    final StoreBook bookInfo2 = mRecommendBooksList.get(currentPos + 1);
                    if (bookInfo2 != null) {
                        Intent intent = new Intent(this, BookDetailActivity.class);
                        intent.putExtra("bookGUID", bookInfo2.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(BookDetailActivity.this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载

            } else if (view.getId() == R.id.iv_recommend_book_icon3) {
                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    final StoreBook bookInfo3 = mRecommendBooksList.get(currentPos + 2);
                    if (bookInfo3 != null) {
                        Intent intent = new Intent(this, BookDetailActivity.class);
                        intent.putExtra("bookGUID", bookInfo3.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(BookDetailActivity.this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载

            } else if (view.getId() == R.id.iv_egg) {
                // When the shared egg URL is empty, it is filled with the URLS address before use.
                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;

                }
                Intent intent = new Intent(this, SwingEggWebViewActivity.class);
                intent.putExtra("url", UrlConstant.EGG_URL);
                startActivity(intent);
                MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
                MobclickAgent.onEvent(this, "x_tsxq_ndj");//书详情点砸蛋
            } else if (view.getId() == R.id.rl_layout_check) {
                if (isShowDeclare) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                    isShowDeclare = false;
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                    isShowDeclare = true;
                }
            } else if (view.getId() == R.id.bd_vip) {
                if (view.getId() == R.id.tv_bottom_vip_buy) {
                    MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                }
                MobclickAgent.onEvent(this, "x_tsxq_xrzx");
                // Opens the VIP package screen with select_min set.
                ARouter.getInstance().build("/userinfo/VipPackageActivity")
                        .withBoolean("select_min", true)
                        .navigation();
            } else if (view.getId() == R.id.tv_bottom_vip_buy) {
                // Type "4" with a member price: non-VIP users go to the VIP package screen, and
                // VIP users unlock at mVipDiscountPrice. Every other book goes to the VIP package
                // screen.
                if ("4".equals(mStoreBook.getBookType()) && mVipDiscountPrice != -1) {
                    if (DBUserManager.getInstance().getVipFlag(this) == 0) {
                        if (view.getId() == R.id.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                        }
                        //vip
                        ARouter.getInstance().build("/userinfo/VipPackageActivity")
                                .navigation();
                    } else {
                        if (view.getId() == R.id.tv_bottom_vip_buy) {// 点击下载或开始阅读
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                        }
                        if (!mStoreBook.getBookType().equals("110")) {
                            isClickDownload = true;
                        }

                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }

                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书
                        mStoreBook.setBookPrice(mVipDiscountPrice);

                        if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                            MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                                @Override
                                public void loginSuccess() {
                                    unlockBook(mStoreBook, mDownloadSourceType);

                                }
                            });
                            return;
                        }
                        unlockBook(mStoreBook, mDownloadSourceType);
                    }
                } else {
                    if (view.getId() == R.id.tv_bottom_vip_buy) {
                        MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                    }
                    ARouter.getInstance().build("/userinfo/VipPackageActivity")
                            .navigation();
                }
            } else if (view.getId() == R.id.title_left) {
                finish();
            } else if (view.getId() == R.id.zone_buy_txt) {
                // A zone purchase starts by loading the user's balance in getMxz.
                getMxz();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // from BookDetailActivity.8.java


    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and initData, drops queued handler messages and
        // nulls the handler so later callbacks skip it, closes any tracked dialog and shuts down
        // the executor.
        if (mUnlockStoreBook != null) {
            mUnlockStoreBook.setContext(null);
        }
        EventBus.getDefault().unregister(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        if (mStoreBook != null && "105".equals(mStoreBook.getBookType())) {
            MagicglassUtils.getInstance().unregisterDownloadListener();
        }

        if (mHandler != null) {
            // Passing null removes every pending message and runnable.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        dismissCurrentDialog();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mExecutor != null) {
            // shutdown lets an already queued load finish but accepts no new tasks.
            mExecutor.shutdown();
            mExecutor = null;
        }
        super.onDestroy();
    }

    // from BookDetailActivity.11.java


    @Override
    public void onDetailFailed(VolleyError error) {
        // Called by BookDetailUtils when a recommended book's detail request fails.
        Toast.makeText(BookDetailActivity.this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    // from BookDetailActivity.11.java


    @Override
    public void onDetailSuccess(Book detailBook) {
        // Receives the full detail of a recommended book. It replaces the matching list entry
        // under mListLock, copies mIsUnitFree onto it, and unlocks it with source type 3, after
        // login when needed.
        if (detailBook != null) {
            final StoreBook storeBookDetail = ConversionUtils.bookToStoreBook(detailBook);
            synchronized (mListLock) {
                for (int i = 0; i < mRecommendBooksList.size(); i++) {
                    StoreBook storeBook = mRecommendBooksList.get(i);
                    if (detailBook.getGUID().equals(storeBook.getGUID())) {
                        mRecommendBooksList.remove(i);
                        mRecommendBooksList.add(i, storeBookDetail);
                        break;
                    }
                }
            }

            //免费单元
            storeBookDetail.setIsUnitFree(mIsUnitFree);

            if (MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                unlockBook(storeBookDetail, 3);
            } else {
                MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBookDetail, 3);
                    }
                });
            }
        }
    }

    // from BookDetailActivity.8.java


    @Override
    public void onDownLoading(final LoadInfor loadInfor) {
        // Progress callback from the download manager. View changes go through runOnUiThread and
        // the handler. It computes a percent for this book and for a matching recommended book.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
                mIvActivity.setVisibility(View.GONE);
            }
        });

        if (loadInfor != null && mStoreBook != null && !TextUtils.isEmpty(mBookGUID)
                && loadInfor.getBookGUID().equals(mBookGUID)) {
            long downloading = DownloadHelper.getInstance().getCachedProgressData(mBookGUID);
            // Cached bytes are capped at the book size, and the percent at 99.9, so 100 is reached
            // only through the success callback. For example, 50 of 200 bytes gives 25.0, and 200
            // of 200 gives 99.9.
            if (downloading > loadInfor.getBookSize()) {
                downloading = loadInfor.getBookSize();
            }
            // With no progress yet, the state and views are left unchanged.
            if (downloading != 0) {
                float downloadPercent = ((float) downloading * 100.00f / loadInfor.getBookSize());
                if (downloadPercent > 99.9f) {
                    downloadPercent = 99.9f;
                }

                // The percent is saved to the database and to the model before the handler
                // redraws.
                MXRDBManager.getInstance(BookDetailActivity.this).updateDownloadPercentForBook(mBookGUID, downloadPercent);

                mStoreBook.setDownloadPercent(downloadPercent);
                mStoreBook.setLoadState(2);
                if (mHandler != null) {
                    // Message 1003 refreshes this book's progress; LOAD_RECOMMEND_BOOKDATA
                    // refreshes the recommended list.
                    mHandler.sendEmptyMessage(1003);
                }
            }
        }
        // Recommended books are tracked only after a recommendation download button has been
        // pressed.
        if (isRecommend) { //推荐书的点击下载功能
            if (mRecommendBooksList == null) {
                return;
            }
            if (loadInfor != null) {
                long downloading = DownloadHelper.getInstance().getCachedProgressData(
                        loadInfor.getBookGUID());
                if (downloading > loadInfor.getBookSize()) {
                    downloading = loadInfor.getBookSize();
                }
                if (downloading == 0) {
                    return;
                }
                float downloadPercent = ((float) downloading * 100.00f / loadInfor.getBookSize());
                if (downloadPercent > 99.9f) {
                    downloadPercent = 99.9f;
                }
                for (StoreBook storeBook : mRecommendBooksList) {
                    if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                        storeBook.setDownloadPercent(downloadPercent);
                        storeBook.setLoadState(2);
                        break;
                    }
                }
                if (mHandler != null) {
                    // 通知UI更新
                    mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
                }
            }
        }
    }

    // from BookDetailActivity.8.java


    @Override
    public void onDownloadSuccessful(LoadInfor li) {
        // Marks this book downloaded (load state 3) and redraws if the user started the download.
        // It also marks a matching recommended book at 100 and, for type "110" books already
        // bought, updates the scan-book purchase state. A completion for another book returns
        // early when mStoreBook is set.
        if (li != null && mStoreBook != null) {
            if (!li.getBookGUID().equals(mBookGUID)) {
                return;
            }
        }
        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;

        if (mStoreBook != null) {
            mStoreBook.setLoadState(3);
        }
        // Redraws only when the user started the download from this page.
        if (mHandler != null && isClickDownload) {
            mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
        }

        if (isRecommend && li != null) {
            if (mRecommendBooksList != null) {
                for (StoreBook storeBook : mRecommendBooksList) {
                    if (storeBook.getGUID().equals(li.getBookGUID())) {
                        storeBook.setDownloadPercent(100f);
                        storeBook.setLoadState(3);
                        break;
                    }
                }
                if (mHandler != null) {
                    // 通知UI更新
                    mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
                }
            }
        }
        //下载成功后把此书的已购完实体书状态更改为已购
        if (mStoreBook.getBookType().equals("110") && PurchaseLogsManager.getInstance().hasPurchased(mBookGUID)) {
            DBBookShelfManager.getInstance().updateScanBookPurchaseState(this, mBookGUID);
        }

        final Book book = MXRDBManager.getInstance(this).getBook(li.getBookGUID());

        if (book != null) {
            String bookIconPath = MXRConstant.APP_ROOT_PATH + book.getGUID() + File.separator + "bookIcon.png";
            new File(bookIconPath).exists();
        }
    }

    // from BookDetailActivity.8.java



    @Override
    public void onGetColorEgg(int count, List<Book> bookList) {
        // Ignored while the page is stopped. A non-empty egg list enables going straight to the
        // shelf.
        if (mIsStop) {
            return;
        }
        if (bookList != null && bookList.size() > 0) {
            MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
        }
    }

    // from BookDetailActivity.11.java


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts the same LaunchAdsModel as the toolbar arrow; default handling then
        // closes the page through finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }

    // from BookDetailActivity.11.java


    @Override
    public void onLabelItemClick(BookLabel bookLabel) {
        // Taps within 300 ms of the last accepted tap are dropped. For example, taps at 1000 and
        // 1200 ms open once, and a third at 1400 ms opens again, because the clock resets only on
        // accepted taps.
        if (System.currentTimeMillis() - mClickLableTime < 300) {
            return;
        }
        mClickLableTime = System.currentTimeMillis();
        //友盟事件
        MobclickAgent.onEvent(BookDetailActivity.this, "x_tsxq_bq");
        DataStatistics.getInstance(this).detailLabelBtn();
        saveClickEvent("Detail_labelBtn");
        DataStatistics.getInstance(this).book_tag();
        saveClickEvent("book_tag");
        Intent intent = new Intent(this, LabelBooksActivity.class);
        intent.putExtra("tagID", bookLabel.getBookLabelId());
        intent.putExtra("tagName", bookLabel.getBookLabelName());
        startActivity(intent);
    }

    // from BookDetailActivity.8.java


    @Override
    public void onOpenColorEgg(final Book book) {
        // Ignored while the page is stopped. Otherwise it posts to the UI thread a five-second
        // toast dialog that replaces any tracked dialog.
        if (mIsStop) {
            return;
        }
        if (book != null) {
            if (mHandler != null) {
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

    // from BookDetailActivity.8.java


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    // from BookDetailActivity.8.java


    @Override
    protected void onResume() {
        // Runs every time the page comes back: it refreshes the user's VIP data, starts a new
        // click log and reloads the whole page.
        refreshUserInfo();
        initStartTimeData();
        requestServer();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    // from BookDetailActivity.8.java



    @Override
    protected void onStart() {
        // Clears the stop flag so that color-egg callbacks act again.
        mIsStop = false;
        super.onStart();
    }

    // from BookDetailActivity.8.java



    @Override
    protected void onStop() {
        // Flushes the click log gathered since onResume, then marks the page as stopped.
        super.onStop();
        saveOneMinuteUserData();
        mIsStop = true;
    }

    // from BookDetailActivity.8.java


    @Override
    public void onUpdateQueueView() {
        // Called when the download queue changes. It reloads this book's state from the database
        // and, if the user started a download, queues one status redraw. It also refreshes
        // recommended states without touching their other fields.
        refreshBook();
        if (mHandler != null && isClickDownload) {
            // Removing before sending keeps at most one HANDLE_UPDATA_STATUS queued when
            // updates come quickly.
            mHandler.removeMessages(HANDLE_UPDATA_STATUS);
            mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
        }
        if (isRecommend) {
            refreshBookState(true);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
            }
        }
    }

    // from BookDetailActivity.10.java


    /**
     * 书评点赞接口
     */
    private void praiseBookComment(final int bookCommentID) {
        // Same flow as cancelPraiseBookComment, but queues action 12 when offline or on failure.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            uploadBookCommentToCache(12);
            return;
        }
        String interfaceName = URLS.PRAISE_BOOK_COMMENT;
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    uploadBookCommentToCache(12);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                uploadBookCommentToCache(12);
            }

        }) {
            @Override
            public byte[] getBody() {

                HashMap<String, Object> para = new HashMap<>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };

        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.9.java


    @Subscribe
    public void refreshInfo(PayCallbackEvent event) {
        // A successful payment reloads the user's VIP data.
        boolean paySucceed = event.isPaySucceed();
        if (paySucceed) {
            refreshUserInfo();
        }
    }

    // from BookDetailActivity.9.java


    public void refreshUserInfo() {
        // Fetches user info and stores the VIP dates, days and present data in the database user
        // and in UserCacheManage, then sets the VIP banner text. VIP users see the renew text.
        // Others see the over-time text if they recharged before, or else the server's
        // firstVipDiscountText, falling back to the open-up string.
        String url = URLS.GET_USER_INFO_NEW;
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
//                网络获取的user info
                String body = Cryption.decryption(response.optString("Body"));

                // Relies on getUserIfExist returning the logged-in user; its fields are updated
                // and saved back.
                User currUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
//                本地database里的user
                Log.d("GET_USER_INFO_NEW", body);
                try {
                    JSONObject jo = new JSONObject(body);
                    int vipFlag = jo.optInt("vipFlag");
                    int has_present = jo.optInt("hasPresent");
                    // Dates and days are written only for VIP users, while the flag itself is
                    // written for every user.
                    if (vipFlag == 1) {
                        String startDate = jo.optString("startDate");
                        String endDate = jo.optString("endDate");
                        UserCacheManage.get().setVipStartDate(startDate);
                        UserCacheManage.get().setVipEndDate(endDate);
                        currUser.setVipStartDate(startDate);
                        currUser.setVipEndDate(endDate);
                        int vipOverDays = jo.optInt("vipEndDays");
                        UserCacheManage.get().setVipOverDays(vipOverDays);
                        currUser.setVipOverDays(vipOverDays);
                    }
                    currUser.setVipFlag(vipFlag);
                    MXRDBManager.getInstance(BookDetailActivity.this).updateUser(currUser);
                    UserCacheManage.get().setVipFlag(vipFlag);
                    UserCacheManage.get().setUserStr(body);
                    if (has_present == 1) {
                        int presentDays = jo.optInt("presentDays");
                        UserCacheManage.get().setPresentDays(presentDays);
                    }
                    UserCacheManage.get().setHasPresent(has_present);
                    if (vipFlag == 0) {
                        if (jo.optInt("isRechargeVip") == 1) {
                            bdVipContent.setText(getString(R.string.vip_book_detail_over_time));
                        } else {
                            bdVipContent.setText(jo.optString("firstVipDiscountText", getString(R.string.vip_book_detail_open_up)));
                        }
                    } else {
                        bdVipContent.setText(getString(R.string.vip_book_detail_renew));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    // from BookDetailActivity.3.java


	private void refreshZoneList(List<BookDetailZone> zones) {
		// Draws one row per zone with its name and cover; an empty list hides the section. Each
		// row keeps its zone as the tag, and a click opens the books screen for that zone.
		if (zones.size() == 0) {
			mLlZone.setVisibility(View.GONE);
			return;
		}
		mLlZone.setVisibility(View.VISIBLE);
		mZoneList.removeAllViews();
		for (BookDetailZone zone : zones) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_detail_zone, null);
			TextView zoneName = (TextView) v.findViewById(R.id.zoneName);
			RoundedImageView zoneImage = (RoundedImageView)v.findViewById(R.id.zoneImage);
			zoneName.setText(zone.getName());
			// Image loading is skipped once the activity is destroyed, since the response can
			// arrive late.
			if (!isDestroyed()) {
					LoadImageHelper.loadURLImage(zoneImage, zone.getCover(), R.drawable.ad_bg);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = DensityUtil.dip2px(this, 10.0F);
			v.setLayoutParams(lp);
			v.setTag(zone);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MoreClickPreventUtil.isDoubleClick()) {
						return;
					}
					BookDetailZone zone = (BookDetailZone)view.getTag();
					// A negative ID turns into text starting with "-", which fails isDigitsOnly,
					// so 0 is sent instead. download_source_type is 6 here.
					ARouter.getInstance().build("/oldApp/BooksActivity")
							.withInt("tagId", TextUtils.isDigitsOnly(zone.getId() + "") ? zone.getId() : 0)
							.withString("tagName", zone.getName())
							.withString("special_icon", zone.getCover())
							.withString("special_desc", zone.getDescription())
							.withString("laypertype", "one_layer")
							.withInt("download_source_type", 6)
							.navigation();
				}
			});
			mZoneList.addView(v);
		}
	}

    // from BookDetailActivity.4.java


    private void  setBlurBackground(){
       // Downloads the cover on a new thread, decodes it at half size, blurs it with radius 25,
       // and sets it as the content background on the UI thread. Any failure is printed and the
       // background stays as it was.
       final Thread thread =  new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the same encoded cover URL plus date string as the cover view.
                    URL url = new URL(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) +
                            ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream localInputStream = connection.getInputStream();
                    Bitmap bitmap = getFitSampleBitmap(localInputStream);
                    localInputStream.close();
                    if (bitmap != null) {
                        mBlurBitmap = MethodUtil.getInstance().blurBitmap(bitmap, 25.0f);
                        BookDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable drawable = new BitmapDrawable(mBlurBitmap);
                                mLContent.setBackground(drawable);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // from BookDetailActivity.2.java


    public void setTag(List<String> tagList) {
        // 每项为 JSON：icon、name、type
        // type 1:电子书 2:扫读型 3:栈桥型 4:二次元

        llTag.removeAllViews();
        // Rebuilds the type tag row from JSON strings, each needing icon, name and type keys; a
        // missing key skips only that tag. Types 1 to 4 pick a fallback icon and a three-item
        // introduction shown on tap. Other types keep the type-1 icon and an empty introduction.
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                String jsonStr = tagList.get(i);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String icon = jsonObject.getString("icon");
                        String name = jsonObject.getString("name");
                        String type = jsonObject.getString("type");
                        View view = View.inflate(this, R.layout.book_tag_item, null);
                        TextView tv = (TextView) view.findViewById(R.id.tv_title);
                        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);

                        final BookDetailTypeIntroductionDialog.TypeInfo typeInfo = new BookDetailTypeIntroductionDialog.TypeInfo();
                        List<BookDetailTypeIntroductionDialog.Item> list = new ArrayList<>();
                        int drawableId = R.drawable.icon_bookdetail_intro1;
                        if ("1".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro1;
                            typeInfo.setTitle(getString(R.string.book_detail_type_ebook));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_1_1);
                            item1.setDesc(getString(R.string.ebook_desc_1));
                            list.add(0, item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_1_2);
                            item2.setDesc(getString(R.string.ebook_desc_2));
                            list.add(1, item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_1_3);
                            item3.setDesc(getString(R.string.ebook_desc_3));
                            list.add(2, item3);
                            typeInfo.setList(list);
                        } else if ("2".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro2;
                            typeInfo.setTitle(getString(R.string.book_detail_type_scan));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item1.setDesc(getString(R.string.scan_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_2);
                            item2.setDesc(getString(R.string.scan_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_2_3);
                            item3.setDesc(getString(R.string.scan_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        } else if ("3".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro3;
                            typeInfo.setTitle(getString(R.string.book_detail_type_trestle));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_3_1);
                            item1.setDesc(getString(R.string.trestle_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item2.setDesc(getString(R.string.trestle_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_3_3);
                            item3.setDesc(getString(R.string.trestle_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        } else if ("4".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro4;
                            typeInfo.setTitle(getString(R.string.book_detail_type_2dspine));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_4_1);
                            item1.setDesc(getString(R.string.spine_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_4_2);
                            item2.setDesc(getString(R.string.spine_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_4_3);
                            item3.setDesc(getString(R.string.spine_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        }

                        LoadImageHelper.loadURLImage(iconView, icon, drawableId);
                        tv.setText(name);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                if (bookDetailTypeIntroductionDialog == null || !bookDetailTypeIntroductionDialog.isShowing()) {
                                    bookDetailTypeIntroductionDialog = new BookDetailTypeIntroductionDialog(BookDetailActivity.this, typeInfo);
                                    bookDetailTypeIntroductionDialog.setCancelable(true);
                                    bookDetailTypeIntroductionDialog.setCanceledOnTouchOutside(true);
                                    bookDetailTypeIntroductionDialog.show();
                                }
                            }
                        });
                        llTag.addView(view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The row shows whenever the list is non-empty, even if every entry failed to parse.
            llAll.setVisibility(View.VISIBLE);
        } else {
            llAll.setVisibility(View.GONE);
        }
    }

    // from BookDetailActivity.8.java


    public void showCommentDialog(int commentType, String content, String replyedUserName) {
        // Opens the reply input fragment. The content ID and reply name are added only when
        // non-empty, and fromwhere lets the EventBus handlers accept only results that came from
        // this page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        messageComment = MessageComment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("guid", mBookGUID);
        bundle.putInt("commentType", commentType);
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("conentId", content);
        }
        if (!TextUtils.isEmpty(replyedUserName)) {
            bundle.putString("replyedUserName", replyedUserName);
        }
        bundle.putString("fromwhere", "BookDetailActivity");
        messageComment.setArguments(bundle);
        messageComment.show(getSupportFragmentManager(), "comment");
    }

    // from BookDetailActivity.3.java


	private void showFloat() {
		// Recomputes the floating comment bar after every layout pass of the inside float.
		mLlInsideFloat.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						dealFloat();
					}
				});

	}

    // from BookDetailActivity.6.java


    /**
     * 显示VIP充值窗口
     */
    public void showVipRechargeDialog(ArrayList<VipPrice> vipPriceArrayList) {
        // Shows the recharge dialog. Picking a price opens the recharge screen with that price as
        // JSON and request code 6, then closes the dialog.
        vipRechargeDialog = new VipRechargeDialog(this, vipPriceArrayList);
        vipRechargeDialog.show();
        vipRechargeDialog.setClickListener(new VipRechargeDialog.ClickListenerInterface() {
            @Override
            public void doIntent(VipPrice vipPrice) {
                ARouter.getInstance().build("/userinfo/VipRechargeActivity")
                        .withString("vipContent", new Gson().toJson(vipPrice))
                        .navigation(BookDetailActivity.this, 6);
                vipRechargeDialog.dismiss();
            }

            @Override
            public void doClose() {
                vipRechargeDialog.dismiss();
            }
        });

    }

    // from BookDetailActivity.10.java


    /**
     * 书评点赞缩放动画
     *
     * @param viewInstance
     */
    private void startBookCommentPraiseAnimation(final View viewInstance) {
        //点赞
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 1.0 to 1.5 around the view's center over 500 ms, then hides the view and
        // redraws the comments.
        scaleAnim.setDuration(500);
        viewInstance.setVisibility(View.VISIBLE);
        viewInstance.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewInstance.setVisibility(View.GONE);
                addComments();
            }
        });
    }

    // from BookDetailActivity.3.java


	private void unlockExternalBook() {
		// 是否第三方的书
		if ((Book) FileKit.getObject(this, ".file_external_book") == null)
			return;
		// Reached only when a saved ".file_external_book" object exists. An unactivated book with
		// unlock type 2 and type "107" or "105" asks before buying; every other book triggers the
		// download button at once. The saved object is then removed, so this runs once.
		if (mStoreBook.getUnlockType() == 2
				&& ("107".equals(mStoreBook.getBookType()) || "105"
				.equals(mStoreBook.getBookType())) && !isActivated) {
			// 如果是第三方锁定的图书，等待用户手动点击下载
			MaterialDialogUtil.getDialogCtrlView(this)
					.getBuilder().cancelable(false)
					.content(R.string.need_buy)
					.positiveText(getResources().getString(R.string.buy_now))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Click sound is turned off only for the programmatic click.
							mPbDownload.setSoundEffectsEnabled(false);
							mPbDownload.performClick();
							mPbDownload.setSoundEffectsEnabled(true);
						}
					})
					.negativeText(getResources().getString(R.string.cancel_message)).show();
		} else {
			mPbDownload.setSoundEffectsEnabled(false);
			mPbDownload.performClick();
			mPbDownload.setSoundEffectsEnabled(true);
		}

		FileKit.remove(this, ".file_external_book");
	}

    // from BookDetailActivity.10.java


    /**
     * 添加评论
     */
    private void addComments() {
        // Redraws the comment container from mList with at most the first two entries; a null list
        // hides it.
        mLlCommentContainer.removeAllViews();

        if (mList == null) {
            mLlCommentContainer.setVisibility(View.GONE);
            return;
        }
        mLlCommentContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < mList.size(); i++) {
            // Indexes from 2 upward end the loop; five comments draw rows 0 and 1.
            if (i > 1) {
                return;
            }
            BookComment bookComment = mList.get(i);
            View commentItemView = mBookDetailCommentSnippet.getCommentItemView(bookComment);
            mLlCommentContainer.addView(commentItemView);
        }
    }

    // from BookDetailActivity.3.java


	private void dealFloat() {
		// Checks where the inside comment float sits on screen. When its top minus the status bar
		// height is above the toolbar line, the outside float is laid out at that line. In every
		// case the outside float ends up hidden.
		if (mLlComment.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			int insideFloatTop = -9999;
			mLlInsideFloat.getLocationOnScreen(location);
			insideFloatTop = location[1];
			int outsideFloatTop = (int) getResources().getDimension(
					R.dimen.toolbar_top);
			if (insideFloatTop - mStatusBarHeight < outsideFloatTop) {
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					outsideFloatTop += mStatusBarHeight;
				}
				mLlOutsideFloat.setVisibility(View.GONE);
				mLlOutsideFloat.layout(0, outsideFloatTop,
						mLlOutsideFloat.getWidth(), outsideFloatTop
								+ mLlOutsideFloat.getHeight());
			} else {
				mLlOutsideFloat.setVisibility(View.GONE);
			}
		} else {
			mLlOutsideFloat.setVisibility(View.GONE);
		}
	}

    // from BookDetailActivity.4.java



    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws Exception {
        // Reads the whole stream into memory, then decodes at inSampleSize 2, which halves width
        // and height; an 800x600 cover becomes 400x300. The bounds-only decode fills options, but
        // the sample size stays fixed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] bytes = readStream(inputStream);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize=2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
    }

    // from BookDetailActivity.4.java



    /**
     * 把输入流转化为byte数组
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    // from BookDetailActivity.10.java


    private void uploadBookCommentToCache(int actionType) {
        // Stamps the clicked comment with the logged-in user, the action and the book GUID, merges
        // it into the offline cache, and for action 15 also removes it from mList. It needs a
        // logged-in user and a non-empty mList, because it reads the entry at
        // getClickCommentIndex.
        BookComment mCurrentBookComment = mList.get(getClickCommentIndex());
        User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
        mCurrentBookComment.setLoginUserId(mUser.getUserID());
        mCurrentBookComment.setLoginUserName(mUser.getName());
        mCurrentBookComment.setOperateType(actionType);
        mCurrentBookComment.setBookGUID(mBookGUID);
        findDataFromFile(mCurrentBookComment);
        if (actionType == 15) {
            if (mList != null && !mList.isEmpty()) {
                int index = getClickCommentIndex();
                mList.remove(index);
                addComments();
            }
        }
    }

    // from BookDetailActivity.10.java


    private void findDataFromFile(BookComment bookComment) {
        //先清空，再从缓存读取后进行相应的操作
        boolean hasSameData = false;
        // Reloads the cached list, applies the rule for this action and writes the list back. An
        // unreadable cache leaves the list empty, so the write keeps only the new action.
        mUnUploadBookCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);
        try {
            JSONObject jsonObject = new JSONObject(dataFromCache);
            JSONArray optJSONArray = jsonObject.optJSONArray("list");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    BookComment otherBookComment = CollectionParamsHelper.getInstance().parseBookComment(optJSONObject);
                    mUnUploadBookCommentList.add(otherBookComment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bookComment.getOperateType() == 12
                || bookComment.getOperateType() == 13) {
            /**
             * 点赞或取消点赞：移除同一评论的已有记录，没有则添加
             */
            Iterator<BookComment> it = mUnUploadBookCommentList.iterator();
            while (it.hasNext()) {
                BookComment message = it.next();
                // Every like or unlike record for the same comment ID is removed.
                // For example, a queued like followed by an unlike leaves nothing to upload.
                if (bookComment.getCommentID() == message.getCommentID()
                        && (message.getOperateType() == 12 || message.getOperateType() == 13)) {
                    it.remove();
                    hasSameData = true;
                }
            }
            if (!hasSameData) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else if (bookComment.getOperateType() == 15) {
            /**
             * 删除：缓存中有对应的未上传评论就移除，没有就添加此删除记录
             */
            Iterator<BookComment> it = mUnUploadBookCommentList.iterator();
            while (it.hasNext()) {
                BookComment message = it.next();
                //删除缓存对应的评论
                if (message.getClientUuid() != null && message.getClientUuid().equals(bookComment.getClientUuid()) && message.getOperateType() == 14) {
                    it.remove();
                    hasSameData = true;
                }
            }
            if (!hasSameData) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else {
            mUnUploadBookCommentList.add(bookComment);
        }
        /**
         *
         * 1、添加的时候，直接添加到数据集合中
         * 2、删除的时候，若是集合中存在则删除此评论，不应该保留，若不存在则添加此删除来抹去添加的数据痕迹。
         * 3、点赞或取消点赞的时候，若集合中已有对该评论的记录则直接移除，否则添加此操作。
         */
        writerDataToFile();
    }

    // from BookDetailActivity.10.java


    /**
     * 获取点击的评论position
     *
     * @return
     */
    private int getClickCommentIndex() {
        // Falls back to index 0 when nothing matches or mClickBookComment is null, so callers then
        // act on the first entry.
        int index = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mClickBookComment != null) {
                //注意：本地评论与接口请求回来的评论关联
                if (mClickBookComment.getCommentID() == mList.get(i).getCommentID()
                        || (!TextUtils.isEmpty(mClickBookComment.getClientUuid())
                        && mClickBookComment.getClientUuid().equals(mList.get(i).getClientUuid()))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    // from BookDetailActivity.10.java


    private void writerDataToFile() {
        // Each entry's toString must be JSON object text. An entry that is not ends the loop
        // before "list" is set, so an empty object is written.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadBookCommentList.size(); i++) {
                JSONObject item = new JSONObject(mUnUploadBookCommentList.get(i).toString());
                jsonArray.put(item);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE, jsonObject.toString());
    }

    // from BookDetailActivity.10.java


    @Subscribe
    public void dealBookCommentContent(BookComment bookComment) {
        // Handles a new comment delivered by EventBus, but only when it is tagged as coming from
        // this page. The input closes and the comment is appended. A star rating sets both grade
        // flags, and a comment marked as cached is queued as action 14.
        if ("BookDetailActivity".equals(bookComment.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.inputText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            // The comment goes to the end of mList, and addComments still draws only the first
            // two.
            mList.add(bookComment);
            if (bookComment.getStarNum() > 0) {
                mHasGrade = true;
                isGrade = true;
                mUserClickedStarsNum = bookComment.getStarNum();
            }
            addComments();
            // mCount rises by one, and look-more shows from 10 upward.
            mCount++;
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
            /**
             * 添加书评缓存
             */
            if (bookComment.isCache()) {
                User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
                bookComment.setLoginUserId(mUser.getUserID());
                bookComment.setLoginUserName(mUser.getName());
                bookComment.setOperateType(14);
                bookComment.setBookGUID(mBookGUID);
                findDataFromFile(bookComment);
            }
        }
    }

    // from BookDetailActivity.10.java


    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        //请求接口，刷新页面数据
        requestServer();
    }

    // from BookDetailActivity.10.java


    @Subscribe
    public void dealUserCommentContent(UserCommentContent userCommentContent) {
        // Handles a new reply from this page. It is placed first in the matching comment's
        // replies, the reply count grows by one and the rows redraw. A cached reply is queued as
        // action 16.
        if ("BookDetailActivity".equals(userCommentContent.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.inputText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            // Every comment with the reply's comment ID receives it. A null reply list is replaced
            // with a new one holding just this reply.
            for (BookComment bookComment : mList) {
                if (bookComment.getCommentID() == userCommentContent.getCommentID()) {
                    ArrayList<UserCommentContent> commentReplyList = bookComment.getCommentReplyList();
                    if (commentReplyList != null) {
                        commentReplyList.add(0, userCommentContent);
                    } else {
                        commentReplyList = new ArrayList<>();
                        commentReplyList.add(userCommentContent);
                    }
                    //设置评论数量
                    bookComment.setCommentCount(bookComment.getCommentCount() + 1);
                    bookComment.setCommentReplyList(commentReplyList);
                }
            }
            addComments();
            /**
             * 添加书评回复缓存
             */
            if (userCommentContent.isCache()) {
                uploadUserCommentToCache(16, userCommentContent);
            }
        }
    }

    // from BookDetailActivity.10.java


    private void uploadUserCommentToCache(int actionType, UserCommentContent userCommentContent) {
        // Stamps the reply with the user ID and the action, then appends it to the cached reply
        // list.
        User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
        userCommentContent.setLoginUserId(mUser.getUserID());
        userCommentContent.setOperateType(actionType);
        findUserCommentDataFromFile(userCommentContent);
    }

    // from BookDetailActivity.10.java


    /**
     * @param userCommentContent 用户回复评论对象
     */
    private void findUserCommentDataFromFile(UserCommentContent userCommentContent) {
        // Unlike book comments, replies are always appended with no merging. An unreadable cache
        // leaves only the new reply.
        mUnUploadUserCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
        try {
            JSONObject jsonObject = new JSONObject(dataFromCache);
            JSONArray optJSONArray = jsonObject.optJSONArray("list");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    UserCommentContent otherUserCommentContent = CollectionParamsHelper.getInstance().parseUserComment(optJSONObject);
                    mUnUploadUserCommentList.add(otherUserCommentContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUnUploadUserCommentList.add(userCommentContent);
        writerUserCommentDataToFile();
    }

    // from BookDetailActivity.10.java


    private void writerUserCommentDataToFile() {
        // Same format as writerDataToFile: a failing entry leaves "list" unset and an empty object
        // is written.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadUserCommentList.size(); i++) {
                JSONObject item = new JSONObject(mUnUploadUserCommentList.get(i).toString());
                jsonArray.put(item);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, jsonObject.toString());
    }

    // from BookDetailActivity.8.java


    private void refreshBook() {
        // Copies this book's stored download state into mStoreBook and mBookStateType. A book
        // needing an update becomes -2 and UPDATE, and a percent of 100 or more counts as state 3.
        // It does nothing for an empty GUID, a book missing from the database, or the magic-lamp
        // entry.
        if (TextUtils.isEmpty(mBookGUID)) {
            return;
        }

        if (!mIsFromMagicLamp) {
            Book book = MXRDBManager.getInstance(this).getBook(mBookGUID);
            if (book != null) {
                if (book.isNeedUpdate()) {
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                    book.setLoadState(-2);
                    mStoreBook.setLoadState(-2);
                } else {
                    if (book.getDownloadPercent() >= 100) {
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
                    } else if (book.getLoadState() == -2) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                        mStoreBook.setLoadState(-2);
                    } else if (book.getLoadState() == 4) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
                        mStoreBook.setLoadState(4);
                    }
                }
            }
        }
    }

    // from BookDetailActivity.11.java


    private void refreshBookState(boolean hideDownLoadInfo) {
        // Copies local database state onto matching recommended books. With hideDownLoadInfo
        // false, as getBookExtensionInfo passes for a new list, the stored metadata is copied too.
        // onUpdateQueueView passes true to update only the states.
        if (mRecommendBooksList == null || mRecommendBooksList.size() == 0) {
            return;
        }
        List<Book> listBooks = MXRDBManager.getInstance(BookDetailActivity.this).getAllBooks();
        //如果是空的话，就不用更新状态了
        if (listBooks == null || listBooks.size() == 0) {
            return;
        }
        /** 按本地书籍更新推荐列表的下载状态 */
        for (Book book : listBooks) {
            if (book != null) {
                if (book.isNeedUpdate()) {
                    book.setLoadState(-2);
                }
                synchronized (mListLock) {
                    for (StoreBook storeBook : mRecommendBooksList) {
                        if (book.getGUID().equals(storeBook.getGUID())) {

                            if (book.isNeedUpdate()) {
                                storeBook.setLoadState(-2);
                            } else {
                                // 100 percent or state 3 counts as downloaded. Otherwise the
                                // percent is recomputed from cached bytes before it is copied.
                                if (book.getDownloadPercent() >= 100
                                    || book.getLoadState() == 3) {
                                    storeBook.setLoadState(3);
                                    storeBook.setDownloadPercent(100);
                                } else {
                                    resetDownloadPercent(book);
                                    storeBook.setLoadState(book.getLoadState());
                                    storeBook.setDownloadPercent(book.getDownloadPercent());
                                }
                            }
                            if (!hideDownLoadInfo) {
                                storeBook.setId(book.getID());
                                storeBook.setBookId(book.getBookID());
                                storeBook.setDownloadTimes((int) book.getDownloadTime());
                                storeBook.setBookReadTimes((int) book.getReadTime());
                                storeBook.setBookSize(book.getBookSize());
                                storeBook.setBookPress(book.getPressID());
                                storeBook.setBookType(book.getBookType());
                                storeBook.setCreateDate(book.getCreateDate());
                                storeBook.setAppDownloadPath(book.getPath());
                                storeBook.setFileListURL(book.getFileListURL());
                                storeBook.setSerialNum(book.getSerialNum());
                                storeBook.setUnlockType(book.getUnlockType());
                                storeBook.setBookTagList(book.getBookTagList());
                                storeBook.setBookListID(book.getBookListID());
                                storeBook.setLockedPage(book.getLockedPage());
                            }
                        }
                    }
                }
            }
        }
    }

    // from BookDetailActivity.11.java


    private void resetDownloadPercent(Book book) {
        // Derives the percent from cached bytes capped at the book size: 300 of 1200 bytes gives
        // 25.0. Zero bytes or a zero size give 0, and a stored 100 or more stays 100.
        if (book.getDownloadPercent() < 100) {
            long curSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (curSize > book.getBookSize()) {
                curSize = book.getBookSize();
            }

            if ((curSize == 0) || (book.getBookSize() == 0)) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(curSize * 100.f / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100);
        }
    }

    // from BookDetailActivity.8.java


    private void saveOneMinuteUserData() {
        // Hands the page name, the start time and the clicks since onResume to
        // OneMinuteBehaviorManager.
        String pagename = "BookDetailActivity";
        pageEventModel.setName(pagename);
        OneMinuteBehaviorManager.getInstance().addPageEventModel(
                startTime, pageEventModel, clickarray);
    }

    // from BookDetailActivity.8.java


    private void initStartTimeData() {
        // Starts a new record. saveClickEvent appends to the list made here, so this must run
        // before any click is logged.
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    // from BookDetailActivity.8.java


    private void dismissCurrentDialog() {
        // Closes the tracked dialog if it is showing and forgets it, so only one tracked dialog is
        // open at a time.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    // from BookDetailActivity.8.java


    private void showToastDialog(String msg) {
        // Skipped when the page is finishing or the message is empty; otherwise it replaces any
        // tracked dialog.
        if (!isFinishing() && !TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    // from BookDetailActivity.8.java


    private void showToastDialog(String msg, int duration) {
        if (!isFinishing() && !TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg, duration);
        }
    }

    // from BookDetailActivity.8.java


    private void saveClickEvent(String buttonName) {
        // Records the button name together with the formatted current time.
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(buttonName);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);
    }

    // from BookDetailActivity.11.java


    public void unlockBook(BookInfo book, int type) {
        // Creates a new UnlockBook for each request and keeps the last one so onDestroy can clear
        // its context.
        mUnlockStoreBook = new UnlockBook(this, book);
        mUnlockStoreBook.unLockAndDownload(type);
    }

    // from BookDetailActivity.8.java


    private void collectCancel() {
        // Clears the collect state at once and cancels on the server without waiting. Locally the
        // book row is removed, unless the user clicked download or the book is shelved and
        // collected with load type other than 4 and some progress; then only bit 1 is cleared. For
        // example, shelf type 7, load type 3, 40% and no click keep the row and set type 6.
        setBtnCollectState(STATE_NOT_COLLECT);
        if (mBook != null) {
            int shelfType = mBook.getShelfType();
            boolean isFromShelf = (shelfType & 2) != 0;
            boolean isCollected = (shelfType & 4) != 0;
            int loadType = mBook.getLoadType();

            if ((!isFromShelf || !isCollected || loadType == 4
                    || getDownloadPercent() <= 0) && !isClickDownload) {
                DBBookShelfManager.getInstance().canleCollect(
                        BookDetailActivity.this, mBook.getGUID());
                mBookStateType = MXRConstant.BOOK_STATE_TYPE.NO_DATA;//数据库删除数据后将书的下载状态改回无数据
            } else {
                // keep the book, only clear the collected bit
                mBook.setShelfType(mBook.getShelfType() & ~1);
                MXRDBManager.getInstance(this).updateBook(mBook);
            }
            OttoBus.getInstance().post(new BusShelfChange());
        }
        CollectUtils.collectCancel(this, new String[]{mStoreBook.getGUID()}, null, null);
    }

    // from BookDetailActivity.11.java


    private String getVideoUrl(){
        // Maps the book type to its guide video URL. "105" and "107" share one video, and any
        // other type gives an empty string.
        String url = "";
        switch (mStoreBook.getBookType()){
            case GUIDE_NORMAL:
                url = GUIDE_NORMAL_VIDEO;
                break;
            case GUIDE_HAND_DRAW:
                url = GUIDE_HAND_DRAW_VIDEO;
                break;
            case GUIDE_COLOR_EGG:
                url = GUIDE_COLOR_EGG_VIDEO;
                break;
            case GUIDE_COGNITION_CARD_B:
                url = GUIDE_COGNITION_CARD_B_VIDEO;
                break;
            case GUIDE_COGNITION_CARD:
                url = GUIDE_COGNITION_CARD_VIDEO;
                break;
            case GUIDE_GLASSES_SAFETY:
            case GUIDE_GLASSES_SAFETY_B:
                url = GUIDE_GLASSES_SAFETY_VIDEO;
                break;
            case GUIDE_CURRICULUM_SCHEDULE:
                url = GUIDE_CURRICULUM_SCHEDULE_VIDEO;
                break;
        }

        return url;
    }

    // from BookDetailActivity.8.java


    private void goShare() {
        // Logs the share, sets SDK share type 1, and shares the book's name and icon path with a
        // URL built from the GUID and empty text. Sharing to the dream circle is enabled.
        ARUtil.getInstance().sendShareStatistics(this, 3, mBookGUID);
        mStoreBook.setSdkShareType(1);
        String shareUrl = ShareUtil.getInstance().getShareUrlByTagId(mBookGUID);
        ShareUtil.getInstance().supportShareToDreamCircle(true);
        String txt = "";
        ShareUtil.getInstance().share(this, mStoreBook, mStoreBook.getBookIconRealPath(), shareUrl, mStoreBook.getBookName(), txt);
    }

    // from BookDetailActivity.11.java


    private void setData() {
        // Draws the three recommendation slots from currentPos, +1 and +2, only when all three
        // exist. Load states -1 and 4 draw as -1, and 0 to 3 and -2 pass through unchanged. Any
        // other state leaves the slot's state as it was.
        if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
            StoreBook storeBook1 = mRecommendBooksList.get(currentPos);
            PicassoManager.getInstance()
                    .displayBookIcon(BookDetailActivity.this, storeBook1.getCoverImagePath(), mIvRecommendBookIcon1);
            mTvRecommendBookTitle1.setText(ARUtil.getInstance().stringFilter(storeBook1.getBookName()));
            mIvRecommendVip1.setVisibility(storeBook1.isVipFlag() ? View.VISIBLE : View.GONE);

            switch (storeBook1.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState1.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState1.setStateType(storeBook1.getLoadState());
                    break;
            }
            mCpDownloadState1.setProgress(storeBook1.getDownloadPercent());
            mCpDownloadState1.setEnabled(true);

            StoreBook storeBook2 = mRecommendBooksList.get(currentPos + 1);
            PicassoManager.getInstance().displayBookIcon(storeBook2.getCoverImagePath(), mIvRecommendBookIcon2);
            mTvRecommendBookTitle2.setText(ARUtil.getInstance().stringFilter(storeBook2.getBookName()));
            mIvRecommendVip2.setVisibility(storeBook2.isVipFlag() ? View.VISIBLE : View.GONE);

            switch (storeBook2.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState2.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState2.setStateType(storeBook2.getLoadState());
                    break;
            }
            mCpDownloadState2.setProgress(storeBook2.getDownloadPercent());
            mCpDownloadState2.setEnabled(true);


            StoreBook storeBook3 = mRecommendBooksList.get(currentPos + 2);
            PicassoManager.getInstance().displayBookIcon(storeBook3.getCoverImagePath(), mIvRecommendBookIcon3);
            mTvRecommendBookTitle3.setText(ARUtil.getInstance().stringFilter(storeBook3.getBookName()));
            mIvRecommendVip3.setVisibility(storeBook3.isVipFlag() ? View.VISIBLE : View.GONE);

            switch (storeBook3.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState3.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState3.setStateType(storeBook3.getLoadState());
                    break;
            }
            mCpDownloadState3.setProgress(storeBook3.getDownloadPercent());
            mCpDownloadState3.setEnabled(true);
        }
    }

    // from BookDetailActivity.8.java


    private void showCommentFragment(int commentType) {
        // Opens the comment editor. The existing rating is passed only when mHasGrade is set.
        EditCommentFragment editCommentFragment = EditCommentFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("guid", mBookGUID);
        bundle.putInt("commentType", commentType);
        bundle.putString("fromwhere", "BookDetailActivity");
        if (mHasGrade) {
            bundle.putBoolean("isGrade", mHasGrade);
            bundle.putInt("gradeStar", mUserClickedStarsNum);
        }
        editCommentFragment.setArguments(bundle);
        editCommentFragment.show(getSupportFragmentManager(), "editComment");
    }

    // from BookDetailActivity.8.java


    private void showImageDialog() {
        // Shows the cover in an image dialog, replacing any tracked dialog.
        dismissCurrentDialog();
        String url = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        mCurrentDialog = new ImageViewDialog(this, url, 0, 0);
        mCurrentDialog.show();
    }

    // from BookDetailActivity.8.java


    private void showWebsiteViewPhysicalBookDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new WebsiteViewPhysicalBookDialog(this, mStoreBook.getBookMailUrl(), false);
        mCurrentDialog.show();
    }

    // from BookDetailActivity.11.java


    private void startLoadingDialog() {
        // A new fragment is created on each call, and only the latest one is kept for
        // stopLoadingDialog.
        mLoadingDialog = PurchaseLoadingDialog.newInstance();
        mLoadingDialog.show(getSupportFragmentManager(), "PurchaseLoadingDialog");
    }

    // from BookDetailActivity.11.java


    private void stopLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    // from BookDetailActivity.11.java
//4D认知卡B
    private static final String GUIDE_COGNITION_CARD = "103";

    // from BookDetailActivity.11.java
//4D彩蛋
    private static final String GUIDE_COGNITION_CARD_B = "5";

    // from BookDetailActivity.11.java

    private static final String GUIDE_COGNITION_CARD_B_VIDEO = URLS.BASIC_URL + "/book/instruction/new/4D认知卡B.mp4";

    // from BookDetailActivity.11.java

    private static final String GUIDE_COGNITION_CARD_VIDEO = URLS.BASIC_URL + "/book/instruction/new/4D认知卡.mp4";

    // from BookDetailActivity.11.java
//绘本
    private static final String GUIDE_COLOR_EGG = "4";

    // from BookDetailActivity.11.java

    private static final String GUIDE_COLOR_EGG_VIDEO = URLS.BASIC_URL + "/book/instruction/new/4D彩蛋.mp4";

    // from BookDetailActivity.11.java
//4D魔镜
    private static final String GUIDE_CURRICULUM_SCHEDULE = "106";

    // from BookDetailActivity.11.java

    private static final String GUIDE_CURRICULUM_SCHEDULE_VIDEO = URLS.BASIC_URL + "/book/instruction/new/4D课程表.mp4";

    // from BookDetailActivity.11.java
//4D认知卡
    private static final String GUIDE_GLASSES_SAFETY = "105";

    // from BookDetailActivity.11.java
//4D魔镜
    private static final String GUIDE_GLASSES_SAFETY_B = "107";

    // from BookDetailActivity.11.java

    private static final String GUIDE_GLASSES_SAFETY_VIDEO = URLS.BASIC_URL + "/book/instruction/new/4D魔镜.mp4";

    // from BookDetailActivity.11.java
//点读书
    private static final String GUIDE_HAND_DRAW = "1";

    // from BookDetailActivity.11.java

    private static final String GUIDE_HAND_DRAW_VIDEO = URLS.BASIC_URL + "/book/instruction/new/绘本.mp4";

    // from BookDetailActivity.11.java


    private static final String GUIDE_NORMAL = "0";

    // from BookDetailActivity.11.java
//4D课程表

    private static final String GUIDE_NORMAL_VIDEO = URLS.BASIC_URL + "/book/instruction/new/点读书.mp4";

    // from BookDetailActivity.2.java


    /**
     * 获取下载进度
     */
    private float getDownloadPercent() {
        // Returns 0 when there is no model.
        if (mStoreBook != null) {
            return mStoreBook.getDownloadPercent();
        }
        return 0;
    }

    // from BookDetailActivity.3.java



	private void setBtnCollectState(int collectState) {
		// Sets the collect icon and state. An uncollected book whose state was only COLLECT
		// returns to UN_KNOW with load state -1. A collected book in UN_KNOW becomes COLLECT with
		// load state 4. Downloaded or downloading states are left alone.
		switch (collectState) {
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
				if (MXRConstant.BOOK_STATE_TYPE.UN_KNOW == mBookStateType) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
					mStoreBook.setLoadState(4);
				}
				mIvCollect.setImageResource(R.drawable.detail_zan);
				break;
			default:
				break;
		}
	}

    // from BookDetailActivity.11.java


    private void setCommentNum() {

        // Only keeps mCount from going below zero; the count text is not drawn here.
        if (mCount < 0) {
            mCount = 0;
        }
    }

    // from BookDetailActivity.3.java


	private void initRecyclerView() {
		// 设置RecyclerView 布局
		LinearLayoutManager manager = new FullyLinearLayoutManager(this);
		// 设置布局管理器
		manager.setOrientation(RecyclerView.HORIZONTAL);
		// Horizontal layout for the tag row, set before setExtensionData gives it an adapter.
		mRvBookTag.setLayoutManager(manager);
	}

    // from BookDetailActivity.11.java


    private void showPublisherInfo(String pressId) {
    }

    // from BookDetailActivity.6.java


    public void showPayDialog(int mxz, ZonePay pay) {
        // Without login, opens quick login with request code 1 and an upward animation. Otherwise
        // it shows the zone pay dialog with the price data, the user's mxz value, the zone ID and
        // name, the coupon and this page's handler.
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.anim_login_up, 0);
        } else {
            ZonePayDialog dialog = ZonePayDialog.newInstance();
            dialog.setPrice(pay.getPrice(), pay.getPriceOld(), pay.getPriceType(),
                    pay.getBookAveragePrice(), pay.getBookNum(), mxz);

            dialog.setmTagId(pay.getId());
            dialog.setmTagName(pay.getName());
            dialog.setmHandler(mHandler);
            dialog.setCouponId(pay.getCouponId());
            // The dialog is added in a transaction committed with allowed state loss, so it can
            // still be added after state is saved.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "zonePayDialog");
            ft.commitAllowingStateLoss();
            ft.show(dialog);
        }
    }

    // from BookDetailActivity.7.java


    private void dealNeedDownloadView() {
        // Builds the download-button label for a book before download (load state -1 or 4) and
        // picks the bottom bar. Branches run in order: unlock type 8, unlock type 0, other
        // non-external unlock types, unlock type 3, then the no-activity pay flags, then activity
        // types 0, 1 and 3. The early branches return after drawing; the rest share the ending
        // below.
        View snippetDetailView = LayoutInflater.from(BookDetailActivity.this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView ivDetailDownload = (ImageView) snippetDetailView.findViewById(R.id.iv_detail_download);
        TextView tvDetailDownload = (TextView) snippetDetailView.findViewById(R.id.tv_detail_download);
        if (mStoreBook.getUnlockType() == 8) {
            if (mNormalPrice == 0) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mStoreBook.getIsVipBook() == 1) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                tvDetailDownload.append(BookDetailActivity.this.getString(R.string.vip_book_free));
                isFreeBuy = true;
            } else {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                isFreeBuy = false;
            }
            Log.i("mFlDownload","2");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() == 0) {
            Log.i("mFlDownload","3");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() != 0 && !mStoreBook.isExternalUnlock()) {
            Log.i("mFlDownload","4");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() == 3) {
            MXRConstant.ACCOUNT2_TYPE accountType = ((MainApplication) getApplication()).getAccountType();
            if (accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT ||
                    accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                ivDetailDownload.setVisibility(View.GONE);
                if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    tvDetailDownload.setText(R.string.authorization_account_buy);
                    isFreeBuy = false;
                }
            }
            Log.i("mFlDownload","5");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mActivityID == 0) {
            // No activity. With both money and code allowed, buy-now shows unless the book is
            // activated. With money only, price type 1 uses the mxb icon and string, and type 2
            // the mxz ones.
            if (mPayMoney && mPayActivationCode) {
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, this.getString(R.string.buy_now));
                } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, this.getString(R.string.buy_now));
                }
            } else if (mPayMoney && !mPayActivationCode) {
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    if (mNormalPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                        // For type "4", a VIP user gets a strike-through on the bottom buy text,
                        // and a non-VIP book shows mVipDiscountPrice as the member price.
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if(mStoreBook.getIsVipBook() != 1){
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                    } else if (mNormalPriceType == 2) {
                        // A price-type-2 book that is free by scan shows buy-now instead of a
                        // price.
                        if (mStoreBook.isFreeByScan()) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.buy_now);
                            setBuyBookText(0, this.getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            ivDetailDownload.setVisibility(View.VISIBLE);
                            ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                            tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if(mStoreBook.getIsVipBook() != 1){
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    if (mNormalPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if(mStoreBook.getIsVipBook() != 1){
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                    } else if (mNormalPriceType == 2) {
                        if (mStoreBook.isFreeByScan()) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.buy_now);
                            setBuyBookText(0, this.getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            ivDetailDownload.setVisibility(View.VISIBLE);
                            ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                            tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if(mStoreBook.getIsVipBook() != 1){
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                }
            } else if (!mPayMoney && mPayActivationCode) {
                // Code only. Activation type 1 shows scan-free unless the book is activated; types
                // 0 and 2 show the input-code label.
                if (mActivationType == 1) {
                    if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                        Log.i("mFlDownload","6");
                        mFlDownload.setVisibility(View.VISIBLE);
                        mLlBottomVipBuy.setVisibility(View.GONE);
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.free_download);
                        mPbDownload.setInitialView(snippetDetailView);
                        mPbDownload.setStateType(-1);
                        mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
                        return;
                    }
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.scan_free);
                        setBuyBookText(0, this.getString(R.string.scan_free));
                        isFreeBuy = false;
                    } else {
                        if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.scan_free);
                            setBuyBookText(0, this.getString(R.string.scan_free));
                            isFreeBuy = false;
                        }
                    }
                } else if (mActivationType == 2 || mActivationType == 0) {
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.input_code_buy);
                        setBuyBookText(0, this.getString(R.string.input_code_buy));
                        isFreeBuy = false;
                    } else {
                        if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.input_code_buy);
                            setBuyBookText(0, this.getString(R.string.input_code_buy));
                            isFreeBuy = false;
                        }
                    }
                }
            } else {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            }
        } else if (mActivityType == 0) {
            // Activity type 0 shows the discount price by discount price type plus a corner badge,
            // unless a logged-in user has already activated the book.
            if (MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    if (mDiscountPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                        isFreeBuy = false;
                    } else if (mDiscountPriceType == 2) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                        setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                        isFreeBuy = false;
                    }
                    setRightCorner();
                }
            } else {
                if (mDiscountPriceType == 1) {
                    ivDetailDownload.setVisibility(View.VISIBLE);
                    ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                    tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                    setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                    isFreeBuy = false;
                } else if (mDiscountPriceType == 2) {
                    ivDetailDownload.setVisibility(View.VISIBLE);
                    ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                    tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                    setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                    isFreeBuy = false;
                }
                setRightCorner();
            }
        } else if (mActivityType == 1) {
            // Activity type 1 is free and sets its own corner image.
            mIvActivity.setImageResource(R.drawable.upper_right_conner_detailfree);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        } else if (mActivityType == 3) {
            // Activity type 3 shows the normal price with the free-get strings on the button,
            // while the bottom buy text uses the plain price string.
            if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mNormalPriceType == 1) {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy_free_get, mNormalPrice));
                if (mStoreBook.getBookType().equals("4")) {
                    if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if(mStoreBook.getIsVipBook() != 1){
                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                    }
                }
                setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                isFreeBuy = false;
            } else if (mNormalPriceType == 2) {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy_free_get, mNormalPrice));
                if (mStoreBook.getBookType().equals("4")) {
                    if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if(mStoreBook.getIsVipBook() != 1){
                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                    }
                }
                setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                isFreeBuy = false;
            }
        } else {
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        }
        // Unit-free books override every branch above with the free label.
        if (mIsUnitFree == 1) {
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        }
        // A free label is copied to the bottom buy text; a non-free VIP book gets the VIP-free
        // suffix on the button.
        if (isFreeBuy) {
            setBuyBookText(0, tvDetailDownload.getText().toString());
        } else if (mStoreBook.getIsVipBook() == 1) {
            tvDetailDownload.append(BookDetailActivity.this.getString(R.string.vip_book_free));
        }
        // Choice of bottom bar. For types other than "4", a non-VIP user on a VIP book that is not
        // free gets the VIP buy bar, and everyone else the download bar. For type "4", a paid book
        // with no activity gets the VIP buy bar.
        if (!"4".equals(mStoreBook.getBookType())) {
            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1 || isFreeBuy) {
                    Log.i("mFlDownload","7");
                    mFlDownload.setVisibility(View.VISIBLE);
                    mLlBottomVipBuy.setVisibility(View.GONE);
                } else {
                    mFlDownload.setVisibility(View.GONE);
                    mLlBottomVipBuy.setVisibility(View.VISIBLE);
                }
            } else {
                Log.i("mFlDownload","8");
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
            }
        } else {
            if (!isFreeBuy) {
                if (mActivityID == 0) {
                    mFlDownload.setVisibility(View.GONE);
                    mLlBottomVipBuy.setVisibility(View.VISIBLE);
                } else {
                    mFlDownload.setVisibility(View.VISIBLE);
                    mLlBottomVipBuy.setVisibility(View.GONE);
                }
            } else {
                Log.i("mFlDownload","9" + isFreeBuy + mVipDiscountPrice);
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
            }
        }
        // The button restarts in state -1 at 0% with the new label.
        mPbDownload.setInitialView(snippetDetailView);
        mPbDownload.setStateType(-1);
        mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
    }

    // from BookDetailActivity.7.java


    private void setBuyBookText(int i, String text) {
        // Sets the bottom buy text and its left icon; 0 means no icon.
        mTvBottomBuyBook.setCompoundDrawablesWithIntrinsicBounds(i, 0, 0, 0);
        mTvBottomBuyBook.setText(text);
    }

    // from BookDetailActivity.7.java

    private void setRightCorner() {
        // Chooses the corner badge while the activity runs. Different price types show the generic
        // discount badge, and the same type shows a 1 to 9 badge from the price ratio.
        if (mActivitySysTime < mActivityEndTime) {
            if (mNormalPriceType != mDiscountPriceType) {
                mIvActivity.setImageResource(R.drawable.upper_right_conner_detaildiscount);
            } else {
                if (mNormalPrice > 0) {
                    // discount ratio rounded to one decimal, shown as a 1..9 badge
                    double price = (double) mDiscountPrice / (double) mNormalPrice;
                    // For example, 75 over 100 is 0.75, which rounds half up to 0.8, times 10
                    // gives 8 and the detail8 badge. 96 over 100 rounds to 1.0, giving 10 and no
                    // badge change.
                    int temp = (int) (new BigDecimal(price).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10);
                    if (temp == 1) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail1);
                    } else if (temp == 2) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail2);
                    } else if (temp == 3) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail3);
                    } else if (temp == 4) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail4);
                    } else if (temp == 5) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail5);
                    } else if (temp == 6) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail6);
                    } else if (temp == 7) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail7);
                    } else if (temp == 8) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail8);
                    } else if (temp == 9) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail9);
                    }
                }
            }
        }
    }

    // from BookDetailActivity.8.java


    private void addDownloadItemIfNeeded(boolean isDownloadImp) {
        // Adds the book to the download manager or the shelf; a book with no name is skipped. true
        // downloads now. false on a downloaded book puts it first on the shelf, and false
        // otherwise adds a paused item.
        if (TextUtils.isEmpty(mStoreBook.getBookName())) {
            return;
        }
        if (isDownloadImp) {
            MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(mBook, false, mDownloadSourceType);
        } else if (mBook != null && mBookStateType == MXRConstant.BOOK_STATE_TYPE.DOWNLOADED) {
            mBook.setShelfType(mBook.getShelfType() | 1);
            // One less than the lowest order index puts the book ahead of all the others; a lowest
            // index of 5 gives 4.
            int maxOrder = DBBookShelfManager.getInstance().getMinOrderIndex(this);
            mBook.setOrderIndex(maxOrder - 1);
            DBBookShelfManager.getInstance().updateBookOrderIndex(this, mBook);
            MXRDBManager.getInstance(this).updateShelfTypeToDB(mBook.getGUID(), mBook.getShelfType());
        } else {
            Book book = mBook == null ? ConversionUtils.storeBookToBook(mStoreBook) : mBook;
            MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(book);
        }
    }

    // from BookDetailActivity.4.java


    private void setDetailData() {
        // Fills the page from mStoreBook after a load: the counts line, buy icon, cover, collect
        // state, name, publisher, description, stars, download button, question, video, isli, egg,
        // share, bottom bar and resource counts. It then schedules the arrow check.
        setDetailDataNum();
        // A negative praise count is stored as 0.
        if(mStoreBook.getPraiseTimes() < 0){
            mStoreBook.setPraiseTimes(0);
        }
        if ("1".equals(mStoreBook.getBookType())){
            ARUtil.getInstance().saveHandDrawMailURL(this,mBookGUID,mStoreBook.getBookMailUrl());
        }else if ("4".equals(mStoreBook.getBookType())){
            mIsNeedShowBuy = false;
        }
        if ("200".equals(mStoreBook.getBookType()) || !mIsNeedShowBuy || TextUtils.isEmpty(mStoreBook.getBookMailUrl())){
            mIvBuy.setVisibility(View.GONE);
        }
        String url = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        if(!isDestroyed()) {
            LoadImageHelper.loadURLRoundImageBorder(mIvBookCover, url, R.drawable.book_cover_white_bg);
        }
        // A stored book shows as collected only when its add-to-shelf flag is saved and bit 1 of
        // its shelf type is set. A book that is not stored shows as uncollected.
        boolean isBookExist = MXRDBManager.getInstance(this).isBookExist(mBookGUID);
        if (isBookExist){
            //图书已存在
            if (null != mBook) {
                boolean isAddToShelf = ARUtil.getInstance().getIsAddShelf(this,mBookGUID);
                if (isAddToShelf && (mBook.getShelfType() & 1) != 0){
                    setBtnCollectState(STATE_COLLECT);
                }
            }
        }else {
            //绘本库中无此书
            setBtnCollectState(STATE_NOT_COLLECT);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookName())){
            mTvNeedBook.setText(mStoreBook.getBookName());
        }
        if (!TextUtils.isEmpty(mStoreBook.getPublisher())) {
            String publisher = mStoreBook.getPublisher();
            int length = publisher.length();

            // The publisher is added on a new line after the counts from setDetailDataNum.
            matingStr += "\n"+mStoreBook.getPublisher()+" /";
        }
        mTvBookMating.setText(matingStr);
        if (mStoreBook.isNeedShowPublisherInfo() == 1){
            mTvDeclare.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookDesc())) {
            mTvBookContents.setText(mStoreBook.getBookDesc().replace("#r#n",""));
        }
        // Stars are halved and rounded for the view, so 7 becomes 4.
        mRbZan.setStarFillCount(this,Math.round(mStoreBook.getStars()/2f));
        updateDownloadButtonState();
        if (mStoreBook.getQaId() == 0){
            mLlQuestionStart.setVisibility(View.GONE);
        }else {
            mLlQuestionStart.setVisibility(View.VISIBLE);
        }

         if ("200".equals(mStoreBook.getBookType()) || "110".equals(mStoreBook.getBookType())){
            mIvVideo.setVisibility(View.GONE);
        }else {
            mIvVideo.setVisibility(View.VISIBLE);
        }

        if (mIvIsli != null){
            if (mStoreBook.isSupportIsli()){
                mIvIsli.setVisibility(View.VISIBLE);
            }else {
                mIvIsli.setVisibility(View.GONE);
            }
        }

        if (!"4".equals(mStoreBook.getBookType())){
            mImgEgg.setVisibility(View.GONE);
        }else {
            mImgEgg.setVisibility(View.VISIBLE);
        }

        mIvShare.setVisibility(View.VISIBLE);
        // true unless the load state is -1 or 4
        boolean isFinished = !(mStoreBook.getLoadState() == -1 || mStoreBook.getLoadState() == 4);
        // The detail bar shows for purchase-type pages, books already in a load state, free
        // unlock, or bought books. Otherwise locked books get the zone pay bar.
        if (isPurchaseType || isFinished || mStoreBook.getUnlockType() == 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
            zoneBottomll.setVisibility(View.GONE);
            mLlDetailBottom.setVisibility(View.VISIBLE);
        }else {
            mLlDetailBottom.setVisibility(View.GONE);
            if (mStoreBook.getUnlockType() != 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
                zoneBottomll.setVisibility(View.VISIBLE);
            }

        }

        // Six entries in fixed order: audio, video, image, model, spine2d and link.
        resList.clear();
        Map<String,String> audioTemp = new HashMap<String, String>();
        audioTemp.put("type","audio");
        audioTemp.put("resNum",""+mStoreBook.getAudioNumber());
        resList.add(audioTemp);
        Map<String,String> vedioTemp = new HashMap<String, String>();
        vedioTemp.put("type","video");
        vedioTemp.put("resNum",""+mStoreBook.getVideoNumber());
        resList.add(vedioTemp);
        Map<String,String> imgTemp = new HashMap<String, String>();
        imgTemp.put("type","image");
        imgTemp.put("resNum",""+mStoreBook.getImageNumber());
        resList.add(imgTemp);
        Map<String,String> model3DTemp = new HashMap<String, String>();
        model3DTemp.put("type","model");
        model3DTemp.put("resNum",""+mStoreBook.getModelNumber());
        resList.add(model3DTemp);
        Map<String,String> spine2D = new HashMap<String, String>();
        spine2D.put("type","spine2d");
        spine2D.put("resNum",""+mStoreBook.getTwoDimensionalNumber());
        resList.add(spine2D);
        Map<String,String> urlTemp = new HashMap<String, String>();
        urlTemp.put("type","link");
        urlTemp.put("resNum",""+mStoreBook.getUrlNumber());
        resList.add(urlTemp);
        resNumberAdapter.myNotify(resList);

        if(mHandler != null){
            // Value 14 reaches the RESET_ARROW branch one second later, after the strip has been
            // laid out.
            mHandler.sendEmptyMessageDelayed(MSG_ID_REGISTER_GUIDE_LISTENER ,1000);
        }
    }

    // from BookDetailActivity.11.java


    private void showGuide() {
        // Hides the guide when ARUtil's setting for this book type is true. Otherwise it shows the
        // guide with the image for that type.
        if (mStoreBook != null) {
            boolean isEnable = ARUtil.getInstance().getBookDetailGuide(this, mStoreBook.getBookType());

            if (isEnable) {//引导页不允许显示
                mIvGuide.setVisibility(View.GONE);
            } else {//显示引导页，按书籍类型设置图片
                mIvGuide.setVisibility(View.VISIBLE);
                if(mStoreBook.getBookType() != null){
                    switch (mStoreBook.getBookType()){
                        case GUIDE_NORMAL:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_normal);
                            break;
                        case GUIDE_HAND_DRAW:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_hand_draw);
                            break;
                        case GUIDE_COLOR_EGG:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_color_egg);
                            break;
                        case GUIDE_COGNITION_CARD:
                        case GUIDE_COGNITION_CARD_B:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_rzk);
                            break;
                        case GUIDE_GLASSES_SAFETY:
                        case GUIDE_GLASSES_SAFETY_B:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_glasses_safety);
                            break;
                        case GUIDE_CURRICULUM_SCHEDULE:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
                            break;
                    }
                }
            }
        }
    }

    // from BookDetailActivity.4.java


    private static final int MSG_ID_REGISTER_GUIDE_LISTENER = 14;

    // from BookDetailActivity.3.java


	private void setDetailDataNum() {
		// Builds the counts line. A count below 10000 is written as the number with its unit; a
		// larger one is divided by 10000 and formatted through the resource string. For example,
		// 320 markers, 25000 reads and 800 downloads give 320页, the read string with 2.5, and
		// 800下载, joined by " / ".
		matingStr = "";
		if (mStoreBook.getMarkerNumber() < 10000) {
			matingStr = mStoreBook.getMarkerNumber() + "页";
		} else {
			float temp = (float) mStoreBook.getMarkerNumber() / 10000;
			matingStr = getResources().getString(R.string.ten_book_markernumber,
					temp);
		}
		if (mStoreBook.getBookReadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getBookReadTimes() + "浏览";
		} else {
			float temp = (float) mStoreBook.getBookReadTimes() / 10000;
			matingStr = matingStr
					+ " / "
					+ getResources().getString(R.string.ten_book_readtimes,
					temp);
		}

		if (mStoreBook.getDownloadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getDownloadTimes() + "下载";
		} else {
			float temp = (float) mStoreBook.getDownloadTimes() / 10000;
			matingStr = matingStr
					+ " / "
					+ getResources().getString(R.string.ten_book_downloadtimes,
					temp);
		}
	}

    // from BookDetailActivity.6.java


    private void updateDownloadButtonState() {
        // Draws the download button for the load state: -1 and 4 show the pre-download label, 0 to
        // 2 show progress, 3 shows read, and -2 shows update. For a priced, unbought type "110"
        // book, states 1 and 2 draw no progress and state 3 shows the scan-read label.
        int state = mStoreBook.getLoadState();
        int isVip = mStoreBook.getIsVipBook();

        boolean hasPurchased = PurchaseLogsManager.getInstance().hasPurchased(mBookGUID);

        switch (state) {
            case 4:
            case -1:
                dealNeedDownloadView();
                break;
            case 1:
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0) {
                    if (hasPurchased) {
                        mPbDownload.setStateType(1);
                        mPbDownload.setProgress(getDownloadPercent(), isVip);
                    }
                } else {
                    mPbDownload.setStateType(1);
                    mPbDownload.setProgress(getDownloadPercent(), isVip);
                }

                break;
            case 2:
                // State 2 also switches the page to the download bar.
                Log.i("mFlDownload", "1");
                if ("110".equals(mStoreBook.getBookType()) && (mStoreBook.getBookPrice() > 0)) {
                    if (hasPurchased) {
                        mPbDownload.setStateType(2);
                        mPbDownload.setProgress(getDownloadPercent(), isVip);
                    }
                } else {
                    mPbDownload.setStateType(2);
                    mPbDownload.setProgress(getDownloadPercent(), isVip);
                }
                mFlDownload.setVisibility(View.VISIBLE);

                mLlBottomVipBuy.setVisibility(View.GONE);

                break;
            case 0:
                mPbDownload.setStateType(0);
                mPbDownload.setProgress(getDownloadPercent(), isVip);
                break;
            case 3:

                if ("110".equals(mStoreBook.getBookType()) && (mStoreBook.getBookPrice() > 0) && !hasPurchased) {
                    //扫读未购买书籍
                    dealScanReadNeedDownloadView();
                } else {
                    mPbDownload.setStateType(3);
                    mPbDownload.setProgress(100, isVip);
                }
                break;
            case -2:
                mPbDownload.setStateType(-2);
                mPbDownload.setProgress(0, isVip);
                break;

        }
    }

    // from BookDetailActivity.6.java


    private void dealScanReadNeedDownloadView() {
        // Label for a downloaded type "110" book that has not been bought. Unlock type 8 chooses
        // free, VIP-free or price, as dealNeedDownloadView does; other unlock types show
        // enter-read in state 3 at 100%.
        View view = LayoutInflater.from(this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_detail_download);
        TextView tvb = (TextView) view.findViewById(R.id.tv_detail_download);
        // 解锁类型为 8 时按价格、激活和 VIP 情况显示
        if (mStoreBook.getUnlockType() == 8) {
            if (mNormalPrice == 0) {
                iv.setVisibility(View.GONE);
                tvb.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                //激活书籍
                iv.setVisibility(View.GONE);
                tvb.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                if (mStoreBook.getIsVipBook() == 1) {
                    //vip免费
                    iv.setVisibility(View.GONE);
                    tvb.setText(R.string.free_download);
                    tvb.append(getString(R.string.vip_book_free));
                    isFreeBuy = true;
                } else {
                    //非激活  非vip  需要购买的
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.detail_download_mxz);
                    tvb.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                    mPbDownload.setStateType(-1);
                    isFreeBuy = false;
                }
            }
            mPbDownload.setInitialView(view);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
        } else {
            iv.setVisibility(View.GONE);
            tvb.setText(R.string.enter_read);
            mPbDownload.setInitialView(view);
            mPbDownload.setStateType(3);
            mPbDownload.setProgress(100, mStoreBook.getIsVipBook());
        }

    }

    // from BookDetailActivity.3.java


	private void initData() {
		// Registers the download, update and color-egg listeners and creates the handler on the UI
		// thread. It also sets up the empty lists and the model that later code reads before any
		// response arrives.
		MXRCaiDanManager.getInstance().registerColorEggListener(this);
		MXRDownloadManager.getInstance(this).registerDownloadListener(this);
		MXRBookUpdateManager.getInstance().registerListener(this);
		mHandler = new MxrHandler(this);
		isActivated = DBActivationManager.getInstance().isBookActivated(this,
				mBookGUID);
		mList = new ArrayList<>();
		mUnUploadBookCommentList = new ArrayList<BookComment>();
		mUnUploadUserCommentList = new ArrayList<UserCommentContent>();
		mStoreBook = new StoreBook();
		mBookDetailCommentSnippet = new BookDetailCommentSnippet(this);
	}

    // from BookDetailActivity.2.java


    private void initIntent() {
        // 初始化Intent
        Intent intent = getIntent();
        // Reads the GUID and flags. An empty GUID shows a toast and calls finish, but onCreate
        // still goes on to initData and initView.
        if (intent != null) {
            mBookGUID = intent.getStringExtra("bookGUID");
            mNeedActivate = intent.getBooleanExtra("needActivate", false);
            mIsFromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
            mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
            isZhuanqu = intent.getBooleanExtra("source_from", false);
            mIsUnitFree = intent.getIntExtra("isUnitFree", 0);
            // A missing purchaseType extra counts as true.
            isPurchaseType = intent.getBooleanExtra("purchaseType", true);
            mZonePay = (ZonePay) intent.getSerializableExtra("zonePay");
        }
        if (TextUtils.isEmpty(mBookGUID)) {
            Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
