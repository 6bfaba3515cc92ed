/*
 * Runs the scan page: it turns a decoded QR code, barcode, cover match or gallery image into a
 * book lookup, then shows one dialog chosen from the book's local download and activation state.
 * handleDecode does network lookups on a worker thread and fills mBook or mBooks. showRsltView
 * then branches on one book or many, on the local database row, and on mQrCodeType ("cid", "a_c"
 * or empty). Downloads started from those dialogs report back through the IDownloadListener
 * callbacks, which update the database and the seek-bar dialogs. Shared state includes
 * mBook/mBooks, the previousBookGuid/previousIsbnCode repeat-scan keys and the cached
 * "device_bind" preference. Most dialog buttons end with restartQRScan so decoding resumes;
 * EventBus and download-listener registration in onCreate are undone in onDestroy.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.WebViewActivity;
import com.syviria.dreambook.activity.ScanPreviewDownloadActivity;
import com.syviria.dreambook.activity.ExchangeCouponsActivity;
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

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.network.BaseObserver;
import com.syviria.network.ServerException;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.ShelfUpdateManager;
import com.syviria.oldapp.dreambook.util.Bmp2YUV;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.Md5Encode;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.URLParse;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBSerialManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.dialog.DeviceFailDialog;
import com.syviria.oldapp.dreambook.view.dialog.DeviceTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ImageView2Dialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanHomeDialog;
import com.syviria.oldapp.dreambook.view.dialog.ShowScanErrorDialog;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.velrilor.MxrPlugin;
import com.velrilor.plug.OpencvUtils;
import com.velrilor.utils.AppUtils;
import com.velrilor.utils.ImageUtils;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/**
 * 二维码扫描页
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener, ScanActivityReadModelDialog2.ScanReadModelInterface {

    /**
     * Intent extra keys. Callers put these on the launching Intent and initIntent reads them back,
     * so a changed value silently drops what callers send; FROMSCAN is also forwarded under its
     * literal value to OpencvActivity.
     */
    public static final String BOOK_GUID = "BookGUID";
    public static final String BOOK_URL = "BookURL";
    public static final String FROMSCAN = "fromScanActivity";
    public static final String PRIVATE_LETTER_IMAGE_PATH = "private_letter_image_path";
    /**
     * Request codes matched in onActivityResult. 1 marks a gallery pick and 2 marks the login
     * screen; the web view opened in handleNewScanPreview uses 1001, which is matched as a
     * literal.
     */
    private static final int REQUEST_CODE_FOR_GALLERY = 1;
    private static final int REQUEST_CODE_FOR_LOGIN_OR_REGISTER_CODE = 2;
    // 二维码
    private static final String QR_CODE = "qr";
    /**
     * Same strings as the literals that handleDecode and showRsltView compare against mQrCodeType
     * and mBarCodeType.
     */
    private static final String CID = "cid";
    private static final String AC = "a_c";
    private static final String ISBN_CODE = "isbn";
    /**
     * Buckets built by scanIsbnMultiBook. Each new ISBN recreates them, and the update dialog's
     * click handler reads needUpdateBooks after the scan that filled it.
     */
    List<com.syviria.dreambook.model.Book> needUpdateBooks;
    // 图书待下载列表
    List<com.syviria.dreambook.model.Book> needDownLoadBooks;
    /**
     * downloadingBooks also absorbs the not-downloaded and paused lists when any book is already
     * downloading, so it ends up as the full list shown in the multi seek-bar dialog.
     */
    List<com.syviria.dreambook.model.Book> downloadingBooks;
    List<com.syviria.dreambook.model.Book> pauseOrWaitBooks;
    /**
     * downloadedBooks is compared in size with the scanned list; equal sizes mean every book is
     * complete and up to date.
     */
    List<com.syviria.dreambook.model.Book> downloadedBooks;
    /**
     * Last ZXing result from scanningLocalImage. It is kept in a field so the UI-thread Runnable
     * can read it after the decode ran on the worker thread.
     */
    Result result2;
    /**
     * Talks to the server for device binding and device status; created in onCreate before any
     * scan can reach bindDevice or the bind checks.
     */
    DeviceBindPresenter deviceBindPresenter;
    /**
     * Books returned for an ISBN, barcode or activation scan. handleDecode sets it to null on the
     * QR path so showRsltView takes the single-book branch; showRsltView treats mBook and mBooks
     * both null as a failed lookup.
     */
    private List<Book> mBooks;
    /**
     * The single book from a QR lookup, or the book whose progress the single seek-bar dialog
     * controls; bookInfoToBook replaces it with a fresh object.
     */
    private Book mBook;
    /**
     * Set to "cid" or "a_c" only in handleDecode's QR branch, otherwise left as it was; it picks
     * download source 17 or 18, the activation dialogs and handleFreeByScan behaviour.
     */
    private String mQrCodeType = "";
    /**
     * True for preview-test and audit QR codes, false for published-book codes; set on the worker
     * thread while parsing the QR payload.
     */
    private boolean mIsPreview = false;
    /**
     * Read from the Intent with a default of true. When false, onShowRsltView stores the books and
     * shows internalActivateDialog for the first book instead of the normal result dialogs.
     */
    private boolean mIsExternalUnlock;
    /**
     * Remaining and used counts for the activation code, filled by onGetCodeTimes; the activation
     * dialogs format mCodeLastTimes into their text, and 0 removes the activate button in
     * internalActivateDialog.
     */
    private int mCodeLastTimes;
    private int mCodeUsedTimes;
    /**
     * "qr" or "isbn", set in handleDecode's switch; showRsltView uses it to choose between the QR
     * and ISBN error messages when nothing was found.
     */
    private String mBarCodeType = "";
    /**
     * Target of the buy button; an empty value makes that button do nothing.
     */
    private String mBookUrl;
    /**
     * Book the caller expects. It is sent with activation-state checks, matched against the
     * returned books in insideUnlockByScan, and compared with the scanned book when mFromWhere is
     * "fromDeblocking".
     */
    private String mBookGUID;
    private BarCodeBookUtils mBarCodeBookUtils;
    /**
     * Kind of comma-separated QR payload, set while parsing in handleDecode; it later decides
     * whether a downloaded book offers a re-download and what codeType startScan passes on.
     */
    private BaseScanActivity.QrcodeType mCodeType;
    private boolean mIsOfflineUnlock = false;
    /**
     * Error code stored by getCode during a lookup. 202031 makes handleDecode and showRsltView
     * show DeviceTipDialog and then reset it to 0, so the dialog appears once per occurrence.
     */
    private int errCode;
    private ScanUtil mScanUtil;
    /**
     * Result of a new-style preview lookup; it is kept in a field so the UI-thread Runnable can
     * pass it to handleNewScanPreview.
     */
    private ResFile mResFile;
    /**
     * Read from the Intent with a default of 1 and forwarded unchanged as the "fromScanActivity"
     * extra to every OpencvActivity and BookCoverFileActivity launch.
     */
    private int fromScan = 0;
    /**
     * Value of the a_c QR parameter, reused by every later activateBook call for this scan.
     */
    private String mActivationCode;
    /**
     * Entry source read from the "fromwhere" extra. "fromDeblocking" hides the gallery button and
     * enforces a book match, "fromPrivateLetter" scans an image at start, "bookStore" ends
     * downloads on the shelf, and "fromBook" returns RESULT_OK.
     */
    private String mFromWhere;
    /**
     * Page analytics. initStartTimeData recreates these in onResume and saveOneMinuteUserData
     * sends them in onStop, so onStop depends on onResume having run first.
     */
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private String mLetterImagePath;
    /**
     * The help or tip dialog currently shown over the camera; each show path checks isShowing
     * first so taps never stack two copies, and onDestroy dismisses it.
     */
    private Dialog scanDialog;
    /**
     * Time of the last accepted barcode decode, used by handleDecode to drop decodes that arrive
     * within 1000 ms of it.
     */
    private long mScanTime;
    /**
     * qid, preType and openType come from the new-style preview QR parameters and are passed
     * together to getNewPreviewInfo.
     */
    private String qid;
    /**
     * Dialog fields are kept so isShowing checks prevent duplicates and so the download callbacks
     * can find the visible progress dialog to update.
     */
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
    /**
     * Read from the "scan_book_flag" extra with a default of 0.
     */
    private int scanReanFlag = 0;
    /**
     * When 1, selectScanQr shows the find-QR tip instead of the normal hint text; device-bind
     * failures set it to 1 and selectScanBookCover resets it to 0.
     */
    private int showFindQR;
    private String openType;
    /**
     * Mirrors the "havePlayScanReadVideo" preference, so the read-model dialog opens only on the
     * first tap of the support mode.
     */
    private boolean havePlayScanReadVideo = false;
    /**
     * Start of the visible period, reset in onResume and reported in onStop.
     */
    private long startTime = 0;
    /**
     * Byte totals for the multi-book seek bar. For example, two books of 100 MB at 50% and 300 MB
     * at 0% give 50 of 400 MB, which is 12.5%; onDownLoading adjusts multiBookSizeHaveDown by the
     * change per book recorded in multiBookDownRead.
     */
    private long multiBookSizeTotle = 0;
    private long multiBookSizeHaveDown = 0;
    private HashMap<String, Long> multiBookDownRead = new HashMap<>();
    /**
     * json, preType and the other string fields hold values for the scan being processed at the
     * moment.
     */
    private String json = "";
    private String preType;
    /**
     * Repeat-scan keys. goToBook skips a cover GUID equal to previousBookGuid, and the ISBN
     * handlers skip an ISBN equal to previousIsbnCode; dialog close buttons, onResume and mode
     * switches clear them so the same item can be scanned again.
     */
    private String previousBookGuid;
    private String previousIsbnCode;
    /**
     * Barcode type of the decode being processed, copied on the worker thread from handleDecode's
     * type argument.
     */
    private int symbolType = -1;
    /**
     * Count of consecutive recognition errors in onShowErrorScan; the third error shows the larger
     * help dialog and resets it to 0.
     */
    int index = 0;

    /**
     * EventBus subscriber run on the main thread. "showLight" opens the no-book help dialog and
     * "showQr" opens the no-QR help dialog; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLight(String msg) {
        // Nothing happens while the inherited scanState is 0, so these hints only appear while
        // that state is non-zero.
        if (scanState == 0) {
            return;
        }
        if (msg.equals("showLight")) {
            // Decoding is paused before the dialog appears; the dialog's button restarts it,
            // dismisses the dialog and slides the bottom bar back in.
            pauseScan();
            // A dialog already on screen is left alone, so repeated events never stack dialogs.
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

    /**
     * Order matters here: the base onCreate must run before initIntent touches localPictureMode;
     * initOthers must create mScanUtil and mBarCodeBookUtils before dealPrivateLetterScan, whose
     * local scan reaches handleDecode; and the EventBus registration pairs with the unregister in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the restart flag so a value left from an earlier visit cannot make onResume call
        // restartQRScan on first show.
        PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        deviceBindPresenter = new DeviceBindPresenter(this);
        initIntent();
        initListener();
        initView();
        initClick();
        initOthers();
        dealPrivateLetterScan();
        EventBus.getDefault().register(this);
        loadScanPre();
    }

    /**
     * Sets up the toolbar over the camera with no title or icon; the navigation handler records an
     * analytics event and leaves with RESULT_CANCELED.
     */
    private void initView() {
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(null);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.black_trans3));
        handModePic.setBackgroundResource(R.drawable.readscan_hand_pre);
        // Same exit as the back button in onClick: the caller sees RESULT_CANCELED.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ScanActivity.this, "x_arsys_fh");
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Replaces whatever mCurrentDialog shows with the physical-book web dialog for the given URL,
     * so only one dialog sits in mCurrentDialog at a time.
     */
    private void showWebsiteViewPhysicalBookDialog(String bookinfo) {
        dismissCurrentDialog();
        mCurrentDialog = new WebsiteViewPhysicalBookDialog(ScanActivity.this, bookinfo, false);
        mCurrentDialog.show();
    }

    /**
     * Routes every bottom-bar and toolbar view to onClick, which tells them apart by view id.
     */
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

    /**
     * Reads the launch extras with their defaults: fromScan 1, showFindQR 0, external unlock true,
     * offline unlock false, scan flag 0; a missing BOOK_GUID or BOOK_URL leaves the field null.
     */
    private void initIntent() {
        fromScan = getIntent().getIntExtra(FROMSCAN, 1);
        mBookGUID = getIntent().getStringExtra(BOOK_GUID);
        mBookUrl = getIntent().getStringExtra(BOOK_URL);
        mFromWhere = getIntent().getStringExtra("fromwhere");
        showFindQR = getIntent().getIntExtra("showFindQR", 0);
        // Unlock flows from a book page cannot pick a gallery image, so the gallery button is
        // removed.
        if ("fromDeblocking".equals(mFromWhere)) {
            localPictureMode.setVisibility(View.GONE);
        }
        mIsExternalUnlock = getIntent().getBooleanExtra("is_external_unlock", true);
        mIsOfflineUnlock = getIntent().getBooleanExtra(".is_offline_unlock", false);
        scanReanFlag = getIntent().getIntExtra("scan_book_flag", 0);
    }

    /**
     * Makes this activity receive onDownLoading and onDownloadSuccessful; onDestroy removes it
     * again.
     */
    private void initListener() {
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
    }

    private void initOthers() {
        mScanUtil = new ScanUtil(this);
        mBarCodeBookUtils = new BarCodeBookUtils();
    }

    /**
     * When opened from a private letter, the image path in the extras is decoded at once through
     * the same local-image path as a gallery pick; an empty path does nothing.
     */
    private void dealPrivateLetterScan() {
        if ("fromPrivateLetter".equals(mFromWhere)) {
            mLetterImagePath = getIntent().getStringExtra(PRIVATE_LETTER_IMAGE_PATH);
            if (!TextUtils.isEmpty(mLetterImagePath)) {
                scanLocalBitmap(mLetterImagePath);
            }
        }
    }

    /**
     * Appends fileName directly to APP_ROOT_PATH with no separator; scanIsbnSingleBook passes a
     * book GUID, so this checks for that book's folder.
     */
    public boolean isFileExist(String fileName) {
        File file = new File(MXRConstant.APP_ROOT_PATH + fileName);
        return file.exists();
    }

    // 同一本书重复识别时不再重复请求详情
    private void goToBook(String previousBookGuid) {
        // Example: recognising cover A twice in a row sends one detail request; scanning B then A
        // again requests A, because the key now holds B.
        if (TextUtils.isEmpty(this.previousBookGuid)) {
            this.previousBookGuid = previousBookGuid;
        } else if (this.previousBookGuid.equals(previousBookGuid)) {
            return;
        } else {
            this.previousBookGuid = previousBookGuid;
        }
        // The answer arrives in onDetailSuccess or onDetailFailed; goToBook itself shows nothing.
        BookDetailUtils.getBookDetail(previousBookGuid, this, false);
    }


    /**
     * Offers to download a book recognised from its cover. Download requests the details, closes
     * this dialog and opens the single seek-bar dialog in state 2; close clears previousBookGuid
     * so the same cover can be recognised again.
     */
    public void showScanReadDownHintDialog(final String guid) {

        if (scanReadDownHintDialog == null || !scanReadDownHintDialog.isShowing()) {
            scanReadDownHintDialog = new ScanReadDownHintDialog(ScanActivity.this, guid);
            scanReadDownHintDialog.setHintDialogListener(new ScanReadDownHintDialog.DownLoadBookListener() {

                @Override
                public void clickDown(String bookGuid) {
                    BookDetailUtils.getBookDetail(bookGuid, ScanActivity.this, false);
                    scanReadDownHintDialog.dismiss();
                    showDownLoadStateDialog(bookGuid, 2);
                }

                @Override
                public void close() {
                    previousBookGuid = null;
                    scanReadDownHintDialog.dismiss();
                    restartQRScan();
                }
            });
            scanReadDownHintDialog.show();

        }
    }

    /**
     * Opens the single-book progress dialog unless one is already on screen; type is passed
     * through to the dialog. The click handlers change the state of mBook, so mBook must hold the
     * book for guid before the user taps.
     */
    private void showDownLoadStateDialog(String guid, int type) {
        if (scanReadDownSeekBarDialog == null || !scanReadDownSeekBarDialog.isShowing()) {
            scanReadDownSeekBarDialog = new ScanReadDownSeekBarDialog(ScanActivity.this, type, guid);
            scanReadDownSeekBarDialog.setDownStateListener(new ScanReadDownSeekBarDialog.DownLoadStateListener() {

                @Override
                public void clickDownState(int downState, String errcode, String guid) {
                    // The new state goes to three places (dialog, mBook and the database row)
                    // before the download manager is told, so every view of the book agrees.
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
                        // A book whose error code is "110" reopens in OpencvActivity with its
                        // GUID; any other book is opened by ARUtil. Either way this activity
                        // finishes.
                        if ("110".equals(errcode)) {
                            Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                            intent.putExtra("book", mBook.getGUID());
                            intent.putExtra("fromScanActivity", fromScan);
                            startActivity(intent);
                            finish();
                        } else {
                            ARUtil.getInstance().openBook(mBook, ScanActivity.this);
                            finish();
                        }
                        // Clearing both repeat-scan keys lets the same cover or ISBN be handled
                        // again if the user comes back to scanning.
                        scanReadDownSeekBarDialog.dismiss();
                        previousBookGuid = null;
                        previousIsbnCode = null;
                    }
                }

                @Override
                public void closeDialog(int flag, String guid, String title) {
                    // Closing with flag 2 also shows the qr_plantip top toast; every close clears
                    // both keys and restarts decoding.
                    if (flag == 2) {
                        showTopToast(getResources().getString(R.string.qr_plantip));
                    }
                    previousBookGuid = null;
                    previousIsbnCode = null;
                    scanReadDownSeekBarDialog.dismiss();
                    restartQRScan();

                }
            });
            scanReadDownSeekBarDialog.show();
        }

    }

    // from ScanActivity.2.java


    private void bindDevice(String deviceCode) {
        // Sends the scanned device code and this device's id as JSON to the bind call. On success
        // the preference "device_bind" becomes "1" and, if the model is non-null,
        // BookCoverFileActivity opens and this activity finishes.
        String deviceId = MxrPlugin.getDeviceId(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceCode", deviceCode);
            jsonObject.put("uniqueDeviceId", deviceId);
        } catch (Exception e) {
        }
        deviceBindPresenter.deviceBind(jsonObject.toString(), new BaseObserver<DeviceBindModel>(ScanActivity.this) {
            @Override
            public void onNext(DeviceBindModel deviceBindModel) {
                PreferenceKit.putString(ScanActivity.this, "device_bind", "1");
                if (null != deviceBindModel) {
                    Intent intent = new Intent(ScanActivity.this, BookCoverFileActivity.class);
                    intent.putExtra("fromScanActivity", fromScan);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onException(ServerException e) {
                // Error 202029 falls back to the cached "device_bind" value. "1" continues to
                // OpencvActivity after a login check, any other cached value shows the fail
                // dialog, and no cached value asks the server for the device status and caches its
                // answer.
                if (e.getErrorCode() == 202029) {
                    String device_bind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
                    if (device_bind != null) {
                        if (device_bind.equals("1")) {
                            if (!MethodUtil.getInstance().isUserLogin(ScanActivity.this)) {
                                // After logging in here the user is returned to scanning, not to
                                // the bind flow, so the device code must be scanned again.
                                MethodUtil.getInstance().goLoginForScan(ScanActivity.this, new LoginCallBack() {
                                    @Override
                                    public void loginSuccess() {
                                        restartQRScan();
                                    }
                                });
                                return;
                            }
                            Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                            intent.putExtra("fromScanActivity", fromScan);
                            startActivity(intent);
                            finish();
                        } else {
                            showDeviceFailDialog();
                        }
                    } else {
                        AppUtils appUtils = new AppUtils(ScanActivity.this);
                        // Stores getIsBind() as a string, so a bound device caches "1"; that exact
                        // value is what every later bind check compares against.
                        deviceBindPresenter.getDeviceStatus(appUtils.getUniqueID(), new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                            @Override
                            public void onNext(DeviceBindModel deviceBindModel) {
                                PreferenceKit.putString(ScanActivity.this, "device_bind", deviceBindModel.getIsBind() + "");
                                if (null != deviceBindModel && deviceBindModel.getIsBind() == 1) {
                                    if (!MethodUtil.getInstance().isUserLogin(ScanActivity.this)) {
                                        MethodUtil.getInstance().goLoginForScan(ScanActivity.this, new LoginCallBack() {
                                            @Override
                                            public void loginSuccess() {
                                                restartQRScan();
                                            }
                                        });
                                        return;
                                    }
                                    Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                                    intent.putExtra("fromScanActivity", fromScan);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    showDeviceFailDialog();
                                }
                            }
                        });
                    }
                } else if (e.getErrorCode() == 202028) {
                    // 202028 shows the device fail dialog; 202030 is handled like a bound device,
                    // storing "1" after the login check.
                    showDeviceFailDialog();
                } else if (e.getErrorCode() == 202030) {
                    if (!MethodUtil.getInstance().isUserLogin(ScanActivity.this)) {
                        MethodUtil.getInstance().goLoginForScan(ScanActivity.this, new LoginCallBack() {
                            @Override
                            public void loginSuccess() {
                                restartQRScan();
                            }
                        });
                        return;
                    }
                    PreferenceKit.putString(ScanActivity.this, "device_bind", "1");
                    Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                    intent.putExtra("fromScanActivity", fromScan);
                    startActivity(intent);
                    finish();
                }else{
                    // Any other server error shows the QR recognition error, which also counts
                    // toward the three-error help dialog.
                    onShowErrorScan(64);
                }
            }
        });
    }

    // from ScanActivity.7.java


    public void bookCoverScanResult(final Book book) {
        // Opens cover recognition for the book when the device is cached as bound ("1"), without
        // finishing this activity; a different cached value switches back to QR mode with the
        // find-QR tip. Without a cached value the server is asked and the answer is cached first.
        String deviceBind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
        if (deviceBind != null) {
            if (deviceBind.equals("1")) {
                Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                intent.putExtra("fromScanActivity", fromScan);
                intent.putExtra("book", book.getGUID());// 书籍信息
                startActivity(intent);
            } else {
                showFindQR = 1;
                selectScanQr();
                return;
            }
        } else {
            AppUtils appUtils = new AppUtils(this);
            String devId = appUtils.getUniqueID();
            deviceBindPresenter.getDeviceStatus(devId, new BaseObserver<DeviceBindModel>(this) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    PreferenceKit.putString(ScanActivity.this,
                            "device_bind",
                            deviceBindModel.getIsBind() + "");

                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                        intent.putExtra("fromScanActivity", fromScan);
                        intent.putExtra("book", book.getGUID());// 书籍信息
                        startActivity(intent);
                    } else {
                        showFindQR = 1;
                        selectScanQr();
                    }
                }
            });
        }

    }

    // from ScanActivity.6.java


	/***
	 * 处理多本书籍的下载逻辑以及跳转
	 *
	 * @param isContinue
	 * @param books
	 * @param isCollect
	 */
	private void dealMultiDownload(final List<Book> books,
	                               final boolean isContinue, final boolean isCollect) {
		// Without a login the user is sent to log in and the same call runs again with the same
		// arguments once login succeeds.
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
				@Override
				public void loginSuccess() {
					dealMultiDownload(books, isContinue, isCollect);
				}
			});
			return;
		}
		// A null NetworkInfo means no connection: only a toast is shown and decoding is not
		// restarted from here.
		final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo == null) {
			//没有网络
			MethodUtil.getInstance().showOverallToast(ScanActivity.this,
					R.string.network_no_connect);
		} else if (FileOperator.isOutOfDiskSpace()) {
			//当前磁盘已用完
			dismissCurrentDialog();
			// When the disk is full, nothing is enqueued; the single-button dialog restarts
			// decoding when acknowledged.
			mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
					.content(R.string.out_of_disk_space)
					.positiveText(R.string.i_see)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							restartQRScan();
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();
		} else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			dismissCurrentDialog();
			MaterialDialogUtil
					.getScanTwoButtonBuilder(this,
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									if (isContinue) {

										// isContinue resumes existing entries; otherwise books are
										// added to the queue. A book that is neither free by scan
										// nor has unlockType 0 is skipped when resuming, and is
										// added paused when new.
										for (Book book : books) {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											if (!book.isFreeByScan() && book.getUnlockType() != 0) {
												continue;
											}
											handleFreeByScan(book);
											// Download source 17 is sent for activation-code scans
											// and 18 for every other scan.
											if ("a_c".equals(mQrCodeType)) {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																17, isCollect);

											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, isCollect);
											}
										}
									} else {
										for (Book book : books) {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											if (!book.isFreeByScan() && book.getUnlockType() != 0) {
												//添加到下载队列
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddPauseItemToFlow(book);
												continue;
											}
											handleFreeByScan(book);
											if ("a_c".equals(mQrCodeType)) {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddItemToFlow(book, false,
																17);
											} else {
												//添加到下载队列中
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddItemToFlow(book, false,
																18);
											}
										}
									}
									// Coming from the book store ends on the shelf; coming from a
									// book page returns RESULT_OK; other sources stay on the scan
									// page.
									if ("bookStore".equals(mFromWhere)) {
										goBookShelf();
										finish();
									} else if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							}, new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							});
		} else {
			//wifi
			if (isContinue) {
				// Same book loop as the mobile-data confirmation, run at once because the
				// connection is WiFi.
				for (Book book : books) {
					//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//处理unlocktype
					if (!book.isFreeByScan() && book.getUnlockType() != 0) {
						continue;
					}
					handleFreeByScan(book);

					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										17, isCollect);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, isCollect);
					}
				}
			} else {
				for (Book book : books) {
					//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//处理暂停的书籍
					if (!book.isFreeByScan() && book.getUnlockType() != 0) {
						MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(book);
						continue;
					}
					//处理unlocktype
					handleFreeByScan(book);

					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book,
								false, 17);
					} else {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book,
								false, 18);
					}
				}

			}
			// Same exit rules as after the confirmation; on WiFi, unlike the single-book method,
			// decoding is not restarted here.
			if ("bookStore".equals(mFromWhere)) {
				goBookShelf();
				finish();
			} else if ("fromBook".equals(mFromWhere)) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

    // from ScanActivity.6.java


	/***
	 * 处理下单本书下载逻辑以及跳转
	 *
	 * @param book
	 * @param isContinue
	 * @param isActivated
	 */
	private void dealSingleDownload(final Book book, final boolean isContinue, final boolean isActivated) {

		// Same precheck order as dealMultiDownload: login (retried after login succeeds), then
		// network, then disk space, then a confirmation on mobile data; on WiFi the download
		// starts at once.
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
				@Override
				public void loginSuccess() {
					dealSingleDownload(book, isContinue, isActivated);
				}
			});
			return;
		}

		final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo == null) {
			//没有网络
			MethodUtil.getInstance().showOverallToast(ScanActivity.this,
					R.string.network_no_connect);
		} else if (FileOperator.isOutOfDiskSpace()) {
			//当前磁盘已用完
			dismissCurrentDialog();
			// The full-disk dialog stops the flow before any collection record or download request
			// is made.
			mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
					.content(R.string.out_of_disk_space)
					.positiveText(R.string.i_see)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							restartQRScan();
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();
		} else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			//流量
			dismissCurrentDialog();
			MaterialDialogUtil
					.getScanTwoButtonBuilder(this,
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// isContinue resumes a known book; otherwise the book is added
									// to the queue. In both cases a collection record and
									// handleFreeByScan run first, except on an activation scan of
									// a non-free book.
									if (isContinue) {
										//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
										DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
										//处理unlocktype
										handleFreeByScan(book);

										// A book in state 4 with no progress yet is resumed
										// through the five-argument call with the book itself; a
										// book with progress resumes with source 17 for activation
										// scans or 18 otherwise.
										if (book.getLoadState() == 4
												&& book.getDownloadPercent() <= 0) {
											if ("a_c".equals(mQrCodeType)) {
												// On an activation scan a book that is not free is
												// first activated through ScanUtil and the method
												// returns; that activation's callback decides what
												// follows.
												if (!book.isFreeByScan()) {
													mScanUtil.activateBook(book.getGUID(), mActivationCode);
													return;
												}
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, true, book);
											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, true, book);
											}
										} else {
											if ("a_c".equals(mQrCodeType)) {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																17);
											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18);

											}
										}
									} else {
										// A new activation scan also requires activation first for
										// non-free books; free ones are collected, marked by
										// handleFreeByScan and queued with source 18.
										if ("a_c".equals(mQrCodeType)) {
											if (!book.isFreeByScan()) {
												mScanUtil.activateBook(book.getGUID(), mActivationCode);
												return;
											}
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											handleFreeByScan(book);
											//添加到下载队列中
											MXRDownloadManager.getInstance(ScanActivity.this)
													.ctrlAddItemToFlow(book, false,
															18);
										} else {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											handleFreeByScan(book);
											//添加到下载队列中
											MXRDownloadManager.getInstance(ScanActivity.this)
													.ctrlAddItemToFlow(book, false,
															18);
										}
									}
									// isActivated adds a third exit: a book just activated also
									// returns RESULT_OK and finishes, even if the caller was
									// neither the store nor a book page.
									if ("bookStore".equals(mFromWhere)) {
										goBookShelf();
										finish();
									} else if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									} else if (isActivated) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							}, new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							});
		} else {
			//wifi
			if (isContinue) {
				//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
				DataCollection.getInstance().addBookCollection(this, book.getGUID());
				//处理unlocktype
				handleFreeByScan(book);
				// Same state-4 rule as in the mobile-data branch: no progress means resume with
				// the book passed along, otherwise a plain resume.
				if (book.getLoadState() == 4
						&& book.getDownloadPercent() <= 0) {

					if ("a_c".equals(mQrCodeType)) {
						if (!book.isFreeByScan()) {
							mScanUtil.activateBook(book.getGUID(), mActivationCode);
							return;
						}
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, true, book);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, true, book);
					}

				} else {
					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										17);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18);
					}
				}
			} else {
				if ("a_c".equals(mQrCodeType)) {
					if (!book.isFreeByScan()) {
						//激活码扫码
						mScanUtil.activateBook(book.getGUID(), mActivationCode);
						return;
					}
					//在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//通过扫码处理bookunlockstatus
					handleFreeByScan(book);
					//添加到下载队列中
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false,
							18);
				} else {
					//在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//通过扫码处理bookunlockstatus
					handleFreeByScan(book);
					//添加到下载队列中
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false,
							18);
				}
			}
			// The WiFi branch ends with the same navigation as the confirmation callback and then
			// restarts decoding.
			if ("bookStore".equals(mFromWhere)) {
				goBookShelf();
				finish();
			} else if ("fromBook".equals(mFromWhere)) {
				setResult(RESULT_OK);
				finish();
			} else if (isActivated) {
				setResult(RESULT_OK);
				finish();
			}
			restartQRScan();
		}
	}

    // from ScanActivity.2.java


    @Override
    protected boolean handleDecode(final int type, final String reslt, String bookGuid) {
        // A non-null bookGuid comes from cover recognition, not from a barcode. It is ignored
        // while the read-model dialog is showing; otherwise goToBook runs on the UI thread. Every
        // path of this method returns true.
        if (bookGuid != null) {
            if (scanReadModelDialog != null && scanReadModelDialog.getDialog() != null && scanReadModelDialog.getDialog().isShowing()) {
                return true;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    goToBook(bookGuid);
                }
            });
            return true;
        }
        // 64 is a QR code; 13 and 128 are the EAN-13 and Code 128 formats mapped in
        // scanningLocalImage; 10 and 14 take the same barcode path. Any other type is ignored.
        if (type == 64 || type == 13 || type == 14 ||
                type == 10 || type == 128) {
            mBook = null;
            mBooks = null;
            // The network check runs before the throttle and before decoding pauses, so decoding
            // simply restarts and a toast explains why.
            if (null == ConnectServerFacade.getInstance().checkNetwork(ScanActivity.this)) {
                restartQRScan();
                MethodUtil.getInstance().showOverallToast(ScanActivity.this, R.string.network_no_connect);
                return true;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Example: decodes at 0 ms and 400 ms mean the second is dropped while the first
            // lookup runs; a decode at 1200 ms would be accepted.
            if (currentTimeMillis - mScanTime < 1000) {
                return true;
            }
            mScanTime = currentTimeMillis;
            // Decoding stops, the beep plays, the scan line animation ends and the loading view
            // appears before the network work starts, so no second frame is handled meanwhile.
            pauseScan();
            mBeepManager.playBeepSoundAndVibrate();
            closeScanAnimation();
            showLoadingView(true);
            // The lookups are blocking network calls, so they run on this worker thread, and every
            // view change is posted back with runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only DIY-book payloads are JSON. Any other text (an ISBN digit string or
                        // a URL) throws JSONException, which resets mBook and falls through to the
                        // switch below.
                        JSONObject jsonObject = new JSONObject(reslt);
                        String type = jsonObject.optString("type");
                        String diybCode = jsonObject.optString("bookguid");
                        // A DIY book has its file list saved before the result is shown, then the
                        // method returns without reaching the switch. A null book info or an empty
                        // file list falls through to the switch.
                        if ("diybook".equals(type)) {
                            MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                            ResBookInfo diyBookInfo = mBarCodeBookUtils.getDiyBookDownloadBefore(diybCode);
                            if (null != diyBookInfo) {
                                bookInfoToBook(diyBookInfo);
                                String diyBookFileList = mMXRFileListManager.convert2Json(diyBookInfo, true);
                                if (!TextUtils.isEmpty(diyBookFileList)) {
                                    mMXRFileListManager.saveFileList(ScanActivity.this, diyBookInfo.getBookGuid(), diyBookFileList);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLoadingView(false);
                                            showRsltView(mBook, mBooks);
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        mBook = null;
                        e.printStackTrace();
                    }

                    symbolType = type;
                    switch (type) {
                        // Barcode path: the code is stored as currentIsbnCode and looked up with
                        // the device id. File lists for returned books not yet loaded are fetched
                        // in the background and saved when they arrive; mBook is nulled so
                        // showRsltView takes the list branch.
                        case 10:
                        case 128:
                        case 13:
                        case 14:
                            mBarCodeType = "isbn";
                            currentIsbnCode = reslt;
                            mBooks = mBarCodeBookUtils.getBookFromBarcode(reslt, MxrPlugin.getDeviceId(ScanActivity.this),ScanActivity.this);
                            if (null != mBooks && mBooks.size() > 0) {
                                final MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                                for (final Book book : mBooks) {
                                    boolean isLoadedBook = mMXRFileListManager.isLoaded(ScanActivity.this, book.getGUID());
                                    if (!isLoadedBook) {
                                        BookDownloadListUtils.getBookDownloadList(book.getGUID(), new BookDownloadListUtils.BookDownLoadList() {
                                            @Override
                                            public void onListSuccess(String downloadinfo) {
                                                if (downloadinfo != null) {
                                                    mMXRFileListManager.saveFileList(ScanActivity.this, book.getGUID(), downloadinfo);
                                                }
                                            }

                                            @Override
                                            public void onListFailed(VolleyError error) {
                                                error.printStackTrace();
                                            }
                                        }, true);
                                    }
                                }

                                mBook = null;
                            } else if (errCode == 202031) {
                                errCode = 0;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showLoadingView(false);
                                        DeviceTipDialog deviceModelDialog = new DeviceTipDialog(ScanActivity.this, R.style.dialog,
                                                new DeviceTipDialog.OnCloseListener() {

                                                    @Override
                                                    public void onClick(Dialog dialog, int position) {
                                                        restartQRScan();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        deviceModelDialog.show();

                                    }
                                });
                                return;
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showLoadingView(false);
                                        dismissCurrentDialog();
                                        onShowErrorScan(34);
                                    }
                                });
                                return;
                            }
                            break;
                        case 64:
                            mBarCodeType = "qr";
                            // The QR text is read as URL parameters. cid, a_c and d_c are tried in
                            // that order and the first non-empty one wins; each hands off to
                            // ScanUtil or bindDevice and returns, leaving the result to their
                            // callbacks.
                            HashMap<String, String> qrUrlMap = (HashMap<String, String>) URLParse.URLRequest(reslt);

                            if (qrUrlMap.containsKey("cid") || qrUrlMap.containsKey("a_c") || qrUrlMap.containsKey("d_c")) {
                                String cid = qrUrlMap.get("cid");
                                if (!TextUtils.isEmpty(cid)) {
                                    mQrCodeType = "cid";
                                    mScanUtil.scanCustom(cid, mIsExternalUnlock);
                                    return;
                                }
                                String activateCode = qrUrlMap.get("a_c");
                                mActivationCode = activateCode;
                                if (!TextUtils.isEmpty(activateCode)) {
                                    mQrCodeType = "a_c";
                                    // The expected book GUID from the Intent is checked together
                                    // with the activation code; mActivationCode keeps the code for
                                    // the activation calls made later.
                                    mScanUtil.activateStateCheck(mBookGUID, activateCode);
                                    return;
                                }
                                String device_code = qrUrlMap.get("d_c");
                                if (!TextUtils.isEmpty(device_code)) {
                                    bindDevice(device_code);
                                    return;
                                }
                            } else {
                                // Payloads without those parameters are split on commas and
                                // classified in this order: preview-page address with 2 or more
                                // fields, more than 5 fields with a fifth field "1", exactly 3
                                // fields starting with "1", any 2 or more fields, then the new
                                // preview host. Example: "x,GUID" has 2 fields and is a published
                                // book whose GUID is res[1].
                                String[] res = reslt.split(",");
                                if (reslt.contains("http://www.velrilor.cn:2628/DreamBrowser.html") && res.length >= 2) {
                                    mCodeType = QrcodeType.TYPE_PREVIEW_TEST;
                                } else if (res.length > 5 && "1".equals(res[4])) {
                                    mCodeType = QrcodeType.TYPE_AUDIT;
                                } else if (res.length == 3 && "1".equals(res[0])) {
                                    mCodeType = QrcodeType.TYPE_AUDIT;
                                } else if (res.length >= 2) {
                                    mCodeType = QrcodeType.TYPE_PUBLISTH;
                                } else if (reslt.contains("qr.velrilor.com")) {
                                    // 新版预览二维码，需带 qid 参数
                                    if (qrUrlMap.containsKey("qid")) {
                                        mCodeType = QrcodeType.TYPE_NEW_PREVIEW;
                                        qid = qrUrlMap.get("qid");
                                        preType = qrUrlMap.get("type");
                                        openType = qrUrlMap.get("openType");
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showLoadingView(false);
                                                dismissCurrentDialog();
                                                onShowErrorScan(64);
                                            }
                                        });
                                        return;
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLoadingView(false);
                                            dismissCurrentDialog();
                                            onShowErrorScan(64);
                                        }
                                    });
                                    return;
                                }

                                // New-style previews skip the local database: the server answer
                                // either goes to handleNewScanPreview or shows the QR error.
                                if (mCodeType == QrcodeType.TYPE_NEW_PREVIEW) {
                                    //预览走新的扫码逻辑
                                    mResFile = mBarCodeBookUtils.getNewPreviewInfo(qid, preType, openType, null);
                                    if (mResFile != null) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showLoadingView(false);
                                                dismissCurrentDialog();
                                                handleNewScanPreview(mResFile);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showLoadingView(false);
                                                dismissCurrentDialog();
                                                onShowErrorScan(64);
                                            }
                                        });
                                    }
                                    return;
                                }
                                // res[1] is the book GUID for the three comma-separated kinds. For
                                // a preview-test code, even a book already stored locally has
                                // mBook replaced by fresh preview info, as long as its file list
                                // converts.
                                mBook = MXRDBManager.getInstance(ScanActivity.this).getBook(res[1]);
                                if (mBook != null) {
                                    if (mCodeType == QrcodeType.TYPE_PREVIEW_TEST) {
                                        MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                                        mIsPreview = true;
                                        ResBookInfo previewBookInfo = mBarCodeBookUtils.getPreviewBookFromPlanarBarcode(res[1]);
                                        if (null != previewBookInfo) {
                                            // 保存审校和预览书信息
                                            MethodUtil.getInstance().saveAuditOrPreview(ScanActivity.this, previewBookInfo.getBookGuid());
                                            String previewBookFileList = mMXRFileListManager.convert2Json(previewBookInfo, true);
                                            if (!TextUtils.isEmpty(previewBookFileList)) {
                                                mMXRFileListManager.saveFileList(ScanActivity.this, previewBookInfo.getBookGuid(), previewBookFileList);
                                                bookInfoToBook(previewBookInfo);
                                            }
                                        }
                                    }
                                }

                                // A book not stored locally is fetched according to its kind:
                                // preview tests use the preview lookup, and audit and published
                                // codes use the same download-info lookup, differing only in
                                // mIsPreview.
                                if (mBook == null) {
                                    MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                                    switch (mCodeType) {
                                        case TYPE_PREVIEW_TEST:
                                            mIsPreview = true;
                                            ResBookInfo previewBookInfo = mBarCodeBookUtils.getPreviewBookFromPlanarBarcode(res[1]);
                                            if (null != previewBookInfo) {
                                                // 保存审校和预览书信息
                                                MethodUtil.getInstance().saveAuditOrPreview(ScanActivity.this, previewBookInfo.getBookGuid());
                                                String previewBookFileList = mMXRFileListManager.convert2Json(previewBookInfo, true);
                                                if (!TextUtils.isEmpty(previewBookFileList)) {
                                                    mMXRFileListManager.saveFileList(ScanActivity.this, previewBookInfo.getBookGuid(), previewBookFileList);
                                                    bookInfoToBook(previewBookInfo);
                                                }
                                            }
                                            break;
                                        case TYPE_AUDIT:
                                            mIsPreview = true;
                                            ResBookInfo bookInfo = mBarCodeBookUtils.getBookDownloadBefore(res[1]);
                                            if (null != bookInfo) {
                                                // 保存审校和预览书信息
                                                MethodUtil.getInstance().saveAuditOrPreview(ScanActivity.this, bookInfo.getBookGuid());
                                                bookInfoToBook(bookInfo);
                                                String bookInfoFileList = mMXRFileListManager.convert2Json(bookInfo, true);
                                                if (!TextUtils.isEmpty(bookInfoFileList)) {
                                                    mMXRFileListManager.saveFileList(ScanActivity.this, bookInfo.getBookGuid(), bookInfoFileList);
                                                }
                                            }
                                            break;
                                        case TYPE_PUBLISTH:
                                            mIsPreview = false;
                                            ResBookInfo resBookInfo = mBarCodeBookUtils.getBookDownloadBefore(res[1]);
                                            if (null != resBookInfo) {
                                                // 保存审校和预览书信息
                                                MethodUtil.getInstance().saveAuditOrPreview(ScanActivity.this, resBookInfo.getBookGuid());
                                                bookInfoToBook(resBookInfo);
                                                String bookInfoFileList = mMXRFileListManager.convert2Json(resBookInfo, true);
                                                if (!TextUtils.isEmpty(bookInfoFileList)) {
                                                    mMXRFileListManager.saveFileList(ScanActivity.this, resBookInfo.getBookGuid(), bookInfoFileList);
                                                }
                                            }

                                            break;

                                        default:

                                            break;
                                    }
                                }
                            }
                            // Clearing mBooks makes showRsltView take the single-book branch with
                            // whatever mBook now holds; null leads to the QR error.
                            mBooks = null;
                            break;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showRsltView(mBook, mBooks);
                        }
                    });
                }
            }).start();
            return true;
        }
        return true;
    }

    // from ScanActivity.4.java


	private void handleResult(String result, String filePath) {
		// result is "index,angle" as returned by the cover matcher. An angle of 20 or more counts
		// as a match when index falls inside coverPath; the GUID is the file name minus its last
		// four characters, so ".../ABC.png" gives "ABC". A weaker match retries the image through
		// the barcode decoder at 800 pixels.
		String[] split = result.split(",");
		int angle = Integer.valueOf(split[1]);
		if (angle >= 20) {
			if (Integer.parseInt(split[0]) < coverPath.size()) {
				String imagePaht = coverPath
						.get(Integer.parseInt(split[0]));
				Log.e("jni--run: ", imagePaht);
				final String finalBookGuid = imagePaht.substring(
						(imagePaht.lastIndexOf("/") + 1),
						imagePaht.length() - 4);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						goToBook(finalBookGuid);
					}
				});

			}
		} else {
			scanningLocalImage(filePath, 800);
		}

	}

    // from ScanActivity.3.java


    public void hideBottom() {
        //动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.action_dialog_out2);
        // The bar is set to GONE only when the slide-out ends, so the animation stays visible
        // while it plays.
        llBottom.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // from ScanActivity.7.java


    /**
     * 在返回的书籍中查找当前扫描的书籍，找到则记录下载，否则提示重新扫描
     *
     * @param books
     */
    public void insideUnlockByScan(List<Book> books) {
        // A null or empty list shows the not-recognised dialog. Otherwise the first non-null book
        // whose GUID equals mBookGUID gets a download record; no match shows the same dialog.
        if (null == books || books.size() <= 0) {
            showLoadingView(false);
            dismissCurrentDialog();
            mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
                    .content(R.string.qr_not_recoginze)
                    .positiveText(R.string.rescan)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            restartQRScan();
                            dialog.dismiss();
                        }
                    })
                    .build();
            mCurrentDialog.show();
        } else {

            Book res = null;
            boolean isMatch = false;
            for (int i = 0; i < books.size(); i++) {
                Book b = books.get(i);
                if (b != null && b.getGUID().equals(mBookGUID)) {
                    res = b;
                    isMatch = true;
                    break;
                }
            }
            if (isMatch) {
                addDownloadRecord(res);
            } else {
                showLoadingView(false);
                dismissCurrentDialog();
                mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
                        .content(R.string.qr_not_recoginze)
                        .positiveText(R.string.rescan)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                restartQRScan();
                                dialog.dismiss();
                            }
                        })
                        .build();
                mCurrentDialog.show();
            }
        }
    }

    // from ScanActivity.3.java


    //根据设备绑定状态决定是否打开扫描页
    public void intentToScanAreaDialog(final String bookGuid) {
        // Handles books of type "110". With "1" cached, startScan runs at once for audit or
        // preview-test codes in QR mode, and otherwise unless the cover tip dialog is on screen.
        // With another cached value, only QR mode reacts, with DeviceTipDialog. With nothing
        // cached the server is asked, and this time the cover tip dialog is shown first unless its
        // preference is set.
        String deviceBind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
        if (deviceBind != null){
            if (deviceBind.equals("1")) {
                if (scanType == 0 && (mCodeType == QrcodeType.TYPE_AUDIT || mCodeType == QrcodeType.TYPE_PREVIEW_TEST)){
                    startScan(bookGuid);
                }else {
                    if (PreferenceKit.getBoolean(ScanActivity.this, "scan_book_cover_tip", false)) {
                        startScan(bookGuid);
                    }else {
                        if (scanBookCoverDialog == null || !scanBookCoverDialog.isShowing()) {
                            startScan(bookGuid);
                        }
                    }
                }
            } else {
                if (scanType == 0){
                    selectScanQr();
                    showLoadingView(false);
                    new DeviceTipDialog(ScanActivity.this, R.style.dialog, new DeviceTipDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, int layoutId) {
                            restartQRScan();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }else {
            String devMac = new AppUtils(ScanActivity.this).getUniqueID();
            deviceBindPresenter.getDeviceStatus(devMac, new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    PreferenceKit.putString(ScanActivity.this, "device_bind", deviceBindModel.getIsBind() + "");
                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        if (scanType == 0 && (mCodeType == QrcodeType.TYPE_AUDIT || mCodeType == QrcodeType.TYPE_PREVIEW_TEST)){
                            startScan(bookGuid);
                        }else {
                            if (PreferenceKit.getBoolean(ScanActivity.this, "scan_book_cover_tip", false)) {
                                startScan(bookGuid);
                            }else {
                                if (scanBookCoverDialog == null || !scanBookCoverDialog.isShowing()) {
                                    scanBookCoverDialog = new ScanBookCoverDialog(ScanActivity.this, bookGuid, new ScanBookCoverDialog.OnScanClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            startScan(bookGuid);
                                        }
                                    });
                                    scanBookCoverDialog.show();
                                }
                            }
                        }
                    } else {
                        // An unbound device in cover mode gets no dialog; only QR mode switches to
                        // the find-QR tip.
                        if (scanType == 0){
                            selectScanQr();
                            mTvScanContent.setVisibility(View.GONE);
                            findQrTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    // from ScanActivity.5.java


    private void internalActivateDialog(final Book book) {
        // Asks whether to spend one use of the activation code on the book. Activate calls
        // activateBook with mActivationCode; cancel leaves the page.
        dismissCurrentDialog();

        // 剩余次数为零时只提供取消按钮
        if (mCodeLastTimes == 0) {
            // With mCodeLastTimes at 0 the dialog offers only cancel, so a used-up code can never
            // start an activation here.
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
                            mScanUtil.activateBook(book.getGUID(), mActivationCode);
                            materialDialog.dismiss();
                        }
                    }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            finish();
                        }
                    }).build();
        }
        mCurrentDialog.show();
    }

    // from ScanActivity.3.java


    //判断设备是否绑定且激活了
    public void isDeviceActived() {
        // Opens cover recognition without a book when the device is cached as bound. Otherwise it
        // switches to QR mode with the find-QR tip and restarts decoding; without a cached value
        // the server answer is cached first.
        String deviceBind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
        if (deviceBind != null){
            if (deviceBind.equals("1")) {
                Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                intent.putExtra("fromScanActivity", fromScan);
                startActivity(intent);
                finish();
            } else {
                showFindQR = 1;
                selectScanQr();
                restartQRScan();
            }
        }else {
            String devMac = new AppUtils(ScanActivity.this).getUniqueID();
            deviceBindPresenter.getDeviceStatus(devMac, new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    PreferenceKit.putString(ScanActivity.this, "device_bind", deviceBindModel.getIsBind() + "");
                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                        intent.putExtra("fromScanActivity", fromScan);
                        startActivity(intent);
                        finish();
                    } else {
                        showFindQR = 1;
                        selectScanQr();
                        restartQRScan();
                    }
                }
            });
        }
    }

    // from ScanActivity.8.java

    //老的预设
    private void loadScanPre() {
        // Runs only while the "tempName" preference is empty, so one successful fetch stops later
        // requests. The response Body is decrypted and parsed as a JSON array; the item with type
        // 9 supplies "tempName" from its name and "tempId" from its url, which is parsed as an
        // integer.
        String preTemp = PreferenceKit.getString(this, "tempName", null);
        if (TextUtils.isEmpty(preTemp)) {
            MxrRequest request = new MxrRequest(Request.Method.GET,
                    URLS.SCAN_PRE, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(
                                JSONObject scanPreJson) {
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
                    // A failed request is only logged; the next launch tries again because
                    // "tempName" is still empty.
                    MXRDebug.print("error");

                }
            });
            VolleyManager.getInstance().addRequest(request);
        }
    }

    // from ScanActivity.5.java


    /** 多本已激活且已下载 */
    private void multiActivatedAndDownloadedDialog(final List<Book> books) {
        // Every dialog builder below first dismisses mCurrentDialog and then replaces it, so at
        // most one of these dialogs exists and the field always points at the visible one.
        dismissCurrentDialog();
        // The text is formatted with the book count and the remaining code uses; go to shelf opens
        // the shelf and finishes, cancel resumes decoding.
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

    // from ScanActivity.5.java


    /** 多本已激活但未下载完成(包含下载中、未下载) */
    private void multiActivatedAndDownloadingDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Same buttons as the fully downloaded case, only the text differs.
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

    // from ScanActivity.5.java


    /** 多本已激活，未下载 */
    private void multiActivatedAndNoDownloadedDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Download enqueues every book as new (isContinue false); cancel returns RESULT_OK when
        // the caller was a book page.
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
                            setResult(RESULT_OK);
                            finish();
                        }
                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();

        mCurrentDialog.show();
    }

    // from ScanActivity.5.java


    /** 多本已激活，下载暂停 */
    private void multiActivatedAndPauseDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Continue resumes the books (isContinue true) without the collect flag.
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

    // from ScanActivity.6.java


	//multiple has downloaded Dialog
	private void multiBookDownloadedDialog(List<Book> books) {

		dismissCurrentDialog();
		// Scanned books are all complete: go to shelf or resume decoding.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.multi_book_downloaded)
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.6.java


	//multiple is Downloading Dialog
	private void multiBookDownloadingDialog(List<Book> books) {
		dismissCurrentDialog();
		// When any book has type "110" no dialog is built; the method returns after dismissing the
		// current one.
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getBookType().equals("110")) {
				return;
			}
		}
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.multi_book_downloading, books.size())
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.6.java


	//multiple Has paused dialog根据是否收藏提示不同
	private void multiBookPauseDialog(final List<Book> books, final
	boolean isCollect) {

		dismissCurrentDialog();
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getBookType().equals("110")) {
				return;
			}
		}
		int content;
		int ok;
		// isCollect chooses between the "collected, download now" wording and the "paused,
		// continue" wording; the choice is also passed on to dealMultiDownload.
		if (isCollect) {
			content = R.string.multi_book_collect;
			ok = R.string.now_download;
		} else {
			content = R.string.multi_book_pause;
			ok = R.string.go_on_download;
		}

		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(content)
				.positiveText(ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						dealMultiDownload(books, true, isCollect);
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.5.java


    /** 多本次数超过激活码次数 */
    private void multiCodeExceedDialog(final List<Book> books) {
        dismissCurrentDialog();
        // Rescan resumes decoding; the feedback button opens the phone dialer with a fixed number
        // and leaves this page open.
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

    // from ScanActivity.5.java


    private void multiNoBookDialog(final List<Book> books) {
        // A list that contains a book of type "110" puts the books with no local row into the
        // download queue and shows no dialog.
        dismissCurrentDialog();

        // 列表中包含同步书时，直接把书加入书架
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getBookType().equals("110")) {
                addRemainBookToShelf(books);
                return;
            }
        }

        // Download enqueues all books as new; either button then resumes decoding.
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

    // from ScanActivity.5.java


    /** 激活码激活并下载成功 */
    @Override
    public void onActivateAndDownload(Book book, final List<Book> books) {
        // Works from the mBooks field, not the book and books parameters, so mBooks must hold the
        // activated list when this runs. Any exception inside is swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 不是从外部进入
                    if (!mIsExternalUnlock) {
                        setResult(RESULT_OK);
                        DataCollection.getInstance().addBookCollection(ScanActivity.this, mBooks.get(0).getGUID());

                        handleFreeByScan(mBooks.get(0));

                        Toast.makeText(ScanActivity.this, getResources().getString(R.string.activate_success), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                    else {// 从外部进入

                        if (null != mBooks && mBooks.size() > 0) {
                            for (int i = 0; i < mBooks.size(); i++) {
                                DataCollection.getInstance().addBookCollection(ScanActivity.this,
                                        mBooks.get(i).getGUID());
                                handleFreeByScan(mBooks.get(i));
                                Book dbBook = MXRDBManager.getInstance(ScanActivity.this)
                                        .getBook(mBooks.get(i).getGUID());
                                // For an external unlock, a book already stored locally is resumed
                                // (state 4 with no progress uses the four-argument call); a book
                                // not stored is queued with source 0.
                                if (dbBook != null) {
                                    // 书架中已存在：继续或等待下载
                                    if (dbBook.getLoadState() == 4 && dbBook.getDownloadPercent() <= 0.0) {
                                        MXRDownloadManager.getInstance(ScanActivity.this)
                                                .ctrlPauseOrWaitToDownload(mBooks.get(i).getGUID(), false, 0, true);
                                    }
                                    else {
                                        MXRDownloadManager.getInstance(ScanActivity.this)
                                                .ctrlPauseOrWaitToDownload(mBooks.get(i).getGUID(), false);
                                    }
                                }
                                else {
                                    // 书架中不存在：加入下载队列
                                    MXRDownloadManager.getInstance(ScanActivity.this)
                                            .ctrlAddItemToFlow(mBooks.get(i), false, 0);
                                }
                            }
                        }

                        // 如果是从BookStore进入
                        if ("bookStore".equals(mFromWhere)) {
                            // 返回书架,同时展开书架页面
                            goBookShelf();
                            finish();
                        }
                        else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // from ScanActivity.8.java


    @Override
    public void onActivateFailed() {

    }

    // from ScanActivity.5.java


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled gallery pick or login does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // REQUEST_CODE_FOR_GALLERY returns a picked image. A null intent or an
                // unresolved path skips the local scan.
                case REQUEST_CODE_FOR_GALLERY:
                    if (data != null) {
                        Uri mImageCaptureUri = data.getData();
                        String path = ARUtil.getInstance().getRealPathFromURI(this, mImageCaptureUri);
                        if (!TextUtils.isEmpty(path)) {
                            scanLocalBitmap(path);
                        }
                    }
                    break;
                case REQUEST_CODE_FOR_LOGIN_OR_REGISTER_CODE:
                    // 用户登录成功后绑定渠道
                    mScanUtil.channelBinding();
                    break;
                case 1001:
                    // 1001 is the web view opened in handleNewScanPreview, which released the
                    // camera first, so the camera is set up again here.
                    initCamera();
                    break;
            }
        }
        // The super call runs after the switch for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // from ScanActivity.7.java



    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, matching the toolbar and back button.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    // from ScanActivity.5.java


    @Override
    public void onBookNotMatch() {
        // The activation code does not belong to the expected book: rescan resumes decoding, exit
        // finishes.
        dismissCurrentDialog();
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

    // from ScanActivity.8.java


    @Override
    public void onBuySuit() {
        // dismissAllowingStateLoss avoids the state-loss exception if the fragment is closed after
        // the activity saved its state.
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }

    // from ScanActivity.3.java


    @Override
    public void onClick(View v) {
        // Views are told apart by id. The two camera modes change the camera only when cameraType
        // actually changes; the read-along area requires login; the help icon pauses decoding and
        // shows the help dialog for the current scanType.
        int id = v.getId();
        if (id == R.id.as_click_read_mode) {
            Intent intent = new Intent(ScanActivity.this, BookDetailActivity.class);
            intent.putExtra("bookGUID", mBookGUID);
            intent.putExtra("download_source_type", 0);
            startActivity(intent);
        } else if (id == R.id.as_hand_mode) {
            // cameraType 1 is the hand mode; changeCamera runs only on a real change, so tapping
            // the active mode again does nothing.
            if (cameraType != 1) {
                topView.setVisibility(View.GONE);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.black_trans));
                handModePic.setBackgroundResource(R.drawable.readscan_hand_pre);
                supportModePic.setBackgroundResource(R.drawable.select_btn_support_bg);
                cameraType = 1;
                changeCamera();
            }
        } else if (id == R.id.as_local_picture_mode) {
            MobclickAgent.onEvent(this, "x_arsys_xc");
            DataStatistics.getInstance(this).pressScanGallery();
            getPhotoFromGallery();
        } else if (id == R.id.as_support_mode) {
            // The read-model dialog appears only the first time: the preference is set before
            // showing, and isAdded stops a second add of the same fragment.
            havePlayScanReadVideo = PreferenceKit.getBoolean(ScanActivity.this, "havePlayScanReadVideo");
            if (!havePlayScanReadVideo) {
                PreferenceKit.putBoolean(ScanActivity.this, "havePlayScanReadVideo", true);
                if (scanReadModelDialog == null) {
                    scanReadModelDialog = ScanActivityReadModelDialog2.newInstance();
                    scanReadModelDialog.setScanReadModelInterface(this);
                }
                if (!scanReadModelDialog.isAdded()) {
                    scanReadModelDialog.showDialog(getSupportFragmentManager());
                }
            }
            if (cameraType != 2) {
                topView.setVisibility(View.VISIBLE);
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
                supportModePic.setBackgroundResource(R.drawable.readscan_support_pre);
                handModePic.setBackgroundResource(R.drawable.select_btn_hand_bg);
                cameraType = 2;
                changeCamera();
            }
        } else if (id == R.id.as_buy_mode) {
            // With no book URL the buy button does nothing.
            if (TextUtils.isEmpty(mBookUrl)) {
                return;
            }
            showWebsiteViewPhysicalBookDialog(mBookUrl);
        } else if (id == R.id.as_back) {
            MobclickAgent.onEvent(this, "x_arsys_fh");
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.qr_code_scan) {                 //选择扫描二维码
            selectScanQr();
        } else if (id == R.id.book_cover_scan) {
            DataStatistics.getInstance(this).scanBkCoverScan();
            selectScanBookCover();
        } else if (id == R.id.scan_read_area) {
            DataStatistics.getInstance(this).scanReadAlongArea();
            // Without a login the user is sent to log in and the read-along area is not selected;
            // the user has to tap again afterwards.
            if(!MethodUtil.getInstance().isUserLogin(this)){
                MethodUtil.getInstance().goLogin(this);
                return;
            }
            scanTitle.setText(getResources().getString(R.string.qrsacn_title));
            qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1);
            qrCodeScanTxt.setTextColor(getResources().getColor(R.color.white_100));
            scaleView(qrCodeScanTxt, 1.0f);
            bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2);
            bookCoverScanTxt.setTextColor(getResources().getColor(R.color.white_100));
            scaleView(bookCoverScanTxt, 1.0f);
            scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3hover);
            scanReadAreaTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
            scaleView(scanReadAreaTxt, 1.1f);
            showScanHomeDialog();
        } else if (id == R.id.photo_txt) {
            MobclickAgent.onEvent(this, "x_arsys_xc");
            DataStatistics.getInstance(this).pressScanGallery();
            getPhotoFromGallery();
        } else if (id == R.id.as_introduction) {
            DataStatistics.getInstance(this).scanHelp();
            pauseScan();  //停止解析
            hideBottom();
            // scanType 0 is QR mode and gets the no-QR help; any other value gets the no-book
            // help. Each dismiss restarts decoding and resets the matching hint text.
            if (scanType == 0) {  //二维码扫描
                if (scanDialog == null || !scanDialog.isShowing()) {
                    scanDialog = new ScanNoQRDialog(this, new ScanNoQRDialog.OnScanClickListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            restartQRScan();
                            reStartQrMsg();
                            dialog.dismiss();
                            showBottom();
                        }
                    });
                    scanDialog.show();
                }
            } else { //书封扫描
                if (scanDialog == null || !scanDialog.isShowing()) {
                    scanDialog = new ScanNoBookDialog(this, new ScanNoBookDialog.OnScanClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            restartQRScan();
                            reStartScanMsg();
                            dialog.dismiss();
                            showBottom();
                        }
                    });
                    scanDialog.show();
                }
            }
        }
    }

    // from ScanActivity.5.java


    @Override
    public void onCodeExceed(List<Book> books) {
        // One book gets the single-book exceed dialog; any other size, including an empty list,
        // gets the multi-book one. A null list shows nothing.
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

    // from ScanActivity.6.java


	@Override
	protected void onDestroy() {
		// Releases what onCreate registered: ScanUtil's context reference, EventBus, the download
		// listener and the update listener keyed by toString(); scanDialog is dismissed so it does
		// not outlive the window.
		super.onDestroy();
		mScanUtil.setContext(null);
		EventBus.getDefault().unregister(this);
		MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
		MXRBookUpdateManager.getInstance().unregisterListener(toString());
		if (scanDialog != null) {
			scanDialog.dismiss();
		}
		scanDialog = null;
	}

    // from ScanActivity.7.java


    @Override
    public void onDetailFailed(VolleyError error) {
        // Clears the repeat key so the same cover can be tried again after a failed detail
        // request.
        if (!TextUtils.isEmpty(previousBookGuid)) {
            previousBookGuid = null;
        }
        Toast.makeText(this, getResources().getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    // from ScanActivity.7.java



    @Override
    public void onDetailSuccess(Book book) {
        // Books of type "110" go to the device and scan-area routing; others go to
        // bookScanNormalResult, which reads the local database. A null book shows nothing.
        if (book != null) {
            if (book.getBookType().equals("110")) {
                intentToScanAreaDialog(book.getGUID());
            } else {
                bookScanNormalResult(book.getGUID());
            }
        }
    }

    // from ScanActivity.7.java


    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        // Progress is worked out from the cached byte count, clamped to the book size. Example: 30
        // MB of 120 MB gives 25.0; values are capped at 99.9 so only onDownloadSuccessful shows
        // 100. A book size of 0 clamps the count to 0, so that case skips the division.
        long downloadRed = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
        if (downloadRed > loadInfor.getBookSize()) {
            downloadRed = loadInfor.getBookSize();
        }
        if (downloadRed != 0) {
            float process = downloadRed * 100.0F / loadInfor.getBookSize();
            if (process > 99.9F)
                process = 99.9F;
            Log.i("process", downloadRed + "----" + process + "----" + loadInfor.getBookSize());
            float process2 = 0;
            // Map.put returns the previous byte count for this book, so only the change is added.
            // Example: book A went from 10 MB to 14 MB, so 4 MB is added to the multi total.
            Long lastRed = multiBookDownRead.put(loadInfor.getBookGUID(), downloadRed);
            multiBookSizeHaveDown += downloadRed - (lastRed == null ? 0 : lastRed);
            // With no total recorded the multi progress stays 0, which also avoids dividing by
            // zero.
            if (multiBookSizeTotle != 0) {
                process2 = multiBookSizeHaveDown * 100.0F / multiBookSizeTotle;
            }
            if (process2 > 99.9F)
                process2 = 99.9F;
            if (mBook != null) {
                MXRDBManager.getInstance(this).updateDownloadPercentForBook(mBook.getGUID(), process);
                mBook.setDownloadPercent(process);
                mBook.setLoadState(2);
            }

            // When both dialogs exist, the single-book dialog is updated first; the multi dialog
            // is updated only if the single one is not on screen.
            if (scanReadDownSeekBarDialog != null && scanReadDownSeekBarDialog.isShowing()) {
                scanReadDownSeekBarDialog.updateSeek((int) process);
                scanReadDownSeekBarDialog.setBookState(2);

            } else if (scanReadMultiDownSeekBarDialog != null && scanReadMultiDownSeekBarDialog.isShowing()) {
                scanReadMultiDownSeekBarDialog.updateSeek((int) process2);
                scanReadMultiDownSeekBarDialog.setBooksState(1);
            }

            // The database row of the book named in the callback is marked downloading (2) with
            // its new percentage on every progress report.
            MXRDBManager.getInstance(this).updateLoadTypeForBook(loadInfor.getBookGUID(), 2);
            MXRDBManager.getInstance(this).updateDownloadPercentForBook(loadInfor.getBookGUID(), process);

        }
    }

    // from ScanActivity.8.java


    @Override
    public void onDownloadSuccessful(final LoadInfor mLoadInfor) {
        // Completion is recorded as state 3 and 100% in the database before the dialogs change, so
        // a later scan sees the book as finished.
        if (mBook != null) {
            mBook.setDownloadPercent((float) 100.0);
            mBook.setLoadState(3);
        }
        //下载成功之后，将数据库中该图书的状态（下载）以及下载进度都更新为完成的状态
        MXRDBManager.getInstance(ScanActivity.this).updateLoadTypeForBook(mLoadInfor.getBookGUID(), 3);
        MXRDBManager.getInstance(ScanActivity.this).updateDownloadPercentForBook(mLoadInfor.getBookGUID(),
                100f);
        // refreshBooks is called even when the multi dialog is hidden, so its list stays current.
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
                    if (scanReadMultiDownSeekBarDialog != null) {
                        if (scanReadMultiDownSeekBarDialog.isShowing()) {
                            // The multi dialog reaches 100% only when its book list is empty after
                            // refreshBooks.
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

        // Once the book's folder holds bookIcon.png, that image and the GUID are passed to
        // trainORB.
        Book book = MXRDBManager.getInstance(this).getBook(mLoadInfor.getBookGUID());
        if (book != null) {
            String filepath = MXRConstant.APP_ROOT_PATH + book.getGUID()
                    + File.separator + "bookIcon.png";
            if (new File(filepath).exists())
                trainORB(filepath, book.getGUID());
        }

    }

    // from ScanActivity.5.java


    @Override
    public void onGetCodeTimes(int usedTimes, int lastTimes) {
        // Stored for the activation dialogs, which format mCodeLastTimes into their text.
        mCodeUsedTimes = usedTimes;
        mCodeLastTimes = lastTimes;
    }

    // from ScanActivity.5.java


    /** 跳转兑换页面 */
    @Override
    public void onGoExchangeCoupons(int money) {
        goExchangeCouponsActivity(money);
    }

    // from ScanActivity.8.java

    //老的扫描模型
    @Override
    public void onIGot() {
        // Closes the read-model fragment if it is attached and resumes decoding.
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
        restartQRScan();

    }

    // from ScanActivity.5.java


    /** 获取扫描对应的书本 Loading */
    @Override
    public void onLoading(boolean isImportFile, boolean restartScan) {
        // isImportFile drives the loading view; restartScan additionally resumes decoding.
        showLoadingView(isImportFile);
        if (restartScan) {
            restartQRScan();
        }
    }

    // from ScanActivity.5.java


    @Override
    public void onLogin() {
        showLoginDialog();
    }

    // from ScanActivity.7.java



    @Override
    protected void onResume() {
        // Every branch hides clickReadMode, whatever the purchase state.
        if (mBookGUID != null) {
            if (PurchaseLogsManager.getInstance().hasPurchased(mBookGUID)) {
                clickReadMode.setVisibility(View.GONE);
            } else {
                clickReadMode.setVisibility(View.GONE);
            }
        } else {
            clickReadMode.setVisibility(View.GONE);
        }
        // 防止重复扫封面书
        if (!TextUtils.isEmpty(previousBookGuid)) {
            previousBookGuid = null;
            Log.i("onResume: ", "previousBookGuid置空可以重复扫封面");
        }
        // Analytics state is recreated on every resume, so the visible time reported in onStop
        // counts from the latest resume.
        initStartTimeData();
        // 扫码界面返回时恢复扫码状态
        if (PreferenceKit.getBoolean(this, ".scan_back_restart")) {
            restartQRScan();
            PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        }
        super.onResume();

    }

    // from ScanActivity.2.java


    /**
     * 扫描识别出错
     *
     * @param symbolType 码类型，64 为二维码
     */
    private void onShowErrorScan(int symbolType) {
        // Type 64 uses the QR text and every other type uses the ISBN text. Example: the first and
        // second errors show the one-button rescan dialog, and the third shows ShowScanErrorDialog
        // and resets the count, so the next error starts at one again.
        int resId;
        if (symbolType == 64) {
            resId = R.string.qr_not_recoginze;
        } else {
            resId = R.string.isbn_not_recoginze;
        }
        ++index;
        if (index < 3) {
            // mCurrentDialog is replaced without being dismissed here, so callers dismiss the
            // current dialog first; nothing is shown once the activity is finishing.
            mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this).content(resId).positiveText(R.string.rescan)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            restartQRScan();
                            dialog.dismiss();
                        }
                    }).build();
            if (!ScanActivity.this.isFinishing()) {
                mCurrentDialog.show();
            }
        } else {
            index = 0;
            final ShowScanErrorDialog dialog = new ShowScanErrorDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    restartQRScan();

                }
            });
            if (!ScanActivity.this.isFinishing()) {
                dialog.show();
            }
        }
    }

    // from ScanActivity.5.java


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
            // Internal unlock keeps the results and offers activation for the first book only; an
            // external unlock goes through the normal result dialogs.
            mBook = book;
            mBooks = books;

            // 只对mBooks第一本进行解锁
            if (mBooks != null && mBooks.size() > 0) {
                internalActivateDialog(mBooks.get(0));
            }
        }
        else {// 从外部进入
            showRsltView(book, books);
        }
    }

    // from ScanActivity.7.java


    @Override
    public void onStop() {
        // Sends the page analytics collected since the last onResume before the activity stops.
        saveOneMinuteUserData();
        super.onStop();
    }

    // from ScanActivity.8.java


    @Override
    public void onUpdateQueueView() {

    }

    // from ScanActivity.4.java


	// 按封面图片匹配书籍
	private void scanCover(Bitmap bm, String filePath) {
		// Does nothing when no cover paths are loaded. The image is reduced into a 600 by 800 box
		// using integer ratios. Example: 1000 by 2400 gives ratios 3 and 1, so width becomes
		// 1000/3 = 333 and height stays 800. The first branch covers the only case where both
		// ratios are 0, so neither division in the else branch divides by zero.
		if (coverPath.size() > 0) {

			Bitmap original = BitmapFactory
					.decodeFile(filePath);
			Log.e("bitmap", "run: "+original.getWidth()+"-------------"+original.getHeight());
			int originalWidth = 600;
			int originalHeight = 800;
			if(original.getHeight()<originalHeight&&original.getWidth()<originalWidth){
				originalHeight = original.getHeight();
				originalWidth = original.getWidth();
			}else{
				if(original.getHeight()/originalHeight>original.getWidth()/originalWidth){
					originalWidth = original.getWidth()/(original.getHeight()/originalHeight);
				}else{
					originalHeight = original.getHeight()/(original.getWidth()/originalWidth);
				}
			}

			// The scaled bitmap is passed as BGRA ints, and the matcher returns "index,angle" in
			// the same form that handleResult reads.
			int[] photoSourceIntArray = ImageUtils.getPixelsBGRA(ImageUtils.getBitmap(original, originalWidth, originalHeight));

			String pixelResult = OpencvUtils.queryRGBAImage(photoSourceIntArray,
					originalWidth, originalHeight, false, 2);
			Log.e("jni--local ", pixelResult);
			String[] split = pixelResult.split(",");
			int angle = Integer.valueOf(split[1]);
			// Same match rule as handleResult: an angle of 20 or more with an index inside
			// coverPath; the GUID is the file name without its four-character extension. A weak
			// match here is dropped without a retry.
			if (angle >= 20) {

				if (Integer.parseInt(split[0]) < coverPath
						.size()) {
					String imagePaht = coverPath.get(Integer
							.parseInt(split[0]));
					Log.e("jni--run: ", imagePaht);
					final String finalBookGuid = imagePaht.substring(
							(imagePaht.lastIndexOf("/") + 1),
							imagePaht.length() - 4);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							goToBook(finalBookGuid);
						}
					});
				}
			}
		}
	}

    // from ScanActivity.8.java

    //老的扫描多张图书
    private void scanIsbnMultiBook(List<Book> books) {
        // The same ISBN twice in a row is ignored until a close button or progress dialog clears
        // previousIsbnCode.
        if (TextUtils.isEmpty(previousIsbnCode)) {
            previousIsbnCode = currentIsbnCode;
        } else if (previousIsbnCode.equals(currentIsbnCode)) {
            //前两个isbn码相同，不走以下代码
            return;
        } else {
            //进一步判断
            previousIsbnCode = currentIsbnCode;
        }

        needDownLoadBooks = new ArrayList<Book>();//未下载的数组
        downloadingBooks = new ArrayList<Book>();//下载中的数组
        needUpdateBooks = new ArrayList<Book>();//需要更新的数组
        pauseOrWaitBooks = new ArrayList<Book>();//下载暂停或等待的数组
        downloadedBooks=new ArrayList<Book>();
        //将需要下载、处于下载、需要更新和暂停或等待的图书分类
        for (int i = 0; i < books.size(); i++) {
            Book book = MXRDBManager.getInstance(this).getBook(books.get(i).getGUID());

            //本地完全没有
            if (book == null) {
                needDownLoadBooks.add(books.get(i));
                continue;
            }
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
        // Any book already downloading wins: new and paused books join that list, paused ones
        // (state 1 or 0) are resumed and state -1 ones are queued. The seek bar starts at the
        // summed progress. Example: 100 MB at 50% plus 300 MB at 0% gives 12.
        if (downloadingBooks.size() > 0) {
            multiBookSizeTotle = 0;
            multiBookSizeHaveDown = 0;
            downloadingBooks.addAll(needDownLoadBooks);
            downloadingBooks.addAll(pauseOrWaitBooks);
            for (Book book : downloadingBooks) {
                long bookSize = book.getBookSize();
                // The cast applies to the percentage before multiplying, so 37.8% of 1000 bytes
                // counts as 37 * 1000 / 100 = 370.
                long hasDownPer = (long) book.getDownloadPercent()
                        * book.getBookSize() / 100;//已经下载多少个字节了
                multiBookSizeTotle += bookSize;
                multiBookSizeHaveDown += hasDownPer;
                multiBookDownRead.put(book.getGUID(), hasDownPer);
                if (book.getLoadState() == 1 || book.getLoadState() == 0) {
                    MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                } else if (book.getLoadState() == -1) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
                }
            }
            // If every size is 0 this float division gives NaN, and casting NaN to int gives 0.
            float pregress = multiBookSizeHaveDown * 100f / multiBookSizeTotle;

            showMultiDownLoadStateDialog(downloadingBooks);
            scanReadMultiDownSeekBarDialog.updateSeek((int) pregress);
            return;
        }
        // With nothing downloading, books not yet downloaded come next: paused books are merged in
        // and one hint dialog offers to download all of them.
        if (needDownLoadBooks.size() > 0) {
            //这里是多个包含没下载Book的列表需要弹出下载的提示框
            if (scanReadMultiDownHintDialog == null
                    || !scanReadMultiDownHintDialog.isShowing()) {
                needDownLoadBooks.addAll(pauseOrWaitBooks);
                scanReadMultiDownHintDialog = new ScanReadMultiDownHintDialog(
                        ScanActivity.this, needDownLoadBooks);
                scanReadMultiDownHintDialog
                        .setHintDialogListener(new ScanReadMultiDownHintDialog.DownLoadBookListener() {
                            @Override
                            public void clickDown(List<Book> needBooks) {
                                // Totals are reset and only book sizes are summed, so the bar
                                // counts from 0 even for paused books with earlier progress.
                                multiBookSizeTotle = 0;
                                multiBookSizeHaveDown = 0;
                                multiBookDownRead.clear();
                                for (Book book : needBooks) {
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
            return;
        }
        // Only paused or waiting books: the seek bar opens at their combined progress in the
        // paused state (2); nothing is resumed until the user taps.
        if (pauseOrWaitBooks.size() > 0) {

            multiBookSizeTotle = 0;
            multiBookSizeHaveDown = 0;
            for (Book book : pauseOrWaitBooks) {
                long bookSize = book.getBookSize();
                long hasDownPer = (long) book.getDownloadPercent()
                        * book.getBookSize() / 100;
                multiBookSizeTotle += bookSize;
                multiBookSizeHaveDown += hasDownPer;
                multiBookDownRead.put(book.getGUID(), hasDownPer);
            }
            float pregress = multiBookSizeHaveDown * 100f / multiBookSizeTotle;
            showMultiDownLoadStateDialog(pauseOrWaitBooks);
            scanReadMultiDownSeekBarDialog.updateSeek((int) pregress);
            scanReadMultiDownSeekBarDialog.setBooksState(2);
            return;
        }
        // Books needing an update are removed through the download manager (finished ones with the
        // flag true) and then queued again, and the multi seek bar follows them. There is no
        // return here, so the check below still runs.
        if (needUpdateBooks.size() > 0) {
            //需要更新的列表,做对应的提示
            if (scanReadUpdateMultiHintDialog == null || !scanReadUpdateMultiHintDialog.isShowing()) {
                scanReadUpdateMultiHintDialog = new ScanReadUpdateMultiHintDialog(this, needUpdateBooks);
                scanReadUpdateMultiHintDialog.setUpdateBookListener(new ScanReadUpdateMultiHintDialog.UpdateBookListener() {
                    @Override
                    public void clickUpdate(List<Book> needBooks) {
                        multiBookSizeTotle = 0;
                        multiBookSizeHaveDown = 0;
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
                        multiBookDownRead.clear();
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
        // Every scanned book is complete and current, so the "already recognised" hint appears. An
        // empty list also gives 0 == 0 and shows it.
        if(downloadedBooks.size()==books.size()){
            //老的直接识图
            if (scanReadHaveDistinguishHintDialog == null || !scanReadHaveDistinguishHintDialog.isShowing()) {
                scanReadHaveDistinguishHintDialog = new ScanReadHaveDistinguishHintDialog(this);
                scanReadHaveDistinguishHintDialog.setDistinguishListener(new ScanReadHaveDistinguishHintDialog.DistinguishListener() {
                    @Override
                    public void close() {
                        scanReadHaveDistinguishHintDialog.dismiss();
                        restartQRScan();
                    }
                });
                scanReadHaveDistinguishHintDialog.show();
            }
        }

    }

    // from ScanActivity.8.java

    //老的扫描，对ISBN码的处理
    //单本处理
    private void scanIsbnSingleBook(String strIsbn) {

        // strIsbn is used as a book GUID both for the database lookup and for the folder check;
        // the repeat check uses currentIsbnCode.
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
        boolean fileExist = isFileExist(strIsbn);
        // The book counts as present only when both the database row and its folder exist; either
        // one missing goes to the download hint.
        if (book != null && fileExist) {
            //已下载完成
            if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                //在扫描封面的页面需要做对应的提示
                if (book.isNeedUpdate()) {
                    // A finished book with an update removes its current download entry, requests
                    // the details and opens the single seek bar in state 2. Without an update,
                    // OpencvActivity opens for the book and this activity finishes.
                    if (scanReadUpdateHintDialog == null || !scanReadUpdateHintDialog.isShowing()) {
                        scanReadUpdateHintDialog = new ScanReadUpdateHintDialog(this, book);
                        scanReadUpdateHintDialog
                                .setUpdateBookListener(new ScanReadUpdateHintDialog.UpdateBookListener() {
                                    @Override
                                    public void clickUpdate(Book book) {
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
                                        previousIsbnCode = null;
                                        scanReadUpdateHintDialog.dismiss();
                                        restartQRScan();
                                    }
                                });
                        scanReadUpdateHintDialog.show();
                    }
                } else {//跳到识图的单本OpencvActivity
                    Intent intent = new Intent(this, OpencvActivity.class);
                    intent.putExtra("book", strIsbn);
                    intent.putExtra("fromScanActivity", fromScan);
                    startActivity(intent);
                    finish();
                }
            } else {
                //未下载完成，按下载状态显示对应的弹框
                mBook = book;
                int loadState = book.getLoadState();
                // Load state 2 opens the bar in the downloading state, 1 and 0 open it paused (0
                // also starts at 0%), and 4 shows the download hint; any other state shows
                // nothing.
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

    // from ScanActivity.4.java


	/**
	 * 扫描本地的二维码 本地图片
	 */
	public void scanLocalBitmap(final String filePath) {
		// Stops the live preview feed before decoding so camera frames cannot reach handleDecode
		// while the picked image is processed; turning off autofocus and hiding the scan line make
		// the still image the only input.
		closeScanAnimation();
		showLoadingView(true);
		mIsAutoFocus = false;

		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}

		 
		// Decoding a full-size image is slow, so it runs on a new thread and scanningLocalImage
		// posts its results back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				scanningLocalImage(filePath, 800);

			}
		}).start();
	}

    // from ScanActivity.4.java


	private int scanningLocalImage(String filePath, int widthOrHeight) {
		// Reads the image size first, picks a sample size for about 800 pixels and then decodes
		// the smaller bitmap. It returns retatainAngle, which is 0 on every path.
		int retatainAngle = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = calculateInSampleSize(options, widthOrHeight,
				widthOrHeight);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);

		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			try {
				// The pixels are converted to YUV for ZXing; the last PlanarYUVLuminanceSource
				// argument asks for a horizontally mirrored view.
				byte[] data = Bmp2YUV.getBitmapYUVBytes(bm);

				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
						data, width, height, 0, 0, width, height, true);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						source));

				// MultiFormatReader throws when it finds no code, which lands in the catch below
				// and shows the not-found dialog.
				this.result2 = (new MultiFormatReader()).decode(bitmap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// ZXing formats are mapped to the type numbers handleDecode expects:
						// QR_CODE to 64, EAN_13 to 13, CODE_128 to 128; any other format shows not
						// found.
						if (result2.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
							handleDecode(64, result2.getText(), null);
						} else if (result2.getBarcodeFormat() == BarcodeFormat.EAN_13) {// ISBN
							handleDecode(13, result2.getText(), null);
						} else if (result2.getBarcodeFormat() == BarcodeFormat.CODE_128) {
							handleDecode(128, result2.getText(), null);
						} else {
							mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
									.content(R.string.not_found_qr)
									.positiveText(R.string.ok)
									.onPositive(
											new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(
														MaterialDialog dialog,
														DialogAction which) {
													restartQRScan();
													dialog.dismiss();
												}
											}).build();
							mCurrentDialog.show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
								.content(R.string.not_found_qr)
								.positiveText(R.string.ok)
								.onPositive(
										new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(
													MaterialDialog dialog,
													DialogAction which) {
												restartQRScan();
												dialog.dismiss();
											}
										}).build();
						if (!ScanActivity.this.isFinishing()) {
							mCurrentDialog.show();
						}

					}
				});
			}

			// The bitmap is recycled right after decoding; the posted Runnable reads only result2,
			// not the bitmap.
			if (bm != null) {
				bm.recycle();
			}

		} else {
			// An image that BitmapFactory cannot decode at all gets the same not-found dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
							.content(R.string.not_found_qr)
							.positiveText(R.string.ok)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									restartQRScan();
									dialog.dismiss();
								}
							}).build();
					mCurrentDialog.show();
				}
			});
		}

		return (retatainAngle);
	}

    // from ScanActivity.3.java


    public void showBottom() {
        // Slides the bottom bar back in; it is set VISIBLE when the animation ends, pairing with
        // hideBottom.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.action_dialog_in2);
        llBottom.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    // from ScanActivity.2.java



    public void showDeviceFailDialog() {
        // The close button resumes decoding and hides the loading view that the bind or status
        // request left on screen.
        DeviceFailDialog deviceModelDialog = new DeviceFailDialog(ScanActivity.this, R.style.dialog,
                new DeviceFailDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        restartQRScan();
                        showLoadingView(false);
                        dialog.dismiss();

                    }
                });
        deviceModelDialog.show();
    }

    // from ScanActivity.8.java

    //老的isbn码对单张图书的处理，弹框，点击
    public void showISBNScanReadDownHintDialog(final String guid) {
        // ISBN version of the download hint. Close clears previousIsbnCode (not the cover key) and
        // the text and icon are set after show.
        if (scanReadDownHintDialog == null || !scanReadDownHintDialog.isShowing()) {
            scanReadDownHintDialog = new ScanReadDownHintDialog(ScanActivity.this, guid);
            scanReadDownHintDialog
                    .setHintDialogListener(new ScanReadDownHintDialog.DownLoadBookListener() {
                        @Override
                        public void clickDown(String guid) {
                            BookDetailUtils.getBookDetail(guid, ScanActivity.this, false);
                            scanReadDownHintDialog.dismiss();
                            showDownLoadStateDialog(guid, 2);
                        }

                        @Override
                        public void close() {
                            previousIsbnCode = null;
                            scanReadDownHintDialog.dismiss();
                            restartQRScan();
                        }
                    });
            scanReadDownHintDialog.show();
            scanReadDownHintDialog.setContent(getResources().getString(R.string.qrbook_activate),
                    R.drawable.scan_read_isbn_icon_download);
        }
    }

    // from ScanActivity.5.java


    /** 弹出必须登录对话框 */
    private void showLoginDialog() {
        // The dialog cannot be cancelled, so the user must choose. Confirm opens quick login for a
        // result that binds the channel; cancel finishes the page. Both buttons ignore fast double
        // taps.
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).setCancelable(false);
        ((MaterialDialog) mCurrentDialog).setContent(R.string.must_login_channel);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, R.string.confirm_message);
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        Intent i = new Intent(ScanActivity.this, MobileQuickLoginActivity.class);
                        i.putExtra("type", 1);
                        // REQUEST_CODE_FOR_LOGIN_OR_REGISTER_CODE brings the login result to
                        // onActivityResult, which binds the channel on success.
                        startActivityForResult(i, REQUEST_CODE_FOR_LOGIN_OR_REGISTER_CODE);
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
                        finish();
                        mCurrentDialog.dismiss();
                    }
                });
        mCurrentDialog.show();
    }

    // from ScanActivity.8.java


    //老的开始下载
    private void showMultiDownLoadStateDialog(List<Book> books) {
        // Multi-book progress dialog, built only when none is showing. Type 1 pauses every book
        // (database state 1), type 2 resumes them (state 2), and type 3 closes it and clears the
        // ISBN key without restarting decoding.
        if (scanReadMultiDownSeekBarDialog == null || !scanReadMultiDownSeekBarDialog.isShowing()) {
            scanReadMultiDownSeekBarDialog = new ScanReadMultiDownSeekBarDialog(this, books);
            scanReadMultiDownSeekBarDialog.setDownStateListener(new ScanReadMultiDownSeekBarDialog.DownLoadStateListener() {
                @Override
                public void clickDownState(int type, List<Book> books) {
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

                    // Closing with type 1 also shows the qr_plantip toast; every close clears the
                    // ISBN key and restarts decoding.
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

    // from ScanActivity.4.java


 

	private void showRsltView(Book book, List<Book> books) {
		// Stores the results and hides the loading view; the branch order below decides which
		// single dialog appears.
		this.mBook = book;
		this.mBooks = books;
		showLoadingView(false);
		// No result at all: a pending 202031 shows the device tip; otherwise the QR or ISBN error
		// is shown according to mBarCodeType, and if mBarCodeType is neither nothing is shown.
		if (mBook == null && mBooks == null) {
			if (errCode == 202031) {
				errCode=0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLoadingView(false);
						new DeviceTipDialog(ScanActivity.this,
								R.style.dialog,
								new DeviceTipDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog,
											int which) {
										restartQRScan();
										dialog.dismiss();
									}
								}).show();

					}
				});
			} else {
				if (QR_CODE.equals(mBarCodeType)) {
					dismissCurrentDialog();
					onShowErrorScan(64);
				} else if ("isbn".equals(mBarCodeType)) {
					dismissCurrentDialog();
					onShowErrorScan(34);
				}
			}
		} else {
			if (mBooks != null) {
				// An empty list shows the QR error text even for a barcode scan.
				if (mBooks.isEmpty()) {
					dismissCurrentDialog();
					onShowErrorScan(64);
				} else {
					if (mBooks.size() != 1) {
						// A book of type "110" starts the scan-area routing, but break only leaves
						// this loop, so the checks below still pick a dialog.
						for (int i = 0; i < mBooks.size(); i++) {
							if (mBooks.get(i).getBookType()
									.equals("110")) {
								intentToScanAreaDialog(mBooks.get(i).getGUID());
								break;
							}
						}
						// True only if every book has a local row at 100% or more; the first
						// missing or unfinished book ends the loop with false.
						boolean allDownloaded = false;// 是否已经全部下载完
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 == null
									|| book1.getDownloadPercent() < 100) {
								allDownloaded = false;
								break;
							} else {
								allDownloaded = true;
							}
						}
						// True only if no book has a local row; the first local book ends the loop
						// with false.
						boolean allNoBook = false;// 是否已经全部没下载
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 == null) {
								allNoBook = true;
							} else {
								allNoBook = false;
								break;
							}
						}
						// Example: load states [1,4] give allPause true and someInterrupt true, so
						// the pause wording is used; [4,4] give only someInterrupt, so the collect
						// wording is used; a missing row or any other state stops the loop with
						// allPause false.
						boolean allPause = false;
						boolean someInterrupt = false;
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 != null) {
								if(1==book1.getLoadState()){
									allPause = true;
								}else if(4==book1.getLoadState()){
									someInterrupt = true;
								}else{
									allPause = false;
									break;
								}
							} else {
								allPause = false;
								break;
							}
						}
						// Checks run in order: all finished, none local, all paused, some in state
						// 4, and otherwise mixed; the mixed case first queues books with no local
						// row and then shows the downloading dialog.
						if (allDownloaded) {
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndDownloadedDialog(mBooks);
							} else {
								multiBookDownloadedDialog(mBooks);
							}
						} else if (allNoBook) {
							if ("a_c".equals(mQrCodeType)) {// 激活并收藏的情况
								saveMultiBookActivated(mBooks);
								multiActivatedAndNoDownloadedDialog(mBooks);
							} else {// 收藏的情况
								multiNoBookDialog(mBooks);
							}
						} else if (allPause) {// 全部暂停
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndPauseDialog(mBooks);
							} else {
								multiBookPauseDialog(mBooks, false);
							}
						}else if(someInterrupt){
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndPauseDialog(mBooks);
							} else {
								multiBookPauseDialog(mBooks, true);
							}
						} else {
							if ("a_c".equals(mQrCodeType)) {
								addRemainBookToShelf(mBooks);
								multiActivatedAndDownloadingDialog(mBooks);
							} else {
								addRemainBookToShelf(mBooks);
								multiBookDownloadingDialog(mBooks);
							}
						}
					} else {
						if (mBooks.get(0).getBookType()
								.equals("110")) {
							intentToScanAreaDialog(mBooks.get(0).getGUID());
							return;
						}
						// Coming from a book page with an expected GUID, a different scanned book
						// is rejected with a rescan dialog before anything is downloaded or
						// activated.
						if ("fromDeblocking".equals(mFromWhere)
								&& StringKit.isNotEmpty(mBookGUID)) {

							if (!mBooks.get(0).getGUID().equals(mBookGUID)) {
								dismissCurrentDialog();
								mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
										.content(R.string.unlock_not_matching)
										.positiveText(R.string.rescan)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(
													MaterialDialog dialog,
													DialogAction which) {
												restartQRScan();
												dialog.dismiss();
											}
										}).build();
								mCurrentDialog.show();
								return;
							}
						}

						Book book1 = MXRDBManager.getInstance(this).getBook(
								mBooks.get(0).getGUID());
						// A finished local book on an activation scan is activated remotely (only
						// when it has a locked page) and locally if not yet activated, then the
						// activated dialog follows. Without an activation code, a book not
						// activated gets unlockType 0 and a download record, whose success opens
						// the downloaded dialog.
						if (book1 != null) {
							if (book1.getDownloadPercent() >= 100) {
								if ("a_c".equals(mQrCodeType)) {
									if (!DBActivationManager.getInstance()
											.isBookActivated(this,
													book1.getGUID())
											&& this.mBooks != null) {
										try {
											if (this.mBooks.size() != 0) {
												Book firstBook = this.mBooks.get(0);
												if ("a_c"
														.equals(mQrCodeType)&&!TextUtils.isEmpty(firstBook.getLockedPage())) {
													mScanUtil.activateBook(
															firstBook.getGUID(),
															mActivationCode,
															false);
												}

												DBActivationManager
														.getInstance()
														.activateBook(this, firstBook);
											}
										} catch (Exception e) {

										}
									}
									singleActivatedAndDownloadedDialog(book1);
								} else {
									if (!DBActivationManager.getInstance()
											.isBookActivated(this,
													book1.getGUID())) {
										book1.setUnlockType(0);
										addDownloadRecordOutside(book1);
									} else {
										singleBookDownloadedDialog(mBooks.get(0));
									}
								}
							} else if (1==book1.getLoadState()) {
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndPauseDialog(book1);
								} else {
									singleBookPauseDialog(book1, false);
								}
							}else if(4==book1.getLoadState()){
								book1.setUnlockType(mBooks.get(0).getUnlockType());
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndPauseDialog(book1);
								} else {
									singleBookPauseDialog(book1, true);
								}
							} else {
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndDownloadingDialog(book1);
								} else {
									singleBookDownloadingDialog(book1);
								}
							}
						} else {
							// No local row: dealSingleBookDownload picks between a detail page and
							// the download dialogs.
							dealSingleBookDownload(mBooks.get(0));
						}
					}
				}
			} else {
				// Single QR result. Type "110" goes to scan-area routing; otherwise the local row
				// decides the dialog the same way as for a single barcode result.
				if (mBook != null) {
					String booktype = mBook.getBookType();
					Book localBook = MXRDBManager.getInstance(this).getBook(
							mBook.getGUID());
					if (booktype
							.equals("110")) {
						intentToScanAreaDialog(mBook.getGUID());
						return;
					}

					if (localBook != null) {
						// When the server's read type or name differs, the row is rewritten from a
						// new Book that takes those two values from the server and the progress
						// fields from the local row, then read back, so the checks below use the
						// stored result.
						if (mBook.getBookReadType()!=localBook.getBookReadType()||!mBook.getBookName().equals(localBook.getBookName())) {
							Book book2 = new Book();
							book2.setBookReadType(mBook.getBookReadType());
							book2.setBookName(mBook.getBookName());
							book2.setGUID(mBook.getGUID());
							book2.setDownloadPercent(localBook.getDownloadPercent());
							book2.setIsNeedUpdate(localBook.isNeedUpdate());
							book2.setOrderIndex(localBook.getOrderIndex());
							book2.setReadIndex(localBook.getReadIndex());
							book2.setDownloadIndex(localBook.getDownloadIndex());
							book2.setExtInt2(localBook.hasRead() ? 0:1);
							MXRDBManager.getInstance(this).updateBook(book2);
							localBook = MXRDBManager.getInstance(this).getBook(mBook.getGUID());
						}
						if (localBook.getDownloadPercent() >= 100) {
							// Preview-test codes offer a clean re-download of a finished book;
							// other kinds offer reading.
							if ((mCodeType==QrcodeType.TYPE_PREVIEW_TEST)) {
								singleBookDownloadedDialog2(localBook);
							} else {
								singleBookDownloadedDialog(localBook);
							}
						} else if (1==localBook.getLoadState()) {
							singleBookPauseDialog(localBook, false);
						}else if(4==localBook.getLoadState()){
							singleBookPauseDialog(localBook, true);
						} else {
							singleBookDownloadingDialog(localBook);
						}
					} else {
						dealSingleBookDownload(mBook);
					}
				}
			}

		}
	}

    // from ScanActivity.3.java


    public void showScanHomeDialog() {
        // Shown until the "scan_home_tip" preference is true; after that the device check runs at
        // once. The three buttons are in order: device check, buy a device (switches to QR mode
        // and opens the purchase route), and resume decoding.
        if (!PreferenceKit.getBoolean(this, "scan_home_tip", false)) {
            scanDialog = new ScanHomeDialog(this, new ScanHomeDialog.OnScanClickListener() {

                @Override
                public void onClick(Dialog dialog) {
                    isDeviceActived();
                    dialog.dismiss();
                }
            }, new ScanHomeDialog.OnScanClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    selectScanQr();
                    mTvScanContent.setVisibility(View.VISIBLE);
                    findQrTip.setVisibility(View.GONE);
                    ARouter.getInstance().build("/bookCity/DeviceAndBookBuyActivity").navigation();
                    dialog.dismiss();
                }
            }, new ScanHomeDialog.OnScanClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    restartQRScan();
                    dialog.dismiss();
                }
            });
            scanDialog.show();
            // Decoding pauses after the dialog shows; only the third button restarts it directly.
            pauseScan();
        } else {
            isDeviceActived();
        }
    }

    // from ScanActivity.5.java


    /** 单本已激活且已下载 */
    private void singleActivatedAndDownloadedDialog(final Book book) {
        dismissCurrentDialog();
        // Read opens the book and finishes; cancel resumes decoding.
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

    // from ScanActivity.5.java


    /** 单本已激活且已下载但未下载完（下载中） */
    private void singleActivatedAndDownloadingDialog(final Book book) {
        dismissCurrentDialog();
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

    // from ScanActivity.5.java


    /** 单本已激活，未下载 */
    private void singleActivatedAndNoDownloadedDialog(final Book book) {
        dismissCurrentDialog();
        // Activate and download calls dealSingleDownload with isActivated true, so success returns
        // RESULT_OK and finishes even outside the store and book-page flows.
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
                            setResult(RESULT_OK);
                            finish();
                        }

                        restartQRScan();
                        materialDialog.dismiss();
                    }
                }).build();
        mCurrentDialog.show();
    }

    // from ScanActivity.5.java


    /** 单本已激活，下载暂停 */
    private void singleActivatedAndPauseDialog(final Book book) {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_pause, book.getBookName(), mCodeLastTimes)
                .positiveText(R.string.go_on_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 简单判断该书是否为扫码激活过
                        boolean flag = !DBActivationManager.getInstance().isBookActivated(ScanActivity.this,
                                book.getGUID());
                        try {
                            if (null != book) {
                                if (flag) {
                                    DBActivationManager.getInstance().activateBook(ScanActivity.this, book);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // 开启下载
                        dealSingleDownload(book, true, false);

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

    // from ScanActivity.6.java


	//single has downloaded Dialog 开始阅读跳转。
	private void singleBookDownloadedDialog(final Book book) {

		dismissCurrentDialog();
		// Start reading opens the book through ARUtil and finishes; rescan resumes decoding.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloaded, book.getBookName())
				.positiveText(R.string.start_read)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						ARUtil.getInstance().openBook(book, ScanActivity.this);

						finish();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.rescan)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.6.java


	//single has downloaded Dialog 重新下载或开始阅读。
	private void singleBookDownloadedDialog2(final Book book) {

		dismissCurrentDialog();
		// Re-download wipes every local trace before downloading again. The activation record is
		// removed before deleteBook because its argument is read back from the database, and the
		// shelf is told through OttoBus. The new download and the download-count upload each run
		// 1000 ms later.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloaded, book.getBookName())
				.positiveText(R.string.cxxiazai)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						// 重新下载(清除数据和 文件重新下载)
						MxrUploadManger.getInstance().ctrlRemoveItem(book.getGUID());
						ARUtil.getInstance().setIsAddShelf(ScanActivity.this, false, book.getGUID());
						ShelfUpdateManager.getInstance().removeUpdateBook(book.getGUID());
						//删除收藏记录
						DataCollection.getInstance().deleteBookCollection(ScanActivity.this, book.getGUID());
						DBActivationManager.getInstance().
								removeActivateBook(ScanActivity.this, MXRDBManager.getInstance(
										ScanActivity.this).getBook(book.getGUID()));
						//删除一本书籍的所有信息
						MXRDBManager.getInstance(ScanActivity.this).deleteBook(book.getGUID());
						OttoBus.getInstance().post(new BusShelfChange());
						SharedPreferences sharedPreferences = getSharedPreferences("bookMarker", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						//设置增加书签的标志位为未增加
						editor.putString(UserCacheManage.get().getUserId()+book.getGUID() + "addBookMarker", null);
						editor.commit();
						FileOperator
								.delAllFile(ARUtil.getInstance()
										.getBookAbsolutePath(book.getGUID()));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dealSingleDownload(book, false, false);
							}
						}, 1000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								//云端上报下载数
								PurchaseLogsManager.getInstance().updateDownLoadLogs(ScanActivity.this);
							}
						}, 1000);
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.read)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						ARUtil.getInstance().openBook(book, ScanActivity.this);

						finish();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.6.java


	//single is Downloading Dialog
	private void singleBookDownloadingDialog(final Book book) {
		dismissCurrentDialog();
		// Go to shelf opens the shelf and finishes; nothing is shown once the activity is
		// finishing.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloading, book.getBookName())
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		if (!isFinishing()) {
			mCurrentDialog.show();
		}
	}

    // from ScanActivity.6.java


	//single Hava paused dialog根据是否收藏提示不同
	private void singleBookPauseDialog(final Book book, final boolean isCollect) {

		dismissCurrentDialog();
		int content;
		int ok;
		// isCollect picks the wording only; both variants resume through dealSingleDownload with
		// isContinue true.
		if (isCollect) {
			content = R.string.single_book_collect;
			ok = R.string.now_download;
		} else {
			content = R.string.single_book_pause;
			ok = R.string.go_on_download;
		}

		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(content, book.getBookName())
				.positiveText(ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						dealSingleDownload(book, true, false);
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

    // from ScanActivity.5.java


    /** 单本次数超过激活码次数 */
    private void singleCodeExceedDialog(final Book book) {
        dismissCurrentDialog();
        // Same buttons as the multi-book exceed dialog: rescan, or open the dialer with a fixed
        // number.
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

    // from ScanActivity.5.java


    private void singleNoBookDialog(final Book book) {
        dismissCurrentDialog();
        // Download enqueues the book as new (not activated); the dialog is skipped once the
        // activity is finishing.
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

    // from ScanActivity.5.java


    private void goBookShelf() {
        // Opens the main screen on the bookshelf page; callers finish this activity themselves.
        Intent i = new Intent(this, MainManageActivity.class);
        i.putExtra("Message", false);
        i.putExtra("shelf_page_bookshelf", true);
        startActivity(i);
    }

    // from ScanActivity.3.java


    //选择二维码扫描
    public void selectScanQr() {
        // QR mode: a 260 dp square frame 148 dp from the top, QR tab highlighted at 1.1 scale,
        // gallery link visible. showFindQR chooses between the normal hint and the find-QR tip.
        mIvScan.clearAnimation();
        scanType = 0;
        reStartQrMsg();
        RelativeLayout.LayoutParams qrLayoutParam = (RelativeLayout.LayoutParams) (qrScanArea.getLayoutParams());
        qrLayoutParam.width = dip2px(this, 260);
        qrLayoutParam.height = dip2px(this, 260);
        qrLayoutParam.topMargin = dip2px(this, 148);
        qrScanArea.setLayoutParams(qrLayoutParam);

        RelativeLayout.LayoutParams scanLayoutParam = (RelativeLayout.LayoutParams) (mIvScan.getLayoutParams());
        scanLayoutParam.width = dip2px(this, 260);
        scanLayoutParam.height = dip2px(this, 260);
        mIvScan.setLayoutParams(scanLayoutParam);
        startAnimationOne();
        scanTitle.setText(getResources().getString(R.string.qrcode_title));
        mTvScanContent.setText(getResources().getString(R.string.qrcode_content));
        qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1hover);
        qrCodeScanTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
        scaleView(qrCodeScanTxt, 1.1f);
        bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2);
        bookCoverScanTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(bookCoverScanTxt, 1.0f);
        scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3);
        scanReadAreaTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(scanReadAreaTxt, 1.0f);
        photoTxt.setVisibility(View.VISIBLE);
        if (showFindQR == 1){
            mTvScanContent.setVisibility(View.GONE);
            findQrTip.setVisibility(View.VISIBLE);
        }else {
            mTvScanContent.setVisibility(View.VISIBLE);
            findQrTip.setVisibility(View.GONE);
        }
    }

    // from ScanActivity.3.java


    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. Example: 260 dp at density 2.625 is 682.5 plus 0.5, which
        // truncates to 683.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // from ScanActivity.3.java


    public void scaleView(View view, float n) {
        // A 10 ms scale animation, so the highlighted tab (1.1) and the plain tabs (1.0) change
        // almost at once.
        ViewCompat.animate(view).setDuration(10).scaleX(n)
                .scaleY(n)
                .start();
    }

    // from ScanActivity.7.java


    public void addDownloadRecordOutside(final Book book) {
        // Posts the download record with the current time appended as t, so each request URL
        // differs. The body holds device, book, unlock type, code id and user, passed through
        // encryptionBody. An error response removes the local purchase record, refreshes the logs
        // and toasts the server message.
        MxrRequest addRecordReq = new MxrRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD + "?t="
                + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
                MXRDebug.print("onResponse");
                if (ResponseHelper.isErrorResponse(response)) {
                    PurchaseLogsManager.getInstance().removePurchaseBookByGuid(book.getGUID());
                    int userID = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userID));
                    PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, String.valueOf(userID), true, null);

                    try {

                        ResponseHeader header = ResponseHelper.getResponseHeader(response);
                        MethodUtil.getInstance().showToast(ScanActivity.this, header.getErrMsg());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On success unlock types 1 and 4 are left out of the local purchase list; any
                    // non-zero unlock type, or a free-by-scan book, gets an activation record;
                    // then the downloaded dialog opens.
                    if ((book.getUnlockType() != 1) && (book.getUnlockType() != 4)) {
                        PurchaseBook purchaseBook = ConversionUtils.bookToPurchaseBook(book);
                        purchaseBook.setUnlockType(getUnlockType(book));
                        PurchaseLogsManager.getInstance().addToPurchaseList(purchaseBook);
                    }
                    if (book.getUnlockType() != 0) {
                        // 保存激活书籍
                        BookActivation bookActivation = new BookActivation();
                        bookActivation.setBookGUID(book.getGUID());
                        bookActivation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this,
                                                                             bookActivation);
                    } else {
                        if (book.isFreeByScan()) {
                            // 保存激活书籍
                            BookActivation bookActivation = new BookActivation();
                            bookActivation.setBookGUID(book.getGUID());
                            bookActivation.setActivatState(0);
                            DBActivationManager.getInstance().saveBookActivation(ScanActivity.this,
                                                                                 bookActivation);
                        }

                    }
                    singleBookDownloadedDialog(book);
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; no dialog appears and decoding stays as it
                // was.
                MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
            }
        }) {
            public byte[] getBody() {
                int unlockType = getUnlockType(book);
                HashMap<String, Object> paramsMap = new HashMap<>();
                int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userId));
                paramsMap.put("deviceID", deviceId);
                paramsMap.put("bookGUID", book.getGUID());
                paramsMap.put("unlockType", unlockType);
                paramsMap.put("codeID", PurchaseLogsManager.getInstance().getCodeIdByGuid(book.getGUID()));
                paramsMap.put("userId", userId);
                return encryptionBody(paramsMap);
            }
        };

        VolleyManager.getInstance().addRequest(addRecordReq);
    }

    // from ScanActivity.7.java



    private void addRemainBookToShelf(List<Book> datas) {
        // Only books with no local row are added. Activation scans mark and queue all of them with
        // source 17; other scans queue free or unlock-type-0 books with source 18 and add the rest
        // paused.
        for (Book book : datas) {
            if (MXRDBManager.getInstance(this).getBook(book.getGUID()) == null) {
                if ("a_c".equals(mQrCodeType)) {
                    handleFreeByScan(book);
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 17);
                } else {
                    if (book.isFreeByScan() || book.getUnlockType() == 0) {
                        handleFreeByScan(book);
                        MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 18);
                    } else {
                        MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(book);
                    }
                }
            }
        }
    }

    // from ScanActivity.4.java


	/**
	 * 处理单本书没有被下载的逻辑
	 */
	private void dealSingleBookDownload(final Book book) {
		// Channel scans mark free books, then show the download dialog when the book is activated
		// or needs no activation. A locked book with no locked page opens its detail page (source
		// 18) and finishes; one with a locked page still gets the download dialog.
		if ("cid".equals(mQrCodeType)) {
			handleFreeByScan(book);
			boolean isActivated = DBActivationManager.getInstance()
					.isBookActivated(this, book.getGUID());
			if (isActivated) {// 已激活 没有下载
				singleNoBookDialog(book);
			} else if (book.getUnlockType() == 0) {// 不需要激活
				singleNoBookDialog(book);
			} else {// 未激活
				if (TextUtils.isEmpty(book.getLockedPage())) {
					Intent intent = new Intent(this,
							BookDetailActivity.class);
					intent.putExtra("bookGUID", book.getGUID());
					intent.putExtra("download_source_type", 18);// 其中18
																		// 为扫描的
					startActivity(intent);
					finish();
				} else {
					singleNoBookDialog(book);
				}
			}
		} else {
			// Activation scans show the activate-and-download dialog. Other scans show the
			// download dialog unless the book has a serial that is locked locally and a press id
			// of "1", which opens the detail page instead.
			if ("a_c".equals(mQrCodeType)) {
				singleActivatedAndNoDownloadedDialog(book);
			} else {
				handleFreeByScan(book);
				if (TextUtils.isEmpty(book.getSerialNum())) {
					// 收藏
					singleNoBookDialog(book);
				} else if (DBSerialManager.getInstance().isSerialLocked(this,
						book.getSerialNum())
						&& TextUtils.equals(book.getPressID(), "1")) {
					Intent intent = new Intent(this,
							BookDetailActivity.class);
					intent.putExtra("bookGUID", book.getGUID());
					intent.putExtra("download_source_type", 18);// 其中18
																		// 为扫描的
					startActivity(intent);
					finish();
				} else {
					singleNoBookDialog(book);
				}
			}
		}
	}

    // from ScanActivity.7.java


    private void saveMultiBookActivated(List<Book> datas) {
        // Records every book as activated with state 0 before the multi dialog offers their
        // download.
        for (Book book : datas) {
            BookActivation bookActivation = new BookActivation();
            bookActivation.setBookGUID(book.getGUID());
            bookActivation.setActivatState(0);
            DBActivationManager.getInstance().saveBookActivation(this, bookActivation);
        }
    }

    // from ScanActivity.4.java


	/**
	 * 处理扫描出来的免费书
	 */
	private void handleFreeByScan(Book book) {
		// Channel scans record only books that are free by scan; activation scans record every
		// book, both as a purchase and as an activation; any other scan changes nothing.
		if ("cid".equals(mQrCodeType)) {
			if (book.isFreeByScan()) {
				PurchaseBook purchaseBook = ConversionUtils
						.bookToPurchaseBook(book);
				PurchaseLogsManager.getInstance().addToPurchaseList(
						purchaseBook);
				BookActivation bookActivation = new BookActivation();
				bookActivation.setBookGUID(book.getGUID());
				bookActivation.setActivatState(0);
				DBActivationManager.getInstance().saveBookActivation(this,
						bookActivation);
			}
		} else if ("a_c".equals(mQrCodeType)) {
				PurchaseBook purchaseBook = ConversionUtils
						.bookToPurchaseBook(book);
				PurchaseLogsManager.getInstance().addToPurchaseList(
						purchaseBook);
				BookActivation bookActivation = new BookActivation();
				bookActivation.setBookGUID(book.getGUID());
				bookActivation.setActivatState(0);
				DBActivationManager.getInstance().saveBookActivation(this,
						bookActivation);
		}
	}

    // from ScanActivity.7.java


    private int getUnlockType(Book book) {
        // Prefers the unlock type saved in the local purchase record over the book's own. Example:
        // a record holding 3 is sent as 0, and with no record a book type of 2 is sent as 2.
        PurchaseBook purchaseBook = PurchaseLogsManager.getInstance().getPurchaseBook(book.getGUID());
        int unlockType = 0;
        if (purchaseBook != null) {
            unlockType = purchaseBook.getUnlockType();
        } else {
            unlockType = book.getUnlockType();
        }
        // 3 按 0 上报
        if (unlockType == 3) {
            unlockType = 0;
        }
        return unlockType;
    }

    // from ScanActivity.8.java

    //老的isbn码
    public void showTopToast(String str) {
        // Shows the custom toast layout stretched across the top of the screen instead of the
        // default toast position.
        Toast toastStart = new Toast(this);
        View diytoast_view = View.inflate(this, R.layout.scan_read_diy_toast_layout, null);
        TextView mTextView = (TextView) diytoast_view.findViewById(R.id.sr_diy_toast_content);
        mTextView.setText(str);
        toastStart.setView(diytoast_view);
        toastStart.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toastStart.show();
    }

    // from ScanActivity.4.java


	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Picks the larger rounded ratio so both sides end near the requested size. Example: 3000
		// by 4000 with 800 requested gives round(3.75) = 4 and round(5.0) = 5, so 5 is used. An
		// image already within 800 keeps 1; BitmapFactory may lower the value to a power of two.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

    // from ScanActivity.7.java



    private void saveOneMinuteUserData() {
        // Sends the visible period from startTime together with the click list; both are created
        // in onResume, so this must follow a resume.
        pageEventModel.setName("ScanActivity");// 设置当前页面的简称
        // 记录页面停留及点击信息
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    // from ScanActivity.7.java


    private void initStartTimeData() {
        // Resets the visible-time start and starts a new event model and click list.
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    // from ScanActivity.5.java


    /** 跳转现金券兑换页面 */
    private void goExchangeCouponsActivity(int money) {
        // Opens the coupon exchange page with the amount and closes the scan page.
        Intent i = new Intent(this, ExchangeCouponsActivity.class);
        i.putExtra("type", 1);
        i.putExtra("coinNum", money);
        startActivity(i);
        finish();
    }

    // from ScanActivity.7.java


    public void bookScanNormalResult(final String guid) {
        // A book with no local row shows nothing. A finished book offers re-download for
        // preview-test codes and opens directly otherwise; state 1 and state 4 get the two pause
        // wordings, and any other state is treated as downloading.
        Book localBook = MXRDBManager.getInstance(this).getBook(guid);
        if (localBook != null) {
            if (localBook.getDownloadPercent() >= 100) {
                if (mCodeType == QrcodeType.TYPE_PREVIEW_TEST) {
                    singleBookDownloadedDialog2(localBook);
                } else {
                    ARUtil.getInstance().openBook(localBook, this);
                }
            } else if (1 == localBook.getLoadState()) {
                singleBookPauseDialog(localBook, false);
            } else if (4 == localBook.getLoadState()) {
                singleBookPauseDialog(localBook, true);
            } else {
                singleBookDownloadingDialog(localBook);
            }
        }
    }

    // from ScanActivity.4.java


 
	/**
	 * 打开相册
	 */
	private void getPhotoFromGallery() {
		// Any app that can return an image may answer; if none is installed the exception is
		// logged and scanning state stays unchanged.
		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			// REQUEST_CODE_FOR_GALLERY identifies the picked image in the result callback. If no app can
			// pick images, the failure is only logged.
			startActivityForResult(photoPickerIntent, REQUEST_CODE_FOR_GALLERY);
		} catch (ActivityNotFoundException securityException) {
			Log.e("DreamBook",
					"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
		}
	}

    // from ScanActivity.3.java


    //选择书封扫描
    public void selectScanBookCover() {
        // Cover mode: a 280 by 350 dp frame 82 dp from the top, cover tab highlighted, gallery
        // link hidden. The find-QR tip is reset and the cover repeat key is cleared, so the last
        // cover can be recognised again after a mode switch.
        mIvScan.clearAnimation();
        scanType = 1;   //  书封
        reStartScanMsg();
        showFindQR = 0;
        RelativeLayout.LayoutParams qrLayoutParam = (RelativeLayout.LayoutParams) (qrScanArea.getLayoutParams());
        qrLayoutParam.width = dip2px(this, 280);
        qrLayoutParam.height = dip2px(this, 350);
        qrLayoutParam.topMargin = dip2px(this, 82);
        qrScanArea.setLayoutParams(qrLayoutParam);
        RelativeLayout.LayoutParams scanLayoutParam = (RelativeLayout.LayoutParams) (mIvScan.getLayoutParams());
        scanLayoutParam.width = dip2px(this, 280);
        scanLayoutParam.height = dip2px(this, 350);
        mIvScan.setLayoutParams(scanLayoutParam);
        startAnimationOne();
        scanTitle.setText(getResources().getString(R.string.qrsearch_title));
        mTvScanContent.setText(getResources().getString(R.string.qrsearch_content));
        qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1);
        qrCodeScanTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(qrCodeScanTxt, 1.0f);
        bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2hover);
        bookCoverScanTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
        scaleView(bookCoverScanTxt, 1.1f);
        scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3);
        scanReadAreaTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(scanReadAreaTxt, 1.0f);
        photoTxt.setVisibility(View.GONE);
        mTvScanContent.setVisibility(View.VISIBLE);
        findQrTip.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(previousBookGuid)) {
            previousBookGuid = null;
        }
    }

    // from ScanActivity.3.java


    private void startScan(String book){
        // finish and startActivity both take effect, so OpencvActivity opens as this page closes.
        // codeType 1 (preview test) or 2 (audit) is added only in QR mode; other kinds send no
        // codeType.
        finish();
        Intent intent = new Intent(this, OpencvActivity.class);
        intent.putExtra("fromScanActivity", fromScan);
        intent.putExtra("book", book);
        if (scanType == 0){
            if (mCodeType == QrcodeType.TYPE_PREVIEW_TEST){
                intent.putExtra("codeType", 1);
            }else if (mCodeType == QrcodeType.TYPE_AUDIT){
                intent.putExtra("codeType", 2);
            }
        }
        startActivity(intent);
    }

    // from ScanActivity.7.java


    public void addDownloadRecord(final Book book) {
        // Same request as addDownloadRecordOutside, but success closes the unlock flow: the
        // decrypted body's lastCount is broadcast as surplusTimes with the GUID under the
        // ".scan_unlock_book" action, then the activity finishes. A body that fails to parse
        // leaves the page open, and an error response shows no toast.
        MxrRequest addRecordReq = new MxrRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD + "?t="
                + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
                MXRDebug.print("onResponse");
                if (ResponseHelper.isErrorResponse(response)) {
                    PurchaseLogsManager.getInstance().removePurchaseBookByGuid(book.getGUID());
                    int userID = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userID));
                    PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, String.valueOf(userID), true, null);
                } else {
                    // Same purchase and activation bookkeeping as the outside variant, done before
                    // the broadcast so receivers find the local records already in place.
                    if ((book.getUnlockType() != 1) && (book.getUnlockType() != 4)) {
                        PurchaseBook purchaseBook = ConversionUtils.bookToPurchaseBook(book);
                        purchaseBook.setUnlockType(getUnlockType(book));
                        PurchaseLogsManager.getInstance().addToPurchaseList(purchaseBook);
                    }
                    if (book.getUnlockType() != 0) {
                        // 保存激活书籍
                        BookActivation bookActivation = new BookActivation();
                        bookActivation.setBookGUID(book.getGUID());
                        bookActivation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this,
                                                                             bookActivation);
                    } else {
                        if (book.isFreeByScan()) {
                            // 保存激活书籍
                            BookActivation bookActivation = new BookActivation();
                            bookActivation.setBookGUID(book.getGUID());
                            bookActivation.setActivatState(0);
                            DBActivationManager.getInstance().saveBookActivation(ScanActivity.this,
                                                                                 bookActivation);
                        }

                    }
                    String json = response.optString("Body");
                    json = Cryption.decryption(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int surplusTimes = jsonObject.optInt("lastCount");

                        Intent intent = new Intent(".scan_unlock_book");
                        intent.putExtra("guid", book.getGUID());
                        intent.putExtra("surplusTimes", surplusTimes);
                        sendBroadcast(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
            }
        }) {
            public byte[] getBody() {
                int unlockType = getUnlockType(book);
                HashMap<String, Object> paramsMap = new HashMap<>();
                int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userId));
                paramsMap.put("deviceID", deviceId);
                paramsMap.put("bookGUID", book.getGUID());
                paramsMap.put("unlockType", unlockType);
                paramsMap.put("codeID", PurchaseLogsManager.getInstance().getCodeIdByGuid(book.getGUID()));
                paramsMap.put("userId", userId);
                return encryptionBody(paramsMap);
            }
        };

        VolleyManager.getInstance().addRequest(addRecordReq);
    }

    // from ScanActivity.4.java


	private void bookInfoToBook(ResBookInfo book) {
		// mBook is always replaced, even when the argument is null; null gives an empty Book with
		// no GUID, so every caller checks for null first.
		mBook = new Book();
		if (book != null) {
			mBook.setGUID(book.getBookGuid());
			mBook.setBookName(book.getBookName());
			mBook.setBookType(book.getBookType());
			mBook.setDescription(book.getBookDesc());
			mBook.setCreateDate(book.getCreateTime());
			mBook.setBookSize(book.getTotalSize());
			mBook.setCoverImagePath(book.getBookIconUrl());
			mBook.setISBN(book.getBarCode());
			mBook.setPressID(book.getPublishID());
			mBook.setBookTagList(book.getBookTagList());
			mBook.setBookListID(book.getBookListID());
			mBook.setBookReadType(book.getBookReadType());
			mBook.setSerialLock(false);
		}
	}

    // from ScanActivity.7.java


    private void handleNewScanPreview(ResFile resFile) {
        // Dispatches on the preview type from the server. 0, 1, 2 and 16 open the download page
        // and finish; 6 opens the web view with its credentials for result 1001 after releasing
        // the camera; 7 shows the image dialog; 8, 13 and 14 open a plain web view. Any other type
        // does nothing.
        switch (resFile.getPreviewType()) {
            case 0:
            case 1:
            case 2:
            case 16: {
                goDownloadActivity(resFile);
            }
            break;
            case 6: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", resFile.getFileName());
                intent.putExtra("sign", resFile.getSign());
                intent.putExtra("channelId", resFile.getChannelId());
                intent.putExtra("authorization", resFile.getAuthorization());
                intent.putExtra("secretKey", resFile.getSecretKey());
                intent.putExtra("thirdResourceType", resFile.getThirdResourceType());
                startActivityForResult(intent, 1001);
                releaseCamera();
                // The restart flag makes onResume resume decoding when the user comes back from
                // the web view.
                PreferenceKit.putBoolean(ScanActivity.this, ".scan_back_restart", true);
            }
            break;
            case 7: {
                mImageView2Dialog = new ImageView2Dialog(this, resFile.getFileName(), 0, 0);
                mImageView2Dialog.show();
                return;
            }
            case 8:
            case 13:
            case 14: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", resFile.getFileName());
                startActivity(intent);
                PreferenceKit.putBoolean(this, ".scan_back_restart", true);
                break;
            }
            case 18: {
                // The signature is MD5 of "resourceNo=R&appId=A&time=T", hashed again with the
                // stored app key appended; the same resourceNo, appId and time go in the URL so
                // the page can check it.
                long current_timestamp = System.currentTimeMillis();
                String appKey = PreferenceKit.getString(this, "web3d_app_key");
                String appId = PreferenceKit.getString(this, "web3d_app_id");
                String sign = Md5Encode.getsInstance().stringToMD5("resourceNo=" + resFile.getResourceNo() +
                        "&appId=" + appId + "&time=" + current_timestamp);
                sign = Md5Encode.getsInstance().stringToMD5(sign + appKey);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", resFile.getFileName() + "?sign=" + sign +
                        "&resourceNo=" + resFile.getResourceNo() +
                        "&appId=" + appId +
                        "&time=" + current_timestamp);
                startActivity(intent);
                PreferenceKit.putBoolean(ScanActivity.this, ".scan_back_restart", true);
                break;
            }
            default:
                break;
        }
    }

    // from ScanActivity.7.java


    private void goDownloadActivity(ResFile resFile) {
        // The ResFile travels as the ".res_file" extra, so it must stay a type Intent.putExtra
        // accepts; this page finishes after starting the download page.
        Intent intent = new Intent(this, ScanPreviewDownloadActivity.class);
        intent.putExtra(".res_file", resFile);
        intent.putExtra("fromActivity", "scan");
        startActivity(intent);
        finish();
    }

    // from ScanActivity.3.java


    public void getCode(int code) {
        // Callback storing the last server error code; handleDecode and showRsltView read it to
        // decide whether to show the device tip dialog.
        errCode = code;
    }
}
