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

public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {
    private static final int STATE_NOT_COLLECT = 0;
    private static final int STATE_COLLECT = 1;

    /**
     * This value is also used as the message code that makes the handler reload the book.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int RESET_ARROW = 14;
    private static final String STRING_404 = "404";
    private static final int HANDLE_UPDATA_STATUS = 9;
    private static final int REFRESH_COMMENT = 12;
    private static final int REFRESH_GRADE_STATUS = 13;
    private static final int REFRESH_VIP_RECHARGE = 6;

    private List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
    private List<BookComment> mList;
    private List<StoreBook> mRecommendBooksList;

    private List<BookLabel> mBookLabelList;
    private Topic mBookTopicInfo;

    private RecyclerView mRvBookTag;

    private RecyclerView mRvResNum;
    private boolean isActivated;
    private RelativeLayout mrlCheck;
    private CheckBox mCheckbox;

    private BookResNumberAdapter resNumberAdapter;

    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    private String mBookGUID;
    private StoreBook mStoreBook;
    private boolean mIsShowLoadFailed;

    private boolean mNeedActivate;
    private boolean mPayActivationCode;

    private FrameLayout mFlDownload;

    private Bitmap mBitmap;
    private Bitmap mBlurBitmap;
    private Book mBook;
    private UnlockBook mUnlockStoreBook;

    private MessageComment messageComment;

    private ArrayList<VipPrice> vipPriceArrayList;

    private int mCollectState = STATE_NOT_COLLECT;
    private int mAlpha;//背景透明度

    private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;//书籍详情状态

    private boolean mIsStop = false;
    private boolean isPurchaseType;

    boolean isFreeBuy;

    private ZonePay mZonePay;

    private boolean mIsNeedShowBuy = true;

    private final Object mLock = new Object();
    private final Object mSetDetailDataLock = new Object();//setDetailData()同步锁

    private LoadingDialog loading;

    // handler
    private MxrHandler mHandler = null;

    // 收起() 展开
    private boolean isShowDeclare = true;

    private AppBarLayout appBarLayout;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;
    private ArrayList<ClickEventModel> clickarray;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private boolean isZhuanqu;
    private ImageView iv_first;
    private ImageView iv_last;
    private LinearLayout llAll;
    private LinearLayout llTag;
    private int mActivationType;
    private long mActivityEndTime;
    private int mActivityID;
    private long mActivitySysTime;
    private int mActivityType;
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    private BookComment mClickBookComment;
    private long mClickLableTime;
    private int mClickTimes;
    private int mCount;
    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;
    private Dialog mCurrentDialog;
    private int mDiscountPrice;
    private int mDiscountPriceType;
    private int mDownloadSourceType;
    private ImageView mImgEgg;
    private boolean mIsFromMagicLamp;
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
    private List<BookComment> mUnUploadBookCommentList;
    private List<UserCommentContent> mUnUploadUserCommentList;
    private int mUserClickedStarsNum;
    private LinearLayout mZoneList;
    private PageEventModel pageEventModel;
    private View themeBanner;
    private TextView title_left;
    private TextView title_text;
    private VipRechargeDialog vipRechargeDialog;
    private LinearLayout zoneBottomll;
    private TextView zonePayTxt;
    private boolean mHasGrade = false;
    private boolean isGrade = false;
    private int commentCount = 0;
    private final int mPageIndex;
    private final int mPageSize;
    private final int LOAD_RECOMMEND_BOOKDATA;
    private final Object mListLock;
    private boolean isRecommend;
    private boolean isClickDownload;
    private int currentPos;
    private int mStatusBarHeight;
    private int mVipDiscountPrice;
    private long startTime;
    private ExecutorService mExecutor;
    private String matingStr;
    private int totalVisit;
    private String fileJson;

    public BookDetailActivity() {
        // These finals are assigned here rather than at declaration. Because of that, none of them
        // is a constant expression usable in a switch.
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
        // A single-thread executor runs detail loads one at a time, in submission order, so two
        // reloads never fill the book fields concurrently.
        mExecutor = Executors.newSingleThreadExecutor();
        matingStr = "";
        totalVisit = -1;
        fileJson = "";
    }

    /**
     * The activity is held only through a SoftReference, so queued messages do not keep it
     * reachable. Messages that arrive after it has been cleared are dropped.
     */
    private static class MxrHandler extends Handler {

        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(Activity context) {
            this.contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() may return null once the reference has been cleared, so it is checked before
            // dispatching.
            if (contextSoftRef.get() != null) {
                ((BookDetailActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }
    }

    /**
     * Handler messages are dispatched here on the main thread, keyed by the message codes declared
     * at the top of the class.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {
            case LOGIN_REQUEST:
                requestServer();
                break;
            case RESET_ARROW:
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRvResNum.getLayoutManager();
                // The arrow is hidden once the last item is fully visible. For example, with 5
                // resource items, the last completely visible position must be 4. totalVisit then
                // records 1 for the end reached and 0 otherwise.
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
                // When bit 0 of the shelf type is set, the book is treated as already on the
                // shelf, and the collect button is switched on.
                if (mBook != null && (mBook.getShelfType() & 1) != 0) {
                    ARUtil.getInstance().setIsAddShelf(BookDetailActivity.this, true, mBookGUID);
                    setBtnCollectState(STATE_COLLECT);
                }
                break;
            case 1003:
                updateDownloadButtonState();
                // isClickDownload makes the shelf and collect marking happen only for the first
                // 1003 message. Later ones only refresh the download button.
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
            // LOAD_RECOMMEND_BOOKDATA is an instance final set in the constructor, not a
            // compile-time constant, so it cannot be a case label. This literal has to be kept
            // equal to it.
            case 10: // same value as LOAD_RECOMMEND_BOOKDATA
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

        // The activity subscribes here so that LockSuccess events on the main thread can trigger a
        // reload.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUpdate(LockSuccess lockSuccess) {
        // Only an event with isTrue set triggers a reload. A null event is ignored.
        if (lockSuccess != null && lockSuccess.isTrue) {
            requestServer();
        }
    }


    private void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }

        // isAdded prevents showing the same dialog fragment twice when requestServer is called
        // again before the previous load finishes.
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
    }

    private void hideLoading() {
        if (loading != null && loading.isAdded()) {
            // The state-loss variant lets this run from a callback that arrives after the activity
            // state has been saved, without throwing.
            loading.dismissAllowingStateLoss();
        }
    }

    private void requestServer() {
        try {
            // Without a network, only the failure view is shown. No loading dialog is opened and
            // nothing is requested.
            if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
                mLoadFailed.setVisibility(View.VISIBLE);
                return;
            }
            showLoading();
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The worker resumes only after this latch has been counted down twice.
                    // getBookDetail receives it for that purpose, and the UI block below waits on
                    // both counts.
                    CountDownLatch latch = new CountDownLatch(2);
                    getBookDetail(latch);
                    try {
                        // If the wait is interrupted, the stack trace is printed and the UI
                        // refresh still runs, possibly before the detail data has arrived.
                        latch.await();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBook();
                            checkFileList();
                            // Only books of type "105" register the magic glass download listener.
                            if ("105".equals(mStoreBook.getBookType())) {
                                MagicglassUtils.getInstance().registerDownloadListener();
                            }
                            // mIsShowLoadFailed is consumed here and reset, so the failure view
                            // shows for one refresh only.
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
                            // A book opened from the magic lamp is handled automatically only
                            // once, because the flag is cleared below. A book needing activation
                            // is left alone.
                            if (mIsFromMagicLamp) {
                                if (!mNeedActivate) {
                                    NetworkInfo details = ConnectServerFacade.getInstance().checkNetwork(BookDetailActivity.this);
                                    // Downloading starts automatically only on Wi-Fi. Otherwise
                                    // the book is just collected, except for type "110", which is
                                    // neither downloaded nor collected.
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
            // These two requests go out in parallel with the executor task, so their results may
            // arrive before or after the detail refresh.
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

        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_EXTENSION_INFO + "/" + mBookGUID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    return;
                }
                // The payload sits encrypted in the "Body" field and is decrypted before parsing.
                String body = Cryption.decryption(response.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    JSONArray jsonArray = jsonObject.optJSONArray("bookTags");
                    // The label list is replaced only when the response has labels. An empty or
                    // absent array keeps the previously loaded list.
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

                    // A missing field yields 0, which setExtensionData reads as the user not
                    // having rated yet.
                    mUserClickedStarsNum = jsonObject.optInt("userClickedStarsNum");


                    JSONArray jsonArr = jsonObject.optJSONArray("recommendBooks");
                    // Recommendations are used only in whole groups of three, matching the three
                    // recommendation slots. For example, 6 books are accepted, while 4 books hide
                    // the section.
                    if (jsonArr != null && jsonArr.length() > 0 && jsonArr.length() % 3 == 0) {

                        mRecommendBooksList = new ArrayList<>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            StoreBook obj = new StoreBook();

                            JSONObject recommendObj = jsonArr.optJSONObject(i);
                            obj.setBookName(JSONObjectHelper.optString(recommendObj, "bookName"));
                            obj.setStars(recommendObj.optInt("bookStar"));
                            obj.setBookDesc(JSONObjectHelper.optString(recommendObj, "bookDESC"));
                            String coverImagePath = JSONObjectHelper.optString(recommendObj, "bookCoverURL");

                            // A timestamp query is added so a cover URL without parameters is not
                            // served from cache. For example, "a.png" becomes "a.png?t=<current
                            // millis>". URLs that already have a query are kept as they are.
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
                        // With no usable recommendations, the whole recommendation block is hidden
                        // rather than left empty.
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
                // A failed request is only logged. Tags, topic and recommendations stay as they
                // were.
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    private void setExtensionData() {

        // Each section is shown only when it has data, so an empty response hides the tags and the
        // join-talk entry.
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

        // A positive star count from the server marks the book as already graded by this user.
        mHasGrade = mUserClickedStarsNum > 0 ? true : false;
    }
}
