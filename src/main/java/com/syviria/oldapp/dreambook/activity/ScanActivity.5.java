/*
 * Drives the scan-to-unlock screen: ScanUtil reports scan, login, code-count and activation
 * results through the callback methods here, and each result becomes a MaterialDialog, a download
 * request or a move to another screen. One dialog at a time is held in the inherited
 * mCurrentDialog; each builder method first calls dismissCurrentDialog and then replaces it.
 * mIsExternalUnlock splits the flow: when false only the first scanned book is offered for
 * activation with mActivationCode, when true the inherited showRsltView takes the result and every
 * book from a successful activation is queued for download. onGetCodeTimes must run before any
 * dialog that shows mCodeLastTimes, since the value is read when the dialog text is built. The
 * cancel button of most dialogs restarts QR scanning, while exit paths finish the activity,
 * sometimes after setting RESULT_OK for the caller.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import java.util.List;

/**
 * 扫一扫解锁书本页面
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack,
        ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener,
        ScanActivityReadModelDialog2.ScanReadModelInterface {

    /**
     * Sent with the chosen book's GUID to ScanUtil.activateBook when the user confirms internal
     * activation.
     */
    private String mActivationCode;
    /**
     * Set together with mBooks from the internal branch of onShowRsltView.
     */
    private Book mBook;
    /**
     * Books from the last internal scan result; onActivateAndDownload reads its first element in
     * the internal flow, so it must be non-null and non-empty by then.
     */
    private List<Book> mBooks;

    /**
     * Used for channel binding after a successful login (request code 2) and for the activation
     * request sent from internalActivateDialog.
     */
    private ScanUtil mScanUtil;
    // 激活码剩余使用次数
    private int mCodeLastTimes;
    // 激活码已使用次数
    private int mCodeUsedTimes;

    /**
     * Caller tag compared with "bookStore" after an external activation and with "fromBook" in the
     * no-download cancel buttons; any other value, null included, takes the default branch.
     */
    private String mFromWhere;
    /**
     * Chooses the internal flow (single-book activation dialog, result read from mBooks) or the
     * external flow (inherited showRsltView, batch download of the books parameter after
     * activation).
     */
    private boolean mIsExternalUnlock;

    /** 弹出必须登录对话框 */
    private void showLoginDialog() {
        // Drops any dialog still showing so that mCurrentDialog refers only to the one built here.
        dismissCurrentDialog();
        // The dialog is made non-cancelable, so back presses and outside taps cannot skip the
        // choice; the user must either log in or leave the screen.
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).setCancelable(false);
        ((MaterialDialog) mCurrentDialog).setContent(R.string.must_login_channel);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, R.string.confirm_message);
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeated taps so the login screen is not launched twice.
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        Intent i = new Intent(ScanActivity.this, MobileQuickLoginActivity.class);
                        i.putExtra("type", 1);
                        // Request code 2 routes a successful login back to onActivityResult, which
                        // then calls channelBinding on mScanUtil.
                        startActivityForResult(i, 2);
                        overridePendingTransition(R.anim.anim_login_up, 0);
                        mCurrentDialog.dismiss();
                    }
                });
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, R.string.cancel_message);
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        // Declining login closes the scan screen instead of returning to scanning.
                        finish();
                        mCurrentDialog.dismiss();
                    }
                });
        mCurrentDialog.show();
    }

    /** 跳转现金券兑换页面 */
    private void goExchangeCouponsActivity(int money) {
        // The exchange screen receives the coin amount from onGoExchangeCoupons; finishing right
        // after starting it means back navigation does not return to the scanner.
        Intent i = new Intent(this, ExchangeCouponsActivity.class);
        i.putExtra("type", 1);
        i.putExtra("coinNum", money);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker, login or request 1001 does nothing here,
        // and super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 carries an image URI; it is resolved to a file path and scanned, and a
                // null intent or empty path skips the scan.
                case 1:
                    if (data != null) {
                        Uri mImageCaptureUri = data.getData();
                        String path = ARUtil.getInstance().getRealPathFromURI(this, mImageCaptureUri);
                        if (!TextUtils.isEmpty(path)) {
                            scanLocalBitmap(path);
                        }
                    }
                    break;
                case 2:
                    // 用户登录成功后绑定渠道
                    mScanUtil.channelBinding();
                    break;
                // Request 1001 sets up the camera again once the other screen returns RESULT_OK.
                case 1001:
                    initCamera();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 扫描到书籍以后显示 对话框
     * 
     * @param book
     * @param books
     */
    @Override
    public void onShowRsltView(Book book, List<Book> books) {
        // 不是从外部进入
        if (!mIsExternalUnlock) {
            // Stored for onActivateAndDownload, which reads mBooks.get(0) rather than its own
            // books parameter in this flow.
            mBook = book;
            mBooks = books;

            // 只对mBooks第一本进行解锁
            if (mBooks != null && mBooks.size() > 0) {
                // Only the first book gets a dialog; with a null or empty list nothing is shown.
                internalActivateDialog(mBooks.get(0));
            }
        }
        else {// 从外部进入
            // The external flow hands the result to the inherited showRsltView.
            showRsltView(book, books);
        }
    }

    /** 获取扫描对应的书本 Loading */
    @Override
    public void onLoading(boolean isImportFile, boolean restartScan) {
        // For example onLoading(true, false) shows the import-file loading view without
        // restarting, while restartScan true also restarts QR scanning.
        showLoadingView(isImportFile);
        if (restartScan) {
            restartQRScan();
        }
    }

    @Override
    public void onLogin() {
        // After login succeeds, onActivityResult case 2 retries channel binding.
        showLoginDialog();
    }

    /** 跳转兑换页面 */
    @Override
    public void onGoExchangeCoupons(int money) {
        goExchangeCouponsActivity(money);
    }

    @Override
    public void onGetCodeTimes(int usedTimes, int lastTimes) {
        // mCodeLastTimes is the value formatted into the dialogs and checked by
        // internalActivateDialog; ints start at 0 until this runs.
        mCodeUsedTimes = usedTimes;
        mCodeLastTimes = lastTimes;
    }

    @Override
    public void onCodeExceed(List<Book> books) {
        // A null list shows nothing; exactly one book gets the single-book text, and any other
        // size, zero included, gets the multi-book text with books.size() as the count, e.g. three
        // books show 3.
        if (books != null) {
            if (books.size() == 1) {
                // 单本
                singleCodeExceedDialog(books.get(0));
            }
            else {
                // 多本
                multiCodeExceedDialog(books);
            }
        }
    }

    @Override
    public void onBookNotMatch() {
        dismissCurrentDialog();
        // Rescan restarts QR scanning in place; exit closes the activity.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this).content(R.string.activate_code_in_correct)
                .positiveText(R.string.rescan).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.exit_scan).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 激活码激活并下载成功 */
    @Override
    public void onActivateAndDownload(Book book, final List<Book> books) {
        // The toast, setResult, finish and download calls run on the UI thread whatever thread
        // delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception in the body is caught and dropped, so steps after the one that
                // threw do not run and the activity stays open.
                try {
                    // 不是从外部进入
                    if (!mIsExternalUnlock) {
                        // Internal flow: RESULT_OK tells the caller activation succeeded, and only
                        // the first stored book is recorded and handled as free.
                        setResult(RESULT_OK);
                        DataCollection.getInstance().addBookCollection(ScanActivity.this, mBooks.get(0).getGUID());

                        handleFreeByScan(mBooks.get(0));

                        // The 0 duration is Toast.LENGTH_SHORT.
                        Toast.makeText(ScanActivity.this, getResources().getString(R.string.activate_success), 0)
                                .show();
                        finish();
                    }
                    else {// 从外部进入

                        // External flow: every book in the parameter list is recorded and handled
                        // as free, then resumed or queued depending on whether the database
                        // already holds it.
                        if (null != books && books.size() > 0) {
                            for (int i = 0; i < books.size(); i++) {
                                DataCollection.getInstance().addBookCollection(ScanActivity.this,
                                        books.get(i).getGUID());
                                handleFreeByScan(books.get(i));
                                Book dbBook = MXRDBManager.getInstance(ScanActivity.this)
                                        .getBook(books.get(i).getGUID());
                                if (dbBook != null) {
                                    // 书架中已存在：继续或等待下载
                                    if (dbBook.getLoadState() == 4 && dbBook.getDownloadPercent() <= 0.0) {
                                        // A stored book with load state 4 and progress at or below
                                        // 0.0 uses the four-argument call; any other record, such
                                        // as state 4 at progress 0.5, takes the two-argument call
                                        // below.
                                        MXRDownloadManager.getInstance(ScanActivity.this)
                                                .ctrlPauseOrWaitToDownload(books.get(i).getGUID(), false, 0, true);
                                    }
                                    else {
                                        MXRDownloadManager.getInstance(ScanActivity.this)
                                                .ctrlPauseOrWaitToDownload(books.get(i).getGUID(), false);
                                    }
                                }
                                else {
                                    // 书架中不存在：加入下载队列
                                    MXRDownloadManager.getInstance(ScanActivity.this)
                                            .ctrlAddItemToFlow(books.get(i), false, 0);
                                }
                            }
                        }

                        // 如果是从BookStore进入
                        if ("bookStore".equals(mFromWhere)) {
                            // 返回书架,同时展开书架页面
                            goBookShelf();
                            // Going to the shelf sets no result for the caller, unlike the other
                            // branch.
                            finish();
                        }
                        else {
                            // Every other caller tag, null included, gets RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void goBookShelf() {
        // Only starts the shelf screen with the shelf page flag set; each caller finishes the
        // activity itself afterward.
        Intent i = new Intent(this, MainManageActivity.class);
        i.putExtra("Message", false);
        i.putExtra("shelf_page_bookshelf", true);
        startActivity(i);
    }

    /** 单本已激活且已下载 */
    private void singleActivatedAndDownloadedDialog(final Book book) {
        // Text shows the book name and mCodeLastTimes; start reading opens the book and closes the
        // scanner, cancel resumes scanning.
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_downloaded, book.getBookName(), mCodeLastTimes)
                .positiveText(R.string.start_read).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ARUtil.getInstance().openBook(book, ScanActivity.this);
                        finish();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 多本已激活且已下载 */
    private void multiActivatedAndDownloadedDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Same layout as the single version, but the text counts books.size() instead of naming
        // one book.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_downloaded, books.size(), mCodeLastTimes)
                .positiveText(R.string.go_shelf).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 书架界面
                        goBookShelf();
                        materialDialog.dismiss();
                        finish();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 单本已激活且已下载但未下载完（下载中） */
    private void singleActivatedAndDownloadingDialog(final Book book) {
        dismissCurrentDialog();
        // Go to shelf opens the shelf and closes the scanner; cancel keeps scanning.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_downloading, book.getBookName(), mCodeLastTimes)
                .positiveText(R.string.go_shelf).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 书架界面
                        goBookShelf();
                        materialDialog.dismiss();
                        finish();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 多本已激活但未下载完成(包含下载中、未下载) */
    private void multiActivatedAndDownloadingDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Same actions as the single downloading dialog, with the list size as the count.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_downloading, books.size(), mCodeLastTimes)
                .positiveText(R.string.go_shelf).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 书架界面
                        goBookShelf();
                        materialDialog.dismiss();
                        finish();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 单本已激活，下载暂停 */
    private void singleActivatedAndPauseDialog(final Book book) {
        dismissCurrentDialog();
        // Continue download writes a local activation if needed, starts the download and keeps the
        // scanner open.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_pause, book.getBookName(), mCodeLastTimes)
                .positiveText(R.string.go_on_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 简单判断该书是否为扫码激活过
                        boolean flag = !DBActivationManager.getInstance().isBookActivated(ScanActivity.this,
                                book.getGUID());
                        // Failures of the local activation write are ignored, so the download
                        // below starts whether or not the write succeeded.
                        try {
                            if (null != book) {
                                if (flag) {
                                    // The write happens only when isBookActivated returned false
                                    // for this GUID.
                                    DBActivationManager.getInstance().activateBook(ScanActivity.this, book);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // 开启下载
                        dealSingleDownload(book, true, false);

                        // Scanning resumes right after the download starts instead of leaving the
                        // screen.
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 多本已激活，下载暂停 */
    private void multiActivatedAndPauseDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Unlike the single pause dialog, no local activation check runs before dealMultiDownload.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_pause, books.size(), mCodeLastTimes)
                .positiveText(R.string.go_on_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 开启下载
                        dealMultiDownload(books, true, false);

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 单本已激活，未下载 */
    private void singleActivatedAndNoDownloadedDialog(final Book book) {
        dismissCurrentDialog();
        // The positive action is the only call in this class that passes true as the third
        // argument of dealSingleDownload.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_no_downloaded, book.getBookName(), mCodeLastTimes)
                .positiveText(R.string.activate_and_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 单本激活并下载
                        dealSingleDownload(book, false, true);

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 如果是从书本页面扫描进来的，则返回至该页面
                        if ("fromBook".equals(mFromWhere)) {
                            // The restart and dismiss below still run after finish, since this
                            // branch does not return.
                            setResult(RESULT_OK);
                            finish();
                        }

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();
        mCurrentDialog.show();
    }

    private void internalActivateDialog(final Book book) {
        dismissCurrentDialog();

        // 剩余次数为零时只提供取消按钮
        if (mCodeLastTimes == 0) {
            // With mCodeLastTimes exactly 0 the dialog has only a cancel button that closes the
            // activity; any other value, e.g. 3, adds an activate button and shows 3 in the text.
            mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                    .content(R.string.internal_activate_content, book.getBookName(), mCodeLastTimes)
                    .negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            finish();
                        }
                    }).build();
        }
        else {
            mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                    .content(R.string.internal_activate_content, book.getBookName(), mCodeLastTimes)
                    .positiveText(R.string.immediately_activate).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // Sends the book GUID and the stored activation code; the dialog is
                            // dismissed right after the request call.
                            mScanUtil.activateBook(book.getGUID(), mActivationCode);
                            materialDialog.dismiss();
                        }
                    }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            // Cancelling activation closes the scanner rather than resuming
                            // scanning.
                            finish();
                        }
                    }).build();
        }
        mCurrentDialog.show();
    }

    /** 多本已激活，未下载 */
    private void multiActivatedAndNoDownloadedDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Download now calls dealMultiDownload with both flags false and keeps scanning.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_no_downloaded, books.size(), mCodeLastTimes)
                .positiveText(R.string.immediately_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 多本下载
                        dealMultiDownload(books, false, false);

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 如果是从书本页面扫描进来的，则返回至该页面
                        if ("fromBook".equals(mFromWhere)) {
                            // As in the single version, restartQRScan and dismiss still run after
                            // finish.
                            setResult(RESULT_OK);
                            finish();
                        }
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    /** 单本次数超过激活码次数 */
    private void singleCodeExceedDialog(final Book book) {
        dismissCurrentDialog();
        // Rescan restarts scanning; the feedback button opens the dialer through ACTION_DIAL,
        // which prefills the number without placing the call, and leaves the scanner open.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_code_exceed, book.getBookName(), mCodeLastTimes).positiveText(R.string.rescan)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.i_feedback).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000-000"));
                        startActivity(intent);
                        materialDialog.dismiss();
                    }
                }).build();
        mCurrentDialog.show();
    }

    /** 多本次数超过激活码次数 */
    private void multiCodeExceedDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Same buttons as the single exceed dialog, with the list size as the count.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_code_exceed, books.size(), mCodeLastTimes).positiveText(R.string.rescan)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.i_feedback).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000-000"));
                        startActivity(intent);
                        materialDialog.dismiss();
                    }
                }).build();
        mCurrentDialog.show();
    }

    private void singleNoBookDialog(final Book book) {
        dismissCurrentDialog();
        // The text takes only the book name; no remaining count is shown here.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_no_book, book.getBookName())
                .positiveText(R.string.immediately_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 单本下载
                        dealSingleDownload(book, false, false);

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        // 页面已结束时不再弹窗
        if (!isFinishing()) {
            mCurrentDialog.show();
        }
    }

    private void multiNoBookDialog(final List<Book> books) {
        // The earlier dismiss runs even when the loop below returns without building a new dialog.
        dismissCurrentDialog();

        // 列表中包含同步书时，直接把书加入书架
        for (int i = 0; i < books.size(); i++) {
            // The first book whose type is "110" sends the whole list to addRemainBookToShelf and
            // returns, so no dialog is shown for that list.
            if (books.get(i).getBookType().equals("110")) {
                addRemainBookToShelf(books);
                return;
            }
        }

        // Reached only when no book has type "110"; download now passes the whole list to
        // dealMultiDownload.
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_no_book, books.size()).positiveText(R.string.immediately_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 多本下载
                        dealMultiDownload(books, false, false);

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

}
