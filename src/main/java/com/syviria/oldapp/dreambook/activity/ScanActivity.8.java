/*
 * Handles the older ISBN scanning flow. A scanned code maps to one book GUID or to a list of
 * books, each book's download state is read from the local database, and one of several hint or
 * progress dialogs is shown. Dialog buttons drive the download manager (add, resume, pause,
 * remove). The download-success callback writes completion back to the database, refreshes the
 * progress dialogs and, when a cover image exists on disk, calls trainORB with it.
 * previousIsbnCode and currentIsbnCode stop the same code from being handled twice, and most close
 * paths clear previousIsbnCode and call restartQRScan to rescan; loadScanPre separately caches a
 * preset name and id from a server list in preferences.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadDownHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadDownSeekBarDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadHaveDistinguishHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadMultiDownHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadMultiDownSeekBarDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadUpdateHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadUpdateMultiHintDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scan callbacks, download listener and reading-model dialog listener at once, so
 * every dialog and download event here comes back through the same instance and shares its fields.
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack,
        ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener,
        ScanActivityReadModelDialog2.ScanReadModelInterface {
    /**
     * Closed by onIGot and onBuySuit; both check isAdded first, so a dialog that was never
     * attached is left untouched.
     */
    private ScanActivityReadModelDialog2 scanReadModelDialog;
    //老的isbn码：扫到isbn码，区分单本or多本，弹出的四个弹框
    private ScanReadDownHintDialog scanReadDownHintDialog;
    /**
     * Each dialog here is rebuilt on demand, and only when its field is null or the previous
     * dialog is no longer showing, so a repeated scan never stacks a second copy.
     */
    private ScanReadMultiDownHintDialog scanReadMultiDownHintDialog;
    private ScanReadUpdateHintDialog scanReadUpdateHintDialog;
    private ScanReadUpdateMultiHintDialog scanReadUpdateMultiHintDialog;
    //老的isbn码: 显示一本or多本isbn码对应图书下载状态的弹框，以及意外情况的处理弹框
    private ScanReadDownSeekBarDialog scanReadDownSeekBarDialog;
    /**
     * onDownloadSuccessful looks at this dialog only while scanReadDownSeekBarDialog is null.
     */
    private ScanReadMultiDownSeekBarDialog scanReadMultiDownSeekBarDialog;
    private ScanReadHaveDistinguishHintDialog scanReadHaveDistinguishHintDialog;
    /**
     * Compared with currentIsbnCode so a repeated scan of the same code is ignored until a close
     * path resets this to null.
     */
    private String previousIsbnCode;//前一个isbn码
    //老的isbn码：存储已下载，未下载，需更新，等待或者已暂停，未下载完成的图书
    List<Book> downloadedBooks;
    /**
     * Filled afresh by scanIsbnMultiBook for each new code; every input book lands in exactly one
     * bucket, though downloadingBooks and needDownLoadBooks are later extended with books from
     * other buckets.
     */
    List<Book> needDownLoadBooks;
    List<Book> needUpdateBooks;
    List<Book> pauseOrWaitBooks;
    List<Book> downloadingBooks;
    /**
     * Only ever reset to null, in the single-book update dialog's close path.
     */
    private String previousBookGuid;
    /**
     * Passed unchanged to OpencvActivity as the fromScanActivity extra.
     */
    private int fromScan = 0;
    //老的isbn码：总大小和已下载的大小
    private long multiBookSizeTotle = 0L;
    /**
     * Byte totals for the multi-book progress bar; the percentage is haveDown * 100 / total, and
     * both are zeroed before each recount.
     */
    private long multiBookSizeHaveDown = 0L;
    /**
     * Set only by scanIsbnSingleBook's unfinished branch; onDownloadSuccessful marks it finished
     * in memory.
     */
    private Book mBook;
    /**
     * Must be set before scanIsbnSingleBook or scanIsbnMultiBook runs, since their duplicate guard
     * compares this field, not their arguments, with previousIsbnCode.
     */
    private String currentIsbnCode;

    /**
     * Marks the finished book complete in memory and in the database, refreshes whichever progress
     * dialog exists, then passes the book's cover to trainORB if it is on disk. Database writes
     * and refreshBooks run on the calling thread; only dialog and toast work is posted through
     * runOnUiThread.
     */
    @Override
    public void onDownloadSuccessful(final LoadInfor mLoadInfor) {
        // mBook may still be null here when no unfinished single book was scanned.
        if (mBook != null) {
            mBook.setDownloadPercent((float) 100.0);
            mBook.setLoadState(3);
        }
        //下载成功之后，将数据库中该图书的状态（下载）以及下载进度都更新为完成的状态
        MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(mLoadInfor.getBookGUID(), 3);
        MXRDBManager.getInstance(ScanActivity.this).updateDownloadPercentForBook(mLoadInfor.getBookGUID(),
                100f);
        // Runs before the UI block, so the multi dialog's book list is already refreshed when its
        // size is checked below.
        if (scanReadMultiDownSeekBarDialog != null)
            scanReadMultiDownSeekBarDialog.refreshBooks(mLoadInfor.getBookGUID());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //提示弹窗:如果正在下载，更新进度条，如果不在下载，显示该弹窗
                //老的isbn码
                if (scanReadDownSeekBarDialog != null) {
                    if (scanReadDownSeekBarDialog.isShowing()) {
                        //如果SeekBarDialog弹出来着的时候窗口下载完了,更新Seektbar,
                        scanReadDownSeekBarDialog.updateSeek(100);
                        scanReadDownSeekBarDialog.setBookState(3);

                    } else {
                        //如果SeekBarDialog没在弹着的时候下载完,弹出toast
                        showTopToast("您的图书已下载完成，您可以扫描封面打开哦~");
                    }
                } else {
                    // Reached only while scanReadDownSeekBarDialog is null; the single-book dialog
                    // takes precedence.
                    if (scanReadMultiDownSeekBarDialog != null) {
                        if (scanReadMultiDownSeekBarDialog.isShowing()) {
                            // The bar is filled only once getBooks() is empty after refreshBooks;
                            // while books remain, this completion leaves bar and state unchanged.
                            if (scanReadMultiDownSeekBarDialog.getBooks().size() == 0) {
                                scanReadMultiDownSeekBarDialog.updateSeek(100);
                                scanReadMultiDownSeekBarDialog.setBooksState(3);
                            }

                        } else {
                            showTopToast(getResources().getString(R.string.qr_completetip));
                        }
                    }
                }
            }
        });

        // Re-read from the database by the finished GUID rather than taken from mBook, so the
        // cover path belongs to the book that actually finished.
        Book book = MXRDBManager.getInstance(this).getBook(mLoadInfor.getBookGUID());
        if (book != null) {
            // The path is APP_ROOT_PATH + GUID + separator + bookIcon.png; for GUID abc it ends in
            // abc/bookIcon.png, and trainORB runs only if that file exists.
            String filepath = MXRConstant.APP_ROOT_PATH + book.getGUID()
                    + File.separator + "bookIcon.png";
            if (new File(filepath).exists())
                trainORB(filepath, book.getGUID());
        }

    }

    @Override
    public void onUpdateQueueView() {

    }
    //老的isbn码
    public void showTopToast(String str) {
        // Builds the toast from scan_read_diy_toast_layout; FILL_HORIZONTAL with TOP and zero
        // offsets stretches it across the top edge, and no duration is set, so Toast's short
        // default applies.
        Toast toastStart = new Toast(this);
        View diytoast_view = View.inflate(this, R.layout.scan_read_diy_toast_layout, null);
        TextView mTextView = (TextView) diytoast_view.findViewById(R.id.sr_diy_toast_content);
        mTextView.setText(str);
        toastStart.setView(diytoast_view);
        toastStart.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toastStart.show();
    }
    //老的扫描模型
    @Override
    public void onIGot() {
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
        restartQRScan();

    }

    /**
     * Same dismissal as onIGot but without restartQRScan, so scanning is not resumed here.
     */
    @Override
    public void onBuySuit() {
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }
    //老的扫描，对ISBN码的处理
    //单本处理
    private void scanIsbnSingleBook(String strIsbn) {

        // Duplicate guard: the first code is just recorded, an identical code returns at once, and
        // a different one replaces it. Example: scanning X, X, Y handles X, skips the second X and
        // handles Y.
        if (TextUtils.isEmpty(previousIsbnCode)) {
            previousIsbnCode = currentIsbnCode;
        } else if (previousIsbnCode.equals(currentIsbnCode)) {
            //前两个isbn码相同，不走以下代码
            return;
        } else {
            //进一步判断
            previousIsbnCode = currentIsbnCode;
        }

        //老扫描机制：针对对应的本地数据库图书做下载，更新的一些提示判断；
        //1. 获得相应图书
        final Book book = MXRDBManager.getInstance(this).getBook(strIsbn);
        // strIsbn is used directly as the book GUID for both the database lookup and the file
        // check; a database row whose files are gone falls through to the download hint below.
        boolean fileExist = isFileExist(strIsbn);
        if (book != null && fileExist) {
            //已下载完成
            if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                //在扫描封面的页面需要做对应的提示
                if (book.isNeedUpdate()) {
                    // While an earlier update dialog is still showing, this scan does nothing.
                    if (scanReadUpdateHintDialog == null || !scanReadUpdateHintDialog.isShowing()) {
                        scanReadUpdateHintDialog = new ScanReadUpdateHintDialog(this, book);
                        scanReadUpdateHintDialog
                                .setUpdateBookListener(new ScanReadUpdateHintDialog.UpdateBookListener() {
                                    @Override
                                    public void clickUpdate(Book book) {
                                        // A finished book is removed with true and an unfinished
                                        // one with false. Its detail is then fetched again and the
                                        // progress dialog is opened in state 2.
                                        if (book.getLoadState() == 3 || book.getDownloadPercent() >= 100) {//判断是否下载完成
                                            MXRDownloadManager.getInstance(ScanActivity.this).ctrlRemoveItem(book.getGUID(), true);
                                        } else {
                                            MXRDownloadManager.getInstance(ScanActivity.this).ctrlRemoveItem(book.getGUID(), false);
                                        }
                                        BookDetailUtils.getBookDetail(book.getGUID(),
                                                ScanActivity.this, false);
                                        showDownLoadStateDialog(book.getGUID(), 2);
                                        scanReadUpdateHintDialog.dismiss();
                                    }

                                    @Override
                                    public void close() {
                                        //取消
                                        previousBookGuid = null;
                                        // Clearing both remembered values lets the same code be
                                        // handled again on the next scan.
                                        previousIsbnCode = null;
                                        scanReadUpdateHintDialog.dismiss();
                                        restartQRScan();
                                    }
                                });
                        scanReadUpdateHintDialog.show();
                    }
                } else {//跳到识图的单本OpencvActivity
                    // A book that is downloaded and needs no update goes straight to
                    // OpencvActivity, and finish() removes this screen from the back stack.
                    Intent intent = new Intent(this, OpencvActivity.class);
                    intent.putExtra("book", strIsbn);
                    intent.putExtra("fromScanActivity", fromScan);
                    startActivity(intent);
                    finish();
                }
            } else {
                //未下载完成，按下载状态显示对应的弹框
                mBook = book;
                // States 2, 1 and 0 open the progress dialog; 0 forces 0 percent and dialog state
                // 1, and the others use the stored percent truncated by the int cast, so 57.9
                // becomes 57. State 4 reopens the download hint, and any other state shows
                // nothing. Each updateSeek call needs scanReadDownSeekBarDialog to be non-null
                // after showDownLoadStateDialog.
                int loadState = book.getLoadState();
                if (loadState == 2) {
                    showDownLoadStateDialog(strIsbn, 2);
                    scanReadDownSeekBarDialog.updateSeek((int) book.getDownloadPercent());
                    scanReadDownSeekBarDialog.setBookState(2);
                } else if (loadState == 1) {
                    showDownLoadStateDialog(strIsbn, 1);
                    scanReadDownSeekBarDialog.updateSeek((int) book.getDownloadPercent());
                    scanReadDownSeekBarDialog.setBookState(1);
                } else if (loadState == 0) {
                    showDownLoadStateDialog(strIsbn, 1);
                    scanReadDownSeekBarDialog.updateSeek(0);
                    scanReadDownSeekBarDialog.setBookState(1);
                } else if (loadState == 4) {
                    showISBNScanReadDownHintDialog(strIsbn);
                }
            }
        } else {
            //本地没有该图书或文件不存在
            showISBNScanReadDownHintDialog(strIsbn);
        }
    }
    //老的isbn码对单张图书的处理，弹框，点击
    public void showISBNScanReadDownHintDialog(final String guid) {
        // While an earlier hint dialog is still showing, a second call has no effect.
        if (scanReadDownHintDialog == null || !scanReadDownHintDialog.isShowing()) {
            scanReadDownHintDialog = new ScanReadDownHintDialog(ScanActivity.this, guid);
            scanReadDownHintDialog
                    .setHintDialogListener(new ScanReadDownHintDialog.DownLoadBookListener() {
                        @Override
                        public void clickDown(String guid) {
                            // Fetches details with false, then swaps the hint for the progress
                            // dialog in state 2.
                            BookDetailUtils.getBookDetail(guid, ScanActivity.this, false);
                            scanReadDownHintDialog.dismiss();
                            showDownLoadStateDialog(guid, 2);
                        }

                        @Override
                        public void close() {
                            // Only previousIsbnCode is cleared, so rescanning the same code shows
                            // this hint again.
                            previousIsbnCode = null;
                            scanReadDownHintDialog.dismiss();
                            restartQRScan();
                        }
                    });
            scanReadDownHintDialog.show();
            // Content is set after show(); the message and download icon come from resources.
            scanReadDownHintDialog.setContent(getResources().getString(R.string.qrbook_activate),
                    R.drawable.scan_read_isbn_icon_download);
        }
    }
    //老的扫描多张图书
    private void scanIsbnMultiBook(List<Book> books) {
        // Same duplicate guard as the single-book path.
        if (TextUtils.isEmpty(previousIsbnCode)) {
            previousIsbnCode = currentIsbnCode;
        } else if (previousIsbnCode.equals(currentIsbnCode)) {
            //前两个isbn码相同，不走以下代码
            return;
        } else {
            //进一步判断
            previousIsbnCode = currentIsbnCode;
        }

        // New lists for each handled code, so the buckets never carry books from an earlier scan.
        needDownLoadBooks = new ArrayList<Book>();//未下载的数组
        downloadingBooks = new ArrayList<Book>();//下载中的数组
        needUpdateBooks = new ArrayList<Book>();//需要更新的数组
        pauseOrWaitBooks = new ArrayList<Book>();//下载暂停或等待的数组
        downloadedBooks=new ArrayList<Book>();
        //将需要下载、处于下载、需要更新和暂停或等待的图书分类
        for (int i = 0; i < books.size(); i++) {
            // Each book is re-read by GUID. When the row is missing, the input object itself is
            // kept, so its size and state come from the scanned list, not from local data.
            Book book = MXRDBManager.getInstance(this).getBook(books.get(i).getGUID());

            //本地完全没有
            if (book == null) {
                needDownLoadBooks.add(books.get(i));
                continue;
            }
            // Finished means percent at least 100 or state 3. Among unfinished books only state 2
            // counts as downloading, and every other state, including 0, 1 and 4, goes to
            // pauseOrWaitBooks.
            if ((book.getDownloadPercent() >= 100) || (book.getLoadState() == 3)) {//下完了，有没有更新
                if (book.isNeedUpdate()) {
                    needUpdateBooks.add(book);
                } else {//下载完成，又没有更新
                    downloadedBooks.add(book);
                }
            } else {
                //下载中
                if (book.getLoadState() == 2) {
                    downloadingBooks.add(book);
                } else {
                    pauseOrWaitBooks.add(book);
                }
            }
        }
        // Order of outcomes: any downloading book wins, then any book missing locally, then paused
        // or waiting ones, then updates; each of the first three returns.
        if (downloadingBooks.size() > 0) {
            multiBookSizeTotle = 0;
            multiBookSizeHaveDown = 0;
            // Missing and paused books join the downloading list, so one progress dialog covers
            // and starts the whole batch.
            downloadingBooks.addAll(needDownLoadBooks);
            downloadingBooks.addAll(pauseOrWaitBooks);
            for (Book book : downloadingBooks) {
                long bookSize = book.getBookSize();
                // The percent is truncated to a whole number before multiplying: 42.7 percent of
                // 1000 bytes gives 42 * 1000 / 100 = 420.
                long hasDownPer = (long) book.getDownloadPercent()
                        * book.getBookSize() / 100;//已经下载多少个字节了
                multiBookSizeTotle += bookSize;
                multiBookSizeHaveDown += hasDownPer;
                // State 1 or 0 is resumed and -1 is added to the download flow; state 2 and any
                // other state get no call.
                if (book.getLoadState() == 1 || book.getLoadState() == 0) {
                    MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                } else if (book.getLoadState() == -1) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
                }
            }
            // Example: 1000 bytes at 50 percent plus 3000 bytes not started gives 500 * 100 / 4000
            // = 12.5, shown as 12. With a zero total the float division yields NaN, which the int
            // cast turns into 0.
            float pregress = (float) (multiBookSizeHaveDown * 100f / multiBookSizeTotle);

            // If an earlier multi dialog is still showing, no new one is built: that dialog
            // receives this progress and the new list is not used.
            showMultiDownLoadStateDialog(downloadingBooks);
            scanReadMultiDownSeekBarDialog.updateSeek((int) pregress);
            return;
        }
        if (needDownLoadBooks.size() > 0) {
            //这里是多个包含没下载Book的列表需要弹出下载的提示框
            if (scanReadMultiDownHintDialog == null
                    || !scanReadMultiDownHintDialog.isShowing()) {
                // Paused or waiting books are offered in the same prompt, so they resume together
                // with the missing ones.
                needDownLoadBooks.addAll(pauseOrWaitBooks);
                scanReadMultiDownHintDialog = new ScanReadMultiDownHintDialog(
                        ScanActivity.this, needDownLoadBooks);
                scanReadMultiDownHintDialog
                        .setHintDialogListener(new ScanReadMultiDownHintDialog.DownLoadBookListener() {
                            @Override
                            public void clickDown(List<Book> needBooks) {
                                // Only the total is recounted here; multiBookSizeHaveDown stays 0
                                // because this loop adds no downloaded bytes.
                                multiBookSizeTotle = 0;
                                multiBookSizeHaveDown = 0;
                                for (Book book : needBooks) {
                                    // State 1 or 0 is resumed; any other state, including books
                                    // absent from the database, is added to the flow with false
                                    // and 0.
                                    if (book.getLoadState() == 1 || book.getLoadState() == 0) {
                                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                                    } else {
                                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(book, false, 0);
                                    }
                                    long bookSize = book.getBookSize();
                                    multiBookSizeTotle += bookSize;
                                }
                                showMultiDownLoadStateDialog(needBooks);
                                scanReadMultiDownHintDialog.dismiss();
                            }

                            @Override
                            public void close() {
                                previousIsbnCode = null;
                                scanReadMultiDownHintDialog.dismiss();
                                restartQRScan();
                            }
                        });
                scanReadMultiDownHintDialog.show();
                scanReadMultiDownHintDialog.setContent(getResources().getString(R.string.qrallbook_activate),
                        R.drawable.scan_read_isbn_icon_download);
            }
            // Returns even when a prompt was already showing, so such a scan changes nothing.
            return;
        }
        // Reached only with no downloading and no missing books. Progress is recomputed as above,
        // and the dialog is put in state 2 without starting any download.
        if (pauseOrWaitBooks.size() > 0) {

            multiBookSizeTotle = 0;
            multiBookSizeHaveDown = 0;
            for (Book book : pauseOrWaitBooks) {
                long bookSize = book.getBookSize();
                long hasDownPer = (long) book.getDownloadPercent()
                        * book.getBookSize() / 100;
                multiBookSizeTotle += bookSize;
                multiBookSizeHaveDown += hasDownPer;
            }
            float pregress = (float) (multiBookSizeHaveDown * 100f / multiBookSizeTotle);
            showMultiDownLoadStateDialog(pauseOrWaitBooks);
            scanReadMultiDownSeekBarDialog.updateSeek((int) pregress);
            scanReadMultiDownSeekBarDialog.setBooksState(2);
            return;
        }
        // This branch does not return. The all-downloaded check below cannot match while this list
        // holds a book, because the buckets split the input.
        if (needUpdateBooks.size() > 0) {
            //需要更新的列表,做对应的提示
            if (scanReadUpdateMultiHintDialog == null || !scanReadUpdateMultiHintDialog.isShowing()) {
                scanReadUpdateMultiHintDialog = new ScanReadUpdateMultiHintDialog(this, needUpdateBooks);
                scanReadUpdateMultiHintDialog.setUpdateBookListener(new ScanReadUpdateMultiHintDialog.UpdateBookListener() {
                    @Override
                    public void clickUpdate(List<Book> needBooks) {
                        multiBookSizeTotle = 0;
                        multiBookSizeHaveDown = 0;
                        // Both loops walk the needUpdateBooks field rather than the needBooks
                        // argument. The first removes each book from the download manager (true
                        // when finished), the second queues it again, and the dialog is then
                        // opened with needBooks.
                        Iterator<Book> iterator = needUpdateBooks.iterator();
                        while (iterator.hasNext()) {
                            Book book = iterator.next();
                            if (book.getLoadState() == 3 || book.getDownloadPercent() >= 100) {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlRemoveItem(book.getGUID(), true);
                            } else {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlRemoveItem(book.getGUID(), false);
                            }
                        }
                        multiBookSizeTotle = 0;
                        multiBookSizeHaveDown = 0;
                        iterator = needUpdateBooks.iterator();
                        while (iterator.hasNext()) {
                            Book book = iterator.next();
                            if (book.getLoadState() == 1 || book.getLoadState() == 0) {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                            } else {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(book, false, 0);
                            }
                            long bookSize = book.getBookSize();
                            multiBookSizeTotle += bookSize;
                        }
                        showMultiDownLoadStateDialog(needBooks);
                        scanReadUpdateMultiHintDialog.dismiss();

                    }

                    @Override
                    public void close() {
                        previousIsbnCode = null;
                        scanReadUpdateMultiHintDialog.dismiss();
                        restartQRScan();
                    }
                });
                scanReadUpdateMultiHintDialog.show();
            }
        }
        // Shows the already-recognisable hint only when every scanned book is downloaded and needs
        // no update; an empty input list also satisfies this equality.
        if(downloadedBooks.size()==books.size()){
            //老的直接识图
            if (scanReadHaveDistinguishHintDialog == null || !scanReadHaveDistinguishHintDialog.isShowing()) {
                scanReadHaveDistinguishHintDialog = new ScanReadHaveDistinguishHintDialog(this);
                scanReadHaveDistinguishHintDialog.setDistinguishListener(new ScanReadHaveDistinguishHintDialog.DistinguishListener() {
                    @Override
                    public void close() {
                        // Unlike the other close paths, this one leaves previousIsbnCode set, so
                        // rescanning the same code is still ignored.
                        scanReadHaveDistinguishHintDialog.dismiss();
                        restartQRScan();
                    }
                });
                scanReadHaveDistinguishHintDialog.show();
            }
        }

    }

    //老的开始下载
    private void showMultiDownLoadStateDialog(List<Book> books) {
        // A new dialog and listener are built only when none is showing; otherwise the open dialog
        // and its book list stay as they are.
        if (scanReadMultiDownSeekBarDialog == null || !scanReadMultiDownSeekBarDialog.isShowing()) {
            scanReadMultiDownSeekBarDialog = new ScanReadMultiDownSeekBarDialog(this, books);
            scanReadMultiDownSeekBarDialog.setDownStateListener(new ScanReadMultiDownSeekBarDialog.DownLoadStateListener() {
                @Override
                public void clickDownState(int type, List<Book> books) {
                    // Type 1 sets dialog state 2, writes load type 1 and pauses each book. Type 2
                    // sets dialog state 1, writes load type 2 and resumes each book. Type 3
                    // dismisses and clears previousIsbnCode without restarting the scan.
                    if (type == 1) {
                        //多本暂停
                        scanReadMultiDownSeekBarDialog.setBooksState(2);

                        for (Book book : books) {
                            MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(book.getGUID(), 1);
                            MXRDownloadManager.getInstance(ScanActivity.this).ctrlDownloadAndWaitToPause(book.getGUID());
                        }
                    } else if (type == 2) {
                        //多本下载
                        scanReadMultiDownSeekBarDialog.setBooksState(1);
                        for (Book book : books) {
                            MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(book.getGUID(), 2);
                            MXRDownloadManager.getInstance(ScanActivity.this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                        }
                    } else if (type == 3) {
                        //多本关闭
                        scanReadMultiDownSeekBarDialog.dismiss();
                        previousIsbnCode = null;
                    }
                }

                @Override
                public void closeDialog(int type, List<Book> books) {

                    // Type 1 adds a toast before the common close steps: clear the duplicate
                    // guard, dismiss and rescan.
                    if (type == 1) {
                        showTopToast(getResources().getString(R.string.qr_plantip));
                    }
                    previousIsbnCode = null;
                    scanReadMultiDownSeekBarDialog.dismiss();
                    restartQRScan();
                }
            });
            scanReadMultiDownSeekBarDialog.show();
        }
    }
    //老的预设
    private void loadScanPre() {
        // Requests the preset list only when no tempName is cached; once a name is stored, later
        // calls send nothing.
        String preTemp = PreferenceKit.getString(this, "tempName", null);
        if (TextUtils.isEmpty(preTemp)) {
            MxrRequest request = new MxrRequest(Request.Method.GET,
                    URLS.SCAN_PRE, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(
                                JSONObject scanPreJson) {
                            // The Body field goes through Cryption.decryption and the result is
                            // parsed as a JSON array; an unparsable result throws JSONException,
                            // caught below.
                            String scanPreResultStr = scanPreJson
                                    .optString("Body");
                            String  scanPreResultData = Cryption
                                    .decryption(scanPreResultStr);
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(
                                        scanPreResultData);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray
                                            .length(); i++) {
                                        JSONObject item = jsonArray
                                                .optJSONObject(i);
                                        // Each item with type 9 overwrites tempName and tempId, so
                                        // the last such item wins. A missing name or url throws
                                        // JSONException and stops the loop; a non-numeric url
                                        // makes parseInt throw NumberFormatException, which this
                                        // catch does not handle.
                                        if (item.optInt("type") == 9) {
                                            PreferenceKit
                                                    .putString(
                                                            ScanActivity.this,
                                                            "tempName",
                                                            item.getString("name"));
                                            PreferenceKit.putInt(
                                                    ScanActivity.this,
                                                    "tempId", Integer
                                                            .parseInt(item
                                                                    .getString("url")));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged and nothing is cached, so the next call sends the
                    // request again.
                    MXRDebug.print("error");

                }
            });
            // Volley queues the request and by default delivers onResponse on the main thread.
            VolleyManager.getInstance().addRequest(request);
        }
    }

    @Override
    public void onActivateFailed() {

    }

}
