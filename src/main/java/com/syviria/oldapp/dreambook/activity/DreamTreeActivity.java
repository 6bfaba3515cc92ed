/*
 * Shows a book's chapter and section tree with a ranking list in a sliding bottom panel. Startup
 * reads the book GUID from the intent and parses the book's card courses and markers from its
 * local config XML. It then sends two Volley requests: one fills the ranking RecyclerView, and the
 * other decodes chapters and sections, which drawViewByList lays out as a zigzag of medal nodes
 * inside a scroll view. A registered download listener keeps a progress bar in step with the
 * book's download. Tapping a node checks the download state, then locked pages and section locks,
 * before offering TestTipActivity for the matching card course. A RESULT_OK from that test clears
 * and reloads everything, and the result code set on finish reports whether this happened.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.RankAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.ChapterInfo;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.RankInfo;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.model.SectionInfo;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.widget.CircleTreeView;
import com.syviria.oldapp.dreambook.view.widget.SlideBottomPanel;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * description：梦想树
 */

public class DreamTreeActivity extends AppCompatActivity implements View.OnClickListener, SlideBottomPanel.MoveCallBack, View.OnTouchListener, BookDetailUtils.BookDetail, IDownloadListener{

    public TextView mPullTextView;
    /**
     * Header view. setPullTextViewTitle shows it and raises it; setRankTextViewTitle hides it.
     */
    public View mFrontView;
    public View mBackView;
    private View mLoadingView;
    private SlideBottomPanel mSlideBottomPanel;
    private View mTouchView;
    private RecyclerView mRecyclerView;
    private RankAdapter mRankAdapter;
    private List<RankInfo> mRankList;
    /**
     * onActivityResult reloads the tree only when this request code comes back with RESULT_OK.
     */
    public static final int TEST_ACTIVITY_REQUEST = 7;//TestActivity请求码

    private ScrollView mScrollView;
    private ViewGroup mRootView;
    /**
     * Last node that was drawn. drawLine stores each new node here, so the next section of the
     * same chapter is placed BELOW it.
     */
    private ViewGroup mPreviousViewGroup;
    /**
     * Separator line drawn after the last section of a chapter. The first node of the next chapter
     * drawn is placed below it. Its tag is the SectionInfo of the node just above it, and the node
     * click handlers read that tag when a click happens.
     */
    private ViewGroup mPreviousLineViewGroup;
    /**
     * Panel visibility as reported through setPanelTitle. showSlideBottomPanel reads it.
     */
    private boolean isDisplay = false;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Replaced by each tree response. drawViewByList walks it from the last chapter to the first.
     */
    private List<ChapterInfo> mChapterList;
    /**
     * Container inside the scroll view that holds every node and line. Its height is the target of
     * the SCROLL_DOWN scroll.
     */
    private RelativeLayout mViewGroupForScrollView;
    private View mTreeView;
    /**
     * Position of the last visible ranking row, recorded each time the ranking list comes to rest.
     */
    private int mLastVisibleItem;
    /**
     * Side of the most recently drawn node. drawLeftView sets mIsLeftView and clears this flag;
     * drawRightView does the opposite. After any node is drawn, exactly one of the two flags is
     * true, which is how drawViewByList alternates sides.
     */
    private boolean mIsRightView = false;
    private boolean mIsLeftView = false;
    private String mBookGuid;
    private TextProgressBar mProgressBar;
    private Book mBook;
    /**
     * Logged-in user ID. getDreamTreeInfo encrypts it, Base64-encodes it and sends it in the tree
     * URL.
     */
    private int mUserID = 0;
    private ArrayList<CardCourse> mCardCourseList;
    private String mDeviceID;
    /**
     * Set by onActivityResult. setResultCode turns it into RESULT_OK or RESULT_CANCELED.
     */
    private boolean isNeedUpdate = false;
    /**
     * -1 means no locked page is known. xmlParseLockPage sets it to a marker's page index, and a
     * completed purchase resets it to -1.
     */
    protected int mLockedPageIndex = -1;
    private MXRFileListManager mMxrFileListManager = null;
    private String mBookPath;
    private ArrayList<Marker> mMarkersList;
    /**
     * Running 1-based count of sections across all chapters while a tree response is parsed. Each
     * SectionInfo stores its own value, and checkLockPage uses it as the number of card courses
     * whose pages are summed.
     */
    private int mSectionIndex = 0;

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity
     * reachable. Messages that arrive after the activity has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DreamTreeActivity> mActivity;

        public MyHandler(DreamTreeActivity activity) {
            mActivity = new WeakReference<DreamTreeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null || msg == null) {
                return;
            }
            mActivity.get().handleMyMessage(msg);
        }
    }

    /**
     * Intent extra key for the book GUID. If the extra is absent, mBookGuid stays null.
     */
    public static final String BOOK_GUID = "booKGuid";
    /**
     * Base delay in milliseconds. SCROLL_DOWN fires after DELAY (50 ms), and showSlideBottomPanel
     * runs after DELAY * 10 (500 ms).
     */
    private final int DELAY = 50;
    private final int SCROLL_DOWN = 1;
    /**
     * Created during field initialisation on the main thread, so its messages and posted runnables
     * run on the main looper.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: initData's responses fill mRecyclerView and mTreeView, and
        // initProgressView needs both mProgressBar and the mBookGuid that initData reads.
        setContentView(R.layout.activity_dream_tree_layout);
        initView();
        initData();
        initProgressView();
    }

    private void handleMyMessage(Message msg) {
        switch (msg.what) {
            case SCROLL_DOWN :
                // The tree is built with the last chapter at the top and the first chapter at the
                // bottom. Scrolling by the container's full height therefore brings the first
                // chapter into view; ScrollView clamps the value to its scroll range.
                int hight = mViewGroupForScrollView.getHeight();
                mScrollView.scrollTo(0, hight);
                break;
        }
    }

    private void initView() {
        mFrontView = findViewById(R.id.ll_front);
        mBackView = findViewById(R.id.iv_back);
        mLoadingView = findViewById(R.id.ll_loading);
        mSlideBottomPanel = (SlideBottomPanel) findViewById(R.id.sbv);
        mSlideBottomPanel.setMoveCallBack(this);
        mSlideBottomPanel.setOnTouchListener(this);
        mPullTextView = (TextView) findViewById(R.id.tv_pull);
        mTouchView = findViewById(R.id.rl_touch_view);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv);
        mLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new ScrollListener());
        mTouchView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mRootView = (ViewGroup) findViewById(R.id.root);
        setPullTextViewTitle();

        // Inflated with no parent, so it is not attached here. drawViewByList adds it to mRootView
        // once the nodes are built.
        mTreeView = LayoutInflater.from(this).inflate(R.layout.content_dream_tree, null);
        mScrollView =  (ScrollView) mTreeView.findViewById(R.id.scroll_view);
        mViewGroupForScrollView = (RelativeLayout) mTreeView.findViewById(R.id.tree_draw_view);

        mProgressBar = (TextProgressBar) mTreeView.findViewById(R.id.progressBar);
        mProgressBar.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.login_register_80));
        // These params take effect only when drawViewByList adds the tree to mRootView.
        mTreeView.setLayoutParams(params);

        // Paired with the unregister call in onDestroy. The callbacks do their view work through
        // runOnUiThread.
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);

    }

    /**
     * Hides the bar when no local book row exists. When the book is below 100 percent, it shows
     * the percent and state type unless the load state is 3, -1 or 4. In every other case the bar
     * keeps the visibility set by the layout.
     */
    private void initProgressView() {
        loadBook();
        if (mBook == null) {
            mProgressBar.setVisibility(View.GONE);
        } else if (mBook.getDownloadPercent() < 100) {
            if (mBook.getLoadState() != 3 && mBook.getLoadState() != -1 && mBook.getLoadState() != 4) {//download
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(mBook.getDownloadPercent());
                mProgressBar.setStateType(mBook.getLoadType());
            }
        }
        mProgressBar.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops download callbacks from reaching a finished activity.
        // removeCallbacksAndMessages(null) drops a pending SCROLL_DOWN message and any delayed
        // panel runnables.
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Reads the user and the book, then starts both network requests. Each request's response
     * draws into views that initView has already created.
     */
    private void initData() {
        mMxrFileListManager = new MXRFileListManager();
        mUserID = MXRDBManager.getInstance(this).getLoginUserID();
        mDeviceID = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserID));
        if (getIntent() != null) {
            mBookGuid = getIntent().getStringExtra(BOOK_GUID);
            // Card courses are parsed only when an intent exists; xmlParseCardCourse also skips a
            // null GUID.
            xmlParseCardCourse();
        }
        getRankInfo();
        getDreamTreeInfo();
    }

    /**
     * Builds three chapters of three sections each. Every section has lock status 1 and a correct
     * rate equal to its section number (1 to 3). The nine nodes are drawn with drawViewByList(9).
     */
    private void initDreamTreeList() {
        mChapterList = new ArrayList<ChapterInfo>();
        for (int index = 1; index <= 3; index ++) {
            List<SectionInfo> list = new ArrayList<SectionInfo>();
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setChapterName("第"+index+"章");
            for (int inner = 1; inner <= 3; inner ++) {
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.setBookId(inner);
                sectionInfo.setChapterId(inner);
                sectionInfo.setLockStatus(1);
                sectionInfo.setCorrectRate(inner);
                sectionInfo.setSectionName("第"+inner+"节");
                list.add(sectionInfo);
                chapterInfo.setSectionInfoList(list);
            }
            mChapterList.add(chapterInfo);
        }
        drawViewByList(9);
    }

    /**
     * Builds three ranking rows numbered 0 to 2. The adapter is created or refreshed in the same
     * way as in getRankInfo.
     */
    private void initRankList() {
        mRankList = new ArrayList<RankInfo>();
        for (int index = 0; index < 3; index ++) {
            RankInfo rankInfo = new RankInfo();
            rankInfo.setUserId(index);
            rankInfo.setUserLevel(index);
            rankInfo.setUserName("第" + index);
            rankInfo.setFinishRate(index + "个小时完成");
            mRankList.add(rankInfo);
        }
        // The adapter is created with the first list. Later lists are swapped in with setList
        // followed by notifyDataSetChanged.
        if (mRankAdapter == null) {
            mRankAdapter = new RankAdapter(this, mRankList);
            mRecyclerView.setAdapter(mRankAdapter);
        } else {
            mRankAdapter.setList(mRankList);
            mRankAdapter.notifyDataSetChanged();
        }
    }


    public boolean isRightView() {
        return mIsRightView;
    }

    public void setRightView(boolean isRight) {
        mIsRightView = isRight;
    }

    public boolean isLeftView() {
        return mIsLeftView;
    }

    public void setLeftView(boolean isLeft) {
        mIsLeftView = isLeft;
    }

    public ViewGroup getPreviousLineViewGroup() {
        return mPreviousLineViewGroup;
    }

    public void setPreviousLineViewGroup(ViewGroup previousLineViewGroup) {
        mPreviousLineViewGroup = previousLineViewGroup;
    }

    public ViewGroup getPreviousViewGroup() {
        return mPreviousViewGroup;
    }

    /**
     * A null argument is ignored, so the previously recorded node is kept.
     */
    public void setPreviousViewGroup(ViewGroup previousViewGroup) {
        if (previousViewGroup != null) {
            mPreviousViewGroup = previousViewGroup;
        }
    }

    public void setScrollViewToFront() {
        // Raises the inflated tree above its siblings in mRootView.
        mTreeView.bringToFront();
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean isShow) {
        isDisplay = isShow;
    }

    public void setRecyclerViewScrollToIndex() {
        if (mRecyclerView != null) {
            // Jumps the ranking list back to its first row.
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void setPullTextViewTitle() {
        // Raising the header and then the back button puts both above the tree and panel, in
        // drawing order and for touch handling.
        mFrontView.setVisibility(View.VISIBLE);
        mFrontView.bringToFront();
        mBackView.bringToFront();
    }

    public void setRankTextViewTitle() {
        mFrontView.setVisibility(View.GONE);
    }

    private void startLoadingAni() {
        // Posted through runOnUiThread, so it can be called from any thread. stopLoadingAni
        // changes the view directly and relies on running on the main thread, which is where
        // Volley delivers responses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void stopLoadingAni() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void showSlideBottomPanel() {
        // After 500 ms the panel is hidden; both the isDisplay branch and the other branch call
        // hidePanel.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (isDisplay) {
                    if (mSlideBottomPanel != null) {
                        mSlideBottomPanel.hidePanel();
                    }
                } else {
                    if (mSlideBottomPanel != null) {
                        mSlideBottomPanel.hidePanel();
                    }
                }
            }
        }, DELAY * 10);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the bottom panel again whenever the activity returns to the foreground.
        showSlideBottomPanel();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int id = view.getId();
        // A touch on the panel clears its scroll tag. ScrollListener sets the tag back to true
        // when the ranking list goes idle.
        if (id == R.id.sbv) {
            if (mSlideBottomPanel != null) {
                mSlideBottomPanel.setScrollTag(false);
            }
        }
        // Returning true consumes the touch, so the panel's own onTouchEvent does not receive it.
        return true;
    }

    @Override
    public void onDetailSuccess(Book book) {
        // Called after BookDetailUtils has fetched the book that showDownloadDialog asked for; the
        // book is then queued with the download manager.
        MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(book, false, 0);
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        MethodUtil.getInstance().showToast(this, getString(R.string.network_poor));
    }

    @Override
    public void onUpdateQueueView() {
        // Reloads the row from the database so the bar's state type reflects the queue change. The
        // final local copy gives the runnable a stable reference.
        loadBook();
        final Book book = mBook;
        if (book == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setStateType(book.getLoadType());
                mProgressBar.invalidate();
            }
        });
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (loadInfor != null) {
            String bookGUID = loadInfor.getBookGUID();
            // Progress for other books is ignored.
            if (!bookGUID.equals(mBookGuid)) {
                return;
            }
            long cachedSize = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            long bookSize = loadInfor.getBookSize();
            // Cached bytes are clamped to the book size, so a cache of 52,000,000 bytes for a
            // 50,000,000-byte book counts as 50,000,000.
            if (cachedSize > bookSize) {
                cachedSize = bookSize;
            }
            // Percent of the book downloaded, for example 25,000,000 of 100,000,000 bytes gives
            // 25.0.
            float percent = cachedSize * 100f / bookSize;
            // Capped at 99.9, so only onDownloadSuccessful sets the book to 100. In the clamped
            // example above, 100 becomes 99.9.
            float bookPercent = (percent > 99.9f) ? 99.9f : percent;
            mBook.setDownloadPercent(bookPercent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setStateType(2);
                    mProgressBar.setProgress(mBook.getDownloadPercent());
                }
            });
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        // After this runs, percent is 100 and state is 3, so checkDownloaded will send taps on to
        // checkLockPage.
        if (!loadInfor.getBookGUID().equals(mBookGuid)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBook.setDownloadPercent(100f);
                mBook.setLoadState(3);
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setStateType(mBook.getLoadType());
                mProgressBar.invalidate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the activity finishes so the caller receives it.
        setResultCode();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are filtered before any view is handled.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            setResultCode();
        } else if (viewId == R.id.progressBar) {
            if (mBook == null) {
                return;
            }
            // State -1 queues the book with priority. State 2 calls ctrlDownloadToPause. States 0
            // and 1 call ctrlPauseOrWaitToDownload. Any other state does nothing.
            switch (mBook.getLoadState()) {
                case -1:
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(mBook, true, 0);
                    break;
                case 2:
                    MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mBookGuid, false);
                    break;
                case 0:
                case 1:
                    MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(mBookGuid, false);
                    break;
            }
        }
    }

    public void setResultCode() {
        // RESULT_OK is returned only if the most recent test result was RESULT_OK, because any
        // other result clears the flag.
        if (isNeedUpdate) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void setPanelTitle(boolean isShow) {
        // Records the panel's visibility for showSlideBottomPanel. The delayed runnable posted
        // below has an empty body.
        setDisplay(isShow);
        if (isShow) {
            mHandler.postDelayed(new Runnable() {
                public void run() {

                }
            }, 500);
        }
    }

    private void getRankInfo() {
        // GET request whose URL ends with the book GUID. The JSON body field is decrypted by
        // Cryption before it is parsed.
        String rankUrl = URLS.GET_RANK_INFO + mBookGuid;
        MxrRequest rankRequest = new MxrRequest(Request.Method.GET, rankUrl, null ,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // ResponseHelper handles error responses, and the list is left unchanged.
                if (ResponseHelper.isErrorResponse(response, DreamTreeActivity.this)) {
                    return;
                }
                String bodyJson = Cryption.decryption(response.optString("Body"));

                // A fresh list is created, so rows from an earlier response are not mixed in. If
                // parsing throws, this empty list is kept but the adapter is not touched.
                mRankList = new ArrayList<RankInfo>();
                try {
                    JSONArray jsonArray = new JSONArray(bodyJson);
                    for (int index = 0; index < jsonArray.length(); index ++) {
                        RankInfo rankInfo = new RankInfo();
                        int userId = jsonArray.optJSONObject(index).optInt("userId");
                        int userLevel = jsonArray.optJSONObject(index).optInt("userLevel");
                        String userName = jsonArray.optJSONObject(index).optString("userName");
                        String finishRate = jsonArray.optJSONObject(index).optString("finishRate");
                        String userIcon = jsonArray.optJSONObject(index).optString("userIcon");
                        // Rank is the 1-based array position, so the third element gets rank 3.
                        // Missing numeric fields read as 0.
                        rankInfo.setRankNum(index + 1);
                        rankInfo.setUserId(userId);
                        rankInfo.setUserLevel(userLevel);
                        rankInfo.setUserName(userName);
                        rankInfo.setFinishRate(finishRate);
                        rankInfo.setIconUrl(userIcon);
                        mRankList.add(rankInfo);
                    }
                    if (mRankAdapter == null) {
                        mRankAdapter = new RankAdapter(DreamTreeActivity.this, mRankList);
                        mRecyclerView.setAdapter(mRankAdapter);
                    } else {
                        mRankAdapter.setList(mRankList);
                        mRankAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MxrRequest.timeOutError(DreamTreeActivity.this, volleyError);
            }
        });
        VolleyManager.getInstance().addRequest(rankRequest);
    }

    private void getDreamTreeInfo() {
        startLoadingAni();
        // The user ID is encrypted and Base64-encoded, then Uri.encode escapes characters such as
        // +, / and = so they survive in the query string.
        final String dreamTreeInfoUrl = URLS.GET_KNOWLEDGE_TREE_INFO + mBookGuid + "&uid=" + Uri.encode(Base64.encode(Cryption.encryption(String.valueOf(mUserID), true)));
        MxrRequest dreamTreeInfoRequest = new MxrRequest(Request.Method.GET, dreamTreeInfoUrl, null ,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, DreamTreeActivity.this)) {
                    stopLoadingAni();
                    return;
                }

                String bodyJson = Cryption.decryption(response.optString("Body"));
                // The chapter list is rebuilt from scratch. A reload first removes the old views
                // through clearViewAndData.
                mChapterList = new ArrayList<ChapterInfo>();
                try {
                    JSONArray jsonArray = new JSONArray(bodyJson);
                    // totalCount counts sections in all chapters, and mSectionIndex numbers them
                    // in order. For chapters with 2 and 3 sections, totalCount is 5 and the
                    // indexes are 1, 2, then 3, 4, 5.
                    int totalCount = 0;
                    mSectionIndex = 0;
                    for (int outerIndex = 0; outerIndex < jsonArray.length(); outerIndex ++) {
                        ChapterInfo chapterInfo = new ChapterInfo();
                        List<SectionInfo> list = new ArrayList<SectionInfo>();
                        String subjectChapterName = jsonArray.optJSONObject(outerIndex).optString("subjectChapterName");
                        chapterInfo.setChapterName(subjectChapterName);
                        JSONArray sectionInfoJsonArray = jsonArray.optJSONObject(outerIndex).optJSONArray("subjectSectionInfos");
                        totalCount += sectionInfoJsonArray.length();
                        for (int innerIndex = 0; innerIndex < sectionInfoJsonArray.length(); innerIndex ++) {
                            mSectionIndex ++;
                            SectionInfo sectionInfo = new SectionInfo();
                            int subjectBookId = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("subjectBookId");
                            int subjectChapterId = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("subjectChapterId");
                            int subjectSectionId = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("subjectSectionId");
                            String subjectSectionName = sectionInfoJsonArray.optJSONObject(innerIndex).optString("subjectSectionName");
                            int lockStatus = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("lockStatus");
                            double correctRate = sectionInfoJsonArray.optJSONObject(innerIndex).optDouble("correctRate");
                            int questionLockStatus = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("questionLockStatus");
                            String lockValue = sectionInfoJsonArray.optJSONObject(innerIndex).optString("lockValue");
                            int finalLockStatus = sectionInfoJsonArray.optJSONObject(innerIndex).optInt("finalLockStatus");
                            sectionInfo.setFinalLockStatus(finalLockStatus);
                            sectionInfo.setBookId(subjectBookId);
                            sectionInfo.setChapterId(subjectChapterId);
                            sectionInfo.setSectionId(subjectSectionId);
                            sectionInfo.setSectionName(subjectSectionName);
                            sectionInfo.setLockStatus(lockStatus);
                            // The rate fraction becomes a truncated percent: 0.756 gives 75. A
                            // missing field reads as NaN, which the int cast turns into 0.
                            sectionInfo.setCorrectRate((int) (correctRate * 100));
                            sectionInfo.setQuestionLockStatus(questionLockStatus);
                            sectionInfo.setLockValue(lockValue);
                            sectionInfo.setSectionIndex(mSectionIndex);
                            list.add(sectionInfo);
                            chapterInfo.setSectionInfoList(list);
                        }
                        mChapterList.add(chapterInfo);
                    }
                    // Drawing happens here, on the main thread where Volley delivers responses.
                    drawViewByList(totalCount);
                } catch (JSONException e) {
                    // A malformed body stops the spinner and no tree is drawn.
                    stopLoadingAni();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoadingAni();
                MxrRequest.timeOutError(DreamTreeActivity.this, volleyError);
            }
        });
        VolleyManager.getInstance().addRequest(dreamTreeInfoRequest);
    }

    /**
     * Chapters are visited from last to first and each chapter's sections in order, each node
     * placed below the one before it. On a first draw both side flags are false, so an even total
     * starts on the right and an odd total on the left. Sides then alternate, and the lowest node
     * lands on the left: 4 nodes go R, L, R, L and 3 go L, R, L. The flags and previous views are
     * not reset between loads.
     */
    private void drawViewByList(int totalCount) {
        for (int outerIndex = mChapterList.size() - 1; outerIndex >= 0; outerIndex --) {
            final ChapterInfo chapterInfo = mChapterList.get(outerIndex);
            List<SectionInfo> sectionInfoList = mChapterList.get(outerIndex).getSectionInfoList();
            for (int innerIndex = 0; innerIndex < sectionInfoList.size(); innerIndex ++) {
                final int index = innerIndex;
                final List<SectionInfo> list = sectionInfoList;
                // Snapshots of the shared previous node and line, taken before this node's
                // drawLine call replaces them.
                final ViewGroup layoutPreviousGroup = getPreviousViewGroup();
                final ViewGroup layoutPreviousLineGroup = getPreviousLineViewGroup();
                final int outer = outerIndex;

                if (totalCount % 2 == 0) {
                    if (isRightView()) {
                        drawLeftView(outer, index, list, layoutPreviousGroup, layoutPreviousLineGroup, chapterInfo);
                    } else {
                        drawRightView(outer, index, list, layoutPreviousGroup, layoutPreviousLineGroup, chapterInfo);
                    }
                } else {
                    if (isLeftView()) {
                        drawRightView(outer, index, list, layoutPreviousGroup, layoutPreviousLineGroup, chapterInfo);
                    } else {
                        drawLeftView(outer, index, list, layoutPreviousGroup, layoutPreviousLineGroup, chapterInfo);
                    }
                }
            }
        }
        // Queued before the tree is attached; it runs 50 ms later on the main thread, after the
        // addView below.
        mHandler.sendEmptyMessageDelayed(SCROLL_DOWN, DELAY);
        try {
            // clearViewAndData detaches mTreeView before a reload, because adding a view that
            // already has a parent throws. Any exception here is swallowed, and the loading view
            // is left as it was.
            mRootView.addView(mTreeView);
            // The back button is raised again so the newly attached tree does not cover it.
            mBackView.bringToFront();
            stopLoadingAni();
        } catch (Exception e) {

        }
    }

    /**
     * index is the chapter position. The node is a square RelativeLayout sized by the 86
     * dimension, holding a centred medal icon with a progress ring over it. It is left-aligned
     * with a left margin from the 82 dimension.
     */
    private void drawLeftView(final int index, final int innerIndex, final List<SectionInfo> list, final ViewGroup layoutPreviousGroup, final ViewGroup layoutPreviousLineGroup, final ChapterInfo chapterInfo) {

        final SectionInfo sectionInfo = list.get(innerIndex);
        int rate = sectionInfo.getCorrectRate();
        RelativeLayout layoutGroup = new RelativeLayout(DreamTreeActivity.this);
        // The generated ID lets later nodes and lines refer to this node in BELOW rules.
        layoutGroup.setId(MethodUtil.generateViewId());
        // The SectionInfo tag travels to the separator line through drawLine.
        layoutGroup.setTag(sectionInfo);
        RelativeLayout.LayoutParams layoutGroupParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.login_register_86), (int) getResources().getDimension(R.dimen.login_register_86));
        // This chapter is drawn first, so its first node has no BELOW rule and sits at the top of
        // the container. Each of its later nodes goes under the previous node with a top margin
        // from the 25 dimension.
        if (index == mChapterList.size() - 1) {//最后一节课
            if (innerIndex == 0) {//最后一张的第一条
                layoutGroupParams.setMargins((int) getResources().getDimension(R.dimen.login_register_82), 0, 0, 0);
            } else {
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousGroup.getId());
                layoutGroupParams.setMargins((int) getResources().getDimension(R.dimen.login_register_82), (int) getResources().getDimension(R.dimen.login_register_25), 0, 0);
            }
        } else {//非最后一节课
            // In other chapters, the first node goes under the preceding chapter's separator line.
            if (innerIndex == 0) {
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousLineGroup.getId());
            } else {
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousGroup.getId());
            }
            layoutGroupParams.setMargins((int) getResources().getDimension(R.dimen.login_register_82), (int) getResources().getDimension(R.dimen.login_register_25), 0, 0);
        }
        layoutGroup.setLayoutParams(layoutGroupParams);

        ImageView iconImageView = new ImageView(DreamTreeActivity.this);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.login_register_82), (int) getResources().getDimension(R.dimen.login_register_82));
        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconImageView.setLayoutParams(ivParams);
        setNewMedalByProgress(sectionInfo, rate, iconImageView);

        CircleTreeView circleTreeView = new CircleTreeView(DreamTreeActivity.this);
        // At 100 the ring is left at its default progress; otherwise it shows the rate.
        if (rate == 100) {
        } else {
            circleTreeView.setProgress(rate);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleTreeView.setLayoutParams(params);

        layoutGroup.addView(iconImageView);
        // The ring is added after the icon, so it is drawn on top of it.
        layoutGroup.addView(circleTreeView);
        mViewGroupForScrollView.addView(layoutGroup);
        setRightView(false);
        setLeftView(true);

        // Must follow addView. drawLine records this node as the previous one and, for the last
        // section of a chapter, adds the separator line below it.
        drawLine(innerIndex, list, layoutPreviousGroup, layoutGroup);


        layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // The previous line is read when the tap happens, not when the node is drawn, so
                // it is the last separator line built by then.
                checkDownloaded(sectionInfo, (SectionInfo) getPreviousLineViewGroup().getTag());
            }
        });


    }

    /**
     * Mirror of drawLeftView, aligned to the parent's right edge. Each later ALIGN_PARENT_RIGHT or
     * setMargins call overwrites the earlier value, so the last setMargins in each branch is the
     * one that applies.
     */
    private void drawRightView(final int index, final int innerIndex, final List<SectionInfo> list, final ViewGroup layoutPreviousGroup, final ViewGroup layoutPreviousLineGroup, final ChapterInfo chapterInfo) {

        final SectionInfo sectionInfo = list.get(innerIndex);
        int rate = sectionInfo.getCorrectRate();
        RelativeLayout layoutGroup = new RelativeLayout(DreamTreeActivity.this);
        layoutGroup.setId(MethodUtil.generateViewId());
        layoutGroup.setTag(sectionInfo);
        RelativeLayout.LayoutParams layoutGroupParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.login_register_86), (int) getResources().getDimension(R.dimen.login_register_86));
        layoutGroupParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.login_register_82), 0);
        layoutGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (index == mChapterList.size() - 1) {//最后一节课
            if (innerIndex == 0) {//最后一张的第一条
                layoutGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutGroupParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.login_register_82), 0);
            } else {
                layoutGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousGroup.getId());
                layoutGroupParams.setMargins((int) getResources().getDimension(R.dimen.login_register_30), (int) getResources().getDimension(R.dimen.login_register_25), (int) getResources().getDimension(R.dimen.login_register_82), 0);
            }
        } else {//非最后一节课
            if (innerIndex == 0) {
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousLineGroup.getId());

            } else {
                layoutGroupParams.addRule(RelativeLayout.BELOW, layoutPreviousGroup.getId());
            }
            layoutGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutGroupParams.setMargins(0, (int) getResources().getDimension(R.dimen.login_register_25), (int) getResources().getDimension(R.dimen.login_register_82), 0);
        }
        layoutGroup.setLayoutParams(layoutGroupParams);

        final ImageView iconImageView = new ImageView(DreamTreeActivity.this);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.login_register_82), (int) getResources().getDimension(R.dimen.login_register_82));
        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconImageView.setLayoutParams(ivParams);
        setNewMedalByProgress(sectionInfo, rate, iconImageView);

        CircleTreeView circleTreeView = new CircleTreeView(DreamTreeActivity.this);
        // The ring starts at 0 and is then set to the rate unless the rate is 100.
        circleTreeView.setProgress(0);
        if (rate == 100) {
        } else {
            circleTreeView.setProgress(rate);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleTreeView.setLayoutParams(params);

        layoutGroup.addView(iconImageView);
        layoutGroup.addView(circleTreeView);
        mViewGroupForScrollView.addView(layoutGroup);
        setRightView(true);
        setLeftView(false);

        drawLine(innerIndex, list, layoutPreviousGroup, layoutGroup);


        layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                checkDownloaded(sectionInfo, (SectionInfo) getPreviousLineViewGroup().getTag());
            }
        });


    }

    /**
     * A stored percent of 100 or more is pinned to 100. Otherwise the percent is recomputed from
     * the cached byte count, for example 30,000,000 of 120,000,000 gives 25. A book size of zero
     * or less gives 0 and avoids dividing by it.
     */
    private void getDownloadProgress(Book book) {
        if (book == null) {
            return;
        }
        if (book.getDownloadPercent() >= 100) {
            book.setDownloadPercent(100);
            return;
        }
        long cacheSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
        if (book.getBookSize() <= 0) {
            book.setDownloadPercent(0f);
        } else {
            float downloadPercent = cacheSize * 100f / book.getBookSize();
            book.setDownloadPercent(downloadPercent);

        }
    }

    private void loadBook() {
        // BookMyFragment opens the tree without a book: no row to read (SQLite takes no null argument).
        mBook = mBookGuid == null ? null : MXRDBManager.getInstance(this).getBook(mBookGuid);
        // Replaces the stored percent with one derived from the download cache.
        getDownloadProgress(mBook);
    }

    /**
     * With no local book, a network check comes first and then the download offer. A partly
     * downloaded book in state 2 shows a notice and the bar; state -1 or 4 offers the download;
     * other states do nothing. A book at 100 percent or in state 3 goes on to the lock check, for
     * example percent 100 with state 2.
     */
    private void checkDownloaded(final SectionInfo sectionInfo, SectionInfo previousSectionInfo) {
        if (mBook == null) {
            // A null result from checkNetwork leads to the network error toast.
            if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
                MethodUtil.getInstance().showToast(this, getString(R.string.network_error));
                return;
            }
            showDownloadDialog();
            return;
        }
        if (mBook.getDownloadPercent() != 100 && mBook.getLoadState() != 3) {
            if (mBook.getLoadState() == 2) {
                showSingleDialog(getResources().getString(R.string.download_tip_message));
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(mBook.getDownloadPercent());
            } else if (mBook.getLoadState() == -1 || mBook.getLoadState() == 4) {
                showDownloadDialog();
            }
        } else {
            checkLockPage(sectionInfo);
        }
    }

    private void showDownloadDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).content(getResources().getString(R.string.not_book_local)).contentColor(getResources().getColor(R.color.text_normal_color))
                .positiveText(getResources().getString(R.string.confirm_message))
                .canceledOnTouchOutside(false)
                .positiveColor(getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The bar is shown at 0 with state type 2 before the detail request.
                        // onDetailSuccess then queues the download, and onDownLoading moves the
                        // bar.
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setStateType(2);
                        mProgressBar.setProgress(0);
                        BookDetailUtils.getBookDetail(mBookGuid, DreamTreeActivity.this, false);
                        dialog.dismiss();
                    }
                })
                .negativeText(getResources().getString(R.string.delete_no))
                .negativeColor(getResources().getColor(R.color.text_assistant_color))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        materialDialog.show();
    }

    private void showGoPractiseDialog(final ArrayList<CardCourse> cardCourses, final SectionInfo sectionInfo) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).content(getResources().getString(R.string.go_practice)).contentColor(getResources().getColor(R.color.text_normal_color))
                .positiveText(getResources().getString(R.string.go_to_do_exercise))
                .canceledOnTouchOutside(false)
                .positiveColor(getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The first card course whose chapter ID or parent chapter ID equals the
                        // section's chapter ID is opened. If none matches, the dialog simply
                        // closes.
                        for (CardCourse cardCourse : cardCourses) {
                            if (cardCourse.getChapterID() == sectionInfo.getChapterId() || cardCourse.getParentChapterID() == sectionInfo.getChapterId()) {
                                stopLoadingAni();
                                goTestTipActivity(cardCourse);
                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .negativeText(getResources().getString(R.string.login_no))
                .negativeColor(getResources().getColor(R.color.text_assistant_color))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        stopLoadingAni();
                        dialog.dismiss();
                    }
                })
                .build();

        materialDialog.show();

    }

    private void showSingleDialog(String message) {
        // Message dialog with a single confirm button, which cannot be dismissed by tapping
        // outside it.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).content(message).contentColor(getResources().getColor(R.color.text_normal_color))
                .canceledOnTouchOutside(false)
                .positiveText(getResources().getString(R.string.confirm_message))
                .positiveColor(getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        materialDialog.show();
    }

    /**
     *@descrpiton 获取卡片
     */
    private void xmlParseCardCourse() {
        // Fills mCardCourseList and mMarkersList from XMLParse after it parses config.xml under
        // the book's folder. checkLockPage calls this again so the lists reflect the file as it is
        // at tap time.
        if (mBookGuid != null) {
            //目录内容路径
            mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBookGuid);
            final String catalogPath = mBookPath + "/others/config.xml";
            XMLParse.getInstance().parseAllCourses(catalogPath);
            mCardCourseList = XMLParse.getInstance().getCardCourses();
            mMarkersList = XMLParse.getInstance().getMarkers();
        }
    }

    private void xmlParseLockPage() {

        //获取锁定页pageindex
        final String lockPager = mMxrFileListManager.getLockedPage(this, mBookGuid);
        // With no locked page ID, or an activated book, mLockedPageIndex keeps its current value,
        // which is -1 after a completed purchase.
        if (TextUtils.isEmpty(lockPager) || DBActivationManager.getInstance().isBookActivated(this, mBookGuid)) {
            return;
        }
        if (mMarkersList != null && mMarkersList.size() > 0) {
            for (int i = 0; i < mMarkersList.size(); i++) {
                final Marker marker = mMarkersList.get(i);
                if (marker == null) {
                    continue;
                }
                // The first marker whose ID equals the locked page ID supplies the page index. If
                // no marker matches, the old value stays.
                if (lockPager.equals(marker.getMarkerID())) {
                    mLockedPageIndex = marker.getPageIndex();
                    return;
                }
            }
        }
    }

    /**
     * @descrpiton 检测是否需要提示做题
     */
    public void checkLockPage(SectionInfo sectionInfo) {
        xmlParseCardCourse();//获取章节信息
        xmlParseLockPage();//锁定页
        boolean isNeedLockPage = true;
        if (mCardCourseList != null && mCardCourseList.size() > 0) {//如果有章节信息
            if (mLockedPageIndex != -1) {//如果存在锁定页
                int allPage = 0;
                // Sums the page counts of the first sectionIndex card courses. Take locked page 7
                // and courses of 3, 3 and 4 pages. Section index 3 gives running sums 3, 6, 10;
                // since 7 ≤ 10, the unlock dialog appears. Section index 2 stops at 6, so the
                // practice dialog appears.
                for (int index = 0; index < sectionInfo.getSectionIndex(); index ++) {//找出目标页
                    allPage += mCardCourseList.get(index).getPageIndexs().size();
                    if (mLockedPageIndex <= allPage) {//包括锁定页跳转锁定页弹框
                        showUnlockDialog();
                        isNeedLockPage = false;//不再弹出未解锁Dialog
                        break;
                    }
                }
                if (isNeedLockPage) {//如果锁定页不包括之前的页面跳转弹框
                    showGoPractiseDialog(mCardCourseList, sectionInfo);
                }
            } else {
                // isLock was set by setNewMedalByProgress when the section's final lock status was
                // not 1. The message wraps the section's lock value between two resource strings.
                if (sectionInfo.isLock()) {
                    showSingleDialog(getResources().getString(R.string.go_practice_message1) + sectionInfo.getLockValue() + getResources().getString(R.string.go_practice_message2));
                } else {
                    showGoPractiseDialog(mCardCourseList, sectionInfo);
                }
            }
        } else {
            // With no card courses parsed, nothing can be opened, so a download error toast is
            // shown.
            Toast.makeText(DreamTreeActivity.this, getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            stopLoadingAni();
        }

    }

    /**
     * @descrpiton 跳转做题页面
     */
    public void goTestTipActivity(final CardCourse cardCourse) {
        // The parent chapter ID is sent under two keys. The result returns to onActivityResult
        // with TEST_ACTIVITY_REQUEST.
        Intent intent = new Intent(this, TestTipActivity.class);
        intent.putExtra("unlockScore", cardCourse.getLockScore());
        intent.putExtra("testCount", cardCourse.getTestPaperCount());
        intent.putExtra("chapterID", cardCourse.getChapterID());
        intent.putExtra("pertain_chapterID", cardCourse.getParentChapterID());
        intent.putExtra("bookGuid", mBookGuid);
        intent.putExtra("courseID", cardCourse.getCardName());
        intent.putExtra("parentChapterID", cardCourse.getParentChapterID());
        startActivityForResult(intent, TEST_ACTIVITY_REQUEST);
    }

    /**
     * 解锁对话框
     */
    private void showUnlockDialog() {
        // Relies on mBook being non-null, which holds because checkLockPage is reached only
        // through checkDownloaded after its null check. The price comes from the database, or from
        // the file list's book info when the database has no row.
        stopLoadingAni();
        double price = 0.00f;
        int priceType = 0;
        Book book = MXRDBManager.getInstance(this).getUnlockTypeAndPrice(mBookGuid);
        if (book != null) {
            price = book.getBookPrice();
            priceType = book.getUnlockType();
        } else {
            MXRFileListManager mxrFileListManager = new MXRFileListManager();
            ResBookInfo resBookInfo = mxrFileListManager.getBookInfo(DreamTreeActivity.this, mBook.getGUID(), false);
            if (resBookInfo != null) {
                price = resBookInfo.getBookPrice();
                priceType = resBookInfo.getUnlockType();
            }
        }
        // A price of zero means there is nothing to unlock, so the flow ends here.
        if (price == 0.00f) {
            return;
        }
        mBook.setUnlockType(priceType);
        mBook.setBookPrice(price);
        UnlockBook unlockBook = new UnlockBook(DreamTreeActivity.this, mBook);
        unlockBook.setExternalUnlock(false);
        unlockBook.unlockBook(0);
        unlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
            @Override
            public boolean unlockSuccess(BookInfo bookInfo) {

                // A matching unlock records the activation through responsePurchaseCompleted.
                if (bookInfo.getGUID() == mBook.getGUID()) {
                    responsePurchaseCompleted(mBookGuid);
                    return true;
                }

                return true;
            }

            @Override
            public void unlockFail(BookInfo bookInfo) {
                if (bookInfo.getGUID() == mBook.getGUID()) {
                    responsePurchaseFailed();
                }
            }

            @Override
            public void unlockCancel(BookInfo bookInfo) {

            }
        });
    }

    /**
     * description：购买成功回调
     */
    private void responsePurchaseCompleted(String bookGUID) {
        if (TextUtils.isEmpty(bookGUID)) {
            return;
        }
        // Saves an activation with state 0 for the GUID. The next xmlParseLockPage then sees the
        // book as activated and keeps mLockedPageIndex at the -1 set below.
        final BookActivation bookActivation = new BookActivation();
        bookActivation.setBookGUID(bookGUID);
        bookActivation.setActivatState(0);
        //新增激活
        DBActivationManager.getInstance().saveBookActivation(this, bookActivation);
        mLockedPageIndex = -1;
    }

    private void responsePurchaseFailed() {

    }

    /**
     * When lock status is 0, the medal follows the rate: 0 gives the unlock icon, 100 the finish
     * medal, anything between the half medal. Otherwise question lock status 1 uses the same rate
     * medals, and any other value shows the test lock and marks the section locked.
     */
    private void setMedalByProgress(SectionInfo sectionInfo, double rate, ImageView iconImageView) {
        if (sectionInfo.getLockStatus() == 0) {
            iconImageView.setBackgroundResource(R.drawable.knowledge_tree_unlock);
            if (rate == 0) {
                iconImageView.setBackgroundResource(R.drawable.knowledge_tree_unlock);
            } else if (rate == 100) {
                iconImageView.setBackgroundResource(R.drawable.finish_medal);
            } else {
                iconImageView.setBackgroundResource(R.drawable.half_medal);
            }
        } else if (sectionInfo.getQuestionLockStatus() == 0) {
            iconImageView.setBackgroundResource(R.drawable.test_lock);
            sectionInfo.setLock(true);
        } else if (sectionInfo.getQuestionLockStatus() == 1) {
            if (rate == 0) {
                iconImageView.setBackgroundResource(R.drawable.knowledge_tree_unlock);
            } else if (rate == 100) {
                iconImageView.setBackgroundResource(R.drawable.finish_medal);
            } else {
                iconImageView.setBackgroundResource(R.drawable.half_medal);
            }
        } else {
            iconImageView.setBackgroundResource(R.drawable.test_lock);
            sectionInfo.setLock(true);
        }
    }

    private void setNewMedalByProgress(SectionInfo sectionInfo, double rate, ImageView iconImageView) {
        int lockStatus = sectionInfo.getFinalLockStatus();
        // Final lock status 1 shows a medal based on the rate, for example 75 gives half_medal.
        // Any other value shows the test lock and sets isLock, which checkLockPage reads.
        if (lockStatus == 1) {
            iconImageView.setBackgroundResource(R.drawable.knowledge_tree_unlock);
            if (rate == 0) {
                iconImageView.setBackgroundResource(R.drawable.knowledge_tree_unlock);
            } else if (rate == 100) {
                iconImageView.setBackgroundResource(R.drawable.finish_medal);
            } else {
                iconImageView.setBackgroundResource(R.drawable.half_medal);
            }
        } else {
            sectionInfo.setLock(true);
            iconImageView.setBackgroundResource(R.drawable.test_lock);
        }
    }

    private void drawLine(final int innerIndex, final List<SectionInfo> list, final ViewGroup layoutPreviousGroup, final ViewGroup layout) {
        // Records this node so the next section of the chapter is placed below it.
        setPreviousViewGroup(layout);
        // After a chapter's last section, a full-width line is added 30 units below the node,
        // tagged with that section. It becomes the anchor for the next chapter's first node.
        if (innerIndex == list.size() - 1) {

            RelativeLayout layoutGroupLine = new RelativeLayout(DreamTreeActivity.this);
            layoutGroupLine.setTag(getPreviousViewGroup().getTag());
            layoutGroupLine.setBackgroundResource(R.drawable.dream_tree_line);
            layoutGroupLine.setId(MethodUtil.generateViewId());
            RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.login_register_2));
            paramsLine.setMargins(0, (int) getResources().getDimension(R.dimen.login_register_30), 0, 0);
            paramsLine.addRule(RelativeLayout.BELOW, mPreviousViewGroup.getId());
            layoutGroupLine.setLayoutParams(paramsLine);
            mViewGroupForScrollView.addView(layoutGroupLine);

            setPreviousLineViewGroup(layoutGroupLine);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK sets the update flag, but only the test request triggers a reload. Old
        // views are cleared before the new requests, so the tree can be attached again when they
        // finish.
        if (resultCode == RESULT_OK) {
            isNeedUpdate = true;
            switch(requestCode) {
                case TEST_ACTIVITY_REQUEST:
                    showSlideBottomPanel();
                    clearViewAndData();
                    getRankInfo();
                    getDreamTreeInfo();
                    break;
            }
        } else {
            // Any other result clears the flag, so a later back press reports RESULT_CANCELED.
            isNeedUpdate = false;
        }
    }

    private void clearViewAndData() {
        if (mRankList != null) {
            mRankList.clear();
        }
        if (mChapterList != null) {
            mChapterList.clear();
        }
        // Removes all nodes and lines. Detaching mTreeView lets drawViewByList add it to mRootView
        // again.
        mViewGroupForScrollView.removeAllViews();
        mRootView.removeView(mViewGroupForScrollView);
        mRootView.removeView(mTreeView);
    }

    /**
     * When the ranking list comes to rest, records the last visible row and restores the panel's
     * scroll tag that onTouch cleared.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                if (mSlideBottomPanel != null) {
                    mSlideBottomPanel.setScrollTag(true);
                }
            }
        }
    }

}
