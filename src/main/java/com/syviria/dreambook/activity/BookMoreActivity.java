/*
 * Shows a paged list of store books for the group or tag passed in by the launching intent,
 * fetching pages from the server on worker threads and handing results to the main thread through
 * a handler. Each fetch runs as a SearchTask under mThreadLock, so the first load, pull-down
 * refresh and scroll-to-bottom paging run one at a time. Pages are appended to mListItems, which
 * also backs the adapter. After each fetch, download states from the local database are copied
 * onto the listed books, and download, delete and update callbacks keep those states current.
 * Listeners registered in setListener are unregistered in onDestroy, and the handler is cleared
 * there so late worker threads stop sending messages.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.SearchAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.BookNotEnoughMemDialog;
import com.syviria.dreambook.view.DialogCtrlView;
import com.syviria.dreambook.view.DownloadAppDialog;
import com.syviria.dreambook.view.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 为书店首页点击更多按钮从服务器获取更多的数据
 * 
 * @className BookMoreActivity
 */
public class BookMoreActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
        View.OnClickListener, IDownloadListener, IBookDeleteListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener {
    // Handler
    private final int HANDLER_BOOK_STATE_REFRESH = 0x0001;
    /**
     * Sent by the paging thread once its page load has finished, to redraw the list and take the
     * loading footer off.
     */
    private final int HANDLER_REMOVE_FOOT_VIEW = 0x0002;
    /**
     * Sent when a pull-down refresh has data; it redraws like the state refresh and also ends the
     * pull header's refreshing state.
     */
    private final int HANDLER_DOWN_DRAG_REFRESH = 0x0003;
    
    // 显示Toast信息
    private final int HANDLE_SHOW_TOAST = 11;

    // 第一次进入界面加载的资源
    private final int OP_INIT_TYPE = 1;
    // 加载更多（上滑加载）加载的资源
    private final int OP_UP_DRAG_TYPE = 2;
    // 刷新（下滑加载）加载的资源
    private final int OP_DOWN_DRAG_TYPE = 3;

    // 提示错误弹出框
    private Dialog mCurrentDialog = null;
    // 返回按钮
    private Button mBtnBack = null;
    // 下拉刷新组件
    private PullToRefreshView mPullToRefreshView = null;
    // 加载中提示视图
    private View mLoadingParentView = null;
    // 无数据显示视图
    private View mNoRsltView = null;
    // 加载动画
    private ImageView mLoadingView = null;
    // 标题
    private TextView mTxtTitle = null;
    // 列表视图
    private ListView mListView = null;
    // 上滑后，底部显示的View
    private View mFootView = null;
    // 分页加载到底时
    private View mFootViewForEndPage = null;
    // 商店书籍列表
    private List<StoreBook> mListItems = null;
    // 适配器
    private SearchAdapter mAdapter = null;
    // Handler
    private MXRHandler mHandler = null;
    // Activity处于stop状态
    private boolean mIsActivityStop = false;

    // 下载列表锁
    private Object mListLock = new Object();
    // Http请求状态
    private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
    // 从获取书店首页传递过来的GroupType
    private String mGroupType = null;
    // 从获取书店首页传递过来的TagID
    private String mTagID = null;
    // 标签名，直接作为标题显示
    private String mGroupName = null;
    // 获取页数编号
    private int mPageCount = 1;
    // 一页的书籍数量
    private int mBookNumForOnePage = 15;
    // 数据的加载直到当前页
    private boolean mIsEndPage = false;
    // 锁
    private Object mThreadLock = new Object();
    // 当前是否加载数据
    private boolean mIsLoadingData = false;
    // 拖拽过程中，如果出现异常，设置为true
    private boolean mHasUpDropException = false;
    
    /**
     * Holds the activity only through a soft reference, so a message still queued after the
     * reference is cleared does nothing.
     */
    private static class MXRHandler extends Handler {
        private SoftReference<Activity> contextSoftRef = null;

        public MXRHandler(Activity activity) {
            contextSoftRef = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() != null) {
                BookMoreActivity activity = (BookMoreActivity) contextSoftRef.get();
                activity.onMXRHandler(msg);
            }
        }
    }
    
    /**
     * Runs on the main thread, because the handler is built in onCreate; list and footer changes
     * requested by worker threads through messages are applied here.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {

            case HANDLER_BOOK_STATE_REFRESH:
                if (mListItems != null && mListItems.size() > 0) {
                    if (mAdapter == null) {
                        // The footer is added before setAdapter and removed right after. ListView
                        // on older Android versions accepts footers only before an adapter is set,
                        // and doing this once lets the paging code add the loading footer later.
                        mListView.addFooterView(mFootView);
                        mAdapter = new SearchAdapter(BookMoreActivity.this, mListItems);
                        mListView.setAdapter(mAdapter);
                        // 删除底部视图
                        mListView.removeFooterView(mFootView);
                    }
                    // Redraws rows after mListItems grew or a book's load state or progress
                    // changed.
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case HANDLER_REMOVE_FOOT_VIEW:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // removeFooterView returns false and changes nothing when mFootView is not
                // attached, so this only drops the loading footer if it is still there.
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(mFootView);
                }
                break;

            case HANDLER_DOWN_DRAG_REFRESH:
                if (mListItems != null && mListItems.size() > 0) {
                    if (mAdapter == null) {
                        mListView.addFooterView(mFootView);
                        mAdapter = new SearchAdapter(BookMoreActivity.this, mListItems);
                        mListView.setAdapter(mAdapter);
                        // 删除底部视图
                        mListView.removeFooterView(mFootView);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Ends the pull header's refreshing state, which is not ended anywhere else on a
                // successful refresh.
                mPullToRefreshView.finishRefresh();
                break;

            case HANDLE_SHOW_TOAST:
                // arg1 carries a string resource id, resolved here on the main thread.
                MethodUtil.getInstance().showCustomToast(BookMoreActivity.this,
                        getString(msg.arg1), Toast.LENGTH_SHORT);
                break;

        }
    
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookstore_more_layout);
        // Built on the main thread before the first SearchTask starts, because the task sends its
        // results through this handler.
        mHandler = new MXRHandler(BookMoreActivity.this);
        // 获取应用首页跳转
        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras stay null: a null group name keeps the layout's title, and type and
            // tag are passed as they are to the server request.
            mGroupType = intent.getStringExtra("groupType");
            mGroupName = intent.getStringExtra("groupName");
            mTagID = intent.getStringExtra("TagID");
        }
        // 公众号绑定为false;
        ((MainApplication) getApplication()).setIsBindEcunAccount(false);
        initView();
        setListener();
        // The first page is fetched off the main thread; the task itself switches to the loading
        // view.
        new Thread(new SearchTask(OP_INIT_TYPE)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        // 绑定帐号后，更新界面
        if (((MainApplication) getApplication()).isBindEcunAccount()) {
            if (mListView != null && mAdapter != null) {
                mAdapter.resetAccountType(((MainApplication) getApplication()).getAccountType());
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onStart();
        mIsActivityStop = false;
    }

    @Override
    protected void onStop() {
        // Read by the color egg callbacks, which show nothing while this flag is true.
        mIsActivityStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the download, delete, update and color egg listeners registered in
        // setListener.
        MXRDownloadManager.getInstance(BookMoreActivity.this).unregisterDownloadListener(toString());
        MXRDownloadManager.getInstance(BookMoreActivity.this).unregisterBookDeleteListener(toString());
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        MXRCaiDanManager.getInstance().unregisterColorEggListener(toString());
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and posted runnable;
            // nulling the field makes worker code skip sending, since each send checks mHandler
            // first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // 下拉刷新
        mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.main_pull_refresh_view);
        // 返回按钮
        mBtnBack = (Button) this.findViewById(R.id.btn_back);
        // 标题
        mTxtTitle = (TextView) this.findViewById(R.id.txt_more_title);

        // 加载提示组件
        mLoadingParentView = (RelativeLayout) this.findViewById(R.id.rl_loading_view);
        // 加载图片
        mLoadingView = (ImageView) this.findViewById(R.id.iv_loading);
        // 展示信息
        mListView = (ListView) this.findViewById(R.id.storebook_more_list);
        mNoRsltView = this.findViewById(R.id.no_rslt_view);
        // Both footers are inflated once and kept, so the same instances can be added and removed
        // many times while paging.
        mFootView = this.getLayoutInflater().inflate(R.layout.search_foot_item, null);
        mFootViewForEndPage = this.getLayoutInflater().inflate(R.layout.search_foot_item_for_end_page,
                        null);

        // The title is replaced only when a group name was passed.
        if (!TextUtils.isEmpty(mGroupName)) {
            mTxtTitle.setText(mGroupName);
        }
    }

    private void setListener() {
        MXRDownloadManager.getInstance(BookMoreActivity.this).registerDownloadListener(this);
        MXRDownloadManager.getInstance(BookMoreActivity.this).registerBookDeleteListener(this);
        // 书籍更新回调
        MXRBookUpdateManager.getInstance().registerListener(this);
        // 彩蛋回调
        MXRCaiDanManager.getInstance().registerColorEggListener(this);

        mBtnBack.setOnClickListener(this);

        // Paging is driven entirely by this scroll listener.
        mListView.setOnScrollListener(new ListScrollListener());
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * On every scroll callback decides whether to start loading the next page and which footer, if
     * any, to show.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
            // getLastVisiblePosition and totalItemCount both count footer rows, so the end-of-list
            // test below compares positions of the same kind.
            int lastVisItemPos = mListView.getLastVisiblePosition();
            // 异常后，离开最后一条时，将状态恢复
            if (mHasUpDropException && mListView.getFooterViewsCount() != 1
                            && lastVisItemPos < totalItemCount - 1) {
                mHasUpDropException = false;
            }
            // 分页（上滑）加载
            if (lastVisItemPos > 0 && firstVisibleItem > 0 && totalItemCount > 0
                            && visibleItemCount != totalItemCount
                            && (lastVisItemPos + 1) == totalItemCount && !mIsLoadingData
                            && !mIsEndPage && mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING
                            && !mHasUpDropException) {
                // Set on the main thread before any thread starts, so further scroll callbacks in
                // the same fling cannot start a second load, and onHeaderRefresh refuses to start
                // a refresh.
                mIsLoadingData = true;
                mPullToRefreshView.finishRefresh();
                mListView.addFooterView(mFootView);
                // The outer thread waits for the SearchTask with join, so the footer is removed
                // and the flag is reset only after the new page is in the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SearchTask seachTask = new SearchTask(OP_UP_DRAG_TYPE);
                        Thread thead = new Thread(seachTask);
                        thead.start();
                        try {
                            thead.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDLER_REMOVE_FOOT_VIEW;
                            mHandler.sendMessage(msg);
                            // 底部视图删除后，再恢复加载状态
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIsLoadingData = false;
                                }
                            });
                        }
                    }
                }).start();
            }
            // 弹出分页组件显示尾部“已经到底”提示
            if (mIsEndPage && !mIsLoadingData && mListView.getFooterViewsCount() != 1
                            && totalItemCount > 15) {
                mListView.addFooterView(mFootViewForEndPage);
            } else if (mIsEndPage && !mIsLoadingData && mListView.getFooterViewsCount() == 1
                            && visibleItemCount == totalItemCount) {
                mListView.removeFooterView(mFootViewForEndPage);
            } else if (!mIsEndPage && !mIsLoadingData && mListView.getFooterViewsCount() == 1) {
                mListView.removeFooterView(mFootViewForEndPage);
            }
        }
    }

    /**
     * Fetches one page on a worker thread; the op type chooses between first load, paging and
     * pull-down refresh.
     */
    private class SearchTask implements Runnable {
        private int mOpType = OP_INIT_TYPE;

        public SearchTask(int opType) {
            mOpType = opType;
        }

        @Override
        public void run() {
            // 下拉刷新和分页加载互斥执行
            synchronized (mThreadLock) {
                // 展示加载视图
                if (mOpType == OP_INIT_TYPE) {
                    // The first load drops any earlier rows and shows the spinner instead of the
                    // list.
                    if (mListItems != null && mListItems.size() > 0) {
                        mListItems.clear();
                    }
                    // 显示加载中提示
                    showLoadingView();
                }
                // 下拉刷新修改网络状态
                if (mOpType == OP_DOWN_DRAG_TYPE) {
                    // GETTING blocks paging in onScroll and further refreshes in onHeaderRefresh
                    // until the task resets it at its end.
                    mHttpStateType = MXRConstant.HTTP_STATE_TYPE.GETTING;
                }
                List<StoreBook> listItems = null;
                try {
                    // 如果为刷新操作，重置数据信息
                    if (mOpType == OP_DOWN_DRAG_TYPE) {
                        // A refresh requests page 1 and clears the end-of-list and error flags
                        // before the request, so a failure during an earlier paging attempt does
                        // not block it. The page number is reset only once the refresh succeeds.
                        mIsEndPage = false;
                        mHasUpDropException = false;
                    }
                    // A refresh always asks for page 1; other loads ask for mPageCount, the next
                    // page not yet loaded. For example, after two full pages mPageCount is 3.
                    listItems = ConnectServerFacade.getInstance().getMoreBookStoreData(
                                    BookMoreActivity.this, mGroupType, mTagID,
                                    mOpType == OP_DOWN_DRAG_TYPE ? 1 : mPageCount);
                } catch (JSONException e) {
                    // Either failure sets the flag and leaves listItems null, so the whole success
                    // branch below is skipped.
                    e.printStackTrace();
                    mHasUpDropException = true;
                } catch (MXRException e) {
                    mHasUpDropException = true;
                    e.printStackTrace();
                }
                // 没有异常情况
                if (!mHasUpDropException) {
                    if (mListItems == null) {
                        mListItems = new ArrayList<StoreBook>();
                    }
                    // 如果为刷新操作，重置数据信息
                    if (mOpType == OP_DOWN_DRAG_TYPE) {
                        mPageCount = 1;
                    }
                    // The page size comes from the server. A page at least as long as
                    // mBookNumForOnePage advances mPageCount and becomes the new size; a shorter
                    // or empty page marks the end. For example, with size 15, 15 rows give page 2
                    // next, 20 rows raise the size to 20, and 9 rows set mIsEndPage and keep
                    // mPageCount.
                    if (listItems.size() == 0) {
                        mIsEndPage = true;
                    } else if (listItems.size() < mBookNumForOnePage) {
                        mIsEndPage = true;
                    } else {
                        mBookNumForOnePage = listItems.size();
                        mPageCount++;
                    }
                    // On refresh the list is cleared first, so it holds only page 1 again. The
                    // list backs the adapter, so it is changed on the UI thread.
                    final List<StoreBook> pageItems = listItems;
                    // Blocks this worker until the UI thread has changed the list, so
                    // refreshBookState and the messages below see the new rows. mListLock keeps
                    // download callbacks from walking the list while it is changed.
                    runOnUiThreadAndWait(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListLock) {
                                // A refresh replaces the rows with page 1 instead of appending to
                                // them.
                                if (mOpType == OP_DOWN_DRAG_TYPE && mListItems.size() > 0) {
                                    mListItems.clear();
                                }
                                mListItems.addAll(pageItems);
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // 刷新书的状态
                    refreshBookState();
                }
            }
            // 没有异常情况
            if (!mHasUpDropException) {
                // Runs after the lock is released; a refresh sends the message that also ends the
                // pull header.
                if (mListItems != null && mListItems.size() > 0) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        if (mOpType == OP_DOWN_DRAG_TYPE) {
                            msg.what = HANDLER_DOWN_DRAG_REFRESH;
                        } else {
                            msg.what = HANDLER_BOOK_STATE_REFRESH;
                        }
                        mHandler.sendMessage(msg);
                        // 显示结果视图
                        showRsltView();
                    }
                } else {
                    // 显示无结果提示图
                    showNoRsltView();
                }
            } else {
                // On failure a toast is shown; a list already on screen is left as it was.
                if (mListItems == null || mListItems.size() == 0) {
                    showNoRsltView();
                } else if (mOpType == OP_DOWN_DRAG_TYPE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshView.finishRefresh();
                        }
                    });
                }
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HANDLE_SHOW_TOAST;
                    // The handler turns this resource id into the toast text.
                    msg.arg1 = R.string.get_resource_error;
                    mHandler.sendMessage(msg);
                }
            }
            // 修正状态
            if (mOpType == OP_DOWN_DRAG_TYPE) {
                // Set after every refresh whatever its result, which lets paging and further
                // refreshes start again.
                mHttpStateType = MXRConstant.HTTP_STATE_TYPE.SUCCESS;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any dialog still showing is dismissed at the end of every fetch.
                    dismissDialog();
                }
            });
        }
    }

    /**
     * @Title showLoadingView
     * @Description 显示加载提示
     * @return void
     */
    private void showLoadingView() {
        // Posted to the UI thread because SearchTask calls it from its worker thread; hides the
        // list and empty view and starts the spinner.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingParentView.setVisibility(View.VISIBLE);
                mPullToRefreshView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mNoRsltView.setVisibility(View.GONE);
                startLoadingAni();
            }
        });
    }

    /**
     * @Title showNoRsltView
     * @Description 显示没有搜索结果提示
     * @return void
     */
    private void showNoRsltView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the pull header first; the pull view stays visible, so a pull-down can
                // still start a refresh while the empty view shows.
                mPullToRefreshView.finishRefresh();
                mPullToRefreshView.setVisibility(View.VISIBLE);
                mNoRsltView.setVisibility(View.VISIBLE);
                mLoadingParentView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                stopLoadingAni();
            }
        });
    }

    /**
     * @Title showRsltView
     * @Description 删除加载提示，显示结果视图
     * @return void
     */
    private void showRsltView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mNoRsltView.setVisibility(View.GONE);
                mLoadingParentView.setVisibility(View.GONE);
                stopLoadingAni();
            }
        });
    }

    /**
     * Runs task on the UI thread and blocks the calling thread until it is done. The latch is
     * counted down in finally, so a task that throws still releases the waiting worker. If the
     * wait is interrupted, the interrupt flag is restored and the method returns without waiting
     * further.
     */
    private void runOnUiThreadAndWait(final Runnable task) {
        final CountDownLatch latch = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void startLoadingAni() {
        mLoadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotateloading));
    }

    private void stopLoadingAni() {
        if (mLoadingParentView.getVisibility() == View.VISIBLE) {
            mLoadingView.clearAnimation();
            mLoadingParentView.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the UI thread, runOnUiThread runs the body at once, so callers such as
     * showToastDialog dismiss the old dialog before storing a new one; from a worker thread the
     * dismissal happens later.
     */
    public void dismissDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
        });
    }

    /**
     * A null or empty message is ignored and the current dialog stays on screen.
     */
    public void showToastDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    public void showToastDialog(String msg, long delayTime) {
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg, delayTime);
        }
    }

    /**
     * The current dialog, if any, is replaced by the not-enough-memory dialog for this book.
     */
    public void showBookNotEnoughMemDialog(Book book) {
        dismissDialog();
        mCurrentDialog = new BookNotEnoughMemDialog(this, book, false);
        mCurrentDialog.show();
    }

    /**
     * Collects downloaded, downloading, paused and waiting books from the database, marks those
     * needing an update with -2, and copies each state onto rows with the same GUID. The lists are
     * read in that order, so a GUID found in two of them keeps the state from the later one, for
     * example waiting over paused.
     */
    private void refreshBookState() {
        if (mListItems != null && mListItems.size() != 0) {
            // 从数据库读取数据信息
            List<Book> dbBookList = new ArrayList<Book>();
            // 获取所有下载过的数据
            List<Book> downloaded = MXRDBManager.getInstance(BookMoreActivity.this)
                            .getDownloadedBooks();
            if (downloaded != null && downloaded.size() > 0) {
                dbBookList.addAll(downloaded);
            }
            // 获取正在下载的数据
            List<Book> downloading = MXRDBManager.getInstance(BookMoreActivity.this)
                            .getDownloadingBooks();
            if (downloading != null && downloading.size() > 0) {
                dbBookList.addAll(downloading);
            }
            // 获取暂停下载的数据
            List<Book> paused = MXRDBManager.getInstance(BookMoreActivity.this).getPauseBooks();
            if (paused != null && paused.size() > 0) {
                dbBookList.addAll(paused);
            }
            // 获取等待下载的数据
            List<Book> waited = MXRDBManager.getInstance(BookMoreActivity.this).getWaitBooks();
            if (waited != null && waited.size() > 0) {
                dbBookList.addAll(waited);
            }
            // 根据数据库内的数据，设置书的状态
            for (Book dbBook : dbBookList) {
                if (dbBook.isNeedUpdate()) {
                    // 需要更新
                    dbBook.setLoadState(-2);
                }
                // The lock is taken once per database book, so download callbacks can run between
                // books.
                synchronized (mListLock) {
                    for (StoreBook storeBook : mListItems) {
                        if (dbBook.getGUID().equals(storeBook.getGUID())) {
                            storeBook.setLoadState(dbBook.getLoadState());
                        }
                    }
                }
            }
        }
    }

    /**
     * @Title goBindEcunAccountActivity
     * @Description 点击下载跳转到EcnuAccountBindActivity
     * @param storeBook  StoreBook类型
     * @param bindDownloadType
     * @return void
     */
    public void goBindEcunAccountActivity(StoreBook storeBook,int bindDownloadType) {
        // The book extra is added only when storeBook is not null; the bind download type is
        // always passed.
        Intent intent = new Intent();
        intent.setClass(BookMoreActivity.this, EcnuAccountBindActivity.class);
        // 如果是书，则进入下载操作
        if(storeBook != null){
            intent.putExtra("storeBook", storeBook);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", bindDownloadType);
        startActivity(intent);
    }

    /**
     * @Title showDownloadAppDialog
     * @Description 显示下载应用提示
     * @param url
     * @param isUpdateApp
     * @return void
     */
    public void showDownloadAppDialog(String url, boolean isUpdateApp) {
        // The old dialog is dismissed even when the url is empty, and then no new dialog is shown.
        dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            mCurrentDialog = new DownloadAppDialog(BookMoreActivity.this, url, null,
                            isUpdateApp);
            mCurrentDialog.show();
        }
    }

    public void goBookDetailActivity(StoreBook storeBook) {
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(BookMoreActivity.this, storeBook);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onUpdateQueueView() {
        // Reloads all states from the database, then asks the handler to redraw.
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        // The cached progress is capped at the book size, and the percent is loaded times 100
        // divided by size; for example, 300 of 1200 gives 25.0. Being float division, a size of
        // zero gives NaN rather than an exception.
        if (mListItems != null && loadInfor != null) {
            long loadedSize = MXRDownloadManager.getInstance(BookMoreActivity.this)
                            .getCachedProgressData(loadInfor.getBookGUID());
            // 处理进度超过总大小问题
            if (loadedSize > loadInfor.getBookSize()) {
                loadedSize = loadInfor.getBookSize();
            }
            // 转换为百分制
            float progressPercent = loadedSize * 100.0f / loadInfor.getBookSize();
            synchronized (mListLock) {
            for (StoreBook storeBook : mListItems) {
                if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                    storeBook.setDownloadPercent(progressPercent);
                    // 下载中
                    storeBook.setLoadState(2);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
                    }
                    // Only the first row with this GUID is updated, with one redraw per progress
                    // event.
                    return;
                }
            }
            }

        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
    }

    @Override
    public void onBookHasUpdate(List<String> bookGUIDList) {
        // For each GUID only the first matching row is marked -2. A row in state 2, the state set
        // while download progress arrives, has its download paused through the download manager
        // first. One redraw is sent after all GUIDs are handled.
        if (mListItems != null && bookGUIDList != null) {
            for (String bookGUID : bookGUIDList) {
                synchronized (mListLock) {
                    for (StoreBook storeBook : mListItems) {
                        if (storeBook.getGUID().equals(bookGUID)
                                        && storeBook.getLoadState() == 2) {
                            MXRDownloadManager.getInstance(BookMoreActivity.this)
                                            .ctrlDownloadToPause(storeBook.getGUID(), false);
                            storeBook.setLoadState(-2);
                            break;
                        } else if (storeBook.getGUID().equals(bookGUID)) {
                            storeBook.setLoadState(-2);
                            break;
                        }
                    }
                }
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
            }
        }
    }

    @Override
    public void onDeleteCompleted(String guid) {
        // An empty or null GUID is ignored; otherwise the first matching row gets state -1 and one
        // redraw is sent.
        if (mListItems != null && !TextUtils.isEmpty(guid)) {
            synchronized (mListLock) {
                for (StoreBook storeBook : mListItems) {
                    if (storeBook.getGUID().equals(guid)) {
                        storeBook.setLoadState(-1);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
                        }
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onGetColorEgg(final int getType, List<Book> colorEggBooks) {
        // Nothing is shown while the screen is stopped or when no egg books were passed.
        if (!mIsActivityStop) {
            if (colorEggBooks != null && colorEggBooks.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showColorEggCtrlViewDialog(getType);
                    }
                });
            }
        }

    }

    @Override
    public void onOpenColorEgg(Book book) {
        if (!mIsActivityStop) {
            if (book != null && mHandler != null) {
                // Posted through the handler, so it is dropped once onDestroy has cleared it; 5000
                // is passed as the toast's delay.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 彩蛋打开后，顶部toast提示
                        dismissDialog();
                        showToastDialog(getString(R.string.getted_egg_later), 5000);
                    }
                });
            }

        }
    }

    /**
     * @Title showColorEggCtrlViewDialog
     * @Description 显示彩蛋获取对话框
     * @param getType
     * @return void
     */
    private void showColorEggCtrlViewDialog(int getType) {
        // A getType of 0 picks the downloaded tip and the cancel label; any other value picks the
        // other pair.
        int tipContent = getType == 0 ? R.string.tip_get_egg_with_downloaded
                        : R.string.tip_get_egg;
        int cancedBtnTxtId = getType == 0 ? R.string.cancel_message
                        : R.string.consider_later;

        dismissDialog();
        DialogCtrlView ctrlView = new DialogCtrlView(BookMoreActivity.this, 2);
        ctrlView.show();
        ctrlView.setContent(tipContent).keepTwoBtn(cancedBtnTxtId, R.string.go_ahead)
                        .setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {
                            @Override
                            public void onDialogBtnClick(int clickBtnIdInLayout) {
                                // Only the confirm button acts: it turns on going straight to the
                                // shelf and closes this screen.
                                if (R.id.btn_confirm == clickBtnIdInLayout) {
                                    // 直接进入书架
                                    MethodUtil.getInstance().enableGo2ShelfDirectly(
                                                    BookMoreActivity.this, true);
                                    // 退出当前界面
                                    finish();
                                }
                            }
                        });
    }

    /**
     * A refresh starts only with a network connection, no refresh running and no page load in
     * progress; otherwise the header is ended at once so it does not stay in its refreshing state.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 当前整个请求未结束，或者上拉加载马上进行 则不能进行下拉刷新
        if (MethodUtil.getInstance().checkNetwork(BookMoreActivity.this)
                        && mHttpStateType != MXRConstant.HTTP_STATE_TYPE.GETTING && !mIsLoadingData) {
            // 隐藏无数据视图
            mNoRsltView.setVisibility(View.GONE);

            // The refresh runs as a SearchTask on its own thread and marks the request state
            // GETTING there.
            new Thread(new SearchTask(OP_DOWN_DRAG_TYPE)).start();
        } else {
            mPullToRefreshView.finishRefresh();
        }
    }

}
