/*
 * Takes decoded scan results and turns them into a shown book, a book list, a preview, a device
 * binding or an error dialog. handleDecode routes by a numeric code type: the barcode types look
 * up a list of books, and type 64 parses a QR result into custom, activation or device-binding
 * codes, a preview link, or a comma-separated book code. Lookups run on a new worker thread. That
 * thread fills the fields mBook, mBooks, mResFile and the code-type fields, then posts view
 * changes back with runOnUiThread. bindDevice sends the device code through the presenter, and its
 * observers lead to login, another activity, or a failure dialog. onShowErrorScan counts failed
 * recognitions so that every third one shows a different dialog, and the dialogs here resume
 * scanning through restartQRScan when used.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.network.BaseObserver;
import com.syviria.network.ServerException;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.BarCodeBookUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.URLParse;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.DeviceFailDialog;
import com.syviria.oldapp.dreambook.view.dialog.DeviceTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.syviria.oldapp.dreambook.view.dialog.ShowScanErrorDialog;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.oldapp.dreambook.webapi.presenter.DeviceBindPresenter;
import com.velrilor.MxrPlugin;
import com.velrilor.utils.AppUtils;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码界面
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack,
        ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener,ScanActivityReadModelDialog2.ScanReadModelInterface{
    /**
     * Set to the raw decoded text whenever a barcode-type result reaches the book lookup.
     */
    private String currentIsbnCode;
    /**
     * Read only in the barcode branch; when it equals 202031 and no books were found, the device
     * tip dialog is shown and the field is reset to 0.
     */
    private int errCode;
    private ScanUtil mScanUtil;
    private ScanActivityReadModelDialog2 scanReadModelDialog;
    private Book mBook;
    private List<Book> mBooks;
    /**
     * Set to "cid" or "a_c" just before the matching ScanUtil call, so it records which kind of QR
     * code was last handed to mScanUtil.
     */
    private String mQrCodeType = "";
    /**
     * Chosen from the comma-split QR text in handleDecode; the order of the checks there decides
     * the type when several could match.
     */
    private BaseScanActivity.QrcodeType mCodeType;
    /**
     * True for preview-test and audit codes, false for publish codes; it is set before the book
     * lookup, even when that lookup finds nothing.
     */
    private boolean mIsPreview = false;
    private String mBarCodeType = "";//扫码类型：qr 或 isbn
    private BarCodeBookUtils mBarCodeBookUtils;
    private String mBookGUID;
    /**
     * Passed as the "fromScanActivity" extra to every activity that bindDevice opens.
     */
    private int fromScan = 0;
    private String json = "";
    /**
     * Receives the int code type of the last result that reached the type switch on the worker
     * thread.
     */
    private int symbolType = -1;
    /**
     * preType, openType and qid come from the query map of a new-style preview QR code and are
     * passed to getNewPreviewInfo.
     */
    private String preType;
    private String openType;
    private String qid;
    /**
     * Time in milliseconds of the last accepted scan, used to drop repeats within one second.
     */
    private long mScanTime;
    private boolean mIsExternalUnlock;//是否是外部解锁
    /**
     * Stored from the "a_c" query value before the empty check, so it can hold null or an empty
     * string when another key led into that branch.
     */
    private String mActivationCode;
    /**
     * Filled on the worker thread by getNewPreviewInfo and read later inside a runOnUiThread task,
     * so it must be set before that task is posted.
     */
    private ResFile mResFile;

    /**
     * Returns true on every path, so each decode counts as handled even when it is ignored,
     * throttled or of an unknown type.
     */
    @Override
    protected boolean handleDecode(final int type, final String reslt, String bookGuid) {
        // A non-null bookGuid skips all decoding. It opens that book unless the read-mode dialog
        // is already showing, in which case the scan is dropped.
        if (bookGuid != null) {
            if (scanReadModelDialog != null && scanReadModelDialog.getDialog() != null && scanReadModelDialog.getDialog().isShowing()) {
                return true;
            }
            // goToBook is posted with runOnUiThread, so it runs on the UI thread whatever thread
            // called handleDecode.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    goToBook(bookGuid);
                }
            });
            return true;
        }
        // Only these five codes are processed. 10, 128, 13 and 14 take the "isbn" path and 64
        // takes the "qr" path, and any other code reaches the final return without doing anything.
        if (type == 64 || type == 13 || type == 14 ||
                type == 10 || type == 128) {
            // Clearing both results keeps values from an earlier scan from reaching showRsltView
            // for this one.
            mBook = null;
            mBooks = null;
            // A null answer from checkNetwork counts as offline: scanning restarts at once and a
            // toast is shown, with no pause and no loading view.
            if (null == ConnectServerFacade.getInstance().checkNetwork(ScanActivity.this)) {
                restartQRScan();
                MethodUtil.getInstance().showOverallToast(ScanActivity.this, R.string.network_no_connect);
                return true;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Throttle example: a scan accepted at 5000 ms blocks one at 5800 ms, since 800 is
            // under 1000, but one at 6000 ms passes. Note that the results were already cleared
            // above even for a dropped scan.
            if (currentTimeMillis - mScanTime < 1000) {
                return true;
            }
            mScanTime = currentTimeMillis;
            // Scanning is paused before the beep and the loading view so that no second decode
            // starts while the worker is busy; the dialogs and callbacks later call restartQRScan.
            pauseScan();
            mBeepManager.playBeepSoundAndVibrate();
            closeScanAnimation();
            showLoadingView(true);
            // The lookups below return their results directly, so they run on this new thread, and
            // views and dialogs are changed through runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // First tries the text as JSON. Plain barcode or URL text throws
                        // JSONException, which leaves mBook null and falls through to the type
                        // switch, and optString returns an empty string for a missing key.
                        JSONObject jsonObject = new JSONObject(reslt);
                        String type = jsonObject.optString("type");
                        String diybCode = jsonObject.optString("bookguid");
                        if ("diybook".equals(type)) {
                            MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                            // A diybook result returns early only when both the book info and its
                            // converted file list are non-empty. Otherwise the same text goes on
                            // to the type switch below.
                            ResBookInfo diyBookInfo = mBarCodeBookUtils.getDiyBookDownloadBefore(diybCode);
                            if (null != diyBookInfo) {
                                bookInfoToBook(diyBookInfo);
                                String diyBookFileList = mMXRFileListManager.convert2Json(diyBookInfo, true);
                                if (!TextUtils.isEmpty(diyBookFileList)) {
                                    // The file list is saved under the book's guid before the
                                    // result view is posted, so the saved list is in place when
                                    // the view is shown.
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

                    // Here type is the int parameter again, because the String type declared
                    // inside the try block is scoped to that block.
                    symbolType = type;
                    switch (type) {
                        case 10:
                        case 128:
                        case 13:
                        case 14:
                            mBarCodeType = "isbn";
                            currentIsbnCode = reslt;
                            // The device id and this activity go to the barcode lookup; a
                            // non-null, non-empty list counts as a match.
                            mBooks = mBarCodeBookUtils.getBookFromBarcode(reslt, MxrPlugin.getDeviceId(ScanActivity.this),ScanActivity.this);
                            if (null != mBooks && mBooks.size() > 0) {
                                final MXRFileListManager mMXRFileListManager = new MXRFileListManager();
                                // For each matched book not yet loaded, its download list is
                                // requested and saved when it is not null; failures are only
                                // printed. The loop does not wait for these requests, so
                                // showRsltView may run before the lists are saved.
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

                                // mBook is cleared so that the result view gets only the list for
                                // barcode matches.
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
                            // The keys are checked in the order cid, a_c, d_c, and the first with
                            // a non-empty value wins. For example, text carrying both cid and a_c
                            // goes only to scanCustom. If every key present is empty, no branch
                            // returns and control reaches showRsltView with both results null.
                            HashMap<String, String> qrUrlMap = (HashMap<String, String>) URLParse.URLRequest(reslt);

                            if (qrUrlMap.containsKey("cid") || qrUrlMap.containsKey("a_c") || qrUrlMap.containsKey("d_c")) {
                                String cid = qrUrlMap.get("cid");
                                if (!TextUtils.isEmpty(cid)) {
                                    mQrCodeType = "cid";
                                    // Returning here skips showRsltView; the rest is left to
                                    // mScanUtil, and the loading view stays as it is in this
                                    // method.
                                    mScanUtil.scanCustom(cid, mIsExternalUnlock);
                                    return;
                                }
                                String activateCode = qrUrlMap.get("a_c");
                                mActivationCode = activateCode;
                                if (!TextUtils.isEmpty(activateCode)) {
                                    mQrCodeType = "a_c";
                                    // The activation check is passed the current mBookGUID
                                    // together with the scanned code.
                                    mScanUtil.activateStateCheck(mBookGUID, activateCode);
                                    return;
                                }
                                String device_code = qrUrlMap.get("d_c");
                                if (!TextUtils.isEmpty(device_code)) {
                                    // bindDevice is called from this worker thread, not the UI
                                    // thread.
                                    bindDevice(device_code);
                                    return;
                                }
                            } else {
                                // Text without those keys is split on commas and classified in
                                // order. The preview-test page address with two or more parts
                                // gives preview test. "a,b,c,d,1,f" (more than five parts, fifth
                                // "1") gives audit. "1,x,y" (exactly three parts, first "1") gives
                                // audit. Any other text with two or more parts gives publish. Text
                                // without a comma is checked for the new preview host.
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

                                // New-style previews return here after fetching mResFile. This
                                // also keeps them away from res[1] below, because text without a
                                // comma splits into a single element.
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
                                // res[1] is used as the book key for the local database lookup.
                                mBook = MXRDBManager.getInstance(ScanActivity.this).getBook(res[1]);
                                if (mBook != null) {
                                    // A preview-test code re-fetches preview data and saves its
                                    // file list even when the book is already stored locally.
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

                                // For books not found locally, the source depends on the code
                                // type. Preview test calls bookInfoToBook only when the file list
                                // is non-empty, while audit and publish call it whenever the info
                                // exists and save the file list only when it is non-empty.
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
                            // mBooks is cleared on the QR path, so the result view receives only
                            // the single book.
                            mBooks = null;
                            break;
                    }
                    // The barcode-list and book-code paths both end here. showRsltView is posted
                    // to the UI thread with whatever mBook and mBooks hold now, which may both be
                    // null.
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


    /**
     * Closing this dialog resumes scanning, hides the loading view and dismisses it; it is shown
     * from the device-binding observers.
     */
    public void showDeviceFailDialog() {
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

    //绑定设备
    DeviceBindPresenter deviceBindPresenter;

    /**
     * Builds the request body from the scanned device code and the plugin's device id. An
     * exception from put is swallowed, so the body can lack fields. The request itself is sent
     * through the deviceBindPresenter field.
     */
    private void bindDevice(String deviceCode) {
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
                // The "device_bind" preference is set to "1" on any successful response, before
                // the null check. Only a non-null model opens the cover activity and finishes this
                // screen.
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
                // For 202029 the cached "device_bind" value decides the path. "1" leads to the
                // login check and then OpencvActivity, any other stored value shows the fail
                // dialog, and no stored value triggers a status query.
                if (e.getErrorCode() == 202029) {
                    String device_bind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
                    if (device_bind != null) {
                        if (device_bind.equals("1")) {
                            // When the user is not logged in, the login flow starts and this
                            // screen stays open; on login success scanning restarts rather than
                            // opening OpencvActivity.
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
                    } else {
                        AppUtils appUtils = new AppUtils(ScanActivity.this);
                        // The status query uses the AppUtils unique id, not the plugin device id
                        // sent in the bind request.
                        deviceBindPresenter.getDeviceStatus(appUtils.getUniqueID(), new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                            @Override
                            public void onNext(DeviceBindModel deviceBindModel) {
                                // The bind flag is cached as text, e.g. 1 becomes "1" and 0
                                // becomes "0", so the next 202029 error uses the cache instead of
                                // a new query.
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
                    // 202028 always shows the fail dialog, whatever is cached.
                    showDeviceFailDialog();
                } else if (e.getErrorCode() == 202030) {
                    // For 202030 the "1" flag is cached only after the login check passes, so a
                    // user who is not logged in leaves the cache unchanged.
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
                    // Any other server error code shows the QR recognition error dialog.
                    onShowErrorScan(64);
                }
            }
        });
    }


    // 连续识别出错次数
    int index = 0;

    /**
     * 扫描识别出错
     *
     * @param symbolType 码类型，64 为二维码
     */
    private void onShowErrorScan(int symbolType) {
        // The counter index goes up on each call. Calls one and two show the single-button rescan
        // dialog, and the third shows ShowScanErrorDialog and resets the count to 0, so a fourth
        // failure starts over with the short dialog.
        int resId;
        // Only 64 selects the QR message; 34 and any other value select the ISBN message.
        if (symbolType == 64) {
            resId = R.string.qr_not_recoginze;
        } else {
            resId = R.string.isbn_not_recoginze;
        }
        ++index;
        if (index < 3) {
            // The built dialog is kept in mCurrentDialog, and only its positive button restarts
            // scanning.
            mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this).content(resId).positiveText(R.string.rescan)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            restartQRScan();
                            dialog.dismiss();
                        }
                    }).build();
            // Nothing is shown while the activity is finishing, but the counter has already been
            // increased.
            if (!ScanActivity.this.isFinishing()) {
                mCurrentDialog.show();
            }
        } else {
            index = 0;
            final ShowScanErrorDialog dialog = new ShowScanErrorDialog(this);
            // Scanning resumes on any dismissal of this dialog, not only on a button press.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    restartQRScan();

                }
            });
            // The same finishing check applies here; index was already reset to 0 whether or not
            // the dialog is shown.
            if (!ScanActivity.this.isFinishing()) {
                dialog.show();
            }
        }
    }


}
