/*
 * Shows the signed-in user's DIY books in a list by merging the server's copy of each book with
 * the rows in the local database, then keeps each entry's upload, download and review state
 * current while the screen lives. getDiyBooks fetches the server list, or falls back to database
 * rows when offline or on error. It trims duplicates, writes review states back to the database,
 * and rebuilds mDiyBooks and mAuditBooks for the adapter. Upload, download and push-message
 * callbacks from the managers registered in initView change entries in place; most then post a
 * refresh through MXRHandler so the adapter redraws.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.EditBooksAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.DIYBook;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.UploadInfo;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.IUploadFinish;
import com.syviria.oldapp.dreambook.util.upload.IUploadListener;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 *
 * @Description 编辑书册
 */
@Deprecated
public class EditBooksActivity extends ToolbarActivity implements
        View.OnClickListener, IUploadListener, IUploadFinish, IDownloadListener,
        IMessageListener {

    /**
     * Intent extra read by initIntent; a missing extra defaults to TITLE_TYPE_EDIT, and any other
     * value selects the my_book title.
     */
    public static final String TITLE_TYPE = "title_type";
    public static final int TITLE_TYPE_EDIT = 0x00;
    public static final int TITLE_TYPE_MAKE = 0x01;

    private TextView mTvEditBook;

    /**
     * Loading overlay shown by getDiyBooks before the request; every MXRHandler message and each
     * response path hides it again.
     */
    private RelativeLayout mRlLoading;
    /** True while the screen is visible (onStart to onStop); answers arriving otherwise are dropped. */
    private boolean mVisible;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EditBooksAdapter editBooksAdapter;
    private LinearLayout mNoMakeBook;

    private String mUserID;
    /**
     * Handed to EditBooksAdapter by reference, so it is cleared and refilled in place rather than
     * reassigned; the adapter then sees new rows after notifyDataSetChanged.
     */
    private List<DIYBook> mDiyBooks = new ArrayList<>();

    private final int HANDLER_BOOK_STATE_REFRESH = 1001;
    /**
     * Request codes matched in onActivityResult.
     */
    public static final int REQUEST_MAKE_BOOK = 2;
    public static final int UPLOAD = 1;

    private MXRHandler mHandler;

    /**
     * Taken only in refreshBookState, around its walk of mDiyBooks.
     */
    private Object mListLock = new Object();

    /**
     * Entries of mDiyBooks whose load state is -4; filled in getSortsBooks and onUploadProgress,
     * consulted by onDownloadSuccessful, and emptied per book in onReceiveMsg.
     */
    private List<DIYBook> mAuditBooks = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // A second tap within the util's double-click window is ignored, so the maker screen can't
        // be opened twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_make_book) {
            Intent make_book = new Intent(EditBooksActivity.this,
                    DIYBookActivity.class);
            // The result returns to onActivityResult as REQUEST_MAKE_BOOK, which reloads the list
            // on RESULT_OK.
            startActivityForResult(make_book, REQUEST_MAKE_BOOK);
        }

    }

    /**
     * Runs on the handler's looper; any message hides the loading overlay, and only the refresh
     * code redraws the list.
     */
    private void onMXRHandler(Message msg) {
        mRlLoading.setVisibility(View.GONE);
        switch (msg.what) {
            case HANDLER_BOOK_STATE_REFRESH:
                if (editBooksAdapter != null) {
                    editBooksAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_books_layout);
        // Created before initView registers the listeners; callbacks skip posting while mHandler
        // is still null.
        mHandler = new MXRHandler(this);
        initView();
        initIntent();
    }

    /**
     * 初始化Intent
     */
    private void initIntent() {
        int type = getIntent().getIntExtra(TITLE_TYPE, TITLE_TYPE_EDIT);
        if (type == TITLE_TYPE_EDIT) {
            mToolbar.setTitle(getString(R.string.edit_exist_book));
        } else {
            mToolbar.setTitle(getString(R.string.my_book));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
    }

    @Override
    protected void onStop() {
        mVisible = false;
        super.onStop();
    }

    private void initView() {
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mTvEditBook = (TextView) findViewById(R.id.tv_edit_book);
        // The numeric login ID is kept as a string because it is used both as a database key and,
        // encrypted, as part of the request URL.
        mUserID = String.valueOf(MXRDBManager.getInstance(EditBooksActivity.this).getLoginUserID());
        mRecyclerView = (RecyclerView) findViewById(R.id.books_list);
        mNoMakeBook = (LinearLayout) findViewById(R.id.ll_no_make_book);

        mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        findViewById(R.id.btn_make_book).setOnClickListener(this);
        //设置linearlayout
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        //设置recyclerview picture_divider
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView
                    .State state) {
                super.onDraw(c, parent, state);
                Paint paint = new Paint();
                paint.setStrokeWidth(getResources().getDimensionPixelSize(R
                        .dimen.login_register_05));
                paint.setColor(getResources().getColor(R.color
                        .mine_background));
                int right = getResources().getDimensionPixelSize(R.dimen
                        .login_register_15);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(parent.getLeft() + right, child.getBottom(), parent.getRight() - right, child.getBottom(), paint);
                }
            }
        });

        //获取书籍
        getDiyBooks();

        editBooksAdapter = new EditBooksAdapter(this, mDiyBooks);
        mRecyclerView.setAdapter(editBooksAdapter);

        // Once the user has scrolled down at all (dy > 0), every later scroll-state change calls
        // setShowFooterView; the flag is never reset.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean showFooterView = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int
                    newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (showFooterView) {
                    editBooksAdapter.setShowFooterView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    showFooterView = true;
                }
            }
        });
        // These three registrations are undone in onDestroy.
        MxrUploadManger.getInstance().registerUploadListener(this);
        MxrUploadManger.getInstance().registerUploadFinishListener(this);
        MXRDownloadManager.getInstance(this)
                .registerDownloadListener(EditBooksActivity.this);
    }

    /**
     * 从本地获取diy_book
     * @param diyBooks
     */
    private void getLocalDiyBooks(List<DIYBook> diyBooks) {
        // Both lists are cleared first, so a repeated load never duplicates rows. With no server
        // list, every database row is converted and mAuditBooks stays empty.
        mDiyBooks.clear();
        mAuditBooks.clear();
        List<Book> localList =
                MXRDBManager.getInstance(EditBooksActivity.this).getDiyBooks(mUserID);
        if (diyBooks == null || diyBooks.size() == 0){
            for (Book book : localList) {
                DIYBook diyBook = ConversionUtils.bookToDIYBook(book);
                mDiyBooks.add(diyBook);
            }
        } else {
            getSortsBooks(diyBooks, localList);
        }
    }

    /**
     * Each local book gets its percent recomputed and is matched by GUID against the server list.
     * A match copies the server's description, size, status, file list and rejection cause, then
     * leaves the server list. Unmatched server books follow the local ones. Example: local A, B
     * and server B, C give A, B (merged), C.
     */
    private void getSortsBooks(List<DIYBook> diyBooks, List<Book> localList) {
        for (Book book : localList){
            resetDownloadPercent(book);
            DIYBook diyBook = ConversionUtils.bookToDIYBook(book);
            for (Iterator<DIYBook> iterator = diyBooks.iterator(); iterator.hasNext();){
                DIYBook cloudBook = iterator.next();
                if (diyBook.getBookGUID().equals(cloudBook.getBookGUID())){
                    //本地本存在不需要显示下载按钮
                    diyBook.setExistence_state(3);
                    diyBook.setBookDesc(cloudBook.getBookDesc());
                    // 修改书籍文件大小为云端保存的大小
                    diyBook.setBookSize(cloudBook.getBookSize());
                    diyBook.setBookStatus(cloudBook.getBookStatus());
                    diyBook.setBookFileList(cloudBook.getBookFileList());
                    diyBook.setBookUnderCause(cloudBook.getBookUnderCause());
                    // Removing the match leaves only server-only books in diyBooks, so the addAll
                    // below can't add B twice; this mutates the caller's list.
                    iterator.remove();
                    break;
                }
            }
            mDiyBooks.add(diyBook);
        }
        mDiyBooks.addAll(diyBooks);
        //维护审核中的书
        for (DIYBook diyBook : mDiyBooks){
            // Only after the merge are load states final, so the audit set is built from the
            // complete list.
            if (diyBook.getLoadState() == -4) {
                mAuditBooks.add(diyBook);
            }
        }
    }

    /**
     * Recomputes the percent from the cached byte count, clamped to the book size. Example: size
     * 2000 and cached 500 give 25; cached 3000 is clamped to 2000 and gives 100. A zero on either
     * side gives 0, avoiding a division by zero.
     */
    private void resetDownloadPercent(Book book){
        if (book.getDownloadPercent() >= 100){
            book.setDownloadPercent(100f);
        } else {
            long cachedSize = DownloadHelper.getInstance().getCachedProgressData
                    (book.getGUID());
            if ((cachedSize > book.getBookSize())) {
                cachedSize = book.getBookSize();
            }
            if (cachedSize == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent((float)cachedSize * 100 / (float)book
                        .getBookSize());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取DIY书籍列表
     */
    private void getDiyBooks() {
        // Offline, the list comes from the database alone, and the empty view is toggled to match.
        if (!MethodUtil.getInstance().checkNetwork(this)) {
            getLocalDiyBooks(null);
            if (mDiyBooks.size() == 0) {
                setNoDiyBookViewVisible();
            } else {
                mNoMakeBook.setVisibility(View.GONE);
            }
            return;
        }
        mRlLoading.setVisibility(View.VISIBLE);
        // The encrypted user ID is Base64-encoded and appended directly to the list URL.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_DIYBOOK_LIST
                + Base64.encode(Cryption.encryption(mUserID, true)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Answers arriving after onStop are dropped, leaving the list as it was.
                        if (!EditBooksActivity.this.mVisible) {
                            return;
                        }
                        // 判断请求结果
                        // 返回结果错误
                        if (ResponseHelper.isErrorResponse(response,
                                EditBooksActivity.this)) {
                            MethodUtil.getInstance().showCustomToast(
                                    EditBooksActivity.this,
                                    getString(R.string.get_resource_error), 0);
                            mRlLoading.setVisibility(View.GONE);
                            getLocalDiyBooks(null);
                            editBooksAdapter.notifyDataSetChanged();
                            if (mDiyBooks.size() == 0) {
                                setNoDiyBookViewVisible();
                            }
                        } else {
                            // The payload sits encrypted in the "Body" field and decrypts to a
                            // JSON array of books.
                            String decrypt = Cryption.decryption(response
                                    .optString("Body"));
                            try {
                                List<DIYBook> diyBooks = JSON.parseArray(
                                        decrypt, DIYBook.class);
                                // The order matters: duplicates go first, then database states are
                                // written, and only then does getLocalDiyBooks read those rows, so
                                // the merged entries carry the states just stored.
                                diyBooks = distinctBooksFromClound(diyBooks);
                                //更新本列表中的书籍在本地的状态
                                updateBookStateByGuid(diyBooks);
                                getLocalDiyBooks(diyBooks);
                                editBooksAdapter.notifyDataSetChanged();
                                mRlLoading.setVisibility(View.GONE);
                                if (mDiyBooks.size() == 0) {
                                    setNoDiyBookViewVisible();
                                } else {
                                    mNoMakeBook.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure falls back to database rows, like the offline path.
                MXRDebug.print("error");
                mRlLoading.setVisibility(View.GONE);
                getLocalDiyBooks(null);
                editBooksAdapter.notifyDataSetChanged();
                if (mDiyBooks.size() == 0) {
                    setNoDiyBookViewVisible();
                }
            }
        });
        // init is called before every enqueue, so the queue exists even when this is the first
        // request.
        VolleyManager.getInstance().init(this);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 设置没有DIY的错误页面
     */
    public void setNoDiyBookViewVisible() {
        mNoMakeBook.setVisibility(View.VISIBLE);
    }

    /**
     * The percent comes from DownloadHelper's cached byte count, not from uploadedBytes, clamped
     * to totalBytes. Example: total 1000 and cached 400 give 40 and load state 2. Entries at load
     * state 3 are skipped, and reaching 100 moves a book to -4.
     */
    @Override
    public void onUploadProgress(String bookId, long uploadedBytes, long
            totalBytes, boolean isUpdateView) {
        long cachedSize = DownloadHelper.getInstance().getCachedProgressData
                (bookId);
        if ((cachedSize > totalBytes)) {
            cachedSize = totalBytes;
        }
        float percent = (float) cachedSize * 100 / (float) totalBytes;

        if (mDiyBooks != null && mDiyBooks.size() > 0) {
            for (DIYBook book : mDiyBooks) {
                if (book.getLoadState() == 3){
                    continue;
                }
                if (bookId.equals(book.getBookGUID())) {
                    book.setDownloadPercent(percent);
                    if (percent >= 100){
                        book.setLoadState(-4);
                        // Repeated 100% callbacks would otherwise add the same book to the audit
                        // set more than once.
                        if (!mAuditBooks.contains(book)){
                            mAuditBooks.add(book);
                        }
                    }else {
                        book.setLoadState(2);
                    }
                }

            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    /**
     * The queue contents are ignored; only a redraw is requested.
     */
    @Override
    public void onUploadStateChange(List<UploadInfo> queue) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    /**
     * state and errorMessage are not consulted; the first entry with the GUID is marked uploaded
     * and sent to -4.
     */
    @Override
    public void onUploadFinish(String bookGuid, int state, String errorMessage) {
        if (TextUtils.isEmpty(bookGuid)) {
            return;
        }
        for (DIYBook book : mDiyBooks) {
            if (bookGuid.equals(book.getBookGUID())) {
                book.setLoadState(-4);
                book.setBookStatus(2);
                book.setHasRead(false);
                book.setDownloadPercent(100);
                book.setExistence_state(3);
                break;
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    /**
     * Pulls load states from the database before redrawing, so the list reflects changes the queue
     * made there.
     */
    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }

    }

    /**
     * Copies load states from every database book, not only this user's, onto list entries with
     * the same GUID. Books needing an update are forced to -2 first. A fully downloaded book not
     * at -4 becomes 3. Example: percent 100 with state 2 gives 3, and percent 100 with state -4
     * keeps -4.
     */
    private void refreshBookState() {
        if (mDiyBooks == null || mDiyBooks.size() == 0) {
            return;
        }
        List<Book> localList =
                MXRDBManager.getInstance(EditBooksActivity.this).getAllBooks();
        if (localList == null || localList.size() == 0) {
            return;
        }
        for (Book book : localList) {

            if (book.isNeedUpdate()) {
                book.setLoadState(-2);
            }
            synchronized (mListLock) {
                for (DIYBook diyBook : mDiyBooks) {
                    if (book.getGUID().equals(diyBook.getBookGUID())) {
                        if (book.getLoadState() != -4
                                && book.getDownloadPercent() >= 100) {
                            diyBook.setLoadState(3);
                        } else {
                            diyBook.setLoadState(book
                                    .getLoadState());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDownLoading(LoadInfor infor) {
        if (mDiyBooks == null) {
            return;
        }
        if (infor != null) {
            // Example: size 800 and cached 200 give a percent of 25. A cached count above the size
            // is clamped, so the bar never passes 100.
            long cachedProgressData = DownloadHelper.getInstance()
                    .getCachedProgressData(infor.getBookGUID());
            long downloadLoadedSize = infor.getBookSize();
            if ((cachedProgressData > infor.getBookSize())) {
                downloadLoadedSize = infor.getBookSize();
            } else {
                downloadLoadedSize = cachedProgressData;
            }
            float percent = (float) downloadLoadedSize * 100
                    / (float) infor.getBookSize();

            for (DIYBook book : mDiyBooks) {
                if (book.getBookGUID().equals(infor
                        .getBookGUID())) {
                    book.setDownloadPercent(percent);
                    // A redraw is posted only when the GUID matches an entry, then the loop stops.
                    book.setLoadState(2);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Marks the entry as fully present; if the book is in the audit set, -4 is written back to the
     * database so later reads in refreshBookState and getLocalDiyBooks keep it there.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor infor) {
        if (infor == null) {
            return;
        }
        for (DIYBook book : mDiyBooks) {
            if (infor.getBookGUID().equals(book.getBookGUID())) {
                book.setDownloadPercent(100f);
                book.setExistence_state(3);
                book.setHasRead(false);
                break;
            }
        }
        for (DIYBook book : mAuditBooks){
            if (infor.getBookGUID().equals(book.getBookGUID())){
                MXRDBManager.getInstance(this).updateDownloadStateForBook(infor
                        .getBookGUID(), -4);
                break;
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in initView, so the managers stop calling into this
        // destroyed screen.
        MxrUploadManger.getInstance().unregisterUploadListener(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        MxrUploadManger.getInstance().unregisterUploadFinishListener(this);
    }

    @Override
    public void onReceiveInfo() {

    }

    @Override
    public void onReceiveInfo(String broadcastMessage) {

    }

    @Override
    public void onReceiveMsg(String flag, String bookGUID, String
            bookName) {

    }

    /**
     * Applies a pushed review result to the book with that GUID. "0" or "2" sets status 1; "1"
     * sets status 3 and load -6; "3" sets status 0 and load 3. Any other value only clears
     * hasRead. The book leaves the audit set in every case, and the list redraws directly rather
     * than through mHandler.
     */
    @Override
    public void onReceiveMsg(String flag, String info,
                             String bookName, String state,
                             String bookGUID) {
        for (DIYBook book : mDiyBooks){
            if (book.getBookGUID().equals(bookGUID)){
                if ("0".equals(state) || "2".equals(state)){
                    //审核通过
                    book.setBookStatus(1);
                } else if ("1".equals(state)){
                    //审核未通过
                    book.setBookStatus(3);
                    book.setLoadState(-6);
                } else if ("3".equals(state)){
                    book.setBookStatus(0);
                    book.setLoadState(3);
                }
                book.setHasRead(false);
                mAuditBooks.remove(book);
                break;
            }
        }
        if (editBooksAdapter != null){
            editBooksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first pass collects each GUID that appears more than once by comparing every pair. For
     * each such GUID, the second pass removes the first copy whose status isn't 2. Example:
     * X(status 1), X(status 2) leaves X(status 2). The same list is mutated and returned; an empty
     * list skips both passes.
     */
    private List<DIYBook> distinctBooksFromClound(List<DIYBook> diyBooks){
        Set<String> bookIds = new HashSet<>();
        for (int i = 0; i< diyBooks.size() - 1; i++){
            DIYBook book1 = diyBooks.get(i);
            for (int j = i + 1; j< diyBooks.size(); j++){
                DIYBook book2 = diyBooks.get(j);
                if (book1.getBookGUID().equals(book2.getBookGUID())){
                    bookIds.add(book1.getBookGUID());
                }
            }
        }
        for (String id : bookIds){
            DIYBook book;
            for (Iterator<DIYBook> iterator = diyBooks.iterator(); iterator
                    .hasNext();){
                book = iterator.next();
                if (id.equals(book.getBookGUID())){
                    if (book.getBookStatus() != 2){
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        return diyBooks;
    }

    /**
     * Only books already in the database are touched, and status 2 is left alone. Status 3 writes
     * load state -6, and any other status writes 3.
     */
    public void updateBookStateByGuid(List<DIYBook> diyBooks){
        if (diyBooks == null || diyBooks.size() == 0){
            return;
        }
        for (DIYBook book : diyBooks){
            if (MXRDBManager.getInstance(this).getBook(book.getBookGUID())
                    == null) {
                continue;
            }
            if (book.getBookStatus() == 2) {
                continue;
            }
            if (book.getBookStatus() == 3){
                MXRDBManager.getInstance(this).updateDownloadStateForBook(book
                        .getBookGUID(), -6);
            } else {
                MXRDBManager.getInstance(this).updateDownloadStateForBook(book
                        .getBookGUID(), 3);
            }

        }
    }

    /**
     * Sorting newest first by creation time (rhs compared to lhs) and scrolling to the top happen
     * for every result, even a cancel. Only RESULT_OK goes on to the per-request handling below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        //重新排序并且返回最上层
        Collections.sort(mDiyBooks, new Comparator<DIYBook>() {

            @Override
            public int compare(DIYBook lhs, DIYBook rhs) {
                return rhs.getBookCreateTime().compareTo(lhs
                        .getBookCreateTime());
            }
        });
        mLinearLayoutManager.scrollToPosition(0);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPLOAD:
                    if (editBooksAdapter != null){
                        // Resets the book the adapter marked for upload to state -5 with no
                        // progress, ready for the upload callbacks.
                        editBooksAdapter.getUploadDiyBook().setLoadState(-5);
                        editBooksAdapter.getUploadDiyBook().setDownloadPercent(0);
                        editBooksAdapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_MAKE_BOOK:
                    // A newly made book only exists on the server and in the database, so the
                    // whole list is fetched again.
                    getDiyBooks();
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, and holding the activity only through a SoftReference, so queued messages don't keep
     * the screen alive; messages arriving after it has been collected are dropped.
     */
    private static class MXRHandler extends Handler {

        private SoftReference<Activity> contextSoftRef = null;

        public MXRHandler(Activity activity) {
            contextSoftRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() != null) {
                ((EditBooksActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }
    }

}
