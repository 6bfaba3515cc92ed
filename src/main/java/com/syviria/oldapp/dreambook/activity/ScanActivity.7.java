/*
 * Handles what a code scan resolves to: books to unlock, books to open or download, and preview
 * resources to show. insideUnlockByScan finds the scanned book and passes it to addDownloadRecord.
 * That method posts an encrypted record, then updates purchase and activation stores, broadcasts
 * the result and closes the screen. onDetailSuccess and bookCoverScanResult route a scanned book
 * to opening, pause or progress dialogs, or a device-bound cover scan. onDownLoading shares the
 * multiBook fields to report progress for one book or several. onResume starts the timing data
 * that onStop saves, so onStop relies on an earlier onResume.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.network.BaseObserver;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.PurchaseBook;
import com.syviria.oldapp.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MD5Util;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ImageView2Dialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadDownSeekBarDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanReadMultiDownSeekBarDialog;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.oldapp.dreambook.webapi.presenter.DeviceBindPresenter;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.velrilor.utils.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码页面
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack,
        ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener,
        ScanActivityReadModelDialog2.ScanReadModelInterface {

    /**
     * Compared with "a_c" in addRemainBookToShelf, where it picks flow code 17 for every new book;
     * the empty default never matches, so the free-or-paused rule applies.
     */
    private String mQrCodeType = "";
    /**
     * Cleared in onResume and onDetailFailed so that the same cover can be scanned again.
     */
    private String previousBookGuid;
    private ScanReadDownSeekBarDialog scanReadDownSeekBarDialog;//乐谱下载进度的Dialg
    private ScanReadMultiDownSeekBarDialog scanReadMultiDownSeekBarDialog;//乐谱多个下载进度的Dialg


    /**
     * When set, onDownLoading writes each progress value into this object and its database row,
     * and marks load state 2.
     */
    private Book mBook;
    /**
     * The GUID that insideUnlockByScan looks for in the server's book list; onResume also checks
     * it.
     */
    private String mBookGUID;
    /**
     * TYPE_PREVIEW_TEST makes bookScanNormalResult show a dialog for a fully downloaded book
     * instead of opening it.
     */
    private QrcodeType mCodeType;
    /**
     * Passed to OpencvActivity as the "fromScanActivity" extra.
     */
    private int fromScan = 0;
    /**
     * Denominator for the combined percent in onDownLoading; while it is 0 the combined percent
     * stays 0.
     */
    private long multiBookSizeTotle = 0;
    /**
     * Running sum of the latest byte counts of all books, kept up to date by adding only each
     * book's change.
     */
    private long multiBookSizeHaveDown = 0;
    /**
     * Last byte count reported per book GUID, so that repeated callbacks for one book add only
     * their difference to multiBookSizeHaveDown.
     */
    private HashMap<String, Long> multiBookLastDown = new HashMap<>();
    DeviceBindPresenter deviceBindPresenter;
    /**
     * Set to 1 before selectScanQr when the device is not bound.
     */
    private int showFindQR;

    /**
     * Stores an activation record with state 0 for each book; an empty list stores nothing.
     */
    private void saveMultiBookActivated(List<Book> datas) {
        for (Book book : datas) {
            BookActivation bookActivation = new BookActivation();
            bookActivation.setBookGUID(book.getGUID());
            bookActivation.setActivatState(0);
            DBActivationManager.getInstance().saveBookActivation(this, bookActivation);
        }
    }


    /**
     * Books already in the local database are skipped. With the "a_c" code type each new book goes
     * through handleFreeByScan and is queued with code 17. Otherwise only free-by-scan books or
     * books with unlock type 0 are queued, with code 18, and the rest are added paused.
     */
    private void addRemainBookToShelf(List<Book> datas) {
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


    @Override
    public void onBackPressed() {
        // The result is set before super so the caller receives RESULT_CANCELED when the activity
        // finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 在返回的书籍中查找当前扫描的书籍，找到则记录下载，否则提示重新扫描
     *
     * @param books
     */
    public void insideUnlockByScan(List<Book> books) {
        // A null or empty list gives the same "not recognised, rescan" dialog as a list with no
        // matching GUID.
        if (null == books || books.size() <= 0) {
            showLoadingView(false);
            // The current dialog is dismissed before the field is replaced, so only one scan
            // dialog is on screen.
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
            // The first non-null book whose GUID equals mBookGUID wins. If mBookGUID is null,
            // equals returns false and nothing matches.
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

    /**
     * Records the unlock on the server. The URL gets the current time as "t", so each request URL
     * differs. On success the purchase list and activation store are updated, then the guid and
     * remaining count are broadcast and the activity finishes.
     */
    public void addDownloadRecord(final Book book) {
        MxrRequest addRecordReq = new MxrRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD + "?t="
                + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
                MXRDebug.print("onResponse");
                // A server-reported error removes the pending purchase for this GUID and refreshes
                // the download logs for the current device and user.
                if (ResponseHelper.isErrorResponse(response)) {
                    PurchaseLogsManager.getInstance().removePurchaseBookByGuid(book.getGUID());
                    int userID = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userID));
                    PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, String.valueOf(userID), true, null);
                } else {
                    // Unlock types 1 and 4 are not added to the purchase list. Other types are
                    // added with the reported type from getUnlockType, so a stored 3 becomes 0.
                    if ((book.getUnlockType() != 1) && (book.getUnlockType() != 4)) {
                        PurchaseBook purchaseBook = ConversionUtils.bookToPurchaseBook(book);
                        purchaseBook.setUnlockType(getUnlockType(book));
                        PurchaseLogsManager.getInstance().addToPurchaseList(purchaseBook);
                    }
                    // Activation is saved for any non-zero unlock type, and for type 0 only when
                    // the book is free by scan.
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
                    // The Body field is decrypted before it is parsed. optInt gives 0 when
                    // "lastCount" is absent.
                    String json = response.optString("Body");
                    json = Cryption.decryption(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int surplusTimes = jsonObject.optInt("lastCount");

                        // The broadcast carries the GUID and remaining count. If parsing throws,
                        // nothing is broadcast and the activity stays open.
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

            // Network failures are only logged; the loading view and dialogs are left as they are.
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
            }
        }) {
            // Volley calls getBody when it sends the request, so user ID, device ID and the code
            // ID for the GUID are read at send time. Then encryptionBody encodes them.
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

    /**
     * Sends the same request as addDownloadRecord. On error it also toasts the server's message,
     * and on success it shows the downloaded-book dialog instead of broadcasting and finishing.
     */
    public void addDownloadRecordOutside(final Book book) {
        MxrRequest addRecordReq = new MxrRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD + "?t="
                + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
                MXRDebug.print("onResponse");
                if (ResponseHelper.isErrorResponse(response)) {
                    PurchaseLogsManager.getInstance().removePurchaseBookByGuid(book.getGUID());
                    int userID = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceId = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf(userID));
                    PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, String.valueOf(userID), true, null);

                    // Reading the header is wrapped so that a response without a usable header
                    // only prints a stack trace.
                    try {

                        ResponseHeader header = ResponseHelper.getResponseHeader(response);
                        MethodUtil.getInstance().showToast(ScanActivity.this, header.getErrMsg());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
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
                    // Unlike addDownloadRecord, the activity stays open here.
                    singleBookDownloadedDialog(book);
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

    /**
     * Prefers the type recorded with a local purchase over the book's own. Example: a purchase
     * record with type 3 gives 0; no record and a book type of 2 gives 2.
     */
    private int getUnlockType(Book book) {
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

    private long startTime = 0;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    /**
     * Called from onResume, so each visible period gets its own start time, page model and click
     * list.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }


    /**
     * Needs the page model created in initStartTimeData; the stay is measured from the last
     * onResume.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("ScanActivity");// 设置当前页面的简称
        // 记录页面停留及点击信息
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }


    @Override
    protected void onResume() {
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
        initStartTimeData();
        // 扫码界面返回时恢复扫码状态
        if (PreferenceKit.getBoolean(this, ".scan_back_restart")) {
            restartQRScan();
            PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        }
        super.onResume();

    }

    @Override
    public void onStop() {
        saveOneMinuteUserData();
        super.onStop();
    }

    /**
     * Preview types 0, 1, 2 and 16 go to the download screen, which also finishes this one. Type 6
     * opens a signed web view for a result, 7 shows an image dialog over the scanner, 8, 13 and 14
     * open a plain URL, and 18 opens a signed URL. Other types do nothing.
     */
    private void handleNewScanPreview(ResFile resFile) {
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
                // Request code 1001 is used for the result. The camera is released while the web
                // view runs, and the flag makes onResume restart scanning.
                startActivityForResult(intent, 1001);
                releaseCamera();
                PreferenceKit.putBoolean(ScanActivity.this, ".scan_back_restart", true);
            }
            break;
            case 7: {
                mImageView2Dialog = new ImageView2Dialog(this, resFile.getFileName(), 0, 0);
                mImageView2Dialog.show();
                // The image dialog sits over the scanner, so no restart flag is set.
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
                // The sign is MD5 of the "resourceNo=…&appId=…&time=…" string, hashed again with
                // appKey appended. The same timestamp value is put into the URL, so the query
                // carries exactly the values that were hashed.
                long current_timestamp = System.currentTimeMillis();
                String appKey = PreferenceKit.getString(this, "web3d_app_key");
                String appId = PreferenceKit.getString(this, "web3d_app_id");
                String sign = MD5Util.md5Encode("resourceNo=" + resFile.getResourceNo() +
                        "&appId=" + appId + "&time=" + current_timestamp);
                sign = MD5Util.md5Encode(sign + appKey);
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

    /**
     * Hands the ResFile and a "scan" origin to the download preview screen, then closes the
     * scanner.
     */
    private void goDownloadActivity(ResFile resFile) {
        Intent intent = new Intent(this, ScanPreviewDownloadActivity.class);
        intent.putExtra(".res_file", resFile);
        intent.putExtra("fromActivity", "scan");
        startActivity(intent);
        finish();
    }


    /**
     * A null book is ignored. Book type "110" opens the scan-area dialog, and any other type takes
     * the normal path by GUID.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            if (book.getBookType().equals("110")) {
                intentToScanAreaDialog(book.getGUID());
            } else {
                bookScanNormalResult(book.getGUID());
            }
        }
    }

    /**
     * Acts only for books already in the local database; an unknown GUID does nothing. At 100
     * percent or more the book opens, or the test dialog is shown for preview-test codes. Load
     * state 1 shows the pause dialog with false, state 4 with true, and anything else shows the
     * downloading dialog.
     */
    public void bookScanNormalResult(final String guid) {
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

    /**
     * The cached "device_bind" value decides the branch: "1" opens OpencvActivity with the GUID,
     * and any other cached value goes to QR selection.
     */
    public void bookCoverScanResult(final Book book) {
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
            // With no cached value, the bind status is fetched for this device's unique ID. The
            // result is stored as a string, so later cover scans use the cache instead of asking
            // again.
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

    @Override
    public void onDetailFailed(VolleyError error) {
        // The cover GUID is cleared so that a failed lookup can be retried by scanning the same
        // cover.
        if (!TextUtils.isEmpty(previousBookGuid)) {
            previousBookGuid = null;
        }
        Toast.makeText(this, getResources().getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        // Cached bytes are clamped to the book size. When the count is 0, nothing is updated.
        // Example: 50 of 200 bytes gives 25.0, and the value is capped at 99.9 while the download
        // runs.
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
            // put returns the previous count, so only the change is added. Example: a book that
            // moved from 30 to 50 bytes adds 20. With a sum of 100 against a total of 400, the
            // combined value is 25.
            Long lastDown = multiBookLastDown.put(loadInfor.getBookGUID(), downloadRed);
            multiBookSizeHaveDown += downloadRed - (lastDown == null ? 0 : lastDown);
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

            // The single-book dialog takes priority. The multi-book dialog gets the combined
            // percent only when the single dialog is absent or hidden.
            if (scanReadDownSeekBarDialog != null && scanReadDownSeekBarDialog.isShowing()) {
                scanReadDownSeekBarDialog.updateSeek((int) process);
                scanReadDownSeekBarDialog.setBookState(2);

            } else if (scanReadMultiDownSeekBarDialog != null && scanReadMultiDownSeekBarDialog.isShowing()) {
                scanReadMultiDownSeekBarDialog.updateSeek((int) process2);
                scanReadMultiDownSeekBarDialog.setBooksState(1);
            }

            // The reporting book's own row always gets state 2 and its percent, whether or not
            // mBook is set.
            MXRDBManager.getInstance(this).updateLoadTypeForBook(loadInfor.getBookGUID(), 2);
            MXRDBManager.getInstance(this).updateDownloadPercentForBook(loadInfor.getBookGUID(), process);

        }
    }
}
