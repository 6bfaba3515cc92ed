/*
 * Shows reading recommendations for one book and collects the reader's rating and comment for it.
 * On view creation it fetches an encrypted list of recommended books and keeps the whole list in
 * mAllBookList. It shows a page of two books in landscape or three in portrait through setData and
 * a horizontal RecyclerView. Download and update callbacks edit the state and percent of the shown
 * StoreBook entries, then post LOAD_BOOKDATA to mHandler so the adapter is notified from the
 * handler's thread. A star widget and RecommendDialog take a score and comment, and a rightward
 * swipe hands control back to the host through IRecommendFragment.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.oldapp.dreambook.adapter.RecommendBookAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.LightControlDialog;
import com.syviria.oldapp.dreambook.view.dialog.RecommendDialog;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.syviria.oldapp.dreambook.view.widget.VerticalScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a Fragment, the class is the detail callback for BookDetailUtils, a download
 * listener, a book-update listener and the touch listener of its own scroll view, so all of these
 * land on the same instance state.
 */
@SuppressWarnings("ALL")
public class RecommendFragment extends Fragment implements BookDetailUtils.BookDetail, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, View.OnTouchListener {
    /**
     * Star widget whose filled count is half the stored score: starNum is getFillStars() * 2, and
     * scores are shown back as starNum / 2.
     */
    private StarView mRbHeart;
    private LinearLayout ll_read_recommend, mLlComment;
    private TextView llChange, mTvComment, mTvCommentSecond;
    private ImageView mLightView, mBackIcon;
    private RecyclerView recommendBookRecycler;
    private RecommendBookAdapter recommendBookAdapter;
    private VerticalScrollView scrollView;
    /**
     * GUID of the book being read; it is used in the recommend URL, the rating and comment calls,
     * and the quiz id update.
     */
    private String bookGuid = null;
    private UnlockBook mUnlockBook;
    private LinearLayout mLoadingFailedLayout;
    private RelativeLayout mProgress, mRlComment;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment; the callbacks post here instead of touching the adapter on whatever
     * thread they arrive on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    // setData(false) only notifies an existing adapter, so nothing is rebuilt
                    // here.
                    if (mBookList != null && mBookList.size() > 0) {
                        setData(false);
                    }
                    break;
            }
        }
    };
    /**
     * A constant int, so it can be used as a case label in the handler's switch.
     */
    private final int LOAD_BOOKDATA = 1;
    /**
     * Taken by refreshBookState, onDetailSuccess and onBookHasUpdate around their loops over
     * mBookList.
     */
    private Object mListLock = new Object();
    /**
     * Page of books currently shown: at most two in landscape and at most three in portrait,
     * sliced from mAllBookList.
     */
    private List<StoreBook> mBookList = new ArrayList<StoreBook>();
    /**
     * Full recommendation list from the server; the change button slices pages out of it.
     */
    private List<StoreBook> mAllBookList = new ArrayList<StoreBook>();
    /**
     * Index in mAllBookList where the shown page starts; it advances in steps of 2 or 3 and is
     * handed to the host on swipe.
     */
    private int currentPos = 0;
    /**
     * Set once in initViews from the current configuration; it chooses the page size of 2 or 3.
     */
    private boolean isLandscape = false;
    /**
     * Gates every download and update callback; it starts true and initViews sets it true again.
     */
    private boolean isRecommendPage = true;
    private IRecommendFragment iRecommendFragment;
    private View mQaView, mQaLine;
    /**
     * Quiz id for the book; 0 hides the quiz entry and its divider.
     */
    private int qaId = 0;
    /**
     * Value of the "oriention" argument, defaulting to 1; 0 lets the activity rotate freely and
     * picks the one-line prompt texts, while 1 picks the shorter text plus a second prompt line.
     */
    private int orientation = 1;
    /**
     * Static, so every newInstance call overwrites it for all instances; 0 shows the star rating
     * prompt and any other value hides the stars.
     */
    private static int isComment;
    private static int mUserStarNum;
    /**
     * Stays empty when no user is logged in, because onCreate returns before filling it.
     */
    private String mUserId = "";
    /**
     * Score on the doubled scale, for example 3 filled stars give 6.
     */
    private float starNum = 0;
    private RecommendDialog recommendDialog = null;
    private static final int REQUEST_CODE_EXAM_CANCEL = 100;

    /**
     * isPreComment and star go into static fields, not the Bundle, so unlike the other arguments
     * they are not restored when the system recreates the fragment from its arguments. The Bundle
     * keys must match the ones read in onCreate.
     */
    public static RecommendFragment newInstance(int oriention, String bookGuid, int qaID, int isPreComment, int star,
                                                int position, List<StoreBook> recommendList) {
        RecommendFragment fragment = new RecommendFragment();
        isComment = isPreComment;
        mUserStarNum = star;
        Bundle args = new Bundle();
        args.putInt("oriention", oriention);
        args.putString("guid", bookGuid);
        args.putInt(".qa_id", qaID);
        args.putInt(".recommend_list_position", position);
        args.putSerializable(".recommend_book_list", (Serializable) recommendList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            orientation = args.getInt("oriention", 1);
            // Orientation 0 releases any orientation lock the activity holds.
            if (orientation == 0) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            bookGuid = args.getString("guid");
            qaId = args.getInt(".qa_id", 0);
            currentPos = args.getInt(".recommend_list_position", 0);
            // This list is replaced by an empty one in initViews and later by the server response.
            mAllBookList = (List<StoreBook>) args.getSerializable(".recommend_book_list");
        }
        User mUser = MXRDBManager.getInstance(getActivity()).getUserIfExist();
        // Without a logged-in user recommendDialog stays null, so the comment click and the
        // low-score branch of onFinishGrade open nothing.
        if (mUser == null) return;
        mUserId = String.valueOf(mUser.getUserID());
        recommendDialog = new RecommendDialog(getActivity());
        // A non-empty message posts the comment with its score. An empty message only matters
        // before a first comment: a score above 4 just fills the stars, for example 8 fills 4,
        // while 4 or less clears them and records a zero score locally.
        recommendDialog.setCommentCompleteListener(new RecommendDialog.CommentCompleteListener() {
            @Override
            public void complete(String message, float star) {
                starNum = star;
                if (!TextUtils.isEmpty(message)) {
                    commentBook(bookGuid, message, starNum);
                } else if (isComment == 0) {
                    if (starNum > 4) {
                        mRbHeart.setStarFillCount(getActivity(), starNum / 2);
                    } else {
                        mRbHeart.setStarFillCount(getActivity(), 0);
                        ConnectServerFacade.getInstance().addBookRecommend(getContext(), bookGuid, 0, mUserId);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the listeners register, so a download callback that arrives at
        // once already has a recycler and lists to work on.
        initViews(view);
        initListener();
    }

    /**
     * Registration is paired with the unregister calls in onDestroy.
     */
    private void initListener() {
        MXRDownloadManager.getInstance(getContext()).registerDownloadListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
    }

    /**
     * Reads the live configuration, so the page size follows the orientation at the moment
     * initViews runs.
     */
    public void isLandscape() {
        int currentorientation = getResources().getConfiguration().orientation;
        if (currentorientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    public void initViews(View view) {
        isLandscape();
        scrollView = (VerticalScrollView) view.findViewById(R.id.scrollView);
        ll_read_recommend = (LinearLayout) view.findViewById(R.id.ll_read_recommend);
        llChange = (TextView) view.findViewById(R.id.recommend_change_list);
        mBackIcon = (ImageView) view.findViewById(R.id.iv_back_recommend);
        mLoadingFailedLayout = (LinearLayout) view.findViewById(R.id.load_failed);
        mProgress = (RelativeLayout) view.findViewById(R.id.recommend_progress);
        mRlComment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        mLlComment = (LinearLayout) view.findViewById(R.id.ll_comment);
        mTvComment = (TextView) view.findViewById(R.id.tv_comment);
        mTvCommentSecond = (TextView) view.findViewById(R.id.tv_comment_second);
        // The comment views may be absent from the inflated layout, so their listeners are
        // attached only when they are found.
        if (mRlComment != null) {
            mRlComment.setOnClickListener(onClick);
        }
        if (mLlComment != null) {
            mLlComment.setOnClickListener(onClick);
        }
        llChange.setOnClickListener(onClick);
        mBackIcon.setOnClickListener(onClick);
        // Touches on the scroll view feed onTouch, which turns horizontal swipes into a toast or
        // closing the page.
        scrollView.setOnTouchListener(this);
        mQaView = view.findViewById(R.id.iv_recommend_qa);
        mQaLine = view.findViewById(R.id.line_recommend_qa);
        if (mQaView != null) {
            mQaView.setOnClickListener(onClick);
        }
        // A book without a quiz hides the quiz button and its divider.
        if (qaId == 0) {
            if (mQaView != null) {
                mQaView.setVisibility(View.GONE);
            }
            if (mQaLine != null) {
                mQaLine.setVisibility(View.GONE);
            }
        }

        recommendBookRecycler = (RecyclerView) view.findViewById(R.id.recommend_book_recyclerView);
        recommendBookRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false));
        mLightView = (ImageView) view.findViewById(R.id.iv_light_control);
        mLightView.setOnClickListener(onClick);
        mRbHeart = (StarView) view.findViewById(R.id.rb_heart);
        mRbHeart.setStarImage(R.drawable.icon_markerecommend_largestar, R.drawable.icon_markerecommend_largestar_un);
        // A score above 4 is posted at once; a lower one opens the dialog to ask why. For example,
        // 2 filled stars give 4 and open the dialog, while 3 filled stars give 6 and are sent.
        mRbHeart.setOnFinishGradeListener(new StarView.OnFinishGradeListener() {
            @Override
            public void onFinishGrade() {
                starNum = mRbHeart.getFillStars() * 2;
                if (starNum > 4) {
                    ConnectServerFacade.getInstance().addBookRecommend(getActivity(), bookGuid, starNum, mUserId);
                } else {
                    if (recommendDialog != null && !recommendDialog.isShowing()) {
                        recommendDialog.show();
                        recommendDialog.setBookData(bookGuid, mUserId, starNum, isComment, mUserStarNum);
                    }
                }
            }
        });
        isRecommendPage = true;
        // The list passed in the arguments is dropped here, so the change button has nothing to
        // slice until the server responds.
        mAllBookList = new ArrayList<StoreBook>();
        try {
            mProgress.setVisibility(View.VISIBLE);
            // The progress view stays visible until the response or error handler hides it.
            startSearchFromServer(URLS.GET_RECOMMEND_BOOK_LIST + "?bookGuid=" + bookGuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the rating prompt from isComment and orientation, and may restore an unsent local
        // score.
        getBookCommentList();
    }

    /**
     * Unregistering stops manager callbacks; nulling mHandler makes any callback that still
     * arrives skip its post, since each one checks for null.
     */
    @Override
    public void onDestroy() {
        MXRDownloadManager.getInstance(getContext()).unregisterDownloadListner(this);
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK means the quiz has been taken down (ExamActivity found no
        // quiz). The quiz entry is hidden and the book's qa id is cleared in the database.
        if (requestCode == REQUEST_CODE_EXAM_CANCEL && resultCode == Activity.RESULT_OK) {
            if (mQaView != null) {
                mQaView.setVisibility(View.GONE);
            }
            if (mQaLine != null) {
                mQaLine.setVisibility(View.GONE);
            }
            MXRDBManager.getInstance(getActivity()).updateBookQaId(bookGuid, 0);
        }
    }

    /**
     * Opens a new LightControlDialog each time the light icon is tapped.
     */
    public void showLightControlDialog() {
        new LightControlDialog(getActivity()).show();
    }

    /**
     * Passing false with an existing adapter only redraws the shown list in place; passing true,
     * or having no adapter yet, builds a new adapter with the click handler and attaches it. Page
     * changes and server loads pass true, and handler refreshes pass false.
     */
    private void setData(boolean refresh) {
        if (mBookList != null && mBookList.size() > 0) {
            if (recommendBookAdapter != null && !refresh) {
                recommendBookAdapter.notifyDataSetChanged();
            } else {
                recommendBookAdapter = new RecommendBookAdapter(getActivity(), mBookList);
                recommendBookAdapter.setOnItemClickListener(new RecommendBookAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(StoreBook book) {
                        if (book == null) return;
                        // -1: not downloaded, 3: download complete
                        if (book.getLoadState() == -1 && StringKit.isEmpty(book.getBookType())) {
                            // The detail result arrives in onDetailSuccess, which swaps in the
                            // fresh book and starts unlock and download, or in onDetailFailed.
                            BookDetailUtils.getBookDetail(book.getGUID(), RecommendFragment.this, false);
                            DataStatistics.getInstance(getActivity()).Reading_page_pressDownload();
                        } else if (book.getLoadState() == 3) {
                            if (iRecommendFragment != null) {
                                iRecommendFragment.reOpenBaseARActivity(book);
                            }
                        } else {
                            // Any other state, such as -2 for a book needing an update or a known
                            // book type, goes straight to unlock and download with the same
                            // argument used in onDetailSuccess.
                            mUnlockBook = new UnlockBook(getActivity(), book);
                            mUnlockBook.unLockAndDownload(3);
                        }

                    }
                });
                recommendBookRecycler.setAdapter(recommendBookAdapter);
            }

        }
    }

    /**
     * @param updateState 是否只更新图书状态
     */
    private void refreshBookState(boolean updateState) {
        // Merges database rows into the shown entries by GUID: a row needing an update sets -2, a
        // row at 100 percent or state 3 sets 3 and 100, and any other row copies its state and a
        // percent recomputed from cached bytes. When updateState is false the metadata is also
        // copied; the server load passes false and queue updates pass true.
        if (mBookList == null || mBookList.size() == 0) return;
        List<Book> bookList = MXRDBManager.getInstance(getActivity()).getAllBooks();
        if (bookList == null || bookList.size() == 0) return;
        for (Book dbBook : bookList) {
            if (dbBook.isNeedUpdate()) {
                // This changes only the in-memory database row, so the inner loop sees the same -2
                // state.
                dbBook.setLoadState(-2);
            }
            synchronized (mListLock) {
                for (StoreBook storeBook : mBookList) {
                    if (dbBook.getGUID().equals(storeBook.getGUID())) {
                        if (dbBook.isNeedUpdate()) {
                            storeBook.setLoadState(-2);
                        } else if (dbBook.getDownloadPercent() >= 100f || dbBook.getLoadState() == 3) {
                            storeBook.setLoadState(3);
                            storeBook.setDownloadPercent(100f);
                        } else {
                            resetDownloadPercent(dbBook);
                            storeBook.setLoadState(dbBook.getLoadState());
                            storeBook.setDownloadPercent(dbBook.getDownloadPercent());
                        }

                        if (!updateState) {
                            storeBook.setId(dbBook.getID());
                            storeBook.setBookId(dbBook.getBookID());
                            storeBook.setDownloadTimes((int) dbBook.getDownloadTime());
                            storeBook.setBookReadTimes((int) dbBook.getReadTime());
                            storeBook.setBookSize(dbBook.getBookSize());
                            storeBook.setBookPress(dbBook.getPressID());
                            storeBook.setBookType(dbBook.getBookType());
                            storeBook.setCreateDate(dbBook.getCreateDate());
                            storeBook.setAppDownloadPath(dbBook.getPath());
                            storeBook.setFileListURL(dbBook.getFileListURL());
                            storeBook.setSerialNum(dbBook.getSerialNum());
                            storeBook.setUnlockType(dbBook.getUnlockType());
                            storeBook.setBookTagList(dbBook.getBookTagList());
                            storeBook.setBookListID(dbBook.getBookListID());
                            storeBook.setLockedPage(dbBook.getLockedPage());
                            storeBook.setVipFlag(dbBook.getIsVipBook());
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the percent from cached downloaded bytes, clamped to the book size. For example,
     * 5,000,000 bytes of 20,000,000 give 25. A zero byte count or zero size gives 0, which also
     * keeps the division from running with a zero divisor.
     */
    private void resetDownloadPercent(Book dbBook) {
        if (dbBook.getDownloadPercent() < 100f) {
            long progress = DownloadHelper.getInstance().getCachedProgressData(dbBook.getGUID());
            if (progress > dbBook.getBookSize()) {
                progress = dbBook.getBookSize();
            }

            if (progress == 0 || dbBook.getBookSize() == 0) {
                dbBook.setDownloadPercent(0);
            } else {
                float downloadPercent = progress * 100f / dbBook.getBookSize();
                dbBook.setDownloadPercent(downloadPercent);
            }
        } else {
            dbBook.setDownloadPercent(100f);
        }
    }

    private void startSearchFromServer(String urlString) {
        MxrRequest request = new MxrRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.setVisibility(View.GONE);
                if (ResponseHelper.isErrorResponse(response, getActivity())) {
                    checkEmpty();
                    return;
                }
                JSONArray jArray = null;
                // The Body field is decrypted and then parsed as a JSON array of book objects.
                String json = Cryption.decryption(response.optString("Body"));
                StoreBook storeBook = null;
                List<StoreBook> mSearchSotreBookList = new ArrayList<StoreBook>();
                // Each response replaces the full list, so only the latest server result is paged.
                mAllBookList = new ArrayList<StoreBook>();
                try {
                    jArray = new JSONArray(json);
                    if (jArray.length() != 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.optJSONObject(i);
                            // A null array entry still adds an empty StoreBook, so indexes stay
                            // aligned with the server array.
                            storeBook = new StoreBook();
                            if (jObject != null) {
                                storeBook.setBookName(jObject.optString("bookName"));
                                storeBook.setBookDesc(jObject.optString("bookDESC"));
                                storeBook.setGUID(jObject.optString("bookGUID"));
                                storeBook.setStars(jObject.optInt("bookStar", 0));
                                storeBook.setCoverImagePath(jObject.optString("bookCoverURL"));
                                storeBook.setVipFlag(jObject.optInt("vipFlag"));
                            }
                            mSearchSotreBookList.add(storeBook);
                            // The first two entries in landscape, or three in portrait, are
                            // appended to mBookList as the first page, matching currentPos 0.
                            if (isLandscape) {
                                if (i < 2) {
                                    mBookList.add(storeBook);
                                }
                            } else {
                                if (i <= 2) {
                                    mBookList.add(storeBook);
                                }
                            }
                        }
                        mAllBookList.addAll(mSearchSotreBookList);
                        //书籍是否有更新
                        refreshBookState(false);
                        setData(true);
                        checkEmpty();
                    } else {
                        checkEmpty();
                    }
                } catch (JSONException e1) {
                    // A malformed body falls back to the empty check, which shows the failure
                    // layout if no page is shown.
                    checkEmpty();
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                checkEmpty();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Always hides the progress view; the failure layout is shown only while no book is on the
     * shown page.
     */
    private void checkEmpty() {
        mProgress.setVisibility(View.GONE);
        if (mBookList == null || mBookList.size() <= 0) {
            mLoadingFailedLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The fresh book replaces the entry with the same GUID at the same index, so the page order
     * holds, and then unlock and download start on the fresh copy.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book == null) return;
        StoreBook mStoreBook = ConversionUtils.bookToStoreBook(book);
        synchronized (mListLock) {
            for (int i = 0; i < mBookList.size(); i++) {
                StoreBook mBook = mBookList.get(i);
                if (book.getGUID().equals(mBook.getGUID())) {
                    mBookList.remove(i);
                    mBookList.add(i, mStoreBook);
                    break;
                }
            }
        }

        mUnlockBook = new UnlockBook(getActivity(), mStoreBook);
        // 下载和解锁的入口
        mUnlockBook.unLockAndDownload(3);
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(getActivity(), getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Queue changes refresh only states and percents, then redraw through the handler.
     */
    @Override
    public void onUpdateQueueView() {
        if (isRecommendPage) {
            refreshBookState(true);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOAD_BOOKDATA);
            }
        }
    }

    /**
     * Computes the percent from cached bytes clamped to the book size and caps it at 99.9, so 100
     * and state 3 come only from onDownloadSuccessful. For example, 19,990,000 of 20,000,000 bytes
     * gives 99.95, shown as 99.9. A byte count of 0 posts nothing, and with a size of 0 the clamp
     * turns any larger count into 0.
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (isRecommendPage) {
            if (mBookList == null) return;
            if (loadInfor != null) {
                //刷新当前下载Item
                long progress = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
                if (progress > loadInfor.getBookSize()) {
                    progress = loadInfor.getBookSize();
                }
                if (progress != 0) {
                    float downloadPercent = progress * 100f / loadInfor.getBookSize();
                    if (downloadPercent > 99.9f) {
                        downloadPercent = 99.9f;
                    }
                    for (StoreBook mStoreBook : mBookList) {
                        if (mStoreBook.getGUID().equals(loadInfor.getBookGUID())) {
                            mStoreBook.setDownloadPercent(downloadPercent);
                            mStoreBook.setLoadState(2);
                            break;
                        }
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (isRecommendPage) {
            if (loadInfor == null || mBookList == null) return;
            for (StoreBook mStoreBook : mBookList) {
                if (mStoreBook.getGUID().equals(loadInfor.getBookGUID())) {
                    mStoreBook.setDownloadPercent(100);
                    mStoreBook.setLoadState(3);
                    break;
                }
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOAD_BOOKDATA);
            }
        }
    }

    @Override
    public void onBookHasUpdate(List<String> list) {
        if (isRecommendPage) {
            if (mBookList == null || list == null) {
                return;
            }
            for (String bookGUID : list) {
                synchronized (mListLock) {
                    for (StoreBook mBook : mBookList) {
                        if (mBook.getGUID().equals(bookGUID) && mBook.getLoadState() == 2) {
                            MXRDownloadManager.getInstance(getActivity()).ctrlDownloadToPause(mBook.getGUID(), false);
                            mBook.setLoadState(-2);
                            break;
                        } else if (mBook.getGUID().equals(bookGUID)) {
                            mBook.setLoadState(-2);
                            break;
                        }
                    }
                }
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOAD_BOOKDATA);
            }
        }
    }

    /**
     * Coordinates saved at ACTION_DOWN and ACTION_UP, which onTouch compares to detect a swipe.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.scrollView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                if (x1 - x2 > 208) {
                    MethodUtil.getInstance().showCustomToast(getActivity(), getString(R.string.is_scroll_right), 100);
                    return false;
                } else if (x2 - x1 > 208) {
                    if (y1 - y2 < 300 && y1 - y2 > -300) {
                        if (iRecommendFragment != null) {
                            iRecommendFragment.closeRecommendFragment();
                            iRecommendFragment.resetRecommendList(currentPos, mBookList);
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One listener serves all clickable views and uses the double-click guard to drop repeated
     * taps.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) return;
            int id = v.getId();
            if (id == R.id.recommend_change_list) {
                // Landscape cycles 0, 2, 4 and so on up to 10, then back to 0; portrait cycles 0,
                // 3, 6, 9, then 0. A value outside the cycle, such as one passed to newInstance,
                // stays unchanged.
                if (isLandscape) {
                    if (currentPos == 0) {
                        currentPos = 2;
                    } else if (currentPos == 2) {
                        currentPos = 4;
                    } else if (currentPos == 4) {
                        currentPos = 6;
                    } else if (currentPos == 6) {
                        currentPos = 8;
                    } else if (currentPos == 8) {
                        currentPos = 10;
                    } else if (currentPos == 10) {
                        currentPos = 0;
                    }
                } else {
                    if (currentPos == 0) {
                        currentPos = 3;
                    } else if (currentPos == 3) {
                        currentPos = 6;
                    } else if (currentPos == 6) {
                        currentPos = 9;
                    } else if (currentPos == 9) {
                        currentPos = 0;
                    }
                }
                // The page is re-sliced only when the new start lies inside the list; otherwise
                // the old page stays while the adapter is still rebuilt. For example, in portrait
                // with 8 books, start 6 shows books 6 and 7, start 9 keeps that page, and the next
                // press returns to 0.
                if (mAllBookList != null && mAllBookList.size() > 0 && mAllBookList.size() > currentPos) {
                    if (mBookList == null || mBookList.size() <= 0) {
                        mBookList = new ArrayList<StoreBook>();
                    } else {
                        mBookList.clear();
                    }
                    if (isLandscape) {
                        // The loop keeps adding books until the page holds two in landscape or
                        // three in portrait, so a short tail gives a smaller last page.
                        for (int i = currentPos; i < mAllBookList.size(); i++) {
                            if (mBookList.size() < 2) {
                                mBookList.add(mAllBookList.get(i));
                            }
                        }
                    } else {
                        for (int i = currentPos; i < mAllBookList.size(); i++) {
                            if (mBookList.size() < 3) {
                                mBookList.add(mAllBookList.get(i));
                            }
                        }
                    }
                }
                setData(true);
                DataStatistics.getInstance(getActivity()).Reading_page_pressChange();
            } else if (id == R.id.iv_recommend_qa) {
                // The quiz opens only with network access and a logged-in user; its result returns
                // to onActivityResult under request code 100.
                if (MethodUtil.getInstance().checkNetAndLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ExamActivity.class);
                    intent.putExtra("qaId", qaId);
                    startActivityForResult(intent, REQUEST_CODE_EXAM_CANCEL);
                }
            } else if (id == R.id.iv_light_control) {
                showLightControlDialog();
            } else if (id == R.id.rl_comment || id == R.id.ll_comment) {
                // The dialog receives the current score and both static values each time it opens,
                // so it reflects the latest rating.
                if (recommendDialog != null && !recommendDialog.isShowing()) {
                    recommendDialog.show();
                    recommendDialog.setBookData(bookGuid, mUserId, starNum, isComment, mUserStarNum);
                }
            }
        }
    };

    /**
     * Host callbacks for closing the page, reopening a downloaded book and taking back the page
     * position; they are skipped until setiRecommendFragmnet supplies an implementation.
     */
    public interface IRecommendFragment {
        /**
         * 阅读推荐关闭时调用
         */
        void closeRecommendFragment();

        /**
         * 已经下载完成，在阅读界面打开这本书
         */
        void reOpenBaseARActivity(StoreBook book);

        /**
         * 提供新的阅读推荐
         *
         * @param currentPos
         * @param mBookList  当前显示的书
         */
        void resetRecommendList(int currentPos, List<StoreBook> mBookList);
    }

    public void setiRecommendFragmnet(IRecommendFragment iRecommendFragment) {
        this.iRecommendFragment = iRecommendFragment;
    }

    /**
     * Splits a list into consecutive pages of pageSize, with a shorter last page, and returns null
     * for a null or empty list or a non-positive pageSize. For example, 7 items with pageSize 3
     * give a page count of 3 and the pages [0..2], [3..5] and [6].
     */
    public static <T> ArrayList<ArrayList<T>> splitList(ArrayList<T> list, int pageSize) {

        if (list == null || list.size() == 0 || pageSize <= 0) {
            return null;
        }

        ArrayList<ArrayList<T>> listArray = new ArrayList<ArrayList<T>>();
        int listSize = list.size();
        int page = (list.size() % pageSize == 0) ? (list.size() / pageSize) : (list.size() / pageSize + 1);

        for (int i = 0; i < page; i++) {
            ArrayList<T> subList = new ArrayList<T>();
            // The bound check stops the last page from reading past the end of the list.
            for (int j = i * pageSize; j < pageSize * (i + 1); j++) {
                if (j < listSize) {
                    subList.add(list.get(j));
                }
            }
            listArray.add(subList);
        }
        return listArray;
    }

    /**
     * Before a first comment, the prompt is set, the stars are cleared and then any unsent local
     * score is restored. After a comment, the prompt switches and the star widget is hidden, as in
     * commentBook's success path.
     */
    private void getBookCommentList() {
        if (isComment == 0) {
            if (orientation == 0) {
                mTvComment.setText("告诉小梦姐姐这本书怎么样吧~");
                mRbHeart.setStarFillCount(getActivity(), 0);
            } else if (orientation == 1) {
                mTvComment.setText("告诉小梦姐姐这本书怎么样吧~");
                mRbHeart.setStarFillCount(getActivity(), 0);
            }
            setRecommendComment();
        } else {
            if (orientation == 0) {
                mTvComment.setText("有新的想法了吗？分享一下吧~");
            } else if (orientation == 1) {
                mTvComment.setText("有新的想法了吗？");
                mTvCommentSecond.setVisibility(View.VISIBLE);
            }
            mRbHeart.setVisibility(View.GONE);
        }
    }

    /**
     * A locally stored score is restored only when it belongs to this book and this user and is
     * above 0; for example, a stored "6" fills 3 stars.
     */
    public void setRecommendComment() {
        // 数据库查看当前是否有上次没传入服务器的评论
        Map<String, Object> map = ConnectServerFacade.getInstance().getBookRecommend(getActivity(), bookGuid);
        if (map != null && bookGuid.equals((String) map.get("bookGuid")) && mUserId.equals((String) map.get("userId"))
                && Float.parseFloat((String) map.get("starNum")) > 0) {
            mRbHeart.setStarFillCount(getActivity(), Float.parseFloat((String) map.get("starNum")) / 2);
        }
    }

    /**
     * Posts only when network is available, and a failed request is dropped without notice. On
     * ErrCode 0 it deletes the locally stored score, switches the prompt to the commented state,
     * hides the stars and shows a toast.
     */
    private void commentBook(final String bookGUID, final String commentContent, final float starNum) {
        if (MethodUtil.getInstance().checkNetwork(getActivity())) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_BOOK_MOBILE, null, new Response
                    .Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("ErrCode") == 0) {
                        ConnectServerFacade.getInstance().DelBookRecommend(getActivity());
                        if (orientation == 0) {
                            mTvComment.setText("有新的想法了吗？分享一下吧~");
                        } else if (orientation == 1) {
                            mTvComment.setText("有新的想法了吗？");
                            mTvCommentSecond.setVisibility(View.VISIBLE);
                        }
                        mRbHeart.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("BCBookGuid", bookGUID);
                    params.put("BCUserId", MXRDBManager.getInstance(getActivity()).getLoginUserID());
                    params.put("BCContent", commentContent);
                    params.put("starNum", starNum);
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        }
    }
}
