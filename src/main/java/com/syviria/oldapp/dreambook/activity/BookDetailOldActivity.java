package com.syviria.oldapp.dreambook.activity;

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
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.oldapp.dreambook.model.personal.VipPrice;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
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

/**
 * Book detail screen. It loads detail, extension info and comments, and drives the download,
 * collect, grading and comment UI through the listener interfaces it implements.
 */
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Message codes dispatched in onMXRHandler. Together with LOAD_RECOMMEND_BOOKDATA and the
     * literal 1003 they must stay distinct, or one case would swallow another.
     */
    private static final int HANDLE_UPDATA_STATUS = 9;
    private static final int LOGIN_REQUEST = 1;
    private static final int REFRESH_GRADE_STATUS = 13;
    private static final int STATE_COLLECT = 1;
    private static final int STATE_NOT_COLLECT = 0;
    private static final String STRING_404 = "404";
    private static final int REFRESH_COMMENT = 12;
    private static final int REFRESH_VIP_RECHARGE = 6;
    private ImageView mIvBuy;
    private ImageView mIvIsli;
    private ImageView mImgEgg;
    private MessageComment messageComment;
    private Book mBook;
    private StoreBook mStoreBook;
    private boolean mIsStop = false;
    private VipRechargeDialog vipRechargeDialog;
    private TextView title_text, title_left;
    private LinearLayout llAll;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    private AppBarLayout appBarLayout;
    private boolean isPurchaseType;
    private int mDownloadSourceType;
    private String mBookGUID;
    private TextView mTvBookContents;
    private TextView mTvDownloadedCount;
    private TextView mTvReadCount;
    private TextView mTvPublisher;
    private TextView mTvBookName;
    private TextView mTvDeclare;
    private int mActivityID;
    private int mActivityType;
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
    private List<StoreBook> mRecommendBooksList;
    private ImageView mIvBookCover;
    private Bitmap mBitmap;
    private CheckBox mCheckbox;
    private boolean mHasGrade = false;
    private Dialog mCurrentDialog;
    private int mCount;
    private Bitmap mBlurBitmap;
    private int mAlpha;
    private int commentCount = 0;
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
    private boolean mNeedActivate;// 图书是否需要激活，区别于mPayActivationCode,页面显示是以这个变量为主
    private RelativeLayout mRlLoading;
    private boolean mIsShowLoadFailed;
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    private ZonePay mZonePay;
    // 激活次数
    private int mActivationType;
    // 判断是否从魔法眼进来
    private boolean mIsFromMagicLamp;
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
    private int mClickTimes;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private int mNormalPrice;
    private int mNormalPriceType;
    private int mDiscountPrice;
    private int mDiscountPriceType;
    private int mIsUnitFree;
    private ArrayList<VipPrice> vipPriceArrayList;
    //主题图标
    private View themeBanner;
    private Topic mBookTopicInfo;
    //转区支付
    private boolean isZhuanqu;

    private final int LOAD_RECOMMEND_BOOKDATA = 10;

    private boolean isRecommend = false;

    /**
     * 是否点击了下载按钮
     */
    private boolean isClickDownload = false;
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    private boolean isActivated;

    /**
     * A single-thread executor runs the detail loads one at a time in submission order. A task
     * stuck in latch.await therefore delays every later requestServer call.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private LoadingDialog loading;
    private Toolbar mToolbar;
    private int currentPos = 0;
    private int mStatusBarHeight = 0;

    private boolean isGrade = false;
    private int mVipDiscountPrice = -1;
    private List<BookComment> mList;

    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;

    boolean isFreeBuy;
    private List<BookLabel> mBookLabelList;
    private BookComment mClickBookComment;
    private long mClickLableTime;
    private List<BookComment> mUnUploadBookCommentList;
    private List<UserCommentContent> mUnUploadUserCommentList;
    private UnlockBook mUnlockBook;
    private UnlockBook mUnlockStoreBook;
    private int mUserClickedStarsNum;
    /**
     * Starts as STATE_NOT_COLLECT (0).
     */
    private int mCollectState = 0;
    private boolean mIsNeedShowBuy = true;
    private final Object mLock = new Object();
    private final Object mSetDetailDataLock = new Object();
    private final Object mListLock = new Object();
    private long startTime = 0L;
    private String fileJson = "";

    /**
     * 处理UI线程的Handler
     */
    private static class MxrHandler extends Handler {
        /**
         * A soft reference keeps the handler from holding the activity strongly. Once the
         * reference is cleared, messages are dropped.
         */
        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(Activity context) {
            super();
            contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() != null) {
                ((BookDetailOldActivity) contextSoftRef.get())
                        .onMXRHandler(msg);

            }
        }
    }

    private MxrHandler mHandler = null;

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
                // Recommendations are drawn only when at least one book was parsed.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > 0)
                    setData();
                break;
            case LOGIN_REQUEST:
                // Message code 1 reruns the full detail load.
                requestServer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail_new_layout);
        initIntent();
        initData();
        initView();
        initListener();
        // Registered last in onCreate, so showUpdate runs only after the views it touches have
        // been set up.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUpdate(LockSuccess lockSuccess) {
        // Only a non-null event with isTrue set triggers a full reload.
        if (lockSuccess != null && lockSuccess.isTrue) {
            requestServer();
        }
    }

    private void showLoading() {
        // The dialog is created once and reused. The isAdded check keeps it from being shown twice
        // when loads overlap.
        if (loading == null)
            loading = LoadingDialog.newInstance();
        if (!loading.isAdded())
            loading.show(getSupportFragmentManager(), "loading");
    }

    private void hideLoading() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the activity
        // state has been saved.
        if (loading != null && loading.isAdded())
            loading.dismissAllowingStateLoss();
    }

    /**
     * Loads the book detail on the executor, then refreshes the page on the UI thread. Extension
     * info and comments are requested alongside it.
     */
    private void requestServer() {
        try {
            // Without a network only the failure page is shown. No loading dialog is opened and no
            // request is sent.
            if (!MethodUtil.getInstance().checkNetwork(this)) {
                mLoadFailed.setVisibility(View.VISIBLE);
                return;
            }
            showLoading();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The worker thread waits until this latch has been counted down twice, and
                    // only then posts the UI refresh. getBookDetail is the only holder of the
                    // latch, so both count-downs must come through it. If fewer arrive, await
                    // never returns and this single executor thread stays blocked.
                    final CountDownLatch latch = new CountDownLatch(2);
                    getBookDetail(latch);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBook();
                            checkFileList();
                            // Comparing with the literal first means a null book type simply skips
                            // the listener registration.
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
            // These two requests are sent straight away and are not tied to the latch. Their
            // callbacks can run before or after refreshBook and setDetailData on the UI thread.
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
        // The request URL is the extension endpoint followed by "/" and the book GUID.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_EXTENSION_INFO + "/" + mBookGUID, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Error responses are handled by ResponseHelper, and nothing on the page
                        // is changed.
                        if (ResponseHelper.isErrorResponse(response,
                                BookDetailOldActivity.this))
                            return;

                        String value = response.optString("Body");

                        // The Body field is encrypted and must be decrypted before it can be
                        // parsed as JSON.
                        String result = Cryption.decryption(value);

                        try {
                            JSONObject jo = new JSONObject(result);
                            // 解析图书分类集合
                            JSONArray tagArray = jo.optJSONArray("bookTags");
                            // The label list is rebuilt only when the array has entries. A missing
                            // or empty array leaves any list from an earlier load in place.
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

                            // optInt yields 0 when the field is absent, and setExtensionData
                            // treats 0 as "user has not graded".
                            mUserClickedStarsNum = jo
                                    .optInt("userClickedStarsNum");

                            // 解析用户的推荐阅读数据
                            JSONArray recommendBooksArray = jo.optJSONArray("recommendBooks");

                            // The list is accepted only when its length is a non-zero multiple of
                            // three, matching the three recommendation slots. For example, 6 books
                            // fill two sets of three, while 4 or 0 books hide the whole
                            // recommendation section.
                            if (recommendBooksArray != null
                                    && recommendBooksArray.length() > 0 && recommendBooksArray.length() % 3 == 0) {
                                // Each accepted response replaces the previous recommendation list
                                // before refreshBookState and setData redraw it.
                                mRecommendBooksList = new ArrayList<StoreBook>();
                                for (int i = 0; i < recommendBooksArray.length(); i++) {
                                    StoreBook storeBook = new StoreBook();
                                    JSONObject object = recommendBooksArray.optJSONObject(i);
                                    storeBook.setBookName(JSONObjectHelper.optString(object, "bookName"));
                                    storeBook.setStars(object.optInt("bookStar"));
                                    storeBook.setBookDesc(JSONObjectHelper.optString(object, "bookDESC"));
                                    String coverImagePath = JSONObjectHelper.optString(object, "bookCoverURL");
                                    // A cover path without a query string gets "?t=" plus the
                                    // current milliseconds appended, so each load asks for a fresh
                                    // image. A path that already has "?" is kept as is.
                                    if (!coverImagePath.contains("?")) {
                                        coverImagePath += "?t=" + System.currentTimeMillis();
                                    }
                                    storeBook.setCoverImagePath(coverImagePath);
                                    storeBook.setGUID(JSONObjectHelper.optString(object, "bookGUID"));
                                    storeBook.setVipFlag(object.optInt("vipFlag"));
                                    mRecommendBooksList.add(storeBook);
                                }
                                refreshBookState(false);
                                setData();
                            } else {
                                // An invalid or empty recommendation list hides the section
                                // instead of showing partial slots.
                                mLlReadRecommendContent.setVisibility(View.GONE);
                            }

                            // This runs whether or not recommendations were accepted, so labels
                            // and topic are always refreshed after a parse.
                            setExtensionData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the page keeps whatever extension data it already
                // shows.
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
            mRvBookTag.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so labels from the previous load are fully
            // replaced in the view.
            BookLabelAdapter bookLabelAdapter = new BookLabelAdapter(
                    BookDetailOldActivity.this, mBookLabelList);
            bookLabelAdapter.setOnLabelItemClickListener(this);
            mRvBookTag.setAdapter(bookLabelAdapter);
        } else {
            mRvBookTag.setVisibility(View.GONE);
        }

        // The join-talk entry is shown only when the response carried a topicInfo object.
        if (mBookTopicInfo != null) {
            mTvJoinTalk.setVisibility(View.VISIBLE);
        } else {
            mTvJoinTalk.setVisibility(View.GONE);
        }

        // 用户是否已评分
        mHasGrade = mUserClickedStarsNum > 0;

    }

}
