package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.google.zxing.Result;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BarCodeBookUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.syviria.oldapp.dreambook.view.dialog.ScanBookCoverDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanNoBookDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanNoQRDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadDownHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadDownSeekBarDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadHaveDistinguishHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadMultiDownHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadMultiDownSeekBarDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadUpdateHintDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadUpdateMultiHintDialog;
import com.syviria.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.oldapp.dreambook.webapi.presenter.DeviceBindPresenter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二维码扫描页
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener, ScanActivityReadModelDialog2.ScanReadModelInterface {

    public static final String BOOK_GUID = "BookGUID";
    public static final String BOOK_URL = "BookURL";
    public static final String FROMSCAN = "fromScanActivity";
    public static final String PRIVATE_LETTER_IMAGE_PATH = "private_letter_image_path";
    private static final int REQUEST_CODE_FOR_GALLERY = 1;
    private static final int REQUEST_CODE_FOR_LOGIN_OR_REGISTER_CODE = 2;
    // 二维码
    private static final String QR_CODE = "qr";
    private static final String CID = "cid";
    private static final String AC = "a_c";
    private static final String ISBN_CODE = "isbn";
    List<com.syviria.oldapp.dreambook.model.Book> needUpdateBooks;
    // 图书待下载列表
    List<com.syviria.oldapp.dreambook.model.Book> needDownLoadBooks;
    List<com.syviria.oldapp.dreambook.model.Book> downloadingBooks;
    List<com.syviria.oldapp.dreambook.model.Book> pauseOrWaitBooks;
    List<com.syviria.oldapp.dreambook.model.Book> downloadedBooks;
    Result result2;
    DeviceBindPresenter deviceBindPresenter;
    private List<Book> mBooks;
    private Book mBook;
    private String mQrCodeType = "";
    private boolean mIsPreview = false;
    private boolean mIsExternalUnlock;
    private int mCodeLastTimes;
    private int mCodeUsedTimes;
    private String mBarCodeType = "";
    private String mBookUrl;
    private String mBookGUID;
    private BarCodeBookUtils mBarCodeBookUtils;
    private BaseScanActivity.QrcodeType mCodeType;
    private boolean mIsOfflineUnlock = false;
    private int errCode;
    private ScanUtil mScanUtil;
    private ResFile mResFile;
    private int fromScan = 0;
    private String mActivationCode;
    private String mFromWhere;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private String mLetterImagePath;
    private Dialog scanDialog;
    private long mScanTime;
    private String qid;
    private ScanReadMultiDownSeekBarDialog scanReadMultiDownSeekBarDialog;
    private ScanReadDownSeekBarDialog scanReadDownSeekBarDialog;
    private ScanBookCoverDialog scanBookCoverDialog;
    private String currentIsbnCode;
    private ScanReadHaveDistinguishHintDialog scanReadHaveDistinguishHintDialog;
    private ScanReadUpdateMultiHintDialog scanReadUpdateMultiHintDialog;
    private ScanReadDownHintDialog scanReadDownHintDialog;
    private ScanReadUpdateHintDialog scanReadUpdateHintDialog;
    private ScanReadMultiDownHintDialog scanReadMultiDownHintDialog;
    private ScanActivityReadModelDialog2 scanReadModelDialog;
    private int scanReanFlag = 0;
    private int showFindQR;
    private String openType;
    private boolean havePlayScanReadVideo = false;
    private long startTime = 0;
    private long multiBookSizeTotle = 0;
    private long multiBookSizeHaveDown = 0;
    private String json = "";
    private String preType;
    private String previousBookGuid;
    private String previousIsbnCode;
    private int symbolType = -1;
    int index = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLight(String msg) {
        // While scanState is 0, every message is dropped, so no dialog appears and the scan is not
        // paused.
        if (scanState == 0) {
            return;
        }
        if (msg.equals("showLight")) {
            // The scan is paused even when a dialog is already showing. Only the dialog's own
            // click restarts it.
            pauseScan();
            // Only one scanDialog is shown at a time. A repeat message while one is visible only
            // pauses the scan again.
            if (scanDialog == null || !scanDialog.isShowing()) {
                scanDialog = new ScanNoBookDialog(ScanActivity.this, new ScanNoBookDialog.OnScanClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        restartQRScan();
                        dialog.dismiss();
                        showBottom();
                    }
                });
                scanDialog.show();
                hideBottom();
            }
        } else if (msg.equals("showQr")) {
            pauseScan();
            if (scanDialog == null || !scanDialog.isShowing()) {
                scanDialog = new ScanNoQRDialog(ScanActivity.this, new ScanNoQRDialog.OnScanClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        restartQRScan();
                        dialog.dismiss();
                        showBottom();
                    }
                });
                scanDialog.show();
                hideBottom();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset to false on every creation of this screen.
        PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        deviceBindPresenter = new DeviceBindPresenter(this);
        // initIntent must run before dealPrivateLetterScan, which reads mFromWhere. It touches
        // localPictureMode, so the views must already exist after super.onCreate.
        initIntent();
        initListener();
        initView();
        initClick();
        initOthers();
        dealPrivateLetterScan();
        EventBus.getDefault().register(this);
        loadScanPre();
    }

    private void initView() {
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(null);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.black_trans3));
        handModePic.setBackgroundResource(R.drawable.readscan_hand_pre);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ScanActivity.this, "x_arsys_fh");
                // Back from the toolbar reports RESULT_CANCELED to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void showWebsiteViewPhysicalBookDialog(String bookinfo) {
        dismissCurrentDialog();
        mCurrentDialog = new WebsiteViewPhysicalBookDialog(ScanActivity.this, bookinfo, false);
        mCurrentDialog.show();
    }

    public void initClick() {
        scanBack.setOnClickListener(this);
        clickReadMode.setOnClickListener(this);
        handMode.setOnClickListener(this);
        localPictureMode.setOnClickListener(this);
        supportMode.setOnClickListener(this);
        buyMode.setOnClickListener(this);
        scanReadArea.setOnClickListener(this);
        qrCodeScan.setOnClickListener(this);
        bookCoverScan.setOnClickListener(this);
        photoTxt.setOnClickListener(this);
        iconScanpaegeIntroduction.setOnClickListener(this);
    }

    private void initIntent() {
        // Defaults to 1 when the extra is absent. The value is passed unchanged to OpencvActivity.
        fromScan = getIntent().getIntExtra(FROMSCAN, 1);
        mBookGUID = getIntent().getStringExtra(BOOK_GUID);
        mBookUrl = getIntent().getStringExtra(BOOK_URL);
        mFromWhere = getIntent().getStringExtra("fromwhere");
        showFindQR = getIntent().getIntExtra("showFindQR", 0);
        if ("fromDeblocking".equals(mFromWhere)) {
            localPictureMode.setVisibility(View.GONE);
        }
        // An absent extra counts as an external unlock (true). An absent offline extra counts as
        // false.
        mIsExternalUnlock = getIntent().getBooleanExtra("is_external_unlock", true);
        mIsOfflineUnlock = getIntent().getBooleanExtra(".is_offline_unlock", false);
        scanReanFlag = getIntent().getIntExtra("scan_book_flag", 0);
    }

    private void initListener() {
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
    }

    private void initOthers() {
        mScanUtil = new ScanUtil(this);
        mBarCodeBookUtils = new BarCodeBookUtils();
    }

    private void dealPrivateLetterScan() {
        if ("fromPrivateLetter".equals(mFromWhere)) {
            mLetterImagePath = getIntent().getStringExtra(PRIVATE_LETTER_IMAGE_PATH);
            // A null or empty path skips the local-image scan.
            if (!TextUtils.isEmpty(mLetterImagePath)) {
                scanLocalBitmap(mLetterImagePath);
            }
        }
    }

    public boolean isFileExist(String fileName) {
        // fileName is appended to APP_ROOT_PATH directly, with no separator inserted.
        File file = new File(MXRConstant.APP_ROOT_PATH + fileName);
        return file.exists();
    }

    // 同一本书重复识别时不再重复请求详情
    private void goToBook(String previousBookGuid) {
        // First sighting stores the GUID, the same GUID again returns without a request, and a
        // different one replaces it. The dialog close paths reset the field to null so the same
        // book can be requested again after a dismissal.
        if (TextUtils.isEmpty(this.previousBookGuid)) {
            this.previousBookGuid = previousBookGuid;
        } else if (this.previousBookGuid.equals(previousBookGuid)) {
            return;
        } else {
            this.previousBookGuid = previousBookGuid;
        }
        BookDetailUtils.getBookDetail(previousBookGuid, this, false);
    }


    public void showScanReadDownHintDialog(final String guid) {

        // A new dialog is built only when none is showing, so repeated calls during display are
        // ignored.
        if (scanReadDownHintDialog == null || !scanReadDownHintDialog.isShowing()) {
            scanReadDownHintDialog = new ScanReadDownHintDialog(ScanActivity.this, guid);
            scanReadDownHintDialog.setHintDialogListener(new ScanReadDownHintDialog.DownLoadBookListener() {

                @Override
                public void clickDown(String bookGuid) {
                    // Requests details for the book, then switches to the progress dialog in mode
                    // 2.
                    BookDetailUtils.getBookDetail(bookGuid, ScanActivity.this, false);
                    scanReadDownHintDialog.dismiss();
                    showDownLoadStateDialog(bookGuid, 2);
                }

                @Override
                public void close() {
                    // Clearing the marker lets a rescan of the same book open this prompt again.
                    previousBookGuid = null;
                    scanReadDownHintDialog.dismiss();
                    restartQRScan();
                }
            });
            scanReadDownHintDialog.show();

        }
    }

    private void showDownLoadStateDialog(String guid, int type) {
        // Same single-instance rule: while the progress dialog is visible, new requests do
        // nothing.
        if (scanReadDownSeekBarDialog == null || !scanReadDownSeekBarDialog.isShowing()) {
            scanReadDownSeekBarDialog = new ScanReadDownSeekBarDialog(ScanActivity.this, type, guid);
            scanReadDownSeekBarDialog.setDownStateListener(new ScanReadDownSeekBarDialog.DownLoadStateListener() {

                @Override
                public void clickDownState(int downState, String errcode, String guid) {
                    // Each state change is written to three places: the dialog, mBook in memory
                    // and the database row, and only then to the download manager. Keep all four
                    // in step. This relies on mBook already being set when the dialog is in use.
                    if (downState == 2) {// 等待中变为暂停
                        scanReadDownSeekBarDialog.setBookState(1);
                        mBook.setLoadState(1);
                        MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(guid, 1);
                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlDownloadToPause(guid, false);
                    } else if (downState == 1) {// 暂停变为等待中
                        scanReadDownSeekBarDialog.setBookState(2);
                        mBook.setLoadState(2);
                        MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(guid, 2);
                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlPauseOrWaitToDownload(guid, false);
                    } else if (downState == 3) {// 打开图书
                        // An errcode of "110" opens OpencvActivity with the book GUID. Every other
                        // value goes through ARUtil.openBook.
                        if ("110".equals(errcode)) {
                            Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                            intent.putExtra("book", mBook.getGUID());
                            // The extra key is the same string as FROMSCAN, so the receiving
                            // screen reads it under that constant.
                            intent.putExtra("fromScanActivity", fromScan);
                            startActivity(intent);
                            finish();
                        } else {
                            ARUtil.getInstance().openBook(mBook, ScanActivity.this);
                            finish();
                        }
                        // finish() does not return early, so the dismiss and the reset of both
                        // markers still run after the activity is told to close.
                        scanReadDownSeekBarDialog.dismiss();
                        previousBookGuid = null;
                        previousIsbnCode = null;
                    }
                }

                @Override
                public void closeDialog(int flag, String guid, String title) {
                    // Only flag 2 shows the toast. Every flag still clears the markers and
                    // restarts scanning.
                    if (flag == 2) {
                        showTopToast(getResources().getString(R.string.qr_plantip));
                    }
                    // Both markers are cleared on every close, so the next scan of the same book
                    // or ISBN is handled fresh rather than skipped.
                    previousBookGuid = null;
                    previousIsbnCode = null;
                    scanReadDownSeekBarDialog.dismiss();
                    restartQRScan();

                }
            });
            scanReadDownSeekBarDialog.show();
        }

    }
}
