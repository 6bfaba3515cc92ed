/*
 * Shows one store book's detail page and drives its download, shelf and comment actions.
 * loadBookPage sends the detail and purchase-mode requests together, waits for both on a
 * single-thread executor through a CountDownLatch, then on the main thread merges the local
 * database state, prepares the book's file list and draws the page and download button; extension
 * info and the first comment page load without waiting. Download, push-tag and dispatcher
 * callbacks update storeBook's load state and percent and post codes to ActivityHandler, which
 * redraws on the main thread. Comment praise, cancel, delete, add and reply operations that fail
 * or happen offline are merged into cache files as JSON for later upload. The otto bus delivers
 * new comments, server id bindings, refreshed lists and logins.
 */
package com.syviria.dreambook.activity;

import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;

import com.syviria.oldapp.dreambook.activity.LabelBooksActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.core.ImageLoader;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.model.BookCommentBind;
import com.syviria.dreambook.model.BookLabel;
import com.syviria.dreambook.model.BusBookComment;
import com.syviria.dreambook.model.BusBookCommentBind;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.task.BookDownloadTask;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.CollectionParamsHelper;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.EventDispatcher;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MagicLampManager;
import com.syviria.dreambook.util.PushTagManager;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.dreambook.view.dialog.CoverDialog;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;
import com.syviria.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.FullyLinearLayoutManager;
import com.syviria.dreambook.view.widget.ObservableScrollView;
import com.syviria.oldapp.dreambook.view.widget.PublishInfoPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.model.Topic;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.JsonUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the listener for labels, downloads, dispatcher status, push tags, book
 * detail lookups and comment item actions. initData registers it with the download manager, push
 * tag manager and event dispatcher, and onDestroy removes it from them; the removal calls pass
 * this object's toString() as the key rather than the object itself.
 */
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener,
        BookLabelAdapter.LabelItemClickListener, IDownloadListener, EventDispatcher.StatusListener,
        PushTagManager.PushTagListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * 收藏按钮。
     */
    private ImageView collectIcon;

    /**
     * Mirrors the collect icon and is changed only through setCollectState, so the icon image,
     * this value and the COLLECT book state move together.
     */
    private int collectState = STATE_NOT_COLLECTED;

    /**
     * 书籍真实状态，针对收藏的无数据和收藏
     */
    private MXRConstant.BOOK_STATE_TYPE bookState = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;

    /**
     * 图书下载的按钮
     */
    private DownloadProgressBar downloadButton;
    /**
     * 显示阅读人数
     */
    private TextView readCountText;
    /**
     * 购买按钮
     */
    private ImageView buyButton;
    /**
     * 图书下载的数量
     */
    private TextView downloadCountText;
    /**
     * 显示图书名称
     */
    private TextView bookName;
    /**
     * 书籍的出版社
     */
    private TextView publisherText;
    /**
     * 实体书的提示，不能购买实体书时与购买按钮一起隐藏
     */
    private TextView needBookText;

    /**
     * Set true in onStop and false in onStart, so it means the screen is not visible;
     * onBookListLoaded and onEggReceived do nothing while it is true.
     */
    private boolean paused = false;//activity是否停止运行
    /**
     * 标记是否能够购买实体书，true能，false不能
     */
    private boolean canBuy = true;
    /**
     * 当前图书是否已激活
     */
    private boolean activated;
    /**
     * 出版社声明
     */
    private TextView declareText;
    /**
     * 星级评分。
     */
    private StarView starView;

    /**
     * 文件列表准备好后用来通知的锁
     */
    private final Object notifyLock = new Object();

    /**
     * 此处用来管理消息
     */
    private ActivityHandler messageHandler = null;

    /**
     * 负责图书下载
     */
    private BookDownloadTask downloadTask;

    /**
     * 是否在详情页点击过下载
     */
    private boolean downloadRequested = false;
    /**
     * 外部下载选择的类型
     */
    private int downloadSourceType;

    /**
     * Filled field by field from the detail response in loadBookDetail; initData creates an empty
     * instance so methods that run before the response can read it safely. Its load state uses -2
     * update, -1 not downloaded, 0 waiting, 1 paused, 2 downloading, 3 downloaded and 4 collected,
     * the same codes updateDownloadState switches on.
     */
    private StoreBook storeBook;
    /**
     * 该用户是否评分
     */
    private boolean hasGrade = false;
    /**
     * 返回时是否需要把图书的guid回传
     */
    private boolean hasBookChange = false;
    /**
     * 当前图书对应的图书模型
     */
    private Book book;

    /**
     * 图书的guid
     */
    private String bookGuid;

    /**
     * 显示图书内容的
     */
    private TextView bookContent;
    /**
     * 存放标签的列表
     */
    private RecyclerView tagList;
    /**
     * 进入话题
     */
    private TextView joinTalkText;


    /**
     * 答题模块
     */
    private LinearLayout questionLayout;

    /**
     * 评论的adapter
     */
    private BookDetailCommentSnippet commentAdapter;

    /**
     * 获取的服务器传来的评论
     */
    private List<BookComment> comments;

    /**
     * 未上传的图书评论操作，存放在文件中
     */
    private List<BookComment> pendingBookComments;

    /**
     * 未上传的评论回复操作，存放在文件中
     */
    private List<UserCommentContent> pendingUserComments;

    /**
     * 图书详情返回的评论数
     */
    private int commentCount = 0;

    /**
     * 网络图片异步加载的类
     */
    private FinalBitmap imageLoader;

    /**
     * Comments are fetched only as page 1 with commentPageSize rows; the same page values are
     * handed to BookCommentActivity when the full list is opened.
     */
    private final int firstPage = 1;
    private final int pageSize = 10;
    private final int commentPageSize = 10;

    /**
     * Its background alpha starts at 0 and follows the scroll offset, so the header fades in as
     * the content moves up.
     */
    private Toolbar toolbar;
    /**
     * 高斯的背景
     */
    private ImageView blurBackground;

    /**
     * 双击的时间
     */
    private long lastClickTime;
    /**
     * Label clicks have their own 800 ms debounce, separate from lastClickTime, because label taps
     * arrive through onLabelItemClick rather than onClick.
     */
    private long lastLabelClickTime;

    /**
     * 图书评分
     */
    private int userStars;
    /**
     * 图书标签列表
     */
    private List<BookLabel> bookLabels;
    /**
     * 图书Topic内容
     */
    private Topic topic;

    /**
     * 推荐布局
     */
    private LinearLayout recommendLayout;

    /**
     * 切换下一推荐列表
     */
    private TextView changeRecommendText;

    /**
     * 推荐图书的下载任务
     */
    private BookDownloadTask recommendDownloadTask;
    /**
     * 推荐的图书
     */
    private List<StoreBook> recommendBooks;
    /**
     * 推荐图书列表的锁
     */
    private final Object recommendLock = new Object();
    /**
     * 是否下载过推荐的图书
     */
    private boolean recommendDownloading = false;
    /**
     * 当前显示的第一本推荐图书的位置
     */
    private int recommendIndex = 0;
    /**
     * 推荐的封面
     */
    private ImageView recommendIcon1;
    /**
     * 推荐的图书名称
     */
    private TextView recommendTitle1;
    /**
     * 推荐的图书按钮
     */
    private TextProgressBar recommendProgress1;
    /**
     * 推荐的封面
     */
    private ImageView recommendIcon2;
    /**
     * 推荐的图书名称
     */
    private TextView recommendTitle2;
    /**
     * 推荐的图书按钮
     */
    private TextProgressBar recommendProgress2;
    /**
     * 推荐的封面
     */
    private ImageView recommendIcon3;
    /**
     * 推荐的图书名称
     */
    private TextView recommendTitle3;
    /**
     * 推荐的图书按钮
     */
    private TextProgressBar recommendProgress3;


    /**
     * 加载失败的布局
     */
    private LinearLayout loadFailedLayout;
    /**
     * 加载失败的重试文字
     */
    private TextView loadFailedText;

    /**
     * 加载中的布局
     */
    private RelativeLayout loadingLayout;

    /**
     * Set by either of the two latched requests on failure, read once after the latch opens to
     * show the failure layout, then reset to false.
     */
    private boolean loadFailed;
    /**
     * Counts taps on the retry text; after more than 6 taps retries stop and a dialog asking the
     * user to change network is shown instead.
     */
    private int loadFailedClicks;

    /**
     * 显示图书的封面
     */
    private ImageView bookCover;
    /**
     * 是否需要激活
     */
    private boolean needActivate;
    /**
     * 此处对应出的活动类型
     */
    private int activityType;
    /**
     * 彩蛋入口
     */
    private ImageView eggIcon;
    /**
     * comment view when book comment count is 0
     */
    private TextView noCommentText;
    /**
     * Shown when commentTotal reaches 10 or more, hidden below that.
     */
    private TextView lookMoreText;

    /**
     * 获取评论总数量
     */
    private int commentTotal;

    /**
     * 点击的评论
     */
    private BookComment selectedComment;
    /**
     * 底部的评论布局
     */
    private LinearLayout commentLayout;
    /**
     * 详细布局
     */
    private LinearLayout detailLayout;

    /**
     * 是否从魔法镜跳过来的
     */
    private boolean fromMagicLamp;

    /**
     * 状态栏的高度
     */
    private int statusBarHeight;
    /**
     * 服务器当前时间
     */
    private long activitySysTime;
    /**
     * 活动结束时间
     */
    private long activityEndTime;

    // 定义支付属性
    /**
     * 是否花人民币支付
     */
    private boolean payMoney;
    /**
     * 是否激活码激活
     */
    private boolean payActivationCode;
    /**
     * 平常购买方式('1'代表M币，'2'代表M值,'-1'代表缺省默认)
     */
    private int normalPriceType;
    /**
     * 折扣购买方式('1'代表M币，'2'代表M值)
     */
    private int discountPriceType;
    /**
     * 激活码的激活类型
     */
    private int activationType;
    /**
     * 平常的价格（购买类型的图书用）
     */
    private int normalPrice;
    /**
     * 折扣的价格（购买类型的图书用）
     */
    private int discountPrice;
    /**
     * 活动ID
     */
    private int activityId;
    /**
     * 发表评论的浮动布局
     */
    private LinearLayout insideFloatLayout;
    /**
     * A second copy of the comment entry that is pinned under the toolbar by updateOutsideFloat
     * once the inside copy scrolls up past it.
     */
    private LinearLayout outsideFloatLayout;
    /**
     * 提问
     */
    private LinearLayout questionStartLayout;

    /**
     * The reply dialog opened by showCommentDialog; it is cleared and dismissed when the matching
     * comment or reply event arrives on the bus.
     */
    private MessageComment commentDialog;

    /**
     * 视频，isli及引导图标
     */
    private ImageView videoIcon;
    /**
     * Shown only when the detail reports isSupportIsli as 1.
     */
    private ImageView isliIcon;
    /**
     * Hidden once the user taps it, and per book type afterwards via the flag ARUtil stores.
     */
    private ImageView guideIcon;

    /**
     * 分享的按钮
     */
    private View shareButton;
    /**
     * 评论标签
     */
    private TextView commentTab;
    /**
     * 详情标签
     */
    private TextView detailTab;

    /**
     * Holds one view per entry of comments; renderComments rebuilds it from scratch on every
     * change.
     */
    private LinearLayout commentContainer;

    /**
     * 图书的bitmap
     */
    private Bitmap bitmap;
    /**
     * 弹窗
     */
    private Dialog dialog;

    /**
     * 加载详情和评论的线程池
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The two values setCollectState accepts; any other value leaves everything unchanged.
     */
    private static final int STATE_COLLECTED = 1;

    private static final int STATE_NOT_COLLECTED = 0;

    /**
     * Message codes posted to messageHandler; dispatchMessage turns each into a redraw on the main
     * thread.
     */
    private static final int DOWNLOAD_QUEUE_VIEW = 9;
    private static final int UPDATE_RECOMMEND_VIEW = 10;
    private static final int DOWNLOADING_VIEW = 1003;

    /**
     * Request codes for startActivityForResult: the single-comment screen and the full comment
     * list.
     */
    private static final int REQUEST_COMMENT_CODE = 12;
    private static final int REQUEST_BOOK_COMMENT_LIST = 13;

    /**
     * 回复评论的类型
     */
    private static final int REPLY_COMMENT_ID = 4;

    /**
     * 本地记录的评论操作类型
     */
    private static final int BOOK_COMMENT_PRAISE = 12;
    /**
     * Operation types written into pending comment records; saveOperationLocally uses them to
     * merge or cancel earlier records of the same comment.
     */
    private static final int BOOK_COMMENT_CANCEL_ZAN = 13;
    private static final int BOOK_COMMENT_ADD = 14;
    private static final int BOOK_COMMENT_DELETE = 15;
    private static final int BOOK_COMMENT_REPLAY = 16;

    /**
     * Handler that forwards messages to dispatchMessage while the activity is still reachable. It
     * is created in initData on the main thread, so messages posted from download callbacks are
     * handled on that thread.
     */
    private static class ActivityHandler extends Handler {
        /**
         * A soft reference keeps queued messages from holding the activity strongly; if it has
         * been cleared the message is dropped.
         */
        private SoftReference<Activity> activityRef = null;

        public ActivityHandler(Activity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() is called twice; the null check only guards the first call.
            if (activityRef.get() != null) {
                ((BookDetailActivity) activityRef.get()).dispatchMessage(msg);
            }
        }

    }

    /**
     * Turns handler codes into UI updates for the main book and the recommendation row.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case DOWNLOAD_QUEUE_VIEW:
                updateDownloadState();
                // Bit 1 of the shelf type marks the book as on the local shelf, so a queued book
                // that is already on it gets the collected icon and the shelf flag in ARUtil.
                if (book != null && (book.getShelfType() & 1) != 0) {
                    //将该书籍添加到书架中
                    ARUtil.getInstance().setIsAddShelf(BookDetailActivity.this, true, bookGuid);
                    setCollectState(STATE_COLLECTED);
                }
                break;
            // Redraws only when a recommendation list exists; showRecommendBooks itself also needs
            // three books from the current index.
            case UPDATE_RECOMMEND_VIEW:
                if (recommendBooks != null && recommendBooks.size() > 0) {
                    showRecommendBooks();
                }
                break;
            case DOWNLOADING_VIEW:
                updateDownloadState();
                // The first progress tick marks the book as collected and added to the shelf;
                // setting downloadRequested makes this one-shot and also enables the
                // DOWNLOAD_QUEUE_VIEW redraws that check the flag.
                if (!downloadRequested) {
                    try {
                        downloadRequested = true;
                        ARUtil.getInstance().setIsAddShelf(BookDetailActivity.this, true, bookGuid);
                        setCollectState(STATE_COLLECTED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Setup order matters: readIntentExtras supplies bookGuid for initData's activation lookup,
     * initData creates commentAdapter, which bindClickListeners uses, and initViews must run
     * before loadBookPage touches the loading layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail_new_layout);
        //注册事件接收者
        EventBus2.getInstance().register(this);
        readIntentExtras();
        initData();
        initViews();
        bindClickListeners();
        loadBookPage();

    }

    /**
     * Looks up every view, sizes the toolbar for the status bar and installs the scroll listener
     * that fades the toolbar and repositions the floating comment entry.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        blurBackground = (ImageView) findViewById(R.id.iv_blur);
        //书籍的描述
        bookName = (TextView) findViewById(R.id.tv_book_name);
        needBookText = (TextView) findViewById(R.id.tv_need_book);
        starView = (StarView) findViewById(R.id.rb_aixin);
        readCountText = (TextView) findViewById(R.id.tv_count_read);
        publisherText = (TextView) findViewById(R.id.tv_publisher);
        downloadCountText = (TextView) findViewById(R.id.tv_count_downloaded);
        detailTab = (TextView) findViewById(R.id.tv_detail);
        commentTab = (TextView) findViewById(R.id.tv_comment);
        //封面
        bookCover = (ImageView) findViewById(R.id.iv_book_cover);
        //收藏
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        //购买
        buyButton = (ImageView) findViewById(R.id.iv_buy);
        //这是下载状态
        downloadButton = (DownloadProgressBar) findViewById(R.id.pb_download);
        //活动图标
        activityBadge = (ImageView) findViewById(R.id.iv_activity);
        shareButton = findViewById(R.id.iv_share);
        //视频，isli
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        isliIcon = (ImageView) findViewById(R.id.iv_isli);
        guideIcon = (ImageView) findViewById(R.id.iv_guide);
        //悬浮布局
        outsideFloatLayout = (LinearLayout) findViewById(R.id.ll_outside_float);
        //详细，评论布局
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        //内容，申明加tag
        bookContent = (TextView) findViewById(R.id.tv_book_contents);
        declareText = (TextView) findViewById(R.id.tv_declare);
        tagList = (RecyclerView) findViewById(R.id.rv_book_tag);
        // topic
        joinTalkText = (TextView) findViewById(R.id.tv_join_talk);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);

        //推荐
        recommendLayout = (LinearLayout) findViewById(R.id.ll_read_recommend_content);
        changeRecommendText = (TextView) findViewById(R.id.tv_recommend_change_list);
        recommendIcon1 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon1);
        recommendTitle1 = (TextView) findViewById(R.id.tv_recommend_book_title1);
        recommendProgress1 = (TextProgressBar) findViewById(R.id.cp_download_state1);
        recommendIcon2 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon2);
        recommendTitle2 = (TextView) findViewById(R.id.tv_recommend_book_title2);
        recommendProgress2 = (TextProgressBar) findViewById(R.id.cp_download_state2);
        recommendIcon3 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon3);
        recommendTitle3 = (TextView) findViewById(R.id.tv_recommend_book_title3);
        recommendProgress3 = (TextProgressBar) findViewById(R.id.cp_download_state3);


        // failed and loading view
        loadFailedLayout = (LinearLayout) findViewById(R.id.load_failed);
        loadFailedText = (TextView) findViewById(R.id.tv_load_failed);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        //评论，没有评论，查看更多
        noCommentText = (TextView) findViewById(R.id.tv_no_comment);
        lookMoreText = (TextView) findViewById(R.id.tv_look_more);
        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.osv_content);
        commentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);
        insideFloatLayout = (LinearLayout) findViewById(R.id.ll_inside_float);
        questionStartLayout = (LinearLayout) findViewById(R.id.ll_question_start);

        setupRecyclerView();
        // Kept for updateOutsideFloat, which needs it on every scroll.
        statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        int measureHeight;
        // getHeight() is 0 before the first layout pass, which is the usual case during onCreate,
        // so the dimension resource is the normal source.
        if (toolbar.getHeight() != 0) {
            measureHeight = toolbar.getHeight();
        } else {
            measureHeight = (int) getResources().getDimension(R.dimen.login_register_56);
        }

        // On API 21 and above the toolbar is made taller by the status bar height and padded down
        // by the same amount; with a 168 px toolbar and a 72 px status bar it becomes 240 px tall
        // with its content starting 72 px down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = measureHeight + statusBarHeight;
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        } else {
            params.height = measureHeight;
        }
        toolbar.setTitle("");
        // Alpha 0 makes the toolbar background invisible until scrolling raises it.
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The back arrow sets the same result that the overridden finish() sets again, RESULT_OK
        // with BookGUID when the book changed, otherwise 1000.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasBookChange) {
                    Intent intent = new Intent();
                    intent.putExtra("BookGUID", bookGuid);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(1000);
                    finish();
                }

            }

        });

        // The inside float moves whenever the layout changes, not only on scroll, so its position
        // is rechecked after each layout pass too.
        observeOutsideLayout();

        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y) {
                updateOutsideFloat();
                if (y < 0) {
                    y = 0;
                }
                // Maps the scroll offset linearly onto 0..255 using integer division; with a 300
                // px dimension, y = 150 gives 127 and any y of 300 or more is clamped to 255.
                toolbarAlpha = y * 255 / (int) getResources().getDimension(R.dimen.login_register_100);

                if (toolbarAlpha > 255) {
                    toolbarAlpha = 255;
                }
                if (toolbarAlpha < 0) {
                    toolbarAlpha = 0;
                }

                toolbar.getBackground().setAlpha(toolbarAlpha);
            }
        });

        // The egg icon gets its listener here rather than in bindClickListeners;
        // refreshBookDetails hides it for every book type except "4".
        eggIcon = (ImageView) findViewById(R.id.iv_egg);
        eggIcon.setOnClickListener(this);
    }

    /**
     * Last alpha applied to the toolbar background, written by the scroll listener.
     */
    private int toolbarAlpha;

    /**
     * Re-runs the float check after each global layout, so the pinned copy follows the inside one
     * even when content above it changes height.
     */
    private void observeOutsideLayout() {
        ViewTreeObserver vto = insideFloatLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateOutsideFloat();
            }
        });
    }

    /**
     * Pins the outside copy when the comment tab is visible and the inside copy's top, measured
     * below the status bar, has moved above toolbar_top; on the detail tab it is always hidden.
     */
    private void updateOutsideFloat() {
        if (commentLayout.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            insideFloatLayout.getLocationOnScreen(location);

            int showFloatY = (int) getResources().getDimension(R.dimen.toolbar_top);

            // Example: inside copy at screen y 200, status bar 60, toolbar_top 160 gives 140,
            // below 160, so the copy is shown at y 160, or 220 on API 21+ where the toolbar sits
            // below the status bar.
            if (location[1] - statusBarHeight < showFloatY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showFloatY += statusBarHeight;
                }
                outsideFloatLayout.setVisibility(View.VISIBLE);
                // layout() places the view at once without requesting a layout; since this method
                // also runs on every global layout, the position is reapplied after each pass.
                outsideFloatLayout.layout(0, showFloatY, outsideFloatLayout.getWidth(),
                        outsideFloatLayout.getHeight() + showFloatY);
            } else {
                outsideFloatLayout.setVisibility(View.GONE);
            }
        } else {
            outsideFloatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every clickable view routes to onClick; commentAdapter must already exist, which initData
     * guarantees.
     */
    private void bindClickListeners() {
        publisherText.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        commentTab.setOnClickListener(this);
        bookCover.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        guideIcon.setOnClickListener(this);
        joinTalkText.setOnClickListener(this);
        changeRecommendText.setOnClickListener(this);
        recommendIcon1.setOnClickListener(this);
        recommendProgress1.setOnClickListener(this);
        recommendIcon2.setOnClickListener(this);
        recommendProgress2.setOnClickListener(this);
        recommendIcon3.setOnClickListener(this);
        recommendProgress3.setOnClickListener(this);
        insideFloatLayout.setOnClickListener(this);
        outsideFloatLayout.setOnClickListener(this);
        loadFailedText.setOnClickListener(this);
        lookMoreText.setOnClickListener(this);
        questionStartLayout.setOnClickListener(this);
        bookContent.setOnClickListener(this);
        commentAdapter.setBookCommentOperateListener(this);
    }

    /**
     * 初始化一些基本数据
     */
    private void initData() {
        // Listeners are registered before any request so download and push callbacks for this book
        // are not missed; onDestroy removes them.
        PushTagManager.getInstance().addListener((PushTagManager.PushTagListener) this);
        MXRDownloadManager.getInstance(this).registerDownloadListener((IDownloadListener) this);
        EventDispatcher.getInstance().addListener(this);
        // Created here on the main thread so its messages are processed there.
        messageHandler = new ActivityHandler(this);

        // Read once with bookGuid from the intent; handleExternalBook relies on it to decide
        // whether a purchase prompt is needed.
        activated = DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, bookGuid);

        // The application-wide loader, so getCoverBitmap can find covers already decoded for other
        // screens.
        imageLoader = ((MainApplication) getApplication()).getFinalBitmap();
        comments = new ArrayList<>();
        pendingBookComments = new ArrayList<>();
        pendingUserComments = new ArrayList<>();
        storeBook = new StoreBook();
        commentAdapter = new BookDetailCommentSnippet(this);
    }

    private void setupRecyclerView() {
        // Tags are laid out as a single horizontal row.
        LinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(layoutManager);
    }

    /**
     * 处理外部传递过来的图书，如果有的话就直接下载
     */
    private void handleExternalBook() {
        // A book handed over from another screen is stored as a cached object; when present it
        // triggers the download button as if tapped. This runs from the detail response, after
        // unlock type and book type are known.
        Book externalBook = (Book) FileKit.getObject(BookDetailActivity.this, ".file_external_book");
        if (externalBook != null) {
            // Unlock type 2 books of type 107 or 105 that are not activated first ask the user to
            // buy; only the positive button goes on to the click.
            if ((storeBook.getUnlockType() == 2) && ("107".equals(storeBook.getBookType()) || "105".equals(storeBook.getBookType())) && !activated) {
                MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this).getBuilder().cancelable(false).content(R.string.need_buy)
                        .positiveText(this.getResources().getString(R.string.buy_now))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                // Sound effects are turned off around performClick so the
                                // simulated tap makes no click sound, then restored.
                                downloadButton.setSoundEffectsEnabled(false);
                                downloadButton.performClick();
                                downloadButton.setSoundEffectsEnabled(true);
                            }
                        })
                        .negativeText(this.getResources().getString(R.string.cancel_message)).show();
            } else {
                downloadButton.setSoundEffectsEnabled(false);
                downloadButton.performClick();
                downloadButton.setSoundEffectsEnabled(true);
            }
            //使用过之后，将该缓存移除
            FileKit.remove(BookDetailActivity.this, ".file_external_book");
        }

    }

    /**
     * 刷新图书细节
     */
    private void refreshBookDetails() {
        // Draws every field of the detail response; runs on the main thread after both latched
        // requests finish.
        loadBlurredCover();

        // 显示阅读量
        if (storeBook.getBookReadTimes() < 10000) {
            readCountText.setText(getResources().getString(R.string.person_placeholder, storeBook.getBookReadTimes()));
        } else {
            readCountText.setText(getResources().getString(R.string.ten_thousand_person_placeholder,
                    storeBook.getBookReadTimes() / 10000.0F));
        }

        // 显示下载量
        if (storeBook.getDownloadTimes() < 10000) {
            downloadCountText.setText(getResources().getString(R.string.times_placeholder, storeBook.getDownloadTimes()));
        } else {
            downloadCountText.setText(getResources().getString(R.string.ten_thousand_times_placeholder,
                    storeBook.getDownloadTimes() / 10000.0F));
        }
        //更新点赞量
        if (storeBook.getPraiseTimes() < 0) {
            storeBook.setPraiseTimes(0);
        }
        // Type "1" stores the mail URL through ARUtil; type "4" clears canBuy, which hides the buy
        // button below.
        if ("1".equals(storeBook.getBookType())) {
            ARUtil.getInstance().saveHandDrawMailURL(BookDetailActivity.this, bookGuid, storeBook.getBookMailUrl());
        } else if ("4".equals(storeBook.getBookType())) {
            canBuy = false;
        }
        // The buy button and its hint are hidden for type "200", when buying is disabled, or when
        // there is no mail URL.
        if ("200".equals(storeBook.getBookType()) || (!canBuy) || (TextUtils.isEmpty(storeBook.getBookMailUrl()))) {
            buyButton.setVisibility(View.GONE);
            needBookText.setVisibility(View.GONE);
        }

        // The cover URL is the encoded path plus the date string suffix; loadBlurredCover,
        // getCoverBitmap and the icon path in loadBookDetail build the same string, and
        // getCoverBitmap's cache lookup only hits when they match.
        imageLoader.display(bookCover, MethodUtil.getInstance()
                .encode(storeBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
        //更新收藏的状态
        if (MXRDBManager.getInstance(this).isBookExist(bookGuid)) {
            if (book != null && ARUtil.getInstance().getIsAddShelf(this, bookGuid)
                    && (book.getShelfType() & 1) != 0) {
                setCollectState(STATE_COLLECTED);
            }
        } else {
            setCollectState(STATE_NOT_COLLECTED);
        }
        if (!TextUtils.isEmpty(storeBook.getBookName())) {
            bookName.setText(storeBook.getBookName());
        }
        if (!TextUtils.isEmpty(storeBook.getPublisher())) {
            // Publisher names longer than 5 characters are cut to their first 5, so "ABCDEFG" is
            // shown as "ABCDE".
            if (storeBook.getPublisher().length() > 5) {
                publisherText.setText(
                        getResources().getString(R.string.publisher_placeholder, storeBook.getPublisher().substring(0, 5))
                );
            } else {
                publisherText.setText(
                        getResources().getString(R.string.publisher_placeholder, storeBook.getPublisher())
                );
            }
        }
        if (1 == storeBook.isNeedShowPublisherInfo()) {
            declareText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(storeBook.getBookDesc())) {
            // The description arrives with "#r#n" markers, which are removed before display.
            bookContent.setText(storeBook.getBookDesc().replace("#r#n", ""));
        }
        // Server stars are halved for the star view, so 7 shows as 3.5.
        starView.setStars(this, storeBook.getStars() / 2.0F);
        updateDownloadState();
        // A zero qaId means the book has no quiz, so the question block is hidden.
        if (storeBook.getQaId() == 0) {
            questionLayout.setVisibility(View.GONE);
        } else {
            questionLayout.setVisibility(View.VISIBLE);
        }

        if ("200".equals(storeBook.getBookType())) {
            videoIcon.setVisibility(View.GONE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
        }

        if (isliIcon != null) {
            if (storeBook.isSupportIsli()) {
                isliIcon.setVisibility(View.VISIBLE);
            } else {
                isliIcon.setVisibility(View.GONE);
            }
        }

        if (!"4".equals(storeBook.getBookType())) {
            eggIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 加载网络封面，模糊处理后作为背景
     */
    private Bitmap blurBitmap;

    /**
     * Downloads the cover on a new thread, blurs it with radius 25 and posts the result to the
     * blurred background on the main thread. Any failure is only printed and the background stays
     * empty.
     */
    private void loadBlurredCover() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(MethodUtil.getInstance().encode(storeBook.getCoverImagePath()) +
                            ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap != null) {
                        // The blurred bitmap is stored in a field because the posted Runnable
                        // reads it later on the main thread.
                        blurBitmap = MethodUtil.getInstance().blurBitmap(bitmap, 25.0F);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blurBackground.setImageBitmap(blurBitmap);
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

    /**
     * 获取到的图书文件列表
     */
    private String publisherInfo = "";

    /**
     * Fetches the book's file list on a worker thread and saves or updates the cached copy, then
     * wakes a thread waiting on notifyLock.
     */
    private void prepareBookFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needLock = true;
                // A book that needs an update has its saved download progress deleted before the
                // new file list is fetched.
                if (book != null && book.isNeedUpdate()) {//图书需要更新
                    DownloadHelper.getInstance().deleteProgressDataByID(bookGuid);
                }
                MXRFileListManager fileCache = new MXRFileListManager();
                boolean isCached = fileCache.isLoaded(BookDetailActivity.this, bookGuid);
                // A fresh fetch and full save happen when no list is cached or the cached one is
                // complete; an incomplete cached list takes the update branch instead.
                if (!isCached || fileCache.isComplete(BookDetailActivity.this, bookGuid)) {
                    BookDownloadListUtils.getBookDownloadList(bookGuid, new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onListSuccess(String fileList) {
                            if (fileList != null) {
                                publisherInfo = fileList;
                            }
                        }
                    }, true);

                    // publisherInfo is read right after the call returns, so this depends on the
                    // callback having already run; the trailing true argument is passed for that.
                    if (!TextUtils.isEmpty(publisherInfo)) {
                        fileCache.saveFileList(BookDetailActivity.this, bookGuid, publisherInfo);
                    } else {
                        needLock = false;
                    }
                } else {
                    //同步获取文件列表并写入已有的路径
                    if (isCached) {
                        BookDownloadListUtils.getBookDownloadList(bookGuid, new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListFailed(VolleyError error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onListSuccess(String fileList) {
                                if (fileList != null) {
                                    publisherInfo = fileList;
                                }
                            }
                        }, true);
                        if (!TextUtils.isEmpty(publisherInfo)) {
                            String content = publisherInfo;
                            // The path to update is taken from the existing cache entry and the
                            // new content is written into it.
                            String path = fileCache.getFileListContent(BookDetailActivity.this, bookGuid);
                            fileCache.updateFileList(BookDetailActivity.this, path, content, bookGuid);
                        } else {
                            needLock = false;
                        }
                    } else {
                        needLock = false;

                    }
                }
                // The notify/wait handshake only happens when a file list was fetched and written
                // and the cache now exists. needLock is false whenever nothing was fetched. The
                // worker wakes a thread waiting on notifyLock and then ends.
                if (fileCache.isLoaded(BookDetailActivity.this, bookGuid) && needLock) {
                    synchronized (notifyLock) {
                        notifyLock.notify();
                    }

                }
            }
        }).start();
    }

    /**
     * 图书下载的状态刷新
     */
    private void updateDownloadState() {
        // Maps storeBook's load state onto the download button; -1 and 4 rebuild the priced
        // initial view, the others show state and progress.
        switch (storeBook.getLoadState()) {
            case -2://图书更新
                downloadButton.setStateType(-2);
                downloadButton.setProgress(0.0F);
                break;
            case -1://图书未下载
            case 4://收藏
                buildDownloadButton();
                break;
            case 0://图书等待
                downloadButton.setStateType(0);
                downloadButton.setProgress(getDownloadPercent());
                break;
            case 1://图书暂停
                downloadButton.setStateType(1);
                downloadButton.setProgress(getDownloadPercent());
                break;
            case 2://图书下载中
                downloadButton.setStateType(2);
                downloadButton.setProgress(getDownloadPercent());
                break;
            case 3://图书已下载
                downloadButton.setStateType(3);
                downloadButton.setProgress(100.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Guards the progress read against a null storeBook; returns 0 in that case.
     */
    private float getDownloadPercent() {
        return storeBook != null ? storeBook.getDownloadPercent() : 0.0F;
    }

    /**
     * Corner badge on the cover, set by buildDownloadButton for free activities and by
     * showDiscountBadge for discounts.
     */
    private ImageView activityBadge;

    /**
     * Builds the label of the not-yet-downloaded button from unlock type, activity and payment
     * fields; the first matching rule wins and all paths end by installing the view with state -1
     * and progress 0.
     */
    private void buildDownloadButton() {
        View downloadView = LayoutInflater.from(this).inflate(R.layout.book_detail_download_content_layout,
                (FrameLayout) findViewById(R.id.fl_download), false);
        ImageView downloadIcon = (ImageView) downloadView.findViewById(R.id.iv_detail_download);
        TextView downloadText = (TextView) downloadView.findViewById(R.id.tv_detail_download);

        // Unlock type 0 means free.
        if (storeBook.getUnlockType() == 0) {
            downloadIcon.setVisibility(View.GONE);
            downloadText.setText(R.string.free_download);
            downloadButton.setInitialView(downloadView);
            downloadButton.setStateType(-1);
            downloadButton.setProgress(0.0F);
            return;
        }

        // After the previous return, any non-zero unlock type that is not external is also shown
        // as free, so the rules below only see external-unlock books.
        if (storeBook.getUnlockType() != 0 && !storeBook.isExternalUnlock()) {
            downloadIcon.setVisibility(View.GONE);
            downloadText.setText(R.string.free_download);
            downloadButton.setInitialView(downloadView);
            downloadButton.setStateType(-1);
            downloadButton.setProgress(0.0F);
            return;
        }

        // For unlock type 3 the two listed account types and activated books see free download;
        // others see the authorised-account purchase text.
        if (storeBook.getUnlockType() == 3) {//授权账号解锁
            MXRConstant.ACCOUNT2_TYPE at = ((MainApplication) getApplication()).getAccountType();
            if (at == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT || at == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
                downloadIcon.setVisibility(View.GONE);
                downloadText.setText(R.string.free_download);
            } else {
                downloadIcon.setVisibility(View.GONE);
                if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                    downloadText.setText(R.string.free_download);
                } else {
                    downloadText.setText(R.string.authorization_account_buy);
                }
            }
            downloadButton.setInitialView(downloadView);
            downloadButton.setStateType(-1);
            downloadButton.setProgress(0.0F);
            return;
        }

        //没有活动
        if (activityId == 0) {
            // No activity and both money and code payment allowed: only a logged-in user with the
            // book activated sees free download, everyone else sees buy now.
            if (payMoney && payActivationCode) {
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.buy_now);
                } else {
                    if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.free_download);
                    } else {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.buy_now);
                    }
                }
            } else if (payMoney && !payActivationCode) {
                // Money only: price type 1 shows the coin icon and normalPrice, type 2 shows the
                // value icon and price unless the book is free by scan. A logged-in user with the
                // book activated sees free download instead. Other price types leave the inflated
                // text unchanged.
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    if (normalPriceType == 1) {//M币
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.drawable.detail_download_mxb);
                        downloadText.setText(getString(R.string.detail_download_mxb_buy, normalPrice));
                    } else if (normalPriceType == 2) {//M值
                        if (storeBook.isFreeByScan()) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadText.setText(R.string.buy_now);
                        } else {
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadIcon.setImageResource(R.drawable.detail_download_mxz);
                            downloadText.setText(getString(R.string.detail_download_mxz_buy, normalPrice));
                        }
                    }
                } else {
                    if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.free_download);
                    } else {
                        if (normalPriceType == 1) {//M币
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadIcon.setImageResource(R.drawable.detail_download_mxb);
                            downloadText.setText(getString(R.string.detail_download_mxb_buy, normalPrice));
                        } else if (normalPriceType == 2) {//M值
                            if (storeBook.isFreeByScan()) {
                                downloadIcon.setVisibility(View.GONE);
                                downloadText.setText(R.string.buy_now);
                            } else {
                                downloadIcon.setVisibility(View.VISIBLE);
                                downloadIcon.setImageResource(R.drawable.detail_download_mxz);
                                downloadText.setText(getString(R.string.detail_download_mxz_buy, normalPrice));
                            }
                        }
                    }

                }
            } else if (!payMoney && payActivationCode) {
                // Code only: activation type 1 shows scan-for-free unless activated, types 2 and 0
                // show the code entry text; other values leave the inflated text.
                if (activationType == 1) {
                    if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.free_download);
                    } else {
                        if (!MethodUtil.getInstance().isUserLogin(this)) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadText.setText(R.string.scan_free);
                        } else {
                            if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                                downloadIcon.setVisibility(View.GONE);
                                downloadText.setText(R.string.free_download);
                            } else {
                                downloadIcon.setVisibility(View.GONE);
                                downloadText.setText(R.string.scan_free);
                            }
                        }
                    }
                } else if (activationType == 2 || activationType == 0) {
                    if (!MethodUtil.getInstance().isUserLogin(this)) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.input_code_buy);
                    } else {
                        if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadText.setText(R.string.free_download);
                        } else {
                            downloadIcon.setVisibility(View.GONE);
                            downloadText.setText(R.string.input_code_buy);
                        }
                    }
                }
            } else {
                //随便下载
                downloadIcon.setVisibility(View.GONE);
                // Neither payment method set means the book downloads freely.
                downloadText.setText(R.string.free_download);
            }

        } else {
            // 折扣活动
            if (activityType == 0) {
                // Discount activity: the discount price and type replace the normal ones, and the
                // corner badge is shown unless a logged-in user already has the book activated.
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    if (discountPriceType == 1) {//M币
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.drawable.detail_download_mxb);
                        downloadText.setText(getString(R.string.detail_download_mxb_buy, discountPrice));
                    } else if (discountPriceType == 2) {//M值
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.drawable.detail_download_mxz);
                        downloadText.setText(getString(R.string.detail_download_mxz_buy, discountPrice));
                    }
                    showDiscountBadge();
                } else {
                    if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadText.setText(R.string.free_download);
                    } else {
                        if (discountPriceType == 1) {//M币
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadIcon.setImageResource(R.drawable.detail_download_mxb);
                            downloadText.setText(getString(R.string.detail_download_mxb_buy, discountPrice));
                        } else if (discountPriceType == 2) {//M值
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadIcon.setImageResource(R.drawable.detail_download_mxz);
                            downloadText.setText(getString(R.string.detail_download_mxz_buy, discountPrice));
                        }
                        showDiscountBadge();
                    }
                }

            } else if (activityType == 1) {
                // 免费活动
                activityBadge.setImageResource(R.drawable.upper_right_conner_detailfree);
                // Free activity: badge switches to the free image and the button says free.
                downloadIcon.setVisibility(View.GONE);
                downloadText.setText(R.string.free_download);
            } else if (activityType == 3) {
                // 期间免费
                if (DBActivationManager.getInstance().isBookActivated(this, storeBook.getGUID())) {
                    // Free-during-period activity: activated books are free, others show the
                    // normal price with the free-get wording.
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.free_download);
                } else {
                    if (normalPriceType == 1) {
                        //M币
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.drawable.detail_download_mxb);
                        downloadText.setText(getString(R.string.detail_download_mxb_buy_free_get, normalPrice));

                    } else if (normalPriceType == 2) {
                        //M值
                        downloadIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setImageResource(R.drawable.detail_download_mxz);
                        downloadText.setText(getString(R.string.detail_download_mxz_buy_free_get, normalPrice));
                    }
                }

            } else {
                // Any other activity type is shown as free.
                downloadIcon.setVisibility(View.GONE);
                downloadText.setText(R.string.free_download);
            }
        }


        downloadButton.setInitialView(downloadView);
        downloadButton.setStateType(-1);
        downloadButton.setProgress(0.0F);
    }


    /**
     * 展示右上角的bage
     */
    private void showDiscountBadge() {
        // A badge is set only while the server time reported by the purchase-mode response is
        // before the activity's end time.
        if (activitySysTime < activityEndTime) {
            if (normalPriceType != discountPriceType) {// 购买类型不同 显示"活动"字样的右上角bage
                // When discount and normal prices use different currencies a ratio cannot be
                // shown, so the generic discount badge is used.
                activityBadge
                        .setImageResource(R.drawable.upper_right_conner_detaildiscount);
            } else {
                // 原价>0的情况
                if (normalPrice > 0) {

                    // The ratio is rounded to one decimal half-up and turned into tenths; 35 of 50
                    // gives 0.7 and badge 7.
                    double temp = discountPrice / (double) normalPrice;

                    // BigDecimal(double) keeps the exact binary value, so a ratio of 7/20 is
                    // slightly below 0.35 and rounds to 0.3, giving badge 3.
                    BigDecimal b = new BigDecimal(temp);

                    double p = b.setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    int r = (int) (p * 10);
                    // 显示折扣bage
                    if (r == 1) {
                        // Only tenths 1 to 9 have badges; a ratio rounding to 0.0 or 1.0, such as
                        // 48 of 50, leaves the badge unchanged.
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail1);
                    } else if (r == 2) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail2);
                    } else if (r == 3) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail3);
                    } else if (r == 4) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail4);
                    } else if (r == 5) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail5);
                    } else if (r == 6) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail6);
                    } else if (r == 7) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail7);
                    } else if (r == 8) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail8);
                    } else if (r == 9) {
                        activityBadge.setImageResource(R.drawable.upper_right_conner_detail9);
                    }
                }
            }
        }
    }

    /**
     * Un-collects the book locally and online; the icon is updated first, then the local record is
     * either kept with bit 1 cleared or removed.
     */
    private void removeFromShelf() {
        setCollectState(STATE_NOT_COLLECTED);
        if (book != null) {
            int shelfType = book.getShelfType();
            // The record is kept when shelf bits 2 and 4 are set, the load type is not 4 and some
            // progress exists, or when the user started a download here; shelf type 7 then becomes
            // 6.
            if (((shelfType & 2) != 0
                    && (shelfType & 4) != 0
                    && book.getLoadType() != 4
                    && !(getDownloadPercent() <= 0.0F)) || downloadRequested) {
                //只把图书从本地书架上移除
                book.setShelfType(book.getShelfType() & ~1);
                MXRDBManager.getInstance(this).updateBook(book);
            } else {
                //删除图书
                DBBookShelfManager.getInstance().canleCollect(this, book.getGUID());
                // Otherwise the record is deleted and the book is marked as having no local data.
                bookState = MXRConstant.BOOK_STATE_TYPE.NO_DATA;
            }
            EventBus2.getInstance().post(new BusShelfChange());
        }
        //删除用户在线书架收藏列表中的图书
        CollectUtils.collectCancel(this, new String[]{storeBook.getGUID()}, null, null);
    }

    /**
     * 点击后执行收藏书籍
     */
    private void collectBook() {
        // Adds the book to the local shelf after the server accepted the collect, or directly on
        // the magic-lamp path; no network or a full disk stops it with a message.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {//无网络
            showMessageDialog(getString(R.string.network_error));
            return;
        }

        if (FileOperator.isOutOfDiskSpace()) {//存储空间不足
            MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this).getBuilder().content(R.string.out_of_disk_space)
                    .positiveText(this.getResources().getString(R.string.i_see))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction which) {
                            materialDialog.dismiss();
                        }
                    }).show();
            return;
        }
        // The book is queued as a paused item, or only flagged on the shelf when already
        // downloaded, before the icon changes.
        addBookToShelf(false);
        setCollectState(STATE_COLLECTED);
        //进行收藏配置
        ARUtil.getInstance().setIsAddShelf(this, true, bookGuid);
        //show toast
        ToastUtil.makeToast(getString(R.string.collect_success)).show();
        EventBus2.getInstance().post(new BusShelfChange());
    }

    /**
     * 分享操作执行
     */
    private void shareBook() {
        // Sends a share statistic, sets share type 1 and shares the book with its icon path, name
        // and the tag-based URL.
        ARUtil.getInstance().sendShareStatistics(this, 3);
        storeBook.setSdkShareType(1);
        String text = ShareUtil.getInstance().getShareUrlByTagId(bookGuid);
        ShareUtil.getInstance().supportShareToDreamCircle(true);
        ShareUtil.getInstance().share(this, storeBook, storeBook.getBookIconRealPath(), text, storeBook.getBookName(), "");
    }

    /**
     * Collect state also drives the book state: collecting promotes only an UN_KNOW book to
     * COLLECT with load state 4, so a downloaded book keeps state 3, and un-collecting resets only
     * a COLLECT book back to UN_KNOW and -1.
     */
    private void setCollectState(int state) {
        switch (state) {
            case STATE_NOT_COLLECTED://未收藏
                collectState = STATE_NOT_COLLECTED;
                if (MXRConstant.BOOK_STATE_TYPE.COLLECT == bookState) {//收藏状态
                    bookState = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
                    storeBook.setLoadState(-1);
                }
                collectIcon.setImageResource(R.drawable.detail_no_zan);
                break;
            case STATE_COLLECTED://收藏
                collectState = STATE_COLLECTED;
                if (bookState == MXRConstant.BOOK_STATE_TYPE.UN_KNOW) {
                    bookState = MXRConstant.BOOK_STATE_TYPE.COLLECT;
                    storeBook.setLoadState(4);
                }
                collectIcon.setImageResource(R.drawable.detail_zan);
                break;
            default:
                break;
        }
    }

    /**
     * Cover taken from the image cache on first use; kept for later cover dialogs.
     */
    private Bitmap coverBitmap;

    /**
     * Looks the cover up in the image loader's cache only, never downloading; returns null when
     * neither URL form is cached.
     */
    private Bitmap getCoverBitmap() {
        if (coverBitmap == null) {
            try {
                if (!TextUtils.isEmpty(storeBook.getCoverImagePath())) {
                    String url = MethodUtil.getInstance().encode(storeBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(storeBook.getCreateDate());
                    coverBitmap = imageLoader.getBitmapFromCache(url);

                    if (coverBitmap == null) {
                        // Retries with the last "//" collapsed to "/", so "a/b//c.png" is looked
                        // up as "a/b/c.png"; a "//" at the start or as the last characters is not
                        // changed.
                        int index = storeBook.getCoverImagePath().lastIndexOf("//");
                        if (index > 0 && index < storeBook.getCoverImagePath().length() - 1) {
                            String path = storeBook.getCoverImagePath().substring(0, index)
                                    + storeBook.getCoverImagePath().substring(index + 1);
                            url = MethodUtil.getInstance().encode(path) + ARUtil
                                    .getInstance().getDateString(storeBook.getCreateDate());
                            coverBitmap = imageLoader.getBitmapFromCache(url);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coverBitmap;
    }

    private void showPhysicalBookDialog() {
        // Closing any current dialog first keeps at most one dialog in the field.
        dismissCurrentDialog();
        dialog = new WebsiteViewPhysicalBookDialog(this,
                storeBook.getBookMailUrl(), false);
        dialog.show();
    }

    private void showCoverDialog() {
        dismissCurrentDialog();
        dialog = new CoverDialog(this, getCoverBitmap(), false);
        dialog.show();
    }

    /** Called by a picture dialog as it closes: the screen no longer holds it as its dialog. */
    public void resetState() {
        dialog = null;
    }

    /**
     * The field is always cleared, whether or not a dialog was showing.
     */
    private void dismissCurrentDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        dialog = null;
    }

    /**
     * Skips empty messages and finishing activities; the returned dialog is stored so later
     * dismissals can close it.
     */
    private void showMessageDialog(String message) {
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            dialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    /**
     * Same as showMessageDialog with a display duration in milliseconds.
     */
    private void showTimedMessageDialog(String message, int duration) {
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            dialog = MethodUtil.getInstance().showToast((Context) this, message, (long) duration);
        }
    }

    /**
     * get the comment count of the book
     */
    public int getCommentCount() {
        // Comes from the detail response's bookCommentCount, not from commentTotal, which the
        // comment list request sets.
        return commentCount;
    }

    /**
     * Show book comment dialog
     */
    public void showCommentDialog(int type, String resId, String repliedUserName) {
        // The fullscreen flag is cleared on the main thread so the input dialog can resize with
        // the keyboard visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });


        commentDialog = MessageComment.newInstance();
        Bundle args = new Bundle();
        args.putString("guid", bookGuid);
        args.putInt("commentType", type);
        if (!TextUtils.isEmpty(resId)) {
            args.putString("conentId", resId);
        }
        if (!TextUtils.isEmpty(repliedUserName)) {
            args.putString("replyedUserName", repliedUserName);
        }
        // The fromwhere tag is what dealBookCommentContent and dealUserCommentContent check before
        // accepting the resulting event.
        args.putString("fromwhere", "BookDetailActivity");//从哪个界面发出的
        commentDialog.setArguments(args);

        commentDialog.show(getSupportFragmentManager(), "comment");
    }

    @Override
    public void onBookListLoaded(int actionType, List<Book> books) {
        // Only records that a book list was shown while this screen is visible and the list is
        // non-empty.
        if (!paused && books != null && books.size() > 0) {
            MethodUtil.getInstance().setBookListShown(this, true);
        }
    }


    /**
     * 点赞的操作
     *
     * @param bookComment
     */
    @Override
    public void onBookCommentPrasie(View view, BookComment bookComment) {
        // The list entry and the item view are updated at once, before the server answers; a
        // failed request is queued by recordCommentOperation rather than rolled back.
        selectedComment = bookComment;
        int position = findSelectedCommentIndex();
        if (!bookComment.isZan()) {
            praiseComment(bookComment.getCommentID());
            comments.get(position).setZan(true);
            comments.get(position).setZanCount(bookComment.getZanCount() + 1);

            ((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_green_small);

            view.findViewById(R.id.tv_praise_ani).clearAnimation();

            view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_count_zan)).setText(String
                    .valueOf(bookComment.getZanCount()));

            // The animation end handler re-renders the whole comment list, which rebuilds this
            // item from the updated list entry.
            playScaleAnimation(view.findViewById(R.id.tv_praise_ani));

        } else {
            cancelPraiseComment(bookComment.getCommentID());

            comments.get(position).setZan(false);

            ((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_gray_small);


            // One praise becomes zero, which hides the count instead of showing 0.
            int count = bookComment.getZanCount() - 1;
            if (count <= 0) {
                view.findViewById(R.id.tv_count_zan).setVisibility(View.GONE);
                count = 0;
            } else {
                view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_count_zan)).setText(String
                        .valueOf(count));
            }
            comments.get(position).setZanCount(count);

            view.findViewById(R.id.tv_praise_ani).clearAnimation();
        }
    }

    /**
     * 找到选中的评论的坐标
     *
     * @return
     */
    private int findSelectedCommentIndex() {
        // Matches by server id or by client uuid, the only id a not-yet-uploaded comment has.
        // Returns 0 when nothing matches, so callers then act on the first entry.
        int position = 0;
        for (int i = 0; i < comments.size(); i++) {
            if (selectedComment != null && (selectedComment.getCommentID() == comments.get(i).getCommentID() ||
                    (!TextUtils.isEmpty(selectedComment.getClientUuid()) && selectedComment.getClientUuid().equals(comments.get(i).getClientUuid())))) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 点赞网络请求
     *
     * @param commentID
     */
    private void praiseComment(final int commentID) {
        // Online the praise is sent as a POST with comment id and login user id; a server error or
        // network error queues it for later, and offline it is queued at once.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, URLS.PRAISE_BOOK_COMMENT, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ResponseChecker.isErrorResponse(response)) {
                                recordCommentOperation(BOOK_COMMENT_PRAISE);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    recordCommentOperation(BOOK_COMMENT_PRAISE);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> map = new HashMap<>(16);
                    map.put("bcId", commentID);
                    map.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                    return encodeParams(map);
                }
            };
            RequestQueueManager.getInstance().add(jsonRequest);
        } else {
            recordCommentOperation(BOOK_COMMENT_PRAISE);
        }

    }

    /**
     * 点赞取消的网络请求
     *
     * @param commentID
     */
    private void cancelPraiseComment(final int commentID) {
        // Mirror of praiseComment for removing a praise, queued as BOOK_COMMENT_CANCEL_ZAN on
        // failure or offline.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, URLS.CANCEL_PRAISE_BOOK_COMMENT, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ResponseChecker.isErrorResponse(response)) {
                                recordCommentOperation(BOOK_COMMENT_CANCEL_ZAN);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    recordCommentOperation(BOOK_COMMENT_CANCEL_ZAN);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> map = new HashMap<>(16);
                    map.put("bcId", commentID);
                    map.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                    return encodeParams(map);
                }
            };
            RequestQueueManager.getInstance().add(jsonRequest);
        } else {
            recordCommentOperation(BOOK_COMMENT_CANCEL_ZAN);
        }

    }

    /**
     * 当操作失败的时候需要记录在文件中，之后会继续请求服务器
     *
     * @param operateType
     */
    private void recordCommentOperation(int operateType) {
        // Stamps the selected comment with the login user, operation type and book guid, then
        // merges it into the pending file; a queued delete also removes the comment from the list.
        int position = findSelectedCommentIndex();
        BookComment bookComment = comments.get(position);
        User user = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
        //存储本地的标识符
        bookComment.setLoginUserId(user.getUserID());
        bookComment.setLoginUserName(user.getName());
        bookComment.setOperateType(operateType);
        bookComment.setBookGUID(bookGuid);

        saveOperationLocally(bookComment);

        if (operateType == BOOK_COMMENT_DELETE && comments != null && comments.size() > 0) {
            comments.remove(findSelectedCommentIndex());
            renderComments();
        }
    }

    /**
     * The file is the source of truth: the in-memory list is cleared and re-read each time. If the
     * content fails to parse, the list stays with what was read so far, and the rewrite below
     * replaces the file with that plus the new operation.
     */
    private void saveOperationLocally(BookComment bookComment) {
        pendingBookComments.clear();
        String unuploadComments = CacheFiles.readFile(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);

        try {
            JSONArray jsonArray = new JSONObject(unuploadComments).optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    BookComment unuploadBookComment = CollectionParamsHelper.getInstance().parseBookComment(jsonObject);
                    pendingBookComments.add(unuploadBookComment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Praise and cancel cancel each other out. If a praise or cancel for the same comment id is
        // already pending, it is removed and the new one is not added. A praise queued offline
        // followed by a cancel therefore leaves nothing to send.
        if (bookComment.getOperateType() == BOOK_COMMENT_PRAISE || bookComment.getOperateType() == BOOK_COMMENT_CANCEL_ZAN) {

            Iterator<BookComment> iterator = pendingBookComments.iterator();
            boolean isExist = false;
            while (iterator.hasNext()) {

                BookComment item = iterator.next();
                if (bookComment.getCommentID() == item.getCommentID()
                        && (item.getOperateType() == BOOK_COMMENT_PRAISE || item.getOperateType() == BOOK_COMMENT_CANCEL_ZAN)) {
                    iterator.remove();
                    isExist = true;
                }

            }
            if (!isExist) {
                pendingBookComments.add(bookComment);
            }

        } else if (bookComment.getOperateType() == BOOK_COMMENT_DELETE) {
            //如果有增加的标识就移除该评论
            Iterator<BookComment> iterator = pendingBookComments.iterator();
            // A delete of a comment whose add is still pending removes the add and is not queued
            // itself; matching uses client uuid because such a comment has no server id yet.
            boolean isExist = false;
            while (iterator.hasNext()) {

                BookComment item = iterator.next();
                if (item.getClientUuid() != null && item.getClientUuid().equals(bookComment.getClientUuid()) && item.getOperateType() == BOOK_COMMENT_ADD) {
                    iterator.remove();
                    isExist = true;
                }

            }
            if (!isExist) {
                pendingBookComments.add(bookComment);
            }
        } else {
            // Adds and other types are appended without merging.
            pendingBookComments.add(bookComment);
        }

        saveUnuploadedBookComments();
    }

    /**
     * Writes pending comments as {"list": [...]}, parsing each entry's toString() back into JSON;
     * if any entry fails to parse, the loop stops before list is set and "{}" is written.
     */
    private void saveUnuploadedBookComments() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < pendingBookComments.size(); i++) {
                JSONObject object = new JSONObject(pendingBookComments.get(i).toString());
                jsonArray.put(object);

            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CacheFiles.writeFile(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE, jsonObject.toString());
    }

    /**
     * received egg
     *
     * @param book
     */
    @Override
    public void onEggReceived(Book book) {
        // The egg message is posted to the handler so it shows on the main thread, for five
        // seconds, while the screen is visible.
        if (!paused && book != null && messageHandler != null) {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    dismissCurrentDialog();
                    showTimedMessageDialog(getString(R.string.getted_egg_later), 5000);
                }
            });

        }
    }

    /**
     * Grows the view to 1.5 times around its centre over 500 ms, then hides it and re-renders the
     * comments.
     */
    private void playScaleAnimation(final View view) {
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                renderComments();
            }
        });
    }

    /**
     * 显示评论的所有的内容
     *
     * @param bookComment
     */
    @Override
    public void onBookCommentContainer(BookComment bookComment) {
        // The comment is remembered so onActivityResult can apply the single-comment screen's
        // changes to it.
        selectedComment = bookComment;
        int commentID = bookComment.getCommentID();
        Intent intent = new Intent(this, UserCommentActivity.class);
        intent.putExtra("commentID", commentID);
        startActivityForResult(intent, REQUEST_COMMENT_CODE);
    }

    /**
     * 更新评论内容
     */
    private void renderComments() {
        // Rebuilds one view per comment; every list change calls this, so the cost grows with the
        // number of comments.
        commentContainer.removeAllViews();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                View view = commentAdapter.getCommentItemView(comments.get(i));
                commentContainer.addView(view);
            }
        }
    }

    @Override
    public void onBookUpdateNotified(List<String> bookGuids) {
        if (bookGuids != null) {
            for (String guid : bookGuids) {
                if (guid.equals(bookGuid) && storeBook != null) {
                    if (storeBook.getLoadState() == 2) {
                        MXRDownloadManager.getInstance(this).ctrlRemoveItem(bookGuid, false);
                    }
                    bookState = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                    break;
                }
            }
            // Recommendation updates only apply once a recommendation download has been started
            // from this screen.
            if (recommendDownloading && recommendBooks != null && bookGuids != null) {
                for (String guid : bookGuids) {
                    synchronized (recommendLock) {
                        for (StoreBook book : recommendBooks) {
                            if (book.getGUID().equals(guid) && book.getLoadState() == 2) {
                                MXRDownloadManager.getInstance(this).ctrlRemoveItem(book.getGUID(), false);
                                book.setLoadState(-2);
                                break;
                            } else {
                                if (book.getGUID().equals(guid)) {
                                    book.setLoadState(-2);
                                    break;
                                }
                            }
                        }
                    }

                }
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(UPDATE_RECOMMEND_VIEW);
                }
            }

        }
    }

    /**
     * 删除评论前的确认弹窗
     *
     * @param bookComment
     */
    @Override
    public void onBookCommentDelete(final BookComment bookComment) {

        // The confirmation is stored as the current dialog so dismissCurrentDialog and onDestroy
        // can close it; only the positive button deletes.
        selectedComment = bookComment;
        dialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) dialog).getBuilder().cancelable(false).content(R.string.sure_to_delete_dynamic_comment)
                .positiveText(this.getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {

                        deleteComment(bookComment.getCommentID());

                    }
                })
                .negativeText(this.getResources().getString(R.string.cancel_message))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        materialDialog.dismiss();
                    }
                }).show();

    }

    /**
     * 点击评论的回复的按钮
     *
     * @param bookComment
     */
    @Override
    public void onBookCommentReply(BookComment bookComment) {
        // Opens the reply dialog with type 4, the comment id and the replied user's nickname.
        DataStatistics.getInstance(this).detailReplyBtn();
        selectedComment = bookComment;
        showCommentDialog(REPLY_COMMENT_ID, String.valueOf(bookComment.getCommentID()), bookComment.getNickname());
    }

    /**
     * 当eventbus接受到评论的绑定的时候，绑定数据
     *
     * @param event
     */
    @Subscribe
    public void dealBookCommentBind(BusBookCommentBind event) {
        // After pending comments are uploaded, each cached comment takes the server id from the
        // binding whose client id equals its uuid and is no longer marked cached.
        ArrayList<BookCommentBind> bookCommentBinds = event.getBookCommentBindList();
        for (BookComment bookComment : comments) {
            if (bookComment.isCache()) {
                for (BookCommentBind bookCommentBind : bookCommentBinds) {
                    if (bookCommentBind.getBCClientId().equals(bookComment.getClientUuid())) {
                        bookComment.setCommentID(bookCommentBind.getBCId());
                        bookComment.setCache(false);//将本地的标识修改为服务器的
                        break;
                    }
                }
            }
        }
    }

    /**
     * 接收新发表的评论
     *
     * @param event
     */
    @Subscribe
    public void dealBookCommentContent(BookComment event) {

        // Only comments sent from this screen are accepted; others are ignored.
        if ("BookDetailActivity".equals(event.getFromWhere())) {
            if (commentDialog != null && commentDialog.isVisible()) {
                commentDialog.inputText.setText("");
                commentDialog.dismiss();
                commentDialog = null;
            }
            // New comments go to the top; a star rating marks the user as having graded and makes
            // finish() return the guid.
            comments.add(0, event);
            if (event.getStarNum() > 0) {
                hasGrade = true;
                hasBookChange = true;
                userStars = event.getStarNum();
            }
            renderComments();

            // Count and links follow the new total: going from 9 to 10 shows the look-more link.
            commentTotal++;
            updateCommentCountText();
            if (commentTotal >= 10) {
                lookMoreText.setVisibility(View.VISIBLE);
            } else {
                lookMoreText.setVisibility(View.GONE);
            }

            if (commentTotal == 0) {
                noCommentText.setVisibility(View.VISIBLE);
            } else {
                noCommentText.setVisibility(View.GONE);
            }

            // A comment that only exists locally is queued as an add through the selected-comment
            // path in recordCommentOperation.
            if (event.isCache()) {
                //未上传成功的评论存在本地，之后重新请求
                selectedComment = event;
                recordCommentOperation(BOOK_COMMENT_ADD);
            }
        }
    }

    /**
     * 接收新发表的评论回复，添加到对应的评论中
     *
     * @param event
     */
    @Subscribe
    public void dealUserCommentContent(UserCommentContent event) {

        // Each comment with the reply's comment id gets the reply at the top of its list, or a new
        // list when it had none, and its reply count is raised by one.
        if ("BookDetailActivity".equals(event.getFromWhere())) {
            if (commentDialog != null && commentDialog.isVisible()) {
                commentDialog.inputText.setText("");
                commentDialog.dismiss();
                commentDialog = null;
            }
            //添加到对应的评论的回复中
            for (BookComment bookComment : comments) {
                if (bookComment.getCommentID() == event.getCommentID()) {
                    ArrayList<UserCommentContent> replayBookComments = bookComment.getCommentReplyList();

                    if (replayBookComments != null) {
                        replayBookComments.add(0, event);
                    } else {
                        replayBookComments = new ArrayList<>();
                        replayBookComments.add(event);
                    }
                    bookComment.setCommentCount(bookComment.getCommentCount() + 1);
                    bookComment.setCommentReplyList(replayBookComments);
                }
            }
            renderComments();

            if (event.isCache()) {
                //将评论的回复操作保存在本地
                submitReplyOperation(BOOK_COMMENT_REPLAY, event);

            }
        }
    }

    /**
     * Stamps the reply with the login user and the operation type before queuing it.
     */
    private void submitReplyOperation(int operateType, UserCommentContent userCommentContent) {
        userCommentContent.setLoginUserId(MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist().getUserID());
        userCommentContent.setOperateType(operateType);
        saveUserCommentLocally(userCommentContent);
    }

    /**
     * Reply operations are re-read from their own file and appended with no merging.
     */
    private void saveUserCommentLocally(UserCommentContent userCommentContent) {

        pendingUserComments.clear();
        String unuploadComments = CacheFiles.readFile(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);

        try {
            JSONArray jsonArray = new JSONObject(unuploadComments).optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    UserCommentContent userCommentContent1 = CollectionParamsHelper.getInstance().parseUserComment(jsonObject);
                    pendingUserComments.add(userCommentContent1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //保存增加的本地评论
        pendingUserComments.add(userCommentContent);

        saveUnuploadedUserComments();
    }

    /**
     * Same {"list": [...]} format as the comment file, written to the reply file.
     */
    private void saveUnuploadedUserComments() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < pendingUserComments.size(); i++) {
                JSONObject object = new JSONObject(pendingUserComments.get(i).toString());
                jsonArray.put(object);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CacheFiles.writeFile(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, jsonObject.toString());
    }

    @Override
    public void finish() {
        if (hasBookChange) {
            Intent intent = new Intent();
            intent.putExtra("BookGUID", bookGuid);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(1000);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int operationType;
            switch (requestCode) {

                case REQUEST_COMMENT_CODE:
                    operationType = data.getIntExtra("callback_type", 0);
                    switch (operationType) {
                        case 1:
                            //删除评论
                            comments.remove(findSelectedCommentIndex());
                            // The total is reset to the loaded list size, so a server total of 25
                            // with 10 loaded becomes 9 after one delete.
                            commentTotal = comments.size();
                            updateCommentCountText();
                            renderComments();
                            break;
                        case 2:
                            //添加评论的回复
                            UserCommentContent userComment = data.getParcelableExtra("userComment");
                            // The reply is added only when the selected comment already has a
                            // reply list.
                            if (userComment != null && selectedComment != null && selectedComment.getCommentReplyList() != null) {
                                selectedComment.getCommentReplyList().add(0, userComment);
                            }

                            renderComments();
                            break;

                        case 3:
                            //删除评论回复
                            int replyID = data.getIntExtra("replyID", 0);
                            // Every reply with the returned id is removed.
                            if (selectedComment != null) {
                                Iterator<UserCommentContent> iterator = selectedComment.getCommentReplyList().iterator();
                                while (iterator.hasNext()) {
                                    UserCommentContent item = iterator.next();
                                    if (replyID == item.getReplayID()) {
                                        iterator.remove();
                                    }
                                }
                                renderComments();
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                case REQUEST_BOOK_COMMENT_LIST:
                    hasGrade = data.getBooleanExtra("isGrade", false);
                    userStars = data.getIntExtra("gradeStar", 0);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case REQUEST_COMMENT_CODE:
                    BookComment bookComment = data.getParcelableExtra("bookComment");

                    comments.get(findSelectedCommentIndex()).setZanCount(bookComment.getZanCount());
                    comments.get(findSelectedCommentIndex()).setZan(bookComment.isZan());
                    renderComments();

                    break;

                default:
                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据图书类型获取介绍视频的地址
     */
    private String getVideoUrl() {
        // Maps the book type to its instruction video address; unknown types give an empty string.
        String url = "";
        switch (storeBook.getBookType()) {
            case "0":
                url = "http://media.example/book/instruction/new/\u70b9\u8bfb\u4e66.mp4";
                break;
            case "106":
                url = "http://media.example/book/instruction/new/4D\u8bfe\u7a0b\u8868.mp4";
                break;
            case "4":
                url = "http://media.example/book/instruction/new/4D\u5f69\u86cb.mp4";
                break;
            case "103":
                url = "http://media.example/book/instruction/new/4D\u8ba4\u77e5\u5361.mp4";
                break;
            case "5":
                url = "http://media.example/book/instruction/new/4D\u8ba4\u77e5\u5361B.mp4";
                break;
            case "1":
                url = "http://media.example/book/instruction/new/\u7ed8\u672c.mp4";
                break;
            case "105":
            case "107":
                url = "http://media.example/book/instruction/new/4D\u9b54\u955c.mp4";
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public void onClick(View v) {

        try {
            // One 800 ms debounce covers every view in this listener, and any exception in a
            // handler is only printed.
            if (System.currentTimeMillis() - lastClickTime < 800) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            switch (v.getId()) {
                case R.id.tv_look_more:
                    DataStatistics.getInstance(this).book_AllComments();
                    // The full list requires login; it receives the loaded comments, paging
                    // values, total and grading so it can report changes back.
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                        return;
                    }
                    Intent intent = new Intent(BookDetailActivity.this, BookCommentActivity.class);
                    intent.putParcelableArrayListExtra("list", (ArrayList) comments);
                    intent.putExtra("BookGUID", bookGuid);
                    intent.putExtra("pageIndex", firstPage);
                    intent.putExtra("pageSize", commentPageSize);
                    intent.putExtra("count", commentTotal);
                    intent.putExtra("isGrade", hasGrade);
                    intent.putExtra("gradeStar", userStars);
                    startActivityForResult(intent, REQUEST_BOOK_COMMENT_LIST);

                    break;
                case R.id.cp_download_state1:
                    DataStatistics.getInstance(this).detailRBookDownBtn();
                    // For a not-yet-downloaded book of a downloadable type the full detail is
                    // fetched first and onDetailSuccess starts the download; otherwise the known
                    // model is downloaded with source 3 at once.
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex) {
                        recommendDownloading = true;
                        int currentIndex = recommendIndex;
                        StoreBook currentBook = recommendBooks.get(currentIndex);
                        if (currentBook != null) {
                            if (currentBook.getLoadState() == -1) {
                                if (StringKit.isDownloadable(currentBook.getBookType())) {
                                    BookDetailUtils.getBookDetail(currentBook.getGUID(),
                                            BookDetailActivity.this, false);
                                    DataStatistics.getInstance(this).book_page_pressDownload();
                                    return;
                                }
                            }

                            recommendDownloadTask = new BookDownloadTask(this, currentBook);
                            recommendDownloadTask
                                    .start(3);
                        }
                    }

                    break;
                case R.id.cp_download_state2:
                    DataStatistics.getInstance(this).detailRBookDownBtn();
                    // Second slot, at recommendIndex + 1; otherwise identical to the first.
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex + 1) {
                        recommendDownloading = true;
                        int currentIndex = recommendIndex + 1;
                        StoreBook currentBook = recommendBooks.get(currentIndex);
                        if (currentBook != null) {
                            if (currentBook.getLoadState() == -1) {
                                if (StringKit.isDownloadable(currentBook.getBookType())) {
                                    BookDetailUtils.getBookDetail(currentBook.getGUID(),
                                            BookDetailActivity.this, false);
                                    DataStatistics.getInstance(this).book_page_pressDownload();
                                    return;
                                }
                            }

                            recommendDownloadTask = new BookDownloadTask(this, currentBook);
                            recommendDownloadTask
                                    .start(3);
                        }
                    }
                    break;
                case R.id.cp_download_state3:
                    DataStatistics.getInstance(this).detailRBookDownBtn();
                    // Third slot, at recommendIndex + 2.
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex + 2) {
                        recommendDownloading = true;
                        int currentIndex = recommendIndex + 2;
                        StoreBook currentBook = recommendBooks.get(currentIndex);
                        if (currentBook != null) {
                            if (currentBook.getLoadState() == -1) {
                                if (StringKit.isDownloadable(currentBook.getBookType())) {
                                    BookDetailUtils.getBookDetail(currentBook.getGUID(),
                                            BookDetailActivity.this, false);
                                    DataStatistics.getInstance(this).book_page_pressDownload();
                                    return;
                                }
                            }

                            recommendDownloadTask = new BookDownloadTask(this, currentBook);
                            recommendDownloadTask
                                    .start(3);
                        }
                    }
                    break;
                case R.id.iv_book_cover://可以放大该图像
                    showCoverDialog();
                    break;
                case R.id.tv_publisher:
                    DataStatistics.getInstance(this).showPublisherDetailInfo();
                    loadPublisherInfo(bookGuid);
                    break;
                case R.id.tv_join_talk:
                    DataStatistics.getInstance(this).guide_to_topic();
                    // The join text is only visible when topic is non-null, as updateTagsAndTopic
                    // arranges.
                    Intent i = new Intent(this, TopicPageActivity.class);
                    i.putExtra("topicName", topic.getName());
                    i.putExtra("topicId", topic.getId());
                    startActivity(i);
                    break;
                case R.id.iv_share:
                    shareBook();
                    break;
                case R.id.iv_video:
                    DataStatistics.getInstance(this).detailGuideBtn();
                    Intent videoIntent = new Intent(this, OnlineVideoActivity.class);
                    videoIntent.putExtra("videoUrl", getVideoUrl());
                    videoIntent.putExtra("bookModel", book);
                    startActivity(videoIntent);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.pb_download:
                    //点击后下载按钮
                    downloadRequested = true;
                    // A book size of 0 means the detail has not loaded, so the tap only sets
                    // downloadRequested.
                    if (storeBook.getBookSize() != 0) {
                        downloadTask = new BookDownloadTask(this, storeBook);
                        downloadTask.unLockAndDownload(downloadSourceType);
                    }
                    break;
                case R.id.iv_guide:
                    guideIcon.setVisibility(View.GONE);
                    ARUtil.getInstance().setBookDetailGuide(this, storeBook.getBookType());
                    break;
                case R.id.iv_collect:
                    // Collecting needs network; the server collect succeeds before collectBook
                    // changes local state, and the loading dialog closes either way.
                    if (storeBook.getBookSize() != 0) {
                        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this);
                        if (info == null) {
                            showMessageDialog(getString(R.string.network_error));
                            return;
                        }
                        if (collectState == STATE_COLLECTED) {//已收藏
                            removeFromShelf();
                        } else {//未收藏
                            showPurchaseLoading();
                            DataStatistics.getInstance(this).collectBook();
                            CollectUtils.collectAdd(BookDetailActivity.this, storeBook.getGUID(),
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            collectBook();
                                            hidePurchaseLoading();

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            hidePurchaseLoading();
                                        }
                                    });
                        }
                    }

                    break;
                case R.id.iv_buy:
                    DataStatistics.getInstance(this).goBuyEntityBook();
                    NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this);
                    // Without a mail URL the tap hides the button and its hint instead of opening
                    // anything.
                    if (!TextUtils.isEmpty(storeBook.getBookMailUrl())) {
                        if (info != null) {
                            showPhysicalBookDialog();
                        } else {
                            dialog = MethodUtil.getInstance().showToast(BookDetailActivity.this,
                                    this.getString(R.string.network_poor));
                        }
                    } else {
                        buyButton.setVisibility(View.GONE);
                        needBookText.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_egg://打开砸彩蛋页面
                    Intent eggIntent = new Intent(this, SwingEggWebViewActivity.class);
                    eggIntent.putExtra("url", URLS.EGG_URL);
                    startActivity(eggIntent);
                    MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
                    break;
                case R.id.ll_outside_float:
                case R.id.ll_inside_float:
                    DataStatistics.getInstance(this).book_comment();
                    DataStatistics.getInstance(this).detailCommentBtn();
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                        return;
                    }

                    // The edit dialog opens only when the phone-binding check passes; mode 3 is
                    // the new-comment mode.
                    if (MaterialDialogUtil.showBindPhoneDialog(this)) {
                        showEditCommentDialog(3);
                    }

                    break;
                case R.id.ll_question_start:
                    // Network and login are both required before the quiz opens with the book's
                    // qaId.
                    if (ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this) == null) {
                        showMessageDialog(
                                getString(R.string.network_error)
                        );
                        return;
                    }
                    if (MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        DataStatistics.getInstance(this).detailQuestionBtn();
                        Intent intentExam = new Intent(BookDetailActivity.this, ExamActivity.class);
                        intentExam.putExtra("qaId", storeBook.getQaId());
                        startActivity(intentExam);
                    } else {
                        MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                    }
                    break;
                case R.id.tv_recommend_change_list:
                    // Steps 0, 3, 6, 9 and back to 0; with 6 recommendations, indexes 6 and 9 fail
                    // showRecommendBooks's size check and the row keeps showing the last three
                    // drawn.
                    if (recommendIndex == 0) {
                        recommendIndex = 3;
                    } else if (recommendIndex == 3) {
                        recommendIndex = 6;
                    } else if (recommendIndex == 6) {
                        recommendIndex = 9;
                    } else if (recommendIndex == 9) {
                        recommendIndex = 0;
                    }
                    showRecommendBooks();
                    DataStatistics.getInstance(this).book_page_pressChange();
                    DataStatistics.getInstance(this).detailRBookChangeBtn();
                    break;
                case R.id.iv_recommend_book_icon1:
                    DataStatistics.getInstance(this).detailReBookCoverClick();
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex) {
                        StoreBook currentBook = recommendBooks.get(recommendIndex);
                        if (currentBook != null) {
                            Intent recommendIntent = new Intent(this, BookDetailActivity.class);
                            // Each cover opens another instance of this screen for that book.
                            recommendIntent.putExtra("bookGUID", currentBook.getGUID());
                            startActivity(recommendIntent);
                            DataStatistics.getInstance(this).book_detail();
                        }
                    }
                    break;
                case R.id.iv_recommend_book_icon2:
                    DataStatistics.getInstance(this).detailReBookCoverClick();
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex + 1) {
                        StoreBook currentBook = recommendBooks.get(recommendIndex + 1);
                        if (currentBook != null) {
                            Intent recommendIntent = new Intent(this, BookDetailActivity.class);
                            recommendIntent.putExtra("bookGUID", currentBook.getGUID());
                            startActivity(recommendIntent);
                            DataStatistics.getInstance(this).book_detail();
                        }
                    }
                    break;
                case R.id.iv_recommend_book_icon3:
                    DataStatistics.getInstance(this).detailReBookCoverClick();
                    if (recommendBooks != null && recommendBooks.size() > recommendIndex + 2) {
                        StoreBook currentBook = recommendBooks.get(recommendIndex + 2);
                        if (currentBook != null) {
                            Intent recommendIntent = new Intent(this, BookDetailActivity.class);
                            recommendIntent.putExtra("bookGUID", currentBook.getGUID());
                            startActivity(recommendIntent);
                            DataStatistics.getInstance(this).book_detail();
                        }
                    }
                    break;
                case R.id.tv_load_failed://加载失败
                    loadFailedClicks++;
                    // The seventh tap and later taps show the change-network dialog instead of
                    // retrying.
                    if (loadFailedClicks > 6) {
                        dialog = MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this);
                        ((MaterialDialog) dialog).getBuilder().content(
                                getResources().getString(R.string.change_net_try))
                                .positiveText(this.getResources().getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                        BookDetailActivity.this.dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        loadBookPage();
                    }
                    break;
                case R.id.tv_detail:
                    DataStatistics.getInstance(this).detailDetailsBtn();
                    // Hiding the comment layout also makes updateOutsideFloat hide the pinned
                    // entry.
                    commentLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    //sets the background of two TextViews whether they are selected
                    detailTab.setBackgroundResource(R.drawable.shape_detail_left_blue);
                    detailTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                    commentTab.setBackgroundResource(R.drawable.shape_comment_right_gray);
                    commentTab.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                    break;
                case R.id.tv_comment:
                    DataStatistics.getInstance(this).detailCommentsBtn();
                    detailLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    commentTab.setBackgroundResource(R.drawable.shape_comment_right_blue);
                    commentTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                    detailTab.setBackgroundResource(R.drawable.shape_detail_left_gray);
                    detailTab.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑评论窗口
     *
     * @param openMode 评论类型
     */
    private void showEditCommentDialog(int openMode) {
        // The user's earlier grade is passed only when one exists, so the dialog can show it.
        EditCommentFragment dialog = EditCommentFragment.newInstance();

        Bundle extras = new Bundle();
        extras.putString("guid", bookGuid);
        extras.putInt("commentType", openMode);
        extras.putString("fromwhere", "BookDetailActivity");//从哪个界面发出的
        if (hasGrade) {
            extras.putBoolean("isGrade", hasGrade);
            extras.putInt("gradeStar", userStars);
        }
        dialog.setArguments(extras);

        dialog.show(getSupportFragmentManager(), "editComment");
    }

    private void loadBookPage() {
        try {
            // Offline, the failure layout appears after a 2 second delay.
            loadingLayout.setVisibility(View.VISIBLE);
            if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    }
                }, 2000);

            } else {

                // The latch wait runs on the executor rather than the main thread; with Volley's
                // default main-thread delivery, waiting there would block the callbacks that count
                // it down. The single-thread executor queues repeated calls from retry or login.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CountDownLatch latch = new CountDownLatch(2);

                        loadBookDetail(latch);

                        loadPurchaseMode(latch);

                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The local state is merged before drawing, so the button reflects
                                // downloads already in progress.
                                refreshBookState();
                                prepareBookFiles();
                                if ("105".equals(storeBook.getBookType())) {
                                    MagicLampManager.getInstance().start();
                                }
                                if (loadFailed) {
                                    loadFailedLayout.setVisibility(View.VISIBLE);
                                    loadFailed = false;
                                } else {
                                    loadFailedLayout.setVisibility(View.GONE);
                                }
                                refreshBookDetails();
                                updateBookTypeGuide();
                                loadingLayout.setVisibility(View.GONE);
                                //从魔法镜进入时直接下载或收藏
                                if (fromMagicLamp) {
                                    // A book opened from the magic lamp is queued for download on
                                    // Wi-Fi, otherwise only collected; books needing activation
                                    // are skipped. refreshBookState is skipped while the flag is
                                    // set, and clearing it makes this run once.
                                    if (!needActivate) {
                                        NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this);
                                        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//无线时
                                            addBookToShelf(true);
                                        } else {//非无线方式
                                            collectBook();
                                        }
                                    }
                                    fromMagicLamp = false;
                                }
                            }
                        });
                    }
                });
                // Extension info and comments are not waited for; they draw when they arrive.
                loadExtensionInfo();
                loadBookComments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the detail into storeBook and book; the latch is counted down on both success and
     * failure so the waiting thread always moves on.
     */
    private void loadBookDetail(final CountDownLatch latch) {
        JsonRequest jr = new JsonRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + bookGuid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseChecker.isError(response, BookDetailActivity.this)) {
                            if (latch != null) {
                                // Counting down before parsing does not race the parse: the
                                // waiting thread only posts its UI work, which runs on the main
                                // thread after this callback returns.
                                latch.countDown();
                            }
                            loadFailed = true;
                        } else {
                            if (latch != null) {
                                latch.countDown();
                            }
                            String body = response.optString("Body");
                            // An empty body means the book does not exist; the screen closes.
                            if (TextUtils.isEmpty(body)) {//图书不存在
                                Toast.makeText(
                                        BookDetailActivity.this,
                                        BookDetailActivity.this.getString(R.string.book_missing),
                                        Toast.LENGTH_SHORT
                                ).show();
                                finish();
                            } else {
                                String unencrypted = ResponseDecoder.decode(body);
                                try {
                                    JSONObject object = new JSONObject(unencrypted);
                                    commentCount = object.optInt("bookCommentCount");
                                    // The guid from the server replaces the one from the intent.
                                    bookGuid = JsonUtils.getString(object, "bookGUID");
                                    storeBook.setGUID(bookGuid);
                                    storeBook.setBookName(JsonUtils.getString(object, "bookName"));
                                    storeBook.setBookDesc(JsonUtils.getString(object, "bookDESC"));
                                    storeBook.setBookSize(object.optLong("bookSize"));
                                    storeBook.setBookType(JsonUtils.getString(object, "bookType"));
                                    storeBook.setFileListURL(
                                            JsonUtils.getString(object, "bookFileList")
                                    );
                                    storeBook.setUnlockType(object.optInt("bookUnlockType", 0));
                                    storeBook.setCreateDate(JsonUtils.getString(object, "bookCreateTime"));
                                    storeBook.setCoverImagePath(
                                            JsonUtils.getString(object, "bookCoverURL")
                                    );
                                    storeBook.setBookIconRealPath(
                                            MethodUtil.getInstance().encode(storeBook.getCoverImagePath()) +
                                                    ARUtil.getInstance().getDateString(storeBook.getCreateDate())
                                    );
                                    storeBook.setBookPrice(object.optDouble("bookPrice"));
                                    storeBook.setLockedPage(
                                            JsonUtils.getString(object, "bookLockedPage")
                                    );
                                    storeBook.setBookCategory(object.optInt("bookCategory"));
                                    storeBook.setPublisher(JsonUtils.getString(object, "bookPublisherName"));
                                    storeBook.setIsNeedShowPublisherInfo(object.optInt("isNeedShowPublisherInfo"));
                                    storeBook.setDownloadTimes(object.optInt("bookDownloadTimes"));
                                    storeBook.setStars(object.optInt("bookStar"));
                                    storeBook.setBookReadTimes(object.optInt("bookReadTimes"));
                                    storeBook.setBookMailUrl(JsonUtils.getString(object, "bookMailURL"));
                                    storeBook.setPraiseTimes(object.optInt("bookStarClickNum", 0));
                                    storeBook.setPressID(JsonUtils.getString(object, "bookPublisherID"));
                                    storeBook.setBookId(JsonUtils.getString(object, "bookId"));
                                    storeBook.setSerialNum(JsonUtils.getString(object, "bookSeries"));
                                    storeBook.setQaId(object.optInt("qaId"));
                                    if (object.optInt("isFreeByScan", 0) == 1) {
                                        storeBook.setFreeByScan(true);
                                    } else {
                                        storeBook.setFreeByScan(false);
                                    }
                                    if (object.optInt("isSupportIsli", 0) == 1) {
                                        storeBook.setSupportIsli(true);
                                    } else {
                                        storeBook.setSupportIsli(false);
                                    }
                                    // book is rebuilt from storeBook; handleExternalBook runs only
                                    // now, when unlock and book type are filled.
                                    book = ConversionUtils.storeBookToBook(storeBook);
                                    handleExternalBook();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        if (latch != null) {
                            latch.countDown();
                        }
                        loadFailed = true;
                    }
                }
        );
        RequestQueueManager.getInstance().add(jr);
    }

    /**
     * 加载图书评论列表
     */
    private void loadBookComments() {
        // Loads page 1 of comments; on error the current list is redrawn unchanged and the empty
        // text follows the old total.
        JsonRequest jr = new JsonRequest(Request.Method.GET, URLS.BOOK_COMMENT_LIST + "/" + bookGuid + "/list" + "?page=" + firstPage + "&rows=" + commentPageSize,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseChecker.isError(response, BookDetailActivity.this)) {
                            renderComments();
                            if (commentTotal == 0) {
                                noCommentText.setVisibility(View.VISIBLE);
                            } else {
                                noCommentText.setVisibility(View.GONE);
                            }
                        } else {
                            String body = response.optString("Body");
                            String decoded = ResponseDecoder.decode(body);
                            try {

                                JSONObject commentObject = new JSONObject(decoded);
                                commentTotal = commentObject.optInt("total");
                                updateCommentCountText();
                                JSONArray jsonArray = commentObject.optJSONArray("list");

                                comments.clear();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BookComment bookComment = new BookComment();
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        int useId = jsonObject.optInt("creatorId");
                                        bookComment.setUserID(useId);
                                        bookComment.setNickname(JsonUtils.getString(jsonObject, "creatorName")); //nick name
                                        bookComment.setUserAvatar(JsonUtils.getString(jsonObject, "creatorIcon"));//user icon
                                        bookComment.setStarNum(jsonObject.optInt("starNum"));
                                        bookComment.setContent(JsonUtils.getString(jsonObject, "commentContent"));
                                        bookComment.setCommentID(jsonObject.optInt("commentId"));

                                        // createTime must include milliseconds; a value without
                                        // them throws ParseException, which leaves comments with
                                        // the entries added so far and skips the link updates and
                                        // renderComments.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                                        Date commentTime = sdf.parse(JsonUtils.getString(jsonObject, "createTime"));

                                        bookComment.setTime(commentTime.getTime());

                                        bookComment.setCommentCount(jsonObject.optInt("replyCount"));

                                        int status = jsonObject.optInt("commentStatus");
                                        bookComment.setStatus(status);
                                        bookComment.setZan(jsonObject.optBoolean("isPraisedComment"));
                                        bookComment.setZanCount(jsonObject.optInt("praisedNum"));

                                        JSONArray commentReplyList = jsonObject.optJSONArray("commentReplyList");
                                        if (commentReplyList != null && commentReplyList.length() > 0) {
                                            ArrayList<UserCommentContent> userCommentContents = new ArrayList<UserCommentContent>();
                                            for (int j = 0; j < commentReplyList.length(); j++) {

                                                UserCommentContent userCommentContent = new UserCommentContent();
                                                JSONObject replyObject = commentReplyList.optJSONObject(j);

                                                userCommentContent.setCommentID(replyObject.optInt("commentId"));

                                                int replayUserID = replyObject.optInt("replierId");
                                                userCommentContent.setReplayUserID(replayUserID);
                                                userCommentContent.setOldNickname(JsonUtils.getString(replyObject, "oldReplierName"));
                                                userCommentContent.setNickname(JsonUtils.getString(replyObject, "replierName"));
                                                userCommentContent.setContent(JsonUtils.getString(replyObject, "replyContent"));

                                                userCommentContent.setReplayID(replyObject.optInt("replyId"));
                                                int replayStatus = replyObject.optInt("replyStatus");
                                                userCommentContent.setStatus(replayStatus);

                                                // Replies with status 0 are shown to everyone,
                                                // status 2 and 3 only to their author.
                                                if (replayStatus == 0 || (replayStatus == 2 && replayUserID == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (replayStatus == 3 && replayUserID == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                                    userCommentContents.add(userCommentContent);
                                                }
                                            }
                                            bookComment.setCommentReplyList(userCommentContents);
                                        }

                                        // Same rule for the comment: status 0 for everyone, status
                                        // 2 and 3 only for the logged-in author.
                                        if (status == 0 || (status == 2 && useId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (status == 3 && useId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                            comments.add(bookComment);
                                        }

                                    }

                                }
                                // Visibility follows the server total, not the filtered list size.
                                if (commentTotal >= 10) {
                                    lookMoreText.setVisibility(View.VISIBLE);
                                } else {
                                    lookMoreText.setVisibility(View.GONE);
                                }

                                if (commentTotal == 0) {
                                    noCommentText.setVisibility(View.VISIBLE);
                                } else {
                                    noCommentText.setVisibility(View.GONE);
                                }
                                renderComments();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        renderComments();
                        if (commentTotal == 0) {
                            noCommentText.setVisibility(View.VISIBLE);
                        } else {
                            noCommentText.setVisibility(View.GONE);
                        }
                    }
                }
        );
        RequestQueueManager.getInstance().add(jr);
    }

    /**
     * Loads the payment and activity fields that buildDownloadButton reads; missing fields default
     * to -1, payment flags to false.
     */
    private void loadPurchaseMode(final CountDownLatch latch) {
        JsonRequest jr = new JsonRequest(Request.Method.GET, URLS.GET_BOOK_PURCHASE_MODE + bookGuid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseChecker.isError(response, BookDetailActivity.this)) {
                            if (latch != null) {
                                latch.countDown();
                            }
                            try {
                                String header = response.optString("Header");
                                JSONObject jo = new JSONObject(header);
                                String errCode = jo.getString("ErrCode");
                                // A 404 error code in the header means the book is gone, so the
                                // screen closes.
                                if (StringKit.isNotEmpty(errCode) && "404".equals(errCode)) {
                                    Toast.makeText(BookDetailActivity.this, getString(R.string.book_missing),
                                            Toast.LENGTH_SHORT).show();

                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadFailed = true;
                        } else {
                            if (latch != null) {
                                latch.countDown();
                            }
                            String body = response.optString("Body");

                            String unencrypted = ResponseDecoder.decode(body);
                            try {
                                JSONObject object = new JSONObject(unencrypted);
                                activityId = object.optInt("activityId", -1);
                                activityType = object.optInt("activityType", -1);

                                // Server time and end time are compared in showDiscountBadge to
                                // decide whether the activity is still running.
                                activitySysTime = MethodUtil.getInstance().date2TimeStamp(JsonUtils.getString(object, "sysTime"));
                                activityEndTime = MethodUtil.getInstance().date2TimeStamp(JsonUtils.getString(object, "endTime"));
                                payMoney = object.optBoolean("payMoney", false);
                                payActivationCode = object.optBoolean("payActivationCode", false);
                                normalPriceType = object.optInt("normalPriceType", -1);
                                discountPriceType = object.optInt("discountPriceType", -1);
                                activationType = object.optInt("activationType", -1);
                                normalPrice = object.optInt("normalPrice", -1);
                                discountPrice = object.optInt("discountPrice", -1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        if (latch != null) {
                            latch.countDown();
                        }
                        loadFailed = true;
                    }
                }
        );
        RequestQueueManager.getInstance().add(jr);
    }

    /**
     * 根据图书类型显示对应的引导图标
     */
    private void updateBookTypeGuide() {
        // Hides the guide when it was dismissed before for this book type; otherwise maps the type
        // to a guide index and then to a drawable, with 107 and 105 sharing one image and 103 and
        // 5 another.
        if (storeBook != null) {
            if (ARUtil.getInstance().getBookDetailGuide(this, storeBook.getBookType())) {
                guideIcon.setVisibility(View.GONE);
            } else {
                guideIcon.setVisibility(View.VISIBLE);
                if (storeBook.getBookType() != null) {
                    int guideType;
                    switch (storeBook.getBookType()) {
                        case "0":
                            guideType = 0;
                            break;
                        case "1":
                            guideType = 1;
                            break;
                        case "4":
                            guideType = 2;
                            break;
                        case "5":
                            guideType = 6;
                            break;
                        case "103":
                            guideType = 5;
                            break;
                        case "105":
                            guideType = 4;
                            break;
                        case "106":
                            guideType = 7;
                            break;
                        case "107":
                            guideType = 3;
                            break;
                        default:
                            guideType = -1;
                            break;
                    }
                    switch (guideType) {
                        case 0:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_normal);
                            break;
                        case 1:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_hand_draw);
                            break;
                        case 2:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_color_egg);
                            break;
                        case 3:
                        case 4:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_glasses_safety);
                            break;
                        case 5:
                        case 6:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_rzk);
                            break;
                        case 7:
                            guideIcon.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 推荐图书详情加载完成后开始下载
     */
    @Override
    public void onDetailSuccess(Book book) {
        // Replaces the recommended entry with the full model in place, so the slot keeps its
        // position, then downloads it with source 3.
        if (book != null) {
            StoreBook storeBook1 = ConversionUtils.bookToStoreBook(book);
            synchronized (recommendLock) {
                for (int i = 0; i < recommendBooks.size(); i++) {
                    StoreBook currentBook = recommendBooks.get(i);
                    if (book.getGUID().equals(currentBook.getGUID())) {
                        recommendBooks.remove(i);
                        recommendBooks.add(i, storeBook1);
                        break;
                    }
                }
            }
            recommendDownloadTask = new BookDownloadTask(this, storeBook1);
            recommendDownloadTask.unLockAndDownload(3);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        // A failed recommendation detail lookup only shows a toast.
        Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 加载额外的扩展信息:图书的标签、topic、用户评分和推荐图书
     */
    private void loadExtensionInfo() {
        // Loads tags, topic, the user's star count and recommendations; failures are only logged.
        JsonRequest jr = new JsonRequest(Request.Method.GET, URLS.GET_BOOK_EXTENSION_INFO + "/" + bookGuid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.isError(response, BookDetailActivity.this)) {
                            String body = response.optString("Body");
                            String unencrypted = ResponseDecoder.decode(body);
                            try {
                                JSONObject object = new JSONObject(unencrypted);
                                //获取标签
                                JSONArray tagsArray = object.optJSONArray("bookTags");
                                if (tagsArray != null && tagsArray.length() > 0) {
                                    bookLabels = new ArrayList<BookLabel>();
                                    for (int i = 0; i < tagsArray.length(); i++) {
                                        BookLabel bookLabel = new BookLabel();
                                        JSONObject tagJson = tagsArray.optJSONObject(i);
                                        bookLabel.setBookLabelId(tagJson.optInt("id"));
                                        bookLabel.setBookLabelName(JsonUtils.getString(tagJson, "name"));
                                        bookLabels.add(bookLabel);
                                    }
                                }
                                //topic
                                JSONObject topicJson = object.optJSONObject("topicInfo");
                                if (topicJson != null) {
                                    topic = new Topic();
                                    topic.setId(topicJson.optInt("id"));
                                    topic.setName(JsonUtils.getString(topicJson, "name"));
                                    topic.setParticipateUserNum(topicJson.optInt("participateUserNum"));
                                }

                                userStars = object.optInt("userClickedStarsNum");

                                //推荐的书籍
                                JSONArray recommends = object.optJSONArray("recommendBooks");

                                // Recommendations are shown in groups of three, so the list is
                                // used only when its length is a positive multiple of 3; 9 books
                                // are shown, 8 hide the row.
                                if (recommends != null && recommends.length() > 0 && recommends.length() % 3 == 0) {
                                    recommendBooks = new ArrayList<>();
                                    for (int i = 0; i < recommends.length(); i++) {
                                        StoreBook storeBook1 = new StoreBook();
                                        JSONObject recommendJson = recommends.optJSONObject(i);
                                        storeBook1.setBookName(JsonUtils.getString(recommendJson, "bookName"));
                                        storeBook1.setStars(recommendJson.optInt("bookStar"));
                                        storeBook1.setBookDesc(JsonUtils.getString(recommendJson, "bookDESC"));
                                        storeBook1.setCoverImagePath(JsonUtils.getString(recommendJson, "bookCoverURL"));
                                        storeBook1.setGUID(JsonUtils.getString(recommendJson, "bookGUID"));
                                        recommendBooks.add(storeBook1);
                                    }
                                    syncRecommendBookStates(false);
                                    showRecommendBooks();
                                } else {
                                    recommendLayout.setVisibility(View.GONE);
                                }

                                // Also derives hasGrade from userStars.
                                updateTagsAndTopic();

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                }
        );
        RequestQueueManager.getInstance().add(jr);
    }

    /**
     * 用本地图书的状态更新推荐图书
     *
     * @param stateOnly 为true时只同步下载状态
     */
    private void syncRecommendBookStates(boolean stateOnly) {
        // Copies the local download state onto matching recommendations; with stateOnly false it
        // also copies the metadata a download needs.
        if (recommendBooks != null && recommendBooks.size() != 0) {
            List<Book> localBooks = MXRDBManager.getInstance(this).getAllBooks();
            if (localBooks != null && localBooks.size() != 0) {
                for (Book localBook : localBooks) {
                    if (localBook != null) {
                        if (localBook.isNeedUpdate()) {
                            localBook.setLoadState(-2);
                        }
                        synchronized (recommendLock) {
                            for (StoreBook recommendBook : recommendBooks) {
                                if (localBook.getGUID().equals(recommendBook.getGUID())) {
                                    // Update needed wins, then an incomplete and not finished book
                                    // takes its recomputed percent and state, and anything else
                                    // counts as downloaded at 100.
                                    if (localBook.isNeedUpdate()) {
                                        recommendBook.setLoadState(-2);
                                    } else if (!(localBook.getDownloadPercent() >= 100.0F) && localBook.getLoadState() != 3) {
                                        refreshDownloadPercent(localBook);
                                        recommendBook.setLoadState(localBook.getLoadState());
                                        recommendBook.setDownloadPercent(localBook.getDownloadPercent());
                                    } else {
                                        recommendBook.setLoadState(3);
                                        recommendBook.setDownloadPercent(100.0F);
                                    }
                                    if (!stateOnly) {
                                        recommendBook.setId(localBook.getID());
                                        recommendBook.setBookId(localBook.getBookID());
                                        recommendBook.setDownloadTimes((int) localBook.getDownloadTime());
                                        recommendBook.setBookReadTimes((int) localBook.getReadTime());
                                        recommendBook.setBookSize(localBook.getBookSize());
                                        recommendBook.setBookPress(localBook.getPressID());
                                        recommendBook.setBookType(localBook.getBookType());
                                        recommendBook.setCreateDate(localBook.getCreateDate());
                                        recommendBook.setAppDownloadPath(localBook.getPath());
                                        recommendBook.setFileListURL(localBook.getFileListURL());
                                        recommendBook.setSerialNum(localBook.getSerialNum());
                                        recommendBook.setUnlockType(localBook.getUnlockType());
                                        recommendBook.setBookTagList(localBook.getBookTagList());
                                        recommendBook.setBookListID(localBook.getBookListID());
                                        recommendBook.setLockedPage(localBook.getLockedPage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据已下载的字节数计算图书的下载进度
     */
    private void refreshDownloadPercent(Book target) {
        // Recomputes percent from cached downloaded bytes; 5 MB of a 20 MB book gives 25, bytes
        // above the size are capped, and 0 bytes or size 0 give 0.
        if (target.getDownloadPercent() < 100.0F) {
            long finish = MXRDownloadManager.getInstance(this).getCachedProgressData(target.getGUID());
            if (finish > target.getBookSize()) {
                finish = target.getBookSize();
            }
            if (finish != 0L && target.getBookSize() != 0L) {
                target.setDownloadPercent(finish * 100.0F / target.getBookSize());
            } else {
                target.setDownloadPercent(0.0F);
            }
        } else {
            target.setDownloadPercent(100.0F);
        }
    }

    /**
     * 显示当前的三本推荐图书
     */
    private void showRecommendBooks() {
        // Draws the three books starting at recommendIndex; fewer than three from that index
        // leaves the row unchanged. Load state 4, collected, is shown like not downloaded.
        if (recommendBooks != null && recommendBooks.size() > recommendIndex + 2) {
            StoreBook firstBook = recommendBooks.get(recommendIndex);
            ImageLoader.getInstance().display(firstBook.getCoverImagePath(), recommendIcon1);
            recommendTitle1.setText(ARUtil.getInstance().stringFilter(firstBook.getBookName()));
            switch (firstBook.getLoadState()) {
                case -2:
                    recommendProgress1.setStateType(-2);
                    break;
                case -1:
                case 4:
                    recommendProgress1.setStateType(-1);
                    break;
                case 0:
                    recommendProgress1.setStateType(0);
                    break;
                case 1:
                    recommendProgress1.setStateType(1);
                    break;
                case 2:
                    recommendProgress1.setStateType(2);
                    break;
                case 3:
                    recommendProgress1.setStateType(3);
                    break;
                default:
                    break;
            }
            recommendProgress1.setProgress(firstBook.getDownloadPercent());
            recommendProgress1.setEnabled(true);

            StoreBook secondBook = recommendBooks.get(recommendIndex + 1);
            ImageLoader.getInstance().display(secondBook.getCoverImagePath(), recommendIcon2);
            recommendTitle2.setText(ARUtil.getInstance().stringFilter(secondBook.getBookName()));
            switch (secondBook.getLoadState()) {
                case -2:
                    recommendProgress2.setStateType(-2);
                    break;
                case -1:
                case 4:
                    recommendProgress2.setStateType(-1);
                    break;
                case 0:
                    recommendProgress2.setStateType(0);
                    break;
                case 1:
                    recommendProgress2.setStateType(1);
                    break;
                case 2:
                    recommendProgress2.setStateType(2);
                    break;
                case 3:
                    recommendProgress2.setStateType(3);
                    break;
                default:
                    break;
            }
            recommendProgress2.setProgress(secondBook.getDownloadPercent());
            recommendProgress2.setEnabled(true);

            StoreBook thirdBook = recommendBooks.get(recommendIndex + 2);
            ImageLoader.getInstance().display(thirdBook.getCoverImagePath(), recommendIcon3);
            recommendTitle3.setText(ARUtil.getInstance().stringFilter(thirdBook.getBookName()));
            switch (thirdBook.getLoadState()) {
                case -2:
                    recommendProgress3.setStateType(-2);
                    break;
                case -1:
                case 4:
                    recommendProgress3.setStateType(-1);
                    break;
                case 0:
                    recommendProgress3.setStateType(0);
                    break;
                case 1:
                    recommendProgress3.setStateType(1);
                    break;
                case 2:
                    recommendProgress3.setStateType(2);
                    break;
                case 3:
                    recommendProgress3.setStateType(3);
                    break;
                default:
                    break;
            }
            recommendProgress3.setProgress(thirdBook.getDownloadPercent());
            recommendProgress3.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // Analytics session tracking for this screen.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The running download task loses its context so it no longer refers to this activity.
        if (downloadTask != null) {
            downloadTask.setContext((FragmentActivity) null);
        }
        EventBus2.getInstance().unregister(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(toString());
        PushTagManager.getInstance().removeListener(toString());
        EventDispatcher.getInstance().removeListener(toString());

        // The magic lamp manager is started in loadBookPage only for type "105" and is stopped for
        // the same type.
        if (storeBook != null && "105".equals(storeBook.getBookType())) {
            MagicLampManager.getInstance().stop();
        }

        // Clearing the handler makes later callbacks, which check it for null, skip their redraws.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        dismissCurrentDialog();

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // shutdown lets a loading task already waiting on its latch finish, and accepts no new
        // loads.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Visible again, so egg and book list callbacks act.
        paused = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    /**
     * finish() does not return from onCreate; with an empty guid the remaining setup still runs
     * before the screen closes.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            bookGuid = intent.getStringExtra("bookGUID");
            needActivate = intent.getBooleanExtra("needActivate", false);
            fromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
            downloadSourceType = intent.getIntExtra("download_source_type", 0);
        }

        if (TextUtils.isEmpty(bookGuid)) {
            Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Does nothing until the detail has filled the book name. With a download, the book goes into
     * the download flow; without, a downloaded book is flagged on the shelf and moved to the
     * front, and any other book is queued paused.
     */
    private void addBookToShelf(boolean isNeedDownload) {
        if (!TextUtils.isEmpty(storeBook.getBookName())) {
            if (isNeedDownload) {
                MXRDownloadManager.getInstance(BookDetailActivity.this).ctrlAddItemToFlow(book, false, downloadSourceType);
            } else {
                if (book != null && bookState == MXRConstant.BOOK_STATE_TYPE.DOWNLOADED) {
                    book.setShelfType(book.getShelfType() | 1);
                    // The new order index is one below the current minimum, so a minimum of 3
                    // gives 2 and the book sorts first.
                    int index = DBBookShelfManager.getInstance().getMinOrderIndex(BookDetailActivity.this);
                    book.setOrderIndex(index - 1);
                    DBBookShelfManager.getInstance().updateBookOrderIndex(BookDetailActivity.this, book);
                    MXRDBManager.getInstance(BookDetailActivity.this)
                            .updateShelfTypeToDB(book.getGUID(), book.getShelfType());
                } else {
                    Book mBook = (book == null ? ConversionUtils.storeBookToBook(storeBook) : book);
                    MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(mBook);

                }
            }
        }
    }

    /**
     * 刷新图书的状态
     */
    private void refreshBookState() {
        // Copies the local database state into bookState and storeBook's load state; a percent of
        // 100 or more counts as downloaded, and a book not in the database leaves both unchanged.
        if (!TextUtils.isEmpty(bookGuid) && !fromMagicLamp) {
            Book mBook = MXRDBManager.getInstance(this).getBook(bookGuid);
            if (mBook != null) {
                if (mBook.isNeedUpdate()) {//图书需要更新
                    bookState = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                    mBook.setLoadState(-2);
                    storeBook.setLoadState(-2);
                } else {
                    if (mBook.getDownloadPercent() >= 100.0F) {
                        mBook.setLoadState(3);
                    }
                    if (mBook.getLoadState() == 3) {
                        bookState = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
                        storeBook.setLoadState(3);
                    } else if (mBook.getLoadState() == 2) {
                        bookState = MXRConstant.BOOK_STATE_TYPE.DOWNLOADING;
                        storeBook.setLoadState(2);
                    } else if (mBook.getLoadState() == 1) {
                        bookState = MXRConstant.BOOK_STATE_TYPE.PAUSE;
                        storeBook.setLoadState(1);
                    } else if (mBook.getLoadState() == 0) {
                        bookState = MXRConstant.BOOK_STATE_TYPE.WAIT;
                        storeBook.setLoadState(0);
                    } else if (mBook.getLoadState() == -2) {
                        bookState = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                        storeBook.setLoadState(-2);
                    } else if (mBook.getLoadState() == 4) {//收藏状态
                        bookState = MXRConstant.BOOK_STATE_TYPE.COLLECT;
                        storeBook.setLoadState(4);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateQueueView() {//下载队列变化时刷新状态
        refreshBookState();
        if (messageHandler != null && downloadRequested) {
            messageHandler.removeMessages(DOWNLOAD_QUEUE_VIEW);
            messageHandler.sendEmptyMessage(DOWNLOAD_QUEUE_VIEW);
        }

        if (recommendDownloading) {
            syncRecommendBookStates(true);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(UPDATE_RECOMMEND_VIEW);
            }
        }

    }

    /**
     * 当图书进入下载时，分两种，当前图书自身，推荐列表
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        // Progress for this book is written to the database and storeBook, capped at 99.9 so only
        // onDownloadSuccessful shows 100; 19.99 MB of 20 MB gives 99.95, shown as 99.9. Zero bytes
        // send nothing.
        if (loadInfor != null && storeBook != null && !TextUtils.isEmpty(bookGuid) && loadInfor.getBookGUID().equals(bookGuid)) {
            long finish = MXRDownloadManager.getInstance(this).getCachedProgressData(bookGuid);
            if (finish > loadInfor.getBookSize()) {
                finish = loadInfor.getBookSize();
            }

            if (finish != 0) {
                float downloadPercent = finish * 100.0f / loadInfor.getBookSize();
                if (downloadPercent > 99.9F) {
                    downloadPercent = 99.9F;
                }
                MXRDBManager.getInstance(this).updateDownloadPercentForBook(bookGuid, downloadPercent);
                storeBook.setDownloadPercent(downloadPercent);
                storeBook.setLoadState(2);

                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(DOWNLOADING_VIEW);
                }
            }
        }
        // The same progress is copied to a matching recommended book once recommendation downloads
        // have started.
        if (recommendDownloading && recommendBooks != null && loadInfor != null) {
            long finish = MXRDownloadManager.getInstance(this).getCachedProgressData(loadInfor.getBookGUID());
            if (finish > loadInfor.getBookSize()) {
                finish = loadInfor.getBookSize();
            }
            if (finish != 0) {
                float downloadPercent = finish * 100.0f / loadInfor.getBookSize();
                if (downloadPercent > 99.9F) {
                    downloadPercent = 99.9F;
                }
                for (StoreBook storeBook : recommendBooks) {
                    if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                        storeBook.setDownloadPercent(downloadPercent);
                        storeBook.setLoadState(2);
                        break;
                    }
                }
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(UPDATE_RECOMMEND_VIEW);
                }
            }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        // Runs when the info or storeBook is null, or when the finished guid is this book's.
        if (loadInfor == null || storeBook == null || loadInfor.getBookGUID().equals(bookGuid)) {
            bookState = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
            if (storeBook != null) {
                storeBook.setLoadState(3);
            }
            if (messageHandler != null && downloadRequested) {
                messageHandler.sendEmptyMessage(DOWNLOAD_QUEUE_VIEW);
            }
            if (recommendDownloading && loadInfor != null && recommendBooks != null) {
                for (StoreBook storeBook : recommendBooks) {
                    if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                        storeBook.setDownloadPercent(100.0F);
                        storeBook.setLoadState(3);
                        break;
                    }
                }
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(UPDATE_RECOMMEND_VIEW);
                }
            }
        }
    }


    /**
     * 收藏请求时的加载框
     */
    private DialogFragment progressDialog;

    /**
     * Shown while the server collect request runs; hidden by both its success and error callbacks.
     */
    private void showPurchaseLoading() {
        progressDialog = PurchaseLoadingDialog.newInstance();
        progressDialog.show(getSupportFragmentManager(), "PurchaseLoadingDialog");
    }

    private void hidePurchaseLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onLabelItemClick(BookLabel bookLabel) {
        // Debounced separately from onClick with the same 800 ms window.
        if (System.currentTimeMillis() - lastLabelClickTime < 800) {
            return;
        }
        lastLabelClickTime = System.currentTimeMillis();

        DataStatistics.getInstance(this).detailLabelBtn();

        DataStatistics.getInstance(this).book_tag();
        Intent intent = new Intent(this, LabelBooksActivity.class);
        intent.putExtra("tagID", bookLabel.getBookLabelId());
        intent.putExtra("tagName", bookLabel.getBookLabelName());
        startActivity(intent);
    }

    private void updateTagsAndTopic() {
        // The tag list is hidden when there are no labels; a new adapter is built on each call.
        if (bookLabels != null && bookLabels.size() > 0) {
            tagList.setVisibility(View.VISIBLE);
            BookLabelAdapter adapter = new BookLabelAdapter(this, bookLabels);
            adapter.setOnLabelItemClickListener(this);
            tagList.setAdapter(adapter);
        } else {
            tagList.setVisibility(View.GONE);
        }

        if (topic != null) {
            joinTalkText.setVisibility(View.VISIBLE);

        } else {
            joinTalkText.setVisibility(View.GONE);
        }

        hasGrade = userStars > 0;
    }

    @Subscribe
    public void refreshCommentList(BusBookComment event) {
        comments.clear();
        if (event != null) {
            comments.addAll(event.getBookCommentList());
            commentTotal = comments.size();
            updateCommentCountText();
            if (commentTotal >= 10) {
                lookMoreText.setVisibility(View.VISIBLE);

            } else {
                lookMoreText.setVisibility(View.GONE);
            }
            if (commentTotal == 0) {
                noCommentText.setVisibility(View.VISIBLE);
            } else {
                noCommentText.setVisibility(View.GONE);
            }

        }
        renderComments();
    }

    /**
     * 登录后重新加载页面
     *
     * @param event
     */
    @Subscribe
    public void refreshUserLogin(BusLogin event) {
        // Logging in reloads the whole page, so login-dependent prices, activation and comment
        // visibility are recomputed.
        loadBookPage();
    }

    private void deleteComment(final int commentID) {
        // The total is lowered by one before the outcome is known and never goes below 0; a server
        // error, network error or no network queues the delete, which also removes the comment
        // locally.
        if (MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            JsonRequest jr = new JsonRequest(Request.Method.POST, URLS.COMMENT_COMMENT_DELETE, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            commentTotal = commentTotal - 1;
                            if (commentTotal < 0) {
                                commentTotal = 0;
                            }
                            if (commentTotal == 0) {
                                noCommentText.setVisibility(View.VISIBLE);
                            } else {
                                noCommentText.setVisibility(View.GONE);
                            }
                            updateCommentCountText();
                            if (commentTotal >= 10) {
                                lookMoreText.setVisibility(View.VISIBLE);

                            } else {
                                lookMoreText.setVisibility(View.GONE);
                            }
                            if (ResponseChecker.isErrorResponse(response)) {
                                recordCommentOperation(BOOK_COMMENT_DELETE);
                            } else {
                                if (comments != null && !comments.isEmpty()) {
                                    comments.remove(findSelectedCommentIndex());
                                    renderComments();
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            commentTotal = commentTotal - 1;
                            if (commentTotal < 0) {
                                commentTotal = 0;
                            }
                            if (commentTotal == 0) {
                                noCommentText.setVisibility(View.VISIBLE);
                            } else {
                                noCommentText.setVisibility(View.GONE);
                            }
                            updateCommentCountText();

                            if (commentTotal >= 10) {
                                lookMoreText.setVisibility(View.VISIBLE);

                            } else {
                                lookMoreText.setVisibility(View.GONE);
                            }
                            MXRDebug.print("error");
                            recordCommentOperation(BOOK_COMMENT_DELETE);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> map = new HashMap<>(16);
                    map.put("bcId", commentID);
                    map.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                    return encodeParams(map);
                }
            };
            RequestQueueManager.getInstance().add(jr);
        } else {
            commentTotal = commentTotal - 1;
            if (commentTotal < 0) {
                commentTotal = 0;
            }
            if (commentTotal == 0) {
                noCommentText.setVisibility(View.VISIBLE);
            } else {
                noCommentText.setVisibility(View.GONE);
            }
            updateCommentCountText();

            if (commentTotal >= 10) {
                lookMoreText.setVisibility(View.VISIBLE);

            } else {
                lookMoreText.setVisibility(View.GONE);
            }
            recordCommentOperation(BOOK_COMMENT_DELETE);
        }
    }

    private void updateCommentCountText() {
        // Zero shows the plain label, any other total is shown inside the label.
        if (commentTotal < 0) {
            commentTotal = 0;
        }
        if (commentTotal == 0) {
            commentTab.setText(R.string.str_comment);
        } else {
            commentTab.setText(getString(R.string.comment_num, commentTotal));
        }
    }

    /**
     * 加载出版人的信息并弹窗显示
     *
     * @param guid
     */
    private void loadPublisherInfo(String guid) {
        // Fetches publisher info and shows it in one popup; publisherSex 1 reads as man, any other
        // value as woman.
        JsonRequest jr = new JsonRequest(Request.Method.GET, URLS.PUBLISHER_INFO_URL + "?bookGuid=" + guid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.isError(response, BookDetailActivity.this)) {
                            String body = response.optString("Body");
                            String unencrypted = ResponseDecoder.decode(body);
                            try {
                                JSONObject object = new JSONObject(unencrypted);
                                String pressName = JsonUtils.getString(object, "publisher");
                                String sex = object.optInt("publisherSex") == 1 ? getResources().getString(R.string.man) : getResources().getString(R.string.woman);
                                int teachingAge = object.optInt("publisherTeachingAge");

                                String subject = JsonUtils.getString(object, "subject");

                                String info = getResources().getString(R.string.publish) + pressName + getResources().getString(R.string.sex) + sex + getResources().getString(R.string.working_time) + teachingAge + getResources().getString(R.string.subject) + subject;
                                showPublisherPopup(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                }
        );
        RequestQueueManager.getInstance().add(jr);
    }

    private void showPublisherPopup(String info) {
        PublishInfoPopupWindow popup = new PublishInfoPopupWindow(BookDetailActivity.this, info);
        int[] location = new int[2];
        publisherText.getLocationOnScreen(location);
        // The popup's left edge is the text's right edge minus half the dimension: text at x 100
        // with width 200 and a 400 px dimension gives 100; its top is the text's bottom.
        popup.showAtLocation(publisherText, Gravity.NO_GRAVITY, location[0] + publisherText.getWidth() - getResources().getDimensionPixelSize(R.dimen.login_register_182) / 2, location[1] + publisherText.getHeight());
    }
}
