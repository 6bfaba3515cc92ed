/*
 * Runs the detail screen for one store book: collecting or uncollecting it on the shelf, sharing
 * it, opening comment and image dialogs, and mirroring download and update progress for it and for
 * a list of recommended books. Download, update and colour-egg managers call back through the
 * listener interfaces, and those callbacks may arrive off the UI thread. So view changes go
 * through runOnUiThread, or through empty messages (1003, 9, 10) on mHandler that are forwarded to
 * onMXRHandler. mBookStateType, the load state on mStoreBook and the entries of
 * mRecommendBooksList are the state these callbacks share. onResume restarts page-time tracking
 * and requests server data, onStop saves that tracking, and onDestroy unregisters listeners and
 * releases the handler, dialog, bitmap and executor.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {
    /**
     * At most one dialog is tracked here; each show method first dismisses the previous one
     * through dismissCurrentDialog before replacing this reference.
     */
    private Dialog mCurrentDialog;

    private StoreBook mStoreBook;

    private UnlockBook mUnlockStoreBook;

    private FrameLayout mFlDownload;

    private LinearLayout mLlBottomVipBuy;

    private ImageView mIvActivity;

    private Bitmap mBitmap;

    private Book mBook;

    private String mBookGUID;

    private MessageComment messageComment;

    private ExecutorService mExecutor;

    private int mDownloadSourceType;

    private boolean mIsFromMagicLamp;

    private boolean isClickDownload;

    private boolean isRecommend;

    /**
     * Download or shelf state of the shown book, derived in refreshBook from the stored Book's
     * load state and overwritten by the download and update callbacks; starts as UN_KNOW until one
     * of them runs.
     */
    private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;

    /**
     * Set in onStop and cleared in onStart so the colour-egg callbacks do nothing while the screen
     * is not visible.
     */
    private boolean mIsStop = false;

    /**
     * Every use checks for null, because onDestroy clears it and callbacks may still arrive
     * afterwards.
     */
    private MxrHandler mHandler = null;

    /**
     * When true, showCommentFragment passes mUserClickedStarsNum to the comment editor as the star
     * grade.
     */
    private boolean mHasGrade = false;
    
    private int mUserClickedStarsNum;
    
    /**
     * Guards iteration over mRecommendBooksList in onBookHasUpdate against concurrent callbacks.
     */
    private final Object mListLock;
    /**
     * Click records for the current visible session; recreated in every onResume and handed to the
     * tracking manager in onStop.
     */
    private ArrayList<ClickEventModel> clickarray;
    private PageEventModel pageEventModel;
    private long startTime;
    /**
     * Recommended books whose download progress and load state are updated in place by the
     * download and update callbacks when isRecommend is set.
     */
    private List<StoreBook> mRecommendBooksList;


    @Override
    protected void onStart() {
        // Re-enables the colour-egg callbacks that onStop suppressed.
        mIsStop = false;
        super.onStart();
    }

    /**
     * Opens the comment dialog for this book; the content and replied-to name are put into the
     * arguments only when they are non-empty, so the dialog cannot tell a null value from an empty
     * one.
     */
    public void showCommentDialog(int commentType, String content, String replyedUserName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving fullscreen is posted to the UI thread because this method may be called
                // from a non-UI context, while the window flags must be changed on the UI thread.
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

    /**
     * Opens the comment editor; the grade and star count are added only after the user has graded,
     * so without a grade the editor gets neither key.
     */
    private void showCommentFragment(int commentType) {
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

    /**
     * Uncollecting shows the button as uncollected at once. The local Book is then either deleted
     * from the shelf database or kept with only its low shelf bit cleared. The book is deleted
     * unless it is flagged both shelf (bit 2) and collected (bit 4), its load type is not 4, it
     * has download progress, and no download was clicked on this screen. For example, shelfType 6
     * with load type 1, progress 40 and no download click keeps the row, while shelfType 2 deletes
     * it.
     */
    private void collectCancel() {
        setBtnCollectState(0);
        if (mBook != null) {
            int shelfType = mBook.getShelfType();
            boolean isFromShelf = (shelfType & 2) != 0;
            boolean isCollected = (shelfType & 4) != 0;
            int loadType = mBook.getLoadType();

            if ((!isFromShelf || !isCollected || loadType == 4
                    || getDownloadPercent() <= 0) && !isClickDownload) {
                DBBookShelfManager.getInstance().canleCollect(
                        BookDetailActivity.this, mBook.getGUID());
                // After the row is deleted there is no local data for the book, so later state
                // checks must treat it as absent, not as downloaded.
                mBookStateType = MXRConstant.BOOK_STATE_TYPE.NO_DATA;//数据库删除数据后将书的下载状态改回无数据
            } else {
                // keep the book, only clear the collected bit
                mBook.setShelfType(mBook.getShelfType() & ~1);
                MXRDBManager.getInstance(this).updateBook(mBook);
            }
            // Shelf screens listening on the bus reload after either branch; the server-side
            // cancel below runs even when there is no local Book.
            OttoBus.getInstance().post(new BusShelfChange());
        }
        CollectUtils.collectCancel(this, new String[]{mStoreBook.getGUID()}, null, null);
    }

    /**
     * Adding to the shelf stops early with a message when checkNetwork returns null or the disk is
     * full; otherwise it queues the book without starting a download and marks it as added.
     */
    private void collectAdd() {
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

        // Passing false means the book is queued paused (or just shelved if already downloaded),
        // not downloaded immediately.
        addDownloadItemIfNeeded(false);

        setBtnCollectState(1);

        ARUtil.getInstance().setIsAddShelf(this, true, mBookGUID);

        ToastUtil.showCollectSuccessToast(getString(R.string.collect_success)).show();

        OttoBus.getInstance().post(new BusShelfChange());
    }

    /**
     * Sends share statistics with code 3, marks the store book with share type 1, and shares its
     * name, icon path and tag URL with empty text.
     */
    private void goShare() {
        ARUtil.getInstance().sendShareStatistics(this, 3, mBookGUID);
        mStoreBook.setSdkShareType(1);
        String shareUrl = ShareUtil.getInstance().getShareUrlByTagId(mBookGUID);
        ShareUtil.getInstance().supportShareToDreamCircle(true);
        String txt = "";
        ShareUtil.getInstance().share(this, mStoreBook, mStoreBook.getBookIconRealPath(), shareUrl, mStoreBook.getBookName(), txt);
    }

    /**
     * Three cases: an immediate download queues the Book with the current source type. A
     * downloaded Book is put on the shelf, with bit 1 set and an order index just below the
     * current minimum. Any other case queues a paused item, converting the StoreBook when no local
     * Book exists. Nothing happens while the store book has no name.
     */
    private void addDownloadItemIfNeeded(boolean isDownloadImp) {
        if (TextUtils.isEmpty(mStoreBook.getBookName())) {
            return;
        }
        if (isDownloadImp) {
            MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(mBook, false, mDownloadSourceType);
        } else if (mBook != null && mBookStateType == MXRConstant.BOOK_STATE_TYPE.DOWNLOADED) {
            mBook.setShelfType(mBook.getShelfType() | 1);
            // The new order index is one less than the smallest existing one, e.g. 5 becomes 4, so
            // it is lower than every other shelf entry.
            int maxOrder = DBBookShelfManager.getInstance().getMinOrderIndex(this);
            mBook.setOrderIndex(maxOrder - 1);
            DBBookShelfManager.getInstance().updateBookOrderIndex(this, mBook);
            // Both the order index and the shelf type are written, because the in-memory Book
            // change alone would be lost on the next database read.
            MXRDBManager.getInstance(this).updateShelfTypeToDB(mBook.getGUID(), mBook.getShelfType());
        } else {
            Book book = mBook == null ? ConversionUtils.storeBookToBook(mStoreBook) : mBook;
            MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(book);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saving before mIsStop is set records the time and clicks of the session that started in
        // onResume.
        saveOneMinuteUserData();
        mIsStop = true;
    }

    /**
     * Depends on initStartTimeData having created clickarray, which happens in onResume before any
     * click can occur.
     */
    private void saveClickEvent(String buttonName) {
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(buttonName);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);
    }

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    /**
     * Hands the start time, page model and click list of this session to the tracking manager
     * under a fixed page name.
     */
    private void saveOneMinuteUserData() {
        String pagename = "BookDetailActivity";
        pageEventModel.setName(pagename);
        OneMinuteBehaviorManager.getInstance().addPageEventModel(
                startTime, pageEventModel, clickarray);
    }

    /**
     * Teardown detaches every callback source before the handler is cleared, so late callbacks
     * find mHandler null and skip posting.
     */
    @Override
    protected void onDestroy() {
        if (mUnlockStoreBook != null) {
            mUnlockStoreBook.setContext(null);
        }
        EventBus.getDefault().unregister(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        // These two managers are unregistered by this activity's toString() value, not by the
        // listener object.
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        // Only book type "105" registers the magic-glass download listener, so only that type
        // unregisters it.
        if (mStoreBook != null && "105".equals(mStoreBook.getBookType())) {
            MagicglassUtils.getInstance().unregisterDownloadListener();
        }

        if (mHandler != null) {
            // Removing all pending messages and callbacks keeps queued 9, 10 or 1003 messages from
            // running after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        dismissCurrentDialog();
        if (mBitmap != null) {
            // The bitmap is recycled only here, so nothing may draw it after onDestroy.
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        super.onDestroy();
    }

    private void showWebsiteViewPhysicalBookDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new WebsiteViewPhysicalBookDialog(this, mStoreBook.getBookMailUrl(), false);
        mCurrentDialog.show();
    }

    private void showImageDialog() {
        dismissCurrentDialog();
        // The image URL is the encoded cover path with the book's creation date string appended.
        String url = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        mCurrentDialog = new ImageViewDialog(this, url, 0, 0);
        mCurrentDialog.show();
    }

    /**
     * Skips showing when the activity is finishing or the message is empty, since a dialog cannot
     * be attached to a closing window.
     */
    private void showToastDialog(String msg) {
        if (!isFinishing() && !TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    private void showToastDialog(String msg, int duration) {
        if (!isFinishing() && !TextUtils.isEmpty(msg)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg, duration);
        }
    }

    /**
     * Always clears the reference, even when the dialog was already hidden, so the next show
     * starts from a clean slot.
     */
    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /**
     * Each resume starts a new tracking session before the server request, so clicks caused by the
     * refreshed data fall into the new session.
     */
    @Override
    protected void onResume() {
        refreshUserInfo();
        initStartTimeData();
        requestServer();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Queue changes re-read the book's state from the database. Message 9 is removed before it is
     * sent again, so repeated queue updates leave at most one pending copy.
     */
    @Override
    public void onUpdateQueueView() {
        refreshBook();
        if (mHandler != null && isClickDownload) {
            mHandler.removeMessages(9);
            mHandler.sendEmptyMessage(9);
        }
        if (isRecommend) {
            refreshBookState(true);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(10);
            }
        }
    }

    /**
     * Maps the stored Book's load state onto mBookStateType and copies it to mStoreBook: -2
     * update, 0 wait, 1 pause, 2 downloading, 3 downloaded, 4 collect. Any other value leaves both
     * unchanged. Books opened from the magic lamp and books with no local row are left as they
     * are.
     */
    private void refreshBook() {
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
                    // Progress of 100 or more counts as downloaded even if the stored load state
                    // lags behind.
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

    /**
     * Progress for the shown book and for recommended books is computed the same way, as the
     * cached bytes over the book size. For example, 512 of 1024 bytes gives 50.0. Bytes above the
     * size are capped, and the percent is held at 99.9, so only the success callback marks a book
     * complete.
     */
    @Override
    public void onDownLoading(final LoadInfor loadInfor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility is switched on the UI thread because this callback can arrive from a
                // download thread.
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
                mIvActivity.setVisibility(View.GONE);
            }
        });

        if (loadInfor != null && mStoreBook != null && !TextUtils.isEmpty(mBookGUID)
                && loadInfor.getBookGUID().equals(mBookGUID)) {
            long downloading = DownloadHelper.getInstance().getCachedProgressData(mBookGUID);
            if (downloading > loadInfor.getBookSize()) {
                downloading = loadInfor.getBookSize();
            }
            // Zero cached bytes skips the update; this also covers a zero book size, because
            // positive bytes are capped down to zero before the division.
            if (downloading != 0) {
                float downloadPercent = ((float) downloading * 100.00f / loadInfor.getBookSize());
                if (downloadPercent > 99.9f) {
                    downloadPercent = 99.9f;
                }

                // The percent is persisted first so refreshBook reads the same value later.
                MXRDBManager.getInstance(BookDetailActivity.this).updateDownloadPercentForBook(mBookGUID, downloadPercent);

                mStoreBook.setDownloadPercent(downloadPercent);
                mStoreBook.setLoadState(2);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1003);
                }
            }
        }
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
                // Only the first recommended book with a matching GUID is updated.
                for (StoreBook storeBook : mRecommendBooksList) {
                    if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                        storeBook.setDownloadPercent(downloadPercent);
                        storeBook.setLoadState(2);
                        break;
                    }
                }
                if (mHandler != null) {
                    // 通知UI更新
                    mHandler.sendEmptyMessage(10);
                }
            }
        }
    }

    /**
     * A success for another book returns early, but only when both the LoadInfor and mStoreBook
     * exist; otherwise the shown book is marked downloaded.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor li) {
        if (li != null && mStoreBook != null) {
            if (!li.getBookGUID().equals(mBookGUID)) {
                return;
            }
        }
        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;

        if (mStoreBook != null) {
            mStoreBook.setLoadState(3);
        }
        if (mHandler != null && isClickDownload) {
            mHandler.sendEmptyMessage(9);
        }

        if (isRecommend && li != null) {
            if (mRecommendBooksList != null) {
                for (StoreBook storeBook : mRecommendBooksList) {
                    // A matched recommended book is set to 100 percent and state 3; the loop stops
                    // at the first match.
                    if (storeBook.getGUID().equals(li.getBookGUID())) {
                        storeBook.setDownloadPercent(100f);
                        storeBook.setLoadState(3);
                        break;
                    }
                }
                if (mHandler != null) {
                    // 通知UI更新
                    mHandler.sendEmptyMessage(10);
                }
            }
        }
        //下载成功后把此书的已购完实体书状态更改为已购
        if (mStoreBook.getBookType().equals("110") && PurchaseLogsManager.getInstance().hasPurchased(mBookGUID)) {
            // For book type "110" with a recorded purchase, the shelf entry's purchase state is
            // updated once the download finishes.
            DBBookShelfManager.getInstance().updateScanBookPurchaseState(this, mBookGUID);
        }

        final Book book = MXRDBManager.getInstance(this).getBook(li.getBookGUID());

        if (book != null) {
            String bookIconPath = MXRConstant.APP_ROOT_PATH + book.getGUID() + File.separator + "bookIcon.png";
            new File(bookIconPath).exists();
        }
    }


    /**
     * Offers going straight to the shelf when at least one colour-egg book arrived and the screen
     * is visible.
     */
    @Override
    public void onGetColorEgg(int count, List<Book> bookList) {
        if (mIsStop) {
            return;
        }
        if (bookList != null && bookList.size() > 0) {
            MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
        }
    }

    /**
     * The toast is posted through the handler so it shows on the handler's thread even if the egg
     * opens elsewhere, and stays for 5000 ms.
     */
    @Override
    public void onOpenColorEgg(final Book book) {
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

    /**
     * When the shown book needs an update, a running download (state 2) is paused and the state
     * becomes UPDATE. Recommended books in the list are then set to -2, with a running download
     * paused first, and message 10 refreshes their views.
     */
    @Override
    public void onBookHasUpdate(List<String> guids) {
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
                    // Locking per GUID lets other users of the list interleave between GUIDs but
                    // not during one scan.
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
                    mHandler.sendEmptyMessage(10);
                }
            }
        }
    }

    /**
     * A static class holding the activity through a SoftReference, so pending messages do not keep
     * a finished activity reachable; messages arriving after it is collected are dropped.
     */
    private static class MxrHandler extends Handler {
        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(Activity activity) {
            contextSoftRef = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is read twice, so it is only cast when the first read was non-null.
            if (contextSoftRef.get() != null) {
                ((BookDetailActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }
    }

}
