/*
 * Shows a three-column grid of the books for one tag, fetched page by page as the user scrolls to
 * the end, and lets the user open a book's detail page or unlock and download the book. Each page
 * response is decrypted and parsed into StoreBook entries, which are appended to mList.
 * refreshBookState then overlays download state from the local database before the adapter is
 * notified. While the activity lives, it is registered with the download manager. The manager's
 * progress and completion callbacks update matching entries in mList and post a refresh message to
 * a handler that holds the activity only weakly.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.LabelBooksAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签书籍列表
 */
public class LabelBooksActivity extends ToolbarActivity implements View.OnClickListener, IDownloadListener, XRecyclerView.LoadingListener, LabelBooksAdapter.LabelBooksItemClickListener {

    /**
     * Intent extra keys that callers use to pass the tag id and tag name to this screen.
     */
    public static final String TAGID = "tagID";
    public static final String TAGNAME = "tagName";
    /**
     * Holds every loaded page in server order. Adapter positions and the download callbacks both
     * work on this same list.
     */
    private List<StoreBook> mList;
    private LabelBooksAdapter mAdapter;
    private int mTagID;//标签id
    private String mTagName;//标签名称
    private XRecyclerView mXrvBooks;
    private RelativeLayout mRlLoading;
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    /**
     * A 1-based page number sent as "page". Only onLoadMore increments it, so a retry after a
     * failure requests the same page again.
     */
    private int mPageIndex = 1;
    /**
     * Sent as "rows". With three columns, a page of 9 fills three grid rows.
     */
    private int mPageSize = 9;
    /**
     * Holds the "total" from the latest response. mLoadCount adds up the lengths of the non-empty
     * pages received. onLoadMore asks for more only while mLoadCount < mCount: a total of 20 gives
     * counts of 9, 18 and 20, and then paging stops.
     */
    private int mCount;
    private int mLoadCount;
    /**
     * The only message code the handler acts on. It makes the adapter redraw on the main looper.
     */
    private static final int HANDLER_BOOK_STATE_REFRESH = 0;
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_books_layout);
        initIntent();
        initView();
        initData();
        initListener();
    }

    /**
     * 取得传递过来的参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent. That value then goes into the request path
        // unchanged.
        mTagID = intent.getIntExtra(TAGID,-1);
        mTagName = intent.getStringExtra(TAGNAME);
    }

    /**
     * 绑定控件
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(mTagName);
        mLoadFailed = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mXrvBooks = (XRecyclerView) findViewById(R.id.xrv_books);
        // The footer shows only a progress indicator. Pull-to-refresh is off, which is why
        // onRefresh is empty and only load-more drives paging.
        mXrvBooks.setLoadingMoreFooterText("");
        mXrvBooks.setLoadingMoreProgressStyle(2);
        mXrvBooks.setLoadingListener(this);
        mXrvBooks.setPullRefreshEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mXrvBooks.setLayoutManager(gridLayoutManager);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mList = new ArrayList<>();
        mHandler = new MyHandler(this);
        mRlLoading.setVisibility(View.VISIBLE);
        getBooks();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Paired with the unregistration in onDestroy. Keep the two in step so that download
        // callbacks stop reaching this activity once it is destroyed.
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
        mTvLoadFailed.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        // The SearchView's own search button is given this activity's listener, so tapping it goes
        // to onClick, which opens BookSearchActivity.
        View searchButton = searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        searchButton.setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps, so one tap does not start the search screen or a reload twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.search_button) {
            Intent intent = new Intent(this, BookSearchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_login_up, 2);
        } else if (id == R.id.tv_load_failed) {
            // A retry keeps the current mPageIndex, so the page that failed is requested again.
            mRlLoading.setVisibility(View.VISIBLE);
            getBooks();
        }
    }

    /**
     * 取得标签对应的图书信息
     */
    private void getBooks() {
        // With no network, no request is sent. The loading view stays up for 2 seconds, then gives
        // way to the failure view.
        if (!MethodUtil.getInstance().checkNetwork(this)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRlLoading.setVisibility(View.GONE);
                    mLoadFailed.setVisibility(View.VISIBLE);
                }
            }, 2000);
        } else {
            // The URL is the tag path plus paging. For example, tag 5 on page 2 gives
            // GET_BOOKS_BY_TAGID + "/5?page=2&rows=9".
            MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOKS_BY_TAGID + "/" + mTagID + "?page=" + mPageIndex + "&rows=" + mPageSize, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Ends the footer's loading state on every response, so that the next scroll
                    // to the end can trigger onLoadMore again.
                    mXrvBooks.loadMoreComplete();
                    if (ResponseHelper.isErrorResponse(response, LabelBooksActivity.this)) {
                        mRlLoading.setVisibility(View.GONE);
                        mLoadFailed.setVisibility(View.VISIBLE);
                    } else {
                        // The "Body" field is encrypted. Once decrypted, it is a JSON object with
                        // "total" and "list".
                        String body = Cryption.decryption(response.optString("Body"));
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            mCount = jsonObject.optInt("total");
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // An empty or missing list adds nothing, but the code still runs
                            // refreshBookState and updates the adapter below.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                mLoadCount += jsonArray.length();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    StoreBook storeBook = new StoreBook();
                                    JSONObject storeBookjSonObject = jsonArray.optJSONObject(i);
                                    storeBook.setBookCategory(storeBookjSonObject.optInt("bookCategory"));
                                    storeBook.setCoverImagePath(JSONObjectHelper.optString(storeBookjSonObject, "bookCoverURL"));
                                    // The icon path joins the encoded cover URL with ARUtil's date
                                    // string for the entry's create date.
                                    storeBook.setBookIconRealPath(MethodUtil.getInstance().encode(storeBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
                                    storeBook.setGUID(JSONObjectHelper.optString(storeBookjSonObject, "bookGUID"));
                                    storeBook.setBookName(JSONObjectHelper.optString(storeBookjSonObject, "bookName"));
                                    mList.add(storeBook);
                                }
                            }
                            // Local download state is overlaid before the adapter is notified, so
                            // newly added entries show downloads that are already in progress or
                            // finished.
                            refreshBookState();
                            // The adapter is created on the first successful parse and shares
                            // mList. Later pages only notify it.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter = new LabelBooksAdapter(LabelBooksActivity.this, mList);
                                mXrvBooks.setAdapter(mAdapter);
                                mAdapter.setOnLabelBooksItemClickListener(LabelBooksActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            mRlLoading.setVisibility(View.GONE);
                            mLoadFailed.setVisibility(View.GONE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mXrvBooks.loadMoreComplete();
                    mRlLoading.setVisibility(View.GONE);
                    mLoadFailed.setVisibility(View.VISIBLE);
                    MxrRequest.timeOutError(LabelBooksActivity.this, volleyError);
                }
            });
            VolleyManager.getInstance().addRequest(request);
        }
    }

    @Override
    public void onUpdateQueueView() {
        // The download manager calls this when its queue changes. The whole list is re-synced from
        // the database, and the redraw is posted through mHandler so it runs on the main looper.
        refreshBookState();
        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    @Override
    public void onDownLoading(LoadInfor loadinfor) {
        if (loadinfor != null) {
            // Cached bytes are capped at the book size before the percent is computed; 30 of 120
            // bytes gives 25. The result is capped at 99.9, so only onDownloadSuccessful shows
            // 100.
            long laodingsize = DownloadHelper.getInstance().getCachedProgressData(loadinfor.getBookGUID());
            laodingsize = laodingsize > loadinfor.getBookSize() ? loadinfor.getBookSize() : laodingsize;
            float downloadPercent = (laodingsize) * 100f / loadinfor.getBookSize();
            downloadPercent = (downloadPercent > 99.9f) ? 99.9f : downloadPercent;
            for (StoreBook storeBook : mList) {
                // State 3 marks a finished book and is never overwritten here. Only the first
                // matching unfinished entry is set to state 2 (in progress).
                if (storeBook.getLoadState() != 3 && loadinfor.getBookGUID().equals(storeBook.getGUID())) {
                    storeBook.setDownloadPercent(downloadPercent);
                    storeBook.setLoadState(2);
                    break;
                }
            }
            // The refresh is posted even when no entry matched.
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadinfor) {
        // Marks the first entry whose GUID matches. If that entry is already in state 3, the
        // method returns without posting a refresh.
        for (StoreBook storeBook : mList) {
            if (storeBook.getGUID().equals(loadinfor.getBookGUID())) {
                if (storeBook.getLoadState() != 3){
                    storeBook.setDownloadPercent(100f);
                    storeBook.setLoadState(3);
                    break;
                }else {
                    return;
                }
            }
        }
        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while fewer books are loaded than the server's total.
        // Otherwise it just ends the footer's loading state.
        if (mLoadCount < mCount) {
            mPageIndex++;
            getBooks();
        } else {
            mXrvBooks.loadMoreComplete();
        }
    }

    @Override
    public void onDownloadItemClick(int position) {
        // Adapter positions here are one higher than mList indices. Subtracting one and clamping
        // at zero maps them back, so positions 0 and 1 both pick the first book.
        position = position - 1;
        if (position < 0) {
            position = 0;
        }
        StoreBook storeBook = mList.get(position);
        if (storeBook != null) {
            // For a book already in the local database, the stored Book takes the list's current
            // percent and state before unlocking. If the user is not logged in, the unlock runs
            // only from the login success callback.
            if (MXRDBManager.getInstance(this).isBookExist(storeBook.getGUID())) {
                final Book book = MXRDBManager.getInstance(this).getBook(storeBook.getGUID());
                book.setDownloadPercent(storeBook.getDownloadPercent());
                book.setLoadState(storeBook.getLoadState());
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                        @Override
                        public void loginSuccess() {
                            new UnlockBook(LabelBooksActivity.this, book).unLockAndDownload(0);
                        }
                    });

                } else {
                    new UnlockBook(this, book).unLockAndDownload(0);
                }
            } else {
                // A book that is not stored locally is first fetched from the server as a full
                // Book. The fetch passes false for the children flag.
                boolean isChildrenRequest = false;
                BookDetailUtils.getBookDetail(storeBook.getGUID(), new BookDetailUtils.BookDetail() {
                    @Override
                    public void onDetailSuccess(final Book detailBook) {
                        // Same sync as refreshBookState, but applied to the one fetched Book. The
                        // -2 set below changes only the local copy of each database book.
                        List<Book> allBook = MXRDBManager.getInstance(LabelBooksActivity.this).getAllBooks();
                        if (allBook != null && allBook.size() > 0) {
                            for (Book book : allBook) {
                                if (book.isNeedUpdate()) {
                                    // -2 marks a book that needs an update. It reaches detailBook
                                    // only when that book's percent is below 100.
                                    book.setLoadState(-2);
                                }
                                if (book.getGUID().equals(detailBook.getGUID())) {
                                    if (book.getDownloadPercent() >= 100) {
                                        detailBook.setLoadState(3);
                                    } else {
                                        resetDownloadPercent(book);
                                        detailBook.setLoadState(book.getLoadState());
                                    }
                                    detailBook.setDownloadPercent(book.getDownloadPercent());
                                }
                            }
                        }
                        if (!MethodUtil.getInstance().isUserLogin(LabelBooksActivity.this)) {
                            MethodUtil.getInstance().goLogin(LabelBooksActivity.this, new LoginCallBack() {
                                @Override
                                public void loginSuccess() {
                                    new UnlockBook(LabelBooksActivity.this, detailBook).unLockAndDownload(0);
                                }
                            });

                        } else {
                            new UnlockBook(LabelBooksActivity.this, detailBook).unLockAndDownload(0);
                        }
                    }

                    // A failed detail fetch leaves the screen unchanged and starts no download.
                    @Override
                    public void onDetailFailed(VolleyError volleyError) {

                    }
                }, isChildrenRequest);
            }

        }
    }


    @Override
    public void onBookCoverItemClick(int position) {
        // Uses the same one-off position mapping as onDownloadItemClick.
        position = position - 1;
        if (position < 0) {
            position = 0;
        }
        StoreBook storeBook = mList.get(position);
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(this, storeBook, 0, false);
        }
    }

    private void handleMyMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_BOOK_STATE_REFRESH:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A static class with a weak reference, so that queued messages do not keep a destroyed
     * activity in memory. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LabelBooksActivity> weakReference;

        private MyHandler(LabelBooksActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null && msg != null) {
                weakReference.get().handleMyMessage(msg);
            }
        }
    }

    /**
     * 将本地图书的下载状态同步到列表
     */
    private void refreshBookState() {
        // For each local book, every list entry with the same GUID is updated. A book at 100 or
        // more is shown as state 3. Otherwise its percent is recomputed from the cache and its
        // state is copied. The work grows with local books times listed books.
        List<Book> allBook = MXRDBManager.getInstance(this).getAllBooks();
        if (allBook != null && allBook.size() > 0) {
            for (Book book : allBook) {
                if (book.isNeedUpdate()) {
                    book.setLoadState(-2);
                }
                for (StoreBook shelfBook : mList) {
                    if (book.getGUID().equals(shelfBook.getGUID())) {
                        // The percent is copied after either branch, so a finished book shows its
                        // stored value of at least 100.
                        if (book.getDownloadPercent() >= 100) {
                            shelfBook.setLoadState(3);
                        } else {
                            resetDownloadPercent(book);
                            shelfBook.setLoadState(book.getLoadState());
                        }
                        shelfBook.setDownloadPercent(book.getDownloadPercent());
                    }
                }
            }
        }
    }


    /**
     * Recomputes a partial book's percent from cached bytes, capped at the book size; 50 of 200
     * bytes gives 25. Zero bytes or a zero size gives 0, which avoids dividing by zero. Both
     * callers pass only books below 100, so the else branch never runs from them.
     */
    private void resetDownloadPercent(Book book) {
        if (book.getDownloadPercent() < 100) {
            long downloadPercentSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            downloadPercentSize = (downloadPercentSize > book.getBookSize()) ? book.getBookSize() : downloadPercentSize;
            if (downloadPercentSize == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(downloadPercentSize * 100f / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100f);
        }
    }
}
