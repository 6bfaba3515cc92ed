package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BeepManager;
import com.syviria.dreambook.util.CameraPreview;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.widget.ScannerView;
import com.velrilor.MxrPlugin;
import com.velrilor.plug.OpencvUtils;
import com.velrilor.utils.FileUtils;
import com.velrilor.zbar.camera.CameraConfigurationManager;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Desc: 扫码Activity
 */
public abstract class BaseScanActivity extends ToolbarActivity implements View.OnTouchListener {
    /**
     * Views bound by initView from activity_scan_layout; they are protected so subclasses can wire
     * up the mode buttons, icons and labels.
     */
    protected LinearLayout handMode;
    protected ImageView handModePic;
    protected LinearLayout clickReadMode ;
    protected LinearLayout localPictureMode ;
    protected LinearLayout supportMode ;
    protected ImageView supportModePic;
    protected LinearLayout buyMode ;
    protected View topView;
    protected LinearLayout qrCodeScan;
    protected ImageView qrCodeScanImg;
    protected TextView qrCodeScanTxt;
    protected LinearLayout bookCoverScan;
    protected ImageView bookCoverScanImg;
    protected TextView bookCoverScanTxt;
    protected LinearLayout scanReadArea;
    protected ImageView scanReadAreaImg;
    protected TextView scanReadAreaTxt;
    protected TextView photoTxt;
    protected TextView scanTitle;
    protected RelativeLayout scanBack;
    protected ImageView iconScanpaegeIntroduction;
    protected ImageView clickReadImage;
    protected TextView clickReadText;
    protected RelativeLayout qrScanArea;

    protected LinearLayout llBottom;
    protected FrameLayout preview;
    protected ScannerView mScannerView;
    protected ImageView mIvScan;
    protected TextView mTvScanContent;
    protected ImageView mIvRecognize;

    /**
     * Message codes dispatched by onMXRHandler; NO_QR and NO_SCAN drive the no-result countdowns,
     * and START_SCAN enables cover matching once markers are loaded.
     */
    private static final int HANDLE_RESTART_SCAN = 1;
    private static final int HANDLE_PAUSE_SCAN = 2;
    private static final int HANDLE_SCAN_ANIM = 3;
    private static final int HANDLE_SCAN_LOCAL_IMG_RSLT = 4;
    private static final int HANDLE_START_SCAN_ANIMATION = 5;
    private static final int START_SCAN = 8;
    private static final int NO_SCAN = 10;
    private static final int NO_QR = 111;
    /**
     * Similarity thresholds used by getResult: a best score of at least SCORE_BASE accepts a
     * cover, and a score above SCORE_MIN keeps the cover already accepted.
     */
    private static final int SCORE_BASE = 40;
    private static final int SCORE_MIN = 25;

    /**
     * Created in initOthers before initORB starts the loading thread, so that thread can post
     * START_SCAN; set to null in onDestroy, which is why background code checks it for null before
     * posting.
     */
    private MXRHandler mHandler;

    private CameraConfigurationManager configManager;
    protected Camera mCamera;
    private Handler mAutoFocusHandler;
    protected BeepManager mBeepManager;

    /**
     * Keeps the repeating autofocus loop alive; it is cleared when scanning pauses, after a
     * barcode hit and in releaseCamera, and set again by HANDLE_RESTART_SCAN.
     */
    protected boolean mIsAutoFocus = true;
    /**
     * Set when no camera could be opened; onResume, onPause and finish then skip their camera
     * work.
     */
    private boolean mCameraFailed = false;
    private boolean mIsOnPause = false;
    private PreviewCallback mPreviewCallBack;
    protected ImageScanner mScanner;
    private ScanThread mScanThread;
    /**
     * True once HANDLE_START_SCAN_ANIMATION has run; HANDLE_SCAN_ANIM uses it to choose between
     * showing the scanner views and clearing the line animation.
     */
    private boolean mScanStart = false;
    /**
     * Loop flag of ScanThread; onDestroy clears it so the thread ends after its current two-second
     * sleep.
     */
    private boolean mScanline = true;

    /**
     * The two animations take turns through their end listeners, so the scan line keeps sweeping
     * as long as each run reaches its end.
     */
    public void startAnimationOne() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.qr_scan);
        mIvScan.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimationTwo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startAnimationTwo() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.qr_scan_two);
        mIvScan.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimationOne();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Holds the dialog currently shown so dismissCurrentDialog can close it before a new one
     * replaces it.
     */
    protected Dialog mCurrentDialog;
    /**
     * While this is non-null, onResume does not restart scanning; restartQRScan sets it back to
     * null.
     */
    protected Dialog mImageView2Dialog;

    List<String> list;
    /**
     * Most recent preview frame, written by the preview callback in cover mode and read by
     * runnable2 on a pool thread.
     */
    byte[] dataGet;
    /**
     * 1 selects the back camera and 2 the front one in getCameraInstance; runnable2 also passes
     * true to queryImageMarkers for any value other than 1.
     */
    int cameraType = 1;
    OpencvUtils opencvUtils = new OpencvUtils();
    protected LinearLayout findQrTip;
    /**
     * Runs runnable2, so cover matching stays off the camera callback thread.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Throttles cover matching: set when a match begins and cleared 50 ms after it ends, and the
     * preview callback submits no new frame while it is set.
     */
    boolean isGet = false;
    /**
     * False until START_SCAN has loaded the cover markers; the preview callback submits no cover
     * match before then.
     */
    boolean isStart = false;
    /**
     * Directory where trained .mxr marker files are written and from which they are listed;
     * pathRoot is only created in initORB.
     */
    String oldPathRoot = "/sdcard/DreamBook/bookCover";
    String pathRoot = "/sdcard/DreamBook/bookCoverDrill";
    /**
     * Marker file paths loaded into the plugin on START_SCAN; runnable2 reads the index returned
     * by the matcher as a position in this list.
     */
    List<String> coverPath;
    /**
     * Mark whether a NO_SCAN or NO_QR countdown chain is active; the handler drops a tick that
     * arrives while its flag is false.
     */
    boolean isSendMsg = false;
    boolean isSendQr = false;
    /**
     * Tick counters for the two countdowns; when one reaches 7 the matching EventBus hint is
     * posted and the counter goes back to 0.
     */
    int noTime = 0;
    int noTimeQr = 0;    // 防止特殊情况 Qr扫描无限扫
    /**
     * 0 means barcode mode and any other value means cover mode; the preview callback, the
     * countdowns and pauseScan all branch on it.
     */
    int scanType = 0;
    /**
     * Set to 0 by pauseScan and to 1 by restartQRScan.
     */
    int scanState = 1; //0 暂停 1 开始

    /**
     * Written under the activity lock by runnable2 and then parsed by getResult.
     */
    String scanResult;

    /**
     * After each focus attempt, whether it succeeded or not, another one is scheduled one second
     * later, so the camera keeps refocusing while mIsAutoFocus stays true.
     */
    private AutoFocusCallback mAutoFocus = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mAutoFocusHandler.postDelayed(mDoAutoFocus, 1000);
        }
    };

    /**
     * If autoFocus throws, mAutoFocus is not called back and no further attempt is scheduled, so
     * the loop stops until HANDLE_RESTART_SCAN starts it again.
     */
    private Runnable mDoAutoFocus = new Runnable() {
        public void run() {
            if (mIsAutoFocus) {
                try {
                    mCamera.autoFocus(mAutoFocus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Posted 50 ms after each cover match finishes; it re-enables submitting frames to runnable2.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isGet = false;
        }
    };
    /**
     * Cover-matching task. It checks isGet again because several submissions can be queued, and it
     * holds the activity lock while reading the camera parameters and running the query, the same
     * lock finish and onDestroy hold while releasing the camera.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (!isGet) {
                isGet = true;
                synchronized (BaseScanActivity.this) {
                    if (mCamera == null) {
                        return;
                    }
                    // The last argument, 2, is passed unchanged to the native query; only the
                    // boolean changes with cameraType.
                    if (cameraType == 1) {
                        scanResult = OpencvUtils.queryImageMarkers(dataGet, mCamera.getParameters().getPreviewSize().width, mCamera.getParameters().getPreviewSize().height, false, 2);
                    } else {
                        scanResult = OpencvUtils.queryImageMarkers(dataGet, mCamera.getParameters().getPreviewSize().width, mCamera.getParameters().getPreviewSize().height, true, 2);
                    }
                }
                Log.i("jni-result", "识别结果:  " + scanResult);
                // getResult returns either the index of a matched cover or "-1".
                String coverIndex = getResult(scanResult);

                // No match, or an index past the end of coverPath. The handler counts noTime up;
                // if it has already reached 7, "showLight" is posted and the countdown reset here.
                // Otherwise the NO_SCAN chain is started, once, while isSendMsg is false.
                if (coverIndex.equals("-1") || Integer.parseInt(coverIndex) >= coverPath.size()) {
                    if (mHandler != null) {
                        if (noTime == 7) {
                            noTime = 0;
                            isSendMsg = false;
                            mHandler.removeMessages(NO_SCAN);
                            EventBus.getDefault().post("showLight");
                        } else {
                            if (!isSendMsg) {
                                isSendMsg = true;
                                mHandler.sendEmptyMessage(NO_SCAN);
                            }
                        }
                    }
                } else {
                    // A match stops the no-result countdown so no "showLight" hint follows a
                    // successful scan.
                    if (mHandler != null) {
                        noTime = 0;
                        isSendMsg = false;
                        mHandler.removeMessages(NO_SCAN);

                        String coverFile = coverPath.get(Integer.parseInt(coverIndex));
                        // Strips the directory and the last four characters; for example
                        // "/sdcard/DreamBook/bookCover/abc.mxr" gives "abc", which is passed to
                        // handleDecode as the book id with scan type 0.
                        String fileName = coverFile.substring(coverFile.lastIndexOf("/") + 1, coverFile.length() - 4);
                        Log.e("jni--run: ", fileName);
                        DataStatistics.getInstance(BaseScanActivity.this).scanBookCover();  //扫描封面统计
                        handleDecode(0, null, fileName);
                    }
                }

                // The isGet flag is cleared only after this delay, which spaces out consecutive
                // matches by at least 50 ms.
                if (mHandler != null) {
                    mHandler.postDelayed(runnable, 50);
                }
            }
        }
    };

    /**
     * Holds the activity through a SoftReference so queued messages do not keep it strongly
     * reachable; a message that arrives after the activity has been collected is dropped. It is
     * created in onCreate, so messages run on the main thread.
     */
    private static class MXRHandler extends Handler {
        private SoftReference<Activity> contextSoftRef = null;

        public MXRHandler(Activity context) {
            contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() == null) {
                return;
            }
            ((BaseScanActivity) contextSoftRef.get()).onMXRHandler(msg);
        }
    }

    /**
     * Runs on the main thread for each message posted to mHandler and carries out the state change
     * named by msg.what.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {
            // Ticks once a second while isSendQr is set and scanType is 0. sendQR sends the first
            // tick at once (count 1), and the seventh tick, about six seconds later, posts
            // "showQr" and ends the chain.
            case NO_QR:
                if (!isSendQr) {
                    return;
                }
                if (scanType == 0 && mHandler != null) {
                    if (++noTimeQr == 7) {
                        noTimeQr = 0;
                        isSendQr = false;
                        mHandler.removeMessages(NO_QR);
                        // 只有在初始scanType==0的时候才提示无二维码
                        if (scanType == 0) {
                            EventBus.getDefault().post("showQr");
                        }
                    } else {
                        if (scanType == 0) {
                            mHandler.sendEmptyMessageDelayed(NO_QR, 1000);
                        }

                    }
                }
                break;
            // Same countdown for cover mode: runnable2 sends the first tick, each tick re-posts
            // itself one second later, and the seventh posts "showLight".
            case NO_SCAN:
                if (!isSendMsg) {
                    return;
                }
                if (scanType == 1 && mHandler != null) {
                    if (++noTime == 7) {
                        noTime = 0;
                        isSendMsg = false;
                        mHandler.removeMessages(NO_SCAN);
                        if (scanType == 1) {
                            EventBus.getDefault().post("showLight");
                        }
                    } else {
                        if (scanType == 1) {

                            mHandler.sendEmptyMessageDelayed(NO_SCAN, 1000);
                        }
                    }
                }
                break;
            // Loads the current coverPath markers into the plugin; setting isStart then lets the
            // preview callback submit frames for matching.
            case START_SCAN:
                isStart = true;
                MxrPlugin.loadCoverORB(this, coverPath);
                break;
            // Does nothing until the camera is open and the preview callback has been built.
            // Otherwise it reattaches the callback and restarts the focus loop.
            case HANDLE_RESTART_SCAN:
                if (mCamera == null || mPreviewCallBack == null) {
                    return;
                }
                try {
                    mCamera.setPreviewCallback(mPreviewCallBack);
                    mCamera.autoFocus(mAutoFocus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mIsAutoFocus = true;
                break;
            // Detaching the callback stops frame decoding; clearing mIsAutoFocus ends the focus
            // loop at its next scheduled attempt.
            case HANDLE_PAUSE_SCAN:
                if (mCamera != null) {
                    mIsAutoFocus = false;
                    try {
                        mCamera.setPreviewCallback(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Sent every two seconds by ScanThread; it keeps the scanner views visible while
            // scanning is on and clears the line animation once closeScanAnimation has turned it
            // off.
            case HANDLE_SCAN_ANIM:
                if (mScanStart) {
                    mScannerView.setVisibility(View.VISIBLE);
                    mIvScan.setVisibility(View.VISIBLE);
                } else {
                    mIvScan.clearAnimation();
                }
                break;
            // arg1 comes from scanLocalImage; when it is non-zero, whatever results mScanner
            // currently holds are decoded, and each symbol also stops the QR countdown.
            case HANDLE_SCAN_LOCAL_IMG_RSLT:
                showLoadingView(false);
                boolean byIrCode = msg.arg1 != 0;
                boolean scanSuccess = false;
                if (byIrCode) {
                    if (mScanner != null) {
                        SymbolSet syms = mScanner.getResults();
                        if (syms != null && syms.size() != 0) {
                            scanSuccess = true;
                            noTimeQr = 0;
                            isSendQr = false;
                            mHandler.removeMessages(NO_QR);
                            for (Symbol sym : syms) {
                                handleDecode(sym.getType(), sym.getData(), null);
                            }

                        }
                    }
                }
                // With no symbol, a dialog reports that no code was found; confirming it restarts
                // live scanning.
                if (!scanSuccess) {
                    dismissCurrentDialog();
                    mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
                            .content(R.string.not_found_qr)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    restartQRScan();
                                    dialog.dismiss();
                                }
                            }).build();
                    mCurrentDialog.show();
                }
                break;
            // The line animation starts only on the change from not started to started. ScanThread
            // is created at most once per activity because mScanThread is never reset.
            case HANDLE_START_SCAN_ANIMATION:
                mScannerView.setVisibility(View.VISIBLE);
                mIvScan.setVisibility(View.VISIBLE);
                if (!mScanStart) {
                    startAnimationOne();
                }
                mScanStart = true;
                if (mScanThread == null) {
                    mScanThread = new ScanThread();
                    mScanThread.start();
                }
                break;
        }
    }

    /**
     * Starts the QR no-result countdown from zero; it does nothing in cover mode or after
     * onDestroy has cleared mHandler.
     */
    private void sendQR() {
        if (mHandler != null) {
            if (scanType == 0) {
                noTimeQr = 0;
                isSendQr = true;
                mHandler.sendEmptyMessage(NO_QR);
            }
        }
    }

    /**
     * Receives either a ZBar symbol type and its data, or 0, null and a matched cover file name.
     * Barcode results arrive on the camera callback thread and cover results on a pool thread, and
     * the return value is not used here.
     */
    protected abstract boolean handleDecode(int scanType, String code, String bookGuid);

    /**
     * initOthers must run before initORB so mHandler exists when the loading thread posts
     * START_SCAN, and initView must run before the camera opens because the preview is added to
     * the preview container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长显
        setContentView(R.layout.activity_scan_layout);
        initOthers();
        initORB();
        initView();
        // The camera is set up only in onSucceed; a denied permission finishes the activity. Both
        // callbacks check the request code 1000 used here.
        AndPermission.with(this).permission(Manifest.permission.CAMERA).requestCode(1000).callback(mPermissionListener).send();
    }

    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 1000) {
                initCamera();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 1000) {
                finish();
            }
        }
    };


    /**
     * The native query is initialised before the marker list is built, and the list is reused if
     * it already exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initORB() {
        OpencvUtils.initQuery();
        if (coverPath == null) {
            coverPath = new ArrayList<>();
        }
        if (!FileUtils.isExist(pathRoot)) {
            FileUtils.createFile(pathRoot);
        }

        loadCoverORB();
    }

    //获取文件中所有封面的ORB
    private void loadCoverORB() {
        // Daemon so the loading thread does not hold up process exit.
        LoadingDataThread mLoadingData = new LoadingDataThread();
        mLoadingData.setDaemon(true);
        mLoadingData.start();
    }

    /**
     * Two passes over the covers. The first takes existing marker files from oldPathRoot, and the
     * second trains markers for books in the database that are not yet listed. START_SCAN is
     * posted only when at least one path results.
     */
    private class LoadingDataThread extends Thread {
        @Override
        public void run() {
            if (FileUtils.isExist(oldPathRoot) && new File(oldPathRoot).isDirectory()) {
                List<String> coverPathOld = FileUtils.getFileFromSD(oldPathRoot);
                if (coverPathOld != null && coverPathOld.size() > 0) {

                    // An empty list takes every existing marker file without checks; otherwise
                    // each file whose id is not yet listed must pass the same book checks as the
                    // second pass.
                    if (coverPath.size() == 0) {
                        coverPath.addAll(coverPathOld);
                    } else {
                        for (int i = 0; i < coverPathOld.size(); i++) {
                            boolean ishave = false;
                            String guid = "";
                            for (int j = 0; j < coverPath.size(); j++) {

                                // The id is the first 32 characters of the file name, for example
                                // the 32-character part before ".mxr".
                                String[] as = coverPathOld.get(i).split("/");
                                guid = as[as.length - 1].substring(0, 32);
                                if (coverPath.get(j).contains(guid)) {
                                    ishave = true;
                                    break;
                                }
                            }
                            if (!ishave) { //如果book不存在
                                Book book = MXRDBManager.getInstance(BaseScanActivity.this).getBook(guid);
                                String iconPath = MXRConstant.APP_ROOT_PATH + guid + "/bookIcon.png";
                                String iconPathJpg = MXRConstant.APP_ROOT_PATH + guid + "/bookIcon.jpg";
                                String markerPath = MXRConstant.APP_ROOT_PATH + guid + "/markers";
                                String othersPath = MXRConstant.APP_ROOT_PATH + guid + "/others";

                                // 剔除试读和审核书
                                if (book == null || book.getBookType().equals("110")) {
                                    continue;
                                }
                                // A cover counts only if the book has an icon (png or jpg), its
                                // markers and others directories, is fully downloaded or has load
                                // state 3, and is not an audit or preview book.
                                if ((FileUtils.isExist(iconPath) || FileUtils.isExist(iconPathJpg)) && FileUtils.isExist(markerPath) && FileUtils.isExist(othersPath) && (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) && !MethodUtil.getInstance().isAuditOrPreview(BaseScanActivity.this, guid)) {
                                    coverPath.add(coverPathOld.get(i));
                                }
                            }
                        }
                    }
                }
            }
            // Second pass: a database book whose GUID appears in no listed path gets a marker
            // trained from its icon, if it passes the same checks.
            List<Book> allBooks = MXRDBManager.getInstance(BaseScanActivity.this).getAllBooks();
            if (allBooks != null && allBooks.size() > 0) {
                for (int i = 0; i < allBooks.size(); i++) {
                    boolean ishave = false;
                    for (int j = 0; j < coverPath.size(); j++) {
                        if (coverPath.get(j) != null && allBooks.get(i).getGUID() != null && coverPath.get(j).contains(allBooks.get(i).getGUID())) {
                            ishave = true;
                            break;
                        }
                    }
                    if (!ishave) {
                        String oldPathdb = MXRConstant.APP_ROOT_PATH + allBooks.get(i).getGUID() + "/bookIcon.png";
                        String oldPathdbJpg = MXRConstant.APP_ROOT_PATH + allBooks.get(i).getGUID() + "/bookIcon.jpg";
                        String markersPath = MXRConstant.APP_ROOT_PATH + allBooks.get(i).getGUID() + "/markers";
                        String othersPath = MXRConstant.APP_ROOT_PATH + allBooks.get(i).getGUID() + "/others";
                        if ((FileUtils.isExist(oldPathdb) || FileUtils.isExist(oldPathdbJpg)) && FileUtils.isExist(markersPath) && FileUtils.isExist(othersPath) && (allBooks.get(i).getDownloadPercent() >= 100 || allBooks.get(i).getLoadState() == 3) && !MethodUtil.getInstance().isAuditOrPreview(BaseScanActivity.this, allBooks.get(i).getGUID())) {
                            Log.i("jni---oldPathdb: ", oldPathdb + "-------------" + allBooks.size());
                            // The marker directory must exist before trainMarker writes into it.
                            if (!FileUtils.isExist(oldPathRoot)) {
                                File file = new File(oldPathRoot);
                                file.mkdirs();
                            }
                            // The png icon is used when both exist; the condition above guarantees
                            // that one of them does, so the path added below is the file just
                            // trained.
                            if (FileUtils.isExist(oldPathdb)) {
                                MxrPlugin.trainMarker(oldPathdb, oldPathRoot + "/" + allBooks.get(i).getGUID() + ".mxr");
                            } else if(FileUtils.isExist(oldPathdbJpg)){
                                MxrPlugin.trainMarker(oldPathdbJpg, oldPathRoot + "/" + allBooks.get(i).getGUID() + ".mxr");
                            }
                            coverPath.add(oldPathRoot + "/" + allBooks.get(i).getGUID() + ".mxr");
                        }
                    }
                }
            }
            // With no markers, START_SCAN is not sent, so isStart stays false and cover matching
            // is off until a later reload finds at least one.
            if (coverPath.size() > 0) {
                if (mHandler != null) {
                    Log.e("run: ", coverPath.size() + "-----");
                    mHandler.sendEmptyMessageDelayed(START_SCAN, 1000);
                }

            }
        }
    }

    /**
     * Trains a marker for one cover and rebuilds the whole list. An empty guid returns after the
     * directory is created but before training. The Handler binds to the calling thread's looper,
     * so this must be called from a thread that has one, such as the main thread.
     */
    public void trainORB(String path, String guid) {
        if (!FileUtils.isExist(oldPathRoot)) {
            FileUtils.createFile(oldPathRoot);
        }
        if(TextUtils.isEmpty(guid)){
            Log.i("trainORB: ","bookguid不能为空");
            return ;
        }
        MxrPlugin.trainMarker(path, oldPathRoot + "/" + guid + ".mxr");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and reloaded by a new loading thread, whose START_SCAN loads
                // the refreshed markers into the plugin again.
                coverPath.clear();
                loadCoverORB();
            }
        }, 100);
    }

    /**
     * Binds every view; it runs in onCreate before the camera task adds the preview to the preview
     * container.
     */
    private void initView() {
        llBottom = (LinearLayout) findViewById(R.id.ll_Bottom);
        iconScanpaegeIntroduction = (ImageView) findViewById(R.id.as_introduction);
        scanBack = (RelativeLayout) findViewById(R.id.as_back);
        preview = (FrameLayout) findViewById(R.id.fl_preview);
        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        mIvScan = (ImageView) findViewById(R.id.iv_scan);
        mTvScanContent = (TextView) findViewById(R.id.tv_scan_content);
        mIvRecognize = (ImageView) findViewById(R.id.iv_recognize);
        clickReadMode =  (LinearLayout)findViewById(R.id.as_click_read_mode);
        handMode = (LinearLayout)findViewById(R.id.as_hand_mode);
        handModePic = (ImageView) findViewById(R.id.as_hand_mode_img);
        localPictureMode = (LinearLayout)findViewById(R.id.as_local_picture_mode);
        supportMode = (LinearLayout)findViewById(R.id.as_support_mode);
        supportModePic = (ImageView)findViewById(R.id.as_support_mode_img);
        buyMode = (LinearLayout)findViewById(R.id.as_buy_mode);
        clickReadImage = (ImageView) findViewById(R.id.as_click_read_image);
        clickReadText = (TextView) findViewById(R.id.as_click_read_text);
        topView = findViewById(R.id.as_top_view);
        qrCodeScan = (LinearLayout) findViewById(R.id.qr_code_scan);
        qrCodeScanImg = (ImageView) findViewById(R.id.qr_code_scan_img);
        qrCodeScanTxt = (TextView) findViewById(R.id.qr_code_scan_txt);
        bookCoverScan = (LinearLayout) findViewById(R.id.book_cover_scan);
        bookCoverScanImg = (ImageView) findViewById(R.id.book_cover_scan_img);
        bookCoverScanTxt = (TextView) findViewById (R.id.book_cover_scan_txt);
        scanReadArea = (LinearLayout) findViewById(R.id.scan_read_area);
        scanReadAreaImg = (ImageView) findViewById(R.id.scan_read_area_img);
        scanReadAreaTxt = (TextView) findViewById (R.id.scan_read_area_txt);
        photoTxt= (TextView)findViewById(R.id.photo_txt);
        scanTitle= (TextView)findViewById(R.id.scan_title);
        findQrTip = (LinearLayout)findViewById(R.id.as_find_qr_tip);
        qrScanArea = (RelativeLayout) findViewById(R.id.qr_scan_area);

    }

    public void initCamera() {
        // This handler also carries the focus retries and the delayed finish after a failed open;
        // onDestroy clears it.
        mAutoFocusHandler = new Handler();
        mScanner = new ImageScanner();
        // Symbology 0 applies the setting to all symbol types; a density of 3 makes ZBar scan
        // every third column and row, trading accuracy for speed.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);

        mAutoFocusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The camera opens 500 ms later, unless onDestroy has dropped this open. On failure,
                // mCameraFailed makes onResume, onPause and finish skip camera work, and the
                // activity finishes after two seconds.
                mCamera = getCameraInstance(cameraType);
                if (mCamera == null) {
                    mCameraFailed = true;
                    MethodUtil.getInstance().showOverallToast(BaseScanActivity.this, R.string.camera_lanuch_failed);
                    mAutoFocusHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    return;
                }

                // The callback must exist before CameraPreview is built, because it is passed in.
                initPreviewCallBack();
                CameraPreview cameraPreview = new CameraPreview(BaseScanActivity.this, mCamera, mPreviewCallBack, mAutoFocus);
                // Removing old children first keeps one preview surface even when the camera is
                // reopened.
                preview.removeAllViews();
                preview.addView(cameraPreview);
            }
        }, 500);
    }

    /**
     * Reopens the camera given by the current cameraType after 300 ms and reuses the existing
     * preview callback. getCameraInstance releases the old camera first, and a failure here
     * finishes the activity through mAutoFocusHandler, which initCamera must already have created.
     */
    public void changeCamera() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCamera = getCameraInstance(cameraType);
                if (mCamera == null) {
                    mCameraFailed = true;
                    MethodUtil.getInstance().showOverallToast(BaseScanActivity.this, R.string.camera_lanuch_failed);
                    mAutoFocusHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    return;
                }
                CameraPreview cameraPreview = new CameraPreview(BaseScanActivity.this, mCamera, mPreviewCallBack, mAutoFocus);
                preview.removeAllViews();
                preview.addView(cameraPreview);
            }
        }, 300);
    }

    private void initOthers() {
        mHandler = new MXRHandler(this);
        mBeepManager = new BeepManager(this);
    }

    /**
     * Any pending start is removed first, so only the most recent delay takes effect.
     */
    protected void startScanAnimation(long delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_START_SCAN_ANIMATION);
            mHandler.sendEmptyMessageDelayed(HANDLE_START_SCAN_ANIMATION, delayTime);
        }
    }

    /**
     * Cancels both pending countdowns. The cover counter goes back to 0, while the QR counter is
     * set to 10 with isSendQr true and no tick queued; sendQR resets it to 0 before any new QR
     * countdown.
     */
    protected void reStartScanMsg() {
        noTime = 0;
        isSendMsg = false;
        mHandler.removeMessages(NO_SCAN);  //扫书后延时
        noTimeQr = 10;
        isSendQr = true;
        mHandler.removeMessages(NO_QR);
    }

    /**
     * Restarts the QR countdown through sendQR, which does so only in barcode mode, and parks the
     * cover countdown at 10 with isSendMsg true. runnable2 then starts no new NO_SCAN chain until
     * a match or reStartScanMsg clears the flag.
     */
    protected void reStartQrMsg() {
        noTimeQr = 0;
        isSendQr = false;
        mHandler.removeMessages(NO_QR);
        sendQR();

        noTime = 10;
        isSendMsg = true;
        mHandler.removeMessages(NO_SCAN);     //二维码 延时
    }

    /**
     * Desc: 清空状态为Active的Dialog
     */
    protected void dismissCurrentDialog() {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /**
     * Desc: 显示加载的View
     *
     * @param showLoadingView
     */
    protected void showLoadingView(boolean showLoadingView) {
        if (showLoadingView) {
            mTvScanContent.setVisibility(View.VISIBLE);
            mIvRecognize.setVisibility(View.GONE);
            ARUtil.getInstance().startAnimDrawable(mIvRecognize);
        } else {
            mTvScanContent.setVisibility(View.VISIBLE);
            mIvRecognize.setVisibility(View.GONE);
            ARUtil.getInstance().stopAnimDrawable(mIvRecognize);
        }
    }

    /**
     * Routes the local-image result through the handler so the result dialog is built on the main
     * thread; a non-zero parseByCode asks for ZBar results to be read.
     */
    protected void scanLocalImage(int parseByCode) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = HANDLE_SCAN_LOCAL_IMG_RSLT;
            msg.arg1 = parseByCode;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Releases any open camera first so the device is free to be opened again, then opens a camera
     * whose facing matches cameraType. A failed open is caught, so the result is null when nothing
     * could be opened or cameraType is neither 1 nor 2.
     */
    public Camera getCameraInstance(int cameraType) {
        Camera c = null;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            c = null;
        }
        if (c == null) {

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraType == 1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        c = Camera.open(i);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else if (cameraType == 2 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        c = Camera.open(i);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            mCamera = c;
        }
        return mCamera;
    }

    /**
     * Builds the per-frame callback. A frame is dropped when the camera's parameters or preview
     * size cannot be read.
     */
    public void initPreviewCallBack() {
        mPreviewCallBack = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (camera == null) {
                    return;
                }

                Camera.Size size = null;
                try {
                    Parameters parameters = camera.getParameters();
                    if (parameters == null) {
                        return;
                    }
                    size = parameters.getPreviewSize();
                } catch (Exception e) {
                    return;
                }
                if (size == null) {
                    return;
                }
                if (scanType == 0) {
                    // Y800 reads only the first width*height bytes as grayscale, which is the
                    // luminance plane of the default NV21 preview format, and the whole frame is
                    // scanned.
                    Image barcode = new Image(size.width, size.height, "Y800");
                    barcode.setData(data);
                    barcode.setCrop(0, 0, size.width, size.height);
                    int result = mScanner.scanImage(barcode);
                    // On a hit, focusing stops and the callback is detached so no more frames
                    // decode until HANDLE_RESTART_SCAN reattaches it; every symbol found is passed
                    // to handleDecode.
                    if (result != 0) {
                        mIsAutoFocus = false;
                        mCamera.setPreviewCallback(null);
                        SymbolSet syms = mScanner.getResults();
                        for (Symbol sym : syms) {
                            handleDecode(sym.getType(), sym.getData(), null);
                        }
                    }
                } else {
                    // The newest frame is stored even when no match is submitted, so a queued
                    // runnable2 reads the latest data.
                    dataGet = data;
                    if (isStart && !isGet && data != null && camera != null && coverPath.size() > 0) {
                        cachedThreadPool.execute(runnable2);
                    }
                }
            }
        };
    }
    /**
     * Index of the last accepted cover, kept between calls so a weaker reading can keep it in
     * getResult.
     */
    private String cuurentCover = "";
    /**
     * 解析识别结果：取&号前面的内容，按;号分成多个封面，逗号前面是封面序号，逗号后面是相似度。
     * <p>
     * 相似度最高的封面 >= SCORE_BASE 即为有效封面；否则当前封面相似度 > SCORE_MIN 时沿用当前封面，都不满足返回 "-1"。
     */
    private String getResult(String scanResult) {
        String[] results = scanResult.split("&")[0].split(";");
        String[] s = results[0].split(",");
        for (int i = 0; i < results.length; i++) {
            String[] split = results[i].split(",");
            if (Integer.parseInt(s[1]) < Integer.parseInt(split[1])) {
                s = split;
            }
        }
        if (Integer.parseInt(s[1]) >= SCORE_BASE) {
            cuurentCover = s[0];
            return cuurentCover;
        } else {
            //判断cuurentCover是否有值，有值就用cuurentCover
            if (cuurentCover.length() > 0) {
                for (int i = 0; i < results.length; i++) {
                    String[] split = results[i].split(",");
                    if (Integer.parseInt(split[1]) > SCORE_MIN && split[0].equals(cuurentCover)) {
                        return cuurentCover;
                    }
                }
            }
            return "-1";
        }
    }

    /**
     * Nulling the preview callback makes a later HANDLE_RESTART_SCAN return early. The scanner is
     * destroyed only when a camera was open.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mIsAutoFocus = false;
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPreviewCallBack = null;
            mCamera = null;
            if (mScanner != null) {
                mScanner.destroy();
            }
        }
    }

    /**
     * Reattaches the preview and restarts the animation after 500 ms each, and restarts the QR
     * countdown in barcode mode.
     */
    public void restartQRScan() {
        scanState = 1;
        restartPreviewAfterDelay(500);
        startScanAnimation(500);
        if (scanType == 0) {
            sendQR();
        }
        mImageView2Dialog = null;
    }

    /**
     * Replaces any pending restart, so only the latest request runs.
     */
    private void restartPreviewAfterDelay(long delayMS) {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_RESTART_SCAN);
            mHandler.sendEmptyMessageDelayed(HANDLE_RESTART_SCAN, delayMS);
        }
    }

    /**
     * The pause goes through the handler queue. In barcode mode the pending QR tick is removed, so
     * the countdown stops without posting "showQr".
     */
    protected void pauseScan() {
        scanState = 0;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLE_PAUSE_SCAN);
        }


        if (scanType == 0) {
            noTime = 0;
            isSendQr = true;
            if (mHandler != null) {
                mHandler.removeMessages(NO_QR);
            }
        }
    }

    /**
     * Removing a pending HANDLE_RESTART_SCAN matters because onResume queues one 500 ms ahead;
     * without this, a quick pause would be followed by the callback being reattached.
     */
    protected void closeScanAnimation() {
        mScanStart = false;
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_RESTART_SCAN);
            mHandler.removeMessages(HANDLE_START_SCAN_ANIMATION);
            mHandler.removeMessages(NO_QR);
            mHandler.removeMessages(NO_SCAN);
        }
        mIvScan.clearAnimation();
        llBottom.clearAnimation();
    }

    /**
     * Scanning resumes only when mImageView2Dialog is null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mCameraFailed) {
            return;
        }
        mIsOnPause = false;
        if (MXRConstant.exist) {
            this.finish();
        }
        if (mImageView2Dialog == null) {
            startScanAnimation(0);
            mBeepManager.updatePrefs();
            restartQRScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mCameraFailed) {
            return;
        }
        mIsOnPause = true;
        // Pause first, then drop pending messages, so the pause takes effect and no queued restart
        // or countdown tick follows it.
        pauseScan();
        closeScanAnimation();
        ((MainApplication) getApplicationContext()).setIsResetCamera(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Holding the activity lock means the native query is not destroyed and the camera is not
        // released while runnable2 is still matching; the query is destroyed even when the camera
        // failed.
        synchronized (this) {
            OpencvUtils.destoryQuery();
            if (mCameraFailed) {
                return;
            }
            releaseCamera();
        }
        ((MainApplication) getApplicationContext()).setIsResetCamera(true);
    }

    /**
     * Clearing mAutoFocusHandler drops a camera open that has not run yet and any pending focus
     * retries. Nulling mHandler makes the background threads' null checks stop further posts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScanline = false;
        if (mAutoFocusHandler != null) {
            mAutoFocusHandler.removeCallbacksAndMessages(null);
        }
        synchronized (this) {
            releaseCamera();
        }
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(this.toString());
        dismissCurrentDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private double oldDist;
    private double moveDist;

    /**
     * Moves of less than 50 px are ignored, and each full 50 px is one zoom step, clamped to the
     * maximum. For example, a space of 130 adds 2 and -120 subtracts 2, since the cast truncates
     * toward zero; errors from the camera parameters are caught and logged.
     */
    public void setZoom(double space) {
        if(Math.abs(space) < 50) return;
        Parameters params = mCamera.getParameters();
        if(! params.isSmoothZoomSupported()){
            try {
                int maxZoom = params.getMaxZoom();
                //不缩放
                if(maxZoom == 0) return;
                int zoom = params.getZoom();
                Log.i("setZoom","-----------------MAX:"+maxZoom+ "   params : "+zoom);
                int can = zoom + (int)(space/50);
                params.setZoom(can <= maxZoom ? can : maxZoom);
                mCamera.setParameters(params);
                Log.i("setZoom","Is support Zoom " + params.isZoomSupported());
            } catch (Exception e) {
                Log.i("setZoom","--------exception zoom");
                e.printStackTrace();
            }
        }else{
            Log.i("setZoom","--------the phone not support zoom");
        }
    }

    /**
     * Number of fingers currently down on the scanner view, tracked by onTouch.
     */
    private int point_num;
    /**
     * Returns true for every event, so the view it is attached to never passes touches on to other
     * handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("setZoom","come in = " + point_num);
        if(v.getId() == R.id.scanner_view){
            Log.i("setZoom","point_num = " + point_num);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    point_num = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    point_num ++;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    point_num --;
                    break;
                case MotionEvent.ACTION_UP:
                    point_num = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Zoom only applies with exactly two fingers. oldDist is set when the second
                    // finger goes down and moves to the current distance after each zoom step, so
                    // only new movement is added to the current zoom.
                    if(point_num == 2){
                        moveDist = spacing(event);
                        double space = moveDist - oldDist;
                        Log.i("setZoom","space = " + space);
                        setZoom(space);
                        if (Math.abs(space) >= 50) {
                            oldDist = moveDist;
                        }
                    }
                    break;
            }
        }

        return true;
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private double spacing(MotionEvent event) {
        if(event.getPointerCount() == 2){
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    /**
     * Posts HANDLE_SCAN_ANIM every two seconds until onDestroy clears mScanline.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            while (mScanline) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(HANDLE_SCAN_ANIM);
                }
                SystemClock.sleep(2 * 1000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwards the result to AndPermission so that mPermissionListener receives request

    }

    protected enum QrcodeType {
        TYPE_PREVIEW_TEST,//预览的二维码
        TYPE_AUDIT,//审核二维码
        TYPE_PUBLISTH,//已发布的书本的二维码
        TYPE_NEW_PREVIEW,
        TYPE_AUDIT_NEW,//新版的审核二维码
    }

    static {
        // Loads the native iconv library when the class is initialised, before any ZBar scanning
        // in this class runs.
        System.loadLibrary("iconv");
    }

}
