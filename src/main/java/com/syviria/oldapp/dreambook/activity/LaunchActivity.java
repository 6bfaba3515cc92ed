/*
 * Runs the app's launch screen: it asks for consent first, then starts the app's services, shows a
 * launch ad with a countdown, and finally opens the next screen. onCreate reads the stored consent
 * flag and shows LaunchDialog if consent is missing. onOk stores consent and starts analytics.
 * Both outcomes of the tag request in initTagData also call goToNextStep, which does nothing until
 * consent is given. goToNextStep starts the request queue, prepares the user, routes deep links,
 * refreshes the ad for the next launch and starts the countdown. When the countdown ends or the
 * skip button is tapped, handleNextPage picks the navigation guide, phone binding, age selection,
 * free book or main screen, and isBreakPage makes sure only one of these is opened.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.SelecteAgeActivity;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.meituan.android.walle.WalleChannelReader;
import com.syviria.collection.DataCollectService;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.DIYBook;
import com.syviria.oldapp.dreambook.model.ExternalLinkInfo;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.service.StartUpApplicationService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ApklCommentUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.util.share.LaunchSharePreference;
import com.syviria.oldapp.dreambook.view.dialog.LaunchDialog;
import com.syviria.oldapp.dreambook.webapi.TemporaryIdApi;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 这个Activity是做引导的
 */

@SuppressWarnings("Convert2Lambda")
public class LaunchActivity extends AppCompatActivity implements BaseServer.IServerGetDeviceListener, BookDetailUtils.BookDetail, LaunchDialog.LaunchInterface {

    private static final String   TAG                    = "LaunchActivity";
    /**
     * Message codes that onMXRHandler switches on, alongside UPDATE_PURCHASE_LOGS.
     */
    private static final int      GO_NAVIGATION          = 1001;
    private static final int      TIMER_GO_MAIN          = 1002;
    private static final int      TIMER_GO_NAVIGATION     = 1003;
    /**
     * Request code for the AndPermission request; mPermissionListener acts only on results that
     * carry this code.
     */
    private static final int      REQUEST_CODE_PERMISSION_MULTI = 1000;
    /**
     * Request code used when an ad click opens its target screen for a result.
     */
    private static final int      REQUEST_ONCLICK_ADS    = 1101;
    /**
     * Permissions re-requested from the permission dialog. The storage pair covers the launch
     * image kept under external storage.
     */
    public static final String[] PERMISSION             = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Template ids for appType. If the stored key is "-1", init resets appType to "1" when it
     * equals either of these.
     */
    private final String TEMPLATEID_RZK      = "6";
    private final String TEMPLATEID_ZS       = "5";
    /**
     * Set in onCreate from isFirstIn. When true, the countdown label stays hidden and
     * handleNextPage goes to the navigation guide instead of the main screen.
     */
    private       boolean    mIsFirstAccess       = false;
    /**
     * Created in goToNextStep and released in onDestroy. handleNextPage only navigates while it is
     * non-null, and an ad click sets it to null so the countdown can no longer navigate.
     */
    private       MXRHandler mHandler;
    /**
     * Launch timestamp used by TIMER_GO_MAIN to keep the splash on screen for at least two
     * seconds.
     */
    private       long       mCurrentTime;
    /**
     * String form of the logged-in user id, filled by initUser. "0" stands for the visitor account
     * and is also the key the device id is stored under.
     */
    private       String     mUserID = "";
    private       boolean    mHasRewardColorEgg           = false;
    /**
     * Set by handleNextPage once the countdown ends or is skipped. After that, a GO_NAVIGATION
     * message no longer navigates.
     */
    private       boolean    mIsTimerStopServerAccess = false;
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000, computed in int arithmetic. This is below
     * Integer.MAX_VALUE (2,147,483,647), so it does not overflow before being widened to long.
     */
    private final long INTERVAL_MILLIS       = 7 * 24 * 60 * 60 * 1000; // 7天毫秒数
    private       View              mContentView;
    private       RelativeLayout    mRlRoot;
    private       RelativeLayout    mRlTimeBackground;
    private       TextView          mTvTime;
    private       LinearLayout      mLlBottomLayout;
    /**
     * Deep-link data parsed by getExternalGUIDFromLink in goToNextStep.
     */
    private       ExternalLinkInfo  mExternalLinkInfo;
    /**
     * Sent by onGetCompleted once the server returns a device id. It makes onMXRHandler upload
     * purchase logs.
     */
    private final int               UPDATE_PURCHASE_LOGS = 1004;
    public final  int               REQ_BIND_PHONE       = 15;
    /**
     * Result code BindPhoneActivity returns on success. onActivityResult then saves the phone
     * number and resumes goMainActivity. Result 103 closes this screen instead.
     */
    private final int               RESULT_CODE          = 102;
    private       MXRFileListManager fileListManager;

    /**
     * Callback for BookDetailUtils.getBookDetail, which goToNextStep calls for partner deep links.
     * The main screen opens only when the book has a file-list URL; otherwise nothing happens here
     * and the launch screen stays.
     */
    @Override
    public void onDetailSuccess(final Book book) {
        if (book != null && !TextUtils.isEmpty(book.getFileListURL())) {
            fileListManager = new MXRFileListManager();
            // If the file list for this GUID is already stored, the else branch hands off right
            // away without a network round trip.
            if (!fileListManager.isLoaded(this, book.getGUID())) {
                Log.d("onDetailSuccess", "onDetailSuccess: 请求fileList文件接口");
                // Runs the file-list fetch on a plain thread so the main thread is not blocked.
                // The UI work is posted back below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookDownloadListUtils.getBookDownloadList(book.getGUID(), new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListSuccess(String json) {
                                if (json != null) {
                                    // The list reaches the code after the call through the json
                                    // field, which starts as "".
                                    LaunchActivity.this.json = json;
                                }

                            }

                            @Override
                            public void onListFailed(VolleyError msg) {
                                msg.printStackTrace();

                            }
                        }, true);
                        // Only a non-empty list is saved, so a failed fetch leaves any stored list
                        // untouched.
                        if (!TextUtils.isEmpty(json)) {
                            fileListManager.saveFileList(LaunchActivity.this, book.getGUID(), json);
                            Log.d("onDetailSuccess", "run: saveFileList到share ");
                        }
                        // Starting activities and showing toasts must happen on the UI thread, so
                        // the handoff is posted there.
                        LaunchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (book == null) {
                                    MethodUtil.getInstance().showCustomToast(LaunchActivity.this, getString(R.string.request_failed), 1);
                                    Log.d("onDetailSuccess", "");
                                } else {
                                    // Stores the book under ".file_external_book" for
                                    // MainManageActivity. onCreate removes this entry on the next
                                    // launch, so it only carries one handoff.
                                    FileKit.save(LaunchActivity.this, book, ".file_external_book");
                                    Log.d("onDetailSuccess", "onDetailSuccess: 保存文件数据");
                                    // Reuses the launching intent so the deep link's action, data
                                    // and extras reach MainManageActivity.
                                    Intent home = LaunchActivity.this.getIntent();
                                    home.setClass(LaunchActivity.this, MainManageActivity.class);
                                    LaunchActivity.this.startActivity(home);
                                    LaunchActivity.this.finish();
                                }
                                // init still runs after finish() has been requested, so the
                                // device-id and invite refresh work starts anyway.
                                init();
                            }
                        });


                    }
                }).start();
            } else {
                Log.d("onDetailSuccess", "onDetailSuccess: 保存文件数据");
                // Same handoff as the background branch, done at once because the file list is
                // already stored.
                FileKit.save(this, book, ".file_external_book");
                Intent home = getIntent();
                home.setClass(this, MainManageActivity.class);
                startActivity(home);
                finish();
            }

        }


    }

    @Override
    public void onDetailFailed(VolleyError error) {
    }

    @Override
    public void onCancel() {
        // Refusing the consent dialog kills the process, so no later startup step runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts analytics only after consent: it is called from onCreate when consent was stored
     * earlier, or from onOk. The app key comes from the manifest meta-data and the channel from
     * the value Walle wrote into the APK signing block.
     */
    private void initUMConfig() {
        String appkey = null;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appkey = applicationInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, appkey stays null and is passed to UMConfigure.init as
            // it is.
            e.printStackTrace();
        }
        String channel = WalleChannelReader.get(this, "UMENG_CHANNEL_VALUE");
        UMConfigure.init(this, appkey, channel, 1, null);
        // Queues StartUpApplicationService as JobIntentService work under job id 10999. Every
        // enqueue for that service must use the same id.
        StartUpApplicationService.enqueueWork(getApplicationContext(), StartUpApplicationService.class, 10999, new Intent());
    }

    @Override
    public void onOk() {
        // Consent is saved before startup continues, so the next launch skips LaunchDialog.
        isAgree = true;
        PreferenceKit.putBoolean(LaunchActivity.this, "isAgree", true);
        initUMConfig();
        // Continues the startup that goToNextStep refused to run while isAgree was false.
        goToNextStep();

    }

    /**
     * Holds the activity only weakly, so a pending message cannot keep a destroyed activity in
     * memory. Messages that arrive after the activity is collected are dropped.
     */
    private class MXRHandler extends Handler {
        private WeakReference<LaunchActivity> mSRActivity;

        public MXRHandler(LaunchActivity activity) {
            mSRActivity = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSRActivity != null && mSRActivity.get() != null) {
                mSRActivity.get().onMXRHandler(msg);
            }
        }
    }

    /**
     * Handles the delayed navigation and background messages sent to mHandler.
     */
    private void onMXRHandler(final Message msg) {
        switch (msg.what) {
            case TIMER_GO_MAIN:
                try {
                    if (mContentView != null) {
                        // Delay = 2000 − elapsed. For example, 600 ms after launch the delay is
                        // 1400 ms. Once more than 2000 ms have passed the delay is negative and
                        // the task runs right away.
                        mContentView.postDelayed(new Runnable() {// 保证开启动画执行至少2秒
                            @Override
                            public void run() {
                                goMainActivity();
                            }
                        }, 2000 - (System.currentTimeMillis() - mCurrentTime));
                    } else {
                        goMainActivity();
                    }
                } catch (Exception e) {
                }

                break;
            case TIMER_GO_NAVIGATION:
                goNavigation();
                break;
            case GO_NAVIGATION:
                // Ignored once handleNextPage has run, so a late message cannot open the guide a
                // second time.
                if (!mIsTimerStopServerAccess) {
                    goNavigation();
                }
                break;
            case UPDATE_PURCHASE_LOGS:
                // Moves the database read and the log upload off the main thread. The device id is
                // read again from the database for mUserID.
                Observable.just(1).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                DBUserManager dbUserManager = DBUserManager.getInstance();
                                final String deviceId = dbUserManager.getDeviceId(LaunchActivity.this, mUserID);
                                PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, mUserID, true, null);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onLaunchClick receive LaunchAdsModel events; onDestroy removes it.
        EventBus.getDefault().register(this);
        mCurrentTime = System.currentTimeMillis();
        // Keeps the inflated root so TIMER_GO_MAIN can post its delayed navigation on it.
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_launch_layout, null);
        setContentView(mContentView);
        // Without stored consent, startup halts at the dialog until onOk or onCancel is called.
        isAgree = PreferenceKit.getBoolean(this, "isAgree");
        if (!isAgree) {
            launchDialog = new LaunchDialog(this);
            launchDialog.setLaunchInterface(this);
            launchDialog.show();
        } else {
            initUMConfig();
        }
        // Must be read before initView, which uses it to decide whether to show the ad and the
        // countdown.
        mIsFirstAccess = MethodUtil.getInstance().isFirstIn(LaunchActivity.this);
        // Clears any book left by an earlier partner-link handoff, see onDetailSuccess.
        FileKit.remove(LaunchActivity.this, ".file_external_book");
        initView();
        initTagData();
        // Caches the login id and request header key for network code that reads UserCacheManage.
        UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
    }

    /**
     * Both outcomes continue startup. Success sets hasTag to false, so getTagData goes straight to
     * the main screen. An error leaves hasTag true, so the free-book page may be shown instead.
     */
    private void initTagData() {
        RetrofitClient.get().create(TemporaryIdApi.class).getTagGuides()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    public void onNext(String response) {
                        hasTag = false;
                        goToNextStep();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hasTag = true;
                        goToNextStep();
                    }
                });
    }


    /**
     * Default splash layer shown when there is no valid ad. adsOnClickEvent ignores taps while it
     * is visible.
     */
    private RelativeLayout   rl_default;
    private ImageView        ivAds;
    /**
     * Id of the cached ad, read from LaunchSharePreference. getLaunchImage compares it with the
     * server id to decide whether to download again, and adClick skips reporting when it is 0.
     */
    private int              adImageId = 0; // 0 表示广告没有id
    /**
     * Countdown length in seconds used by onTimeTask. It starts at 3 and is replaced by the stored
     * ad's value in initView.
     */
    private int              mShowSeconds = 3;
    /**
     * Current ad description. It is loaded from preferences in initView and replaced with fresh
     * server values in getLaunchImage.
     */
    private LaunchAdsModel   adsModel;
    private String           startDate;
    private String           endDate;
    private String           imageContent;
    /**
     * Ad target type used by the ad click, with valid values 1 to 15. imageContent holds that
     * target's argument.
     */
    private int              imageType = 0;
    /**
     * showSeconds from the latest server response. save() stores it for the next launch; the
     * running countdown keeps mShowSeconds.
     */
    private int              mSaveSeconds = 3;
    private LaunchDialog     launchDialog;
    /**
     * Countdown subscription. It is disposed on skip, ad click, goNavigation and onDestroy, so
     * onComplete cannot navigate again afterwards.
     */
    private Disposable       disposable;
    /**
     * Receives the BindDevice result. On success it sets the hot-point flag to 2, and
     * onGetCompleted binds only while the flag is 1, so a successful bind is not repeated.
     */
    private Handler mxrHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            final int what = msg.what;
            if (what == LINK_TO_DEVICE) {
                ARUtil.getInstance().setDeltaHotPointFlag(LaunchActivity.this, 2);
            }
        }

        ;
    };


    /**
     * 开屏页广告是否过期
     * 有两种情况 过了结束时间或者没到开始时间都是非法的
     *
     * @return
     */
    private boolean isAdOverTime() {
        if (adsModel != null) {
            String endDate = adsModel.getEndDate();
            if (!TextUtils.isEmpty(endDate)) {
                try {
                    if (DateUtil.parse(endDate).getTime() < System.currentTimeMillis()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String startDate = adsModel.getStartDate();
            if (!TextUtils.isEmpty(startDate)) {
                try {
                    if (DateUtil.parse(startDate).getTime() > System.currentTimeMillis()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 初始化界面及开屏广告
     */
    private void initView() {
        // Binds the views, wires the skip button, and picks between the cached ad image, the
        // remote ad image, a publisher launch icon or the default splash.
        rl_default = (RelativeLayout) findViewById(R.id.rl_default);
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mRlTimeBackground = (RelativeLayout) findViewById(R.id.relativelayout_launch_background);
        mTvTime = (TextView) findViewById(R.id.textview_launch_time);
        ivAds = (ImageView) findViewById(R.id.ivAds);
        mLlBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mRlTimeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disposing the countdown first keeps onComplete from calling handleNextPage a
                // second time.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                handleNextPage();
            }
        });
        // Hidden until the publisher check below decides whether the countdown applies.
        mRlTimeBackground.setVisibility(View.GONE);
        String publishId = ARUtil.getInstance().getPublishID(LaunchActivity.this);
        adsModel = LaunchSharePreference.getLaunchAds();
        // With publish id "0" the ad flow runs and the bottom bar shows. Any other id shows that
        // publisher's launch icon and hides the bottom bar.
        if ("0".equals(publishId)) {
            mRlRoot.setBackgroundColor(Color.WHITE);
            mLlBottomLayout.setVisibility(View.VISIBLE);
            adImageId = LaunchSharePreference.getAdsId();
            // Ads are shown only to returning users who have a stored ad id. Returning users
            // without an id get the default splash.
            if (!mIsFirstAccess && adImageId != 0) {
                final String localBitmapPath = getLocalBitmapPath();
                File file = new File(localBitmapPath);
                // Prefers the image saved on disk. When the file is missing, the image is shown
                // from its URL and downloaded so the next launch can use the local copy.
                if (file.exists()) {
                    if (!isAdOverTime()) {
                        LoadImageHelper.noCacheLocalImage(ivAds, getLocalBitmapPath());
                    } else {
                        rl_default.setVisibility(View.VISIBLE);
                    }
                } else {
                    //本地图片没有
                    if (!isAdOverTime()) {
                        LoadImageHelper.noCacheLocalImage(ivAds, adsModel.getImageUrl());
                        downloadImageByVolley(adsModel.getImageUrl());
                    } else {
                        rl_default.setVisibility(View.VISIBLE);
                    }
                }
            } else if (!mIsFirstAccess) {
                rl_default.setVisibility(View.VISIBLE);
            }
            // Copies the stored ad's type, target and duration, so the countdown and click
            // handling use the ad that is currently shown.
            imageType = adsModel.getImageType();
            imageContent = adsModel.getImageContent();
            mShowSeconds = adsModel.getShowSeconds();
            mTvTime.setText(mShowSeconds + getString(R.string.pass_ad_second));

            // First launches go to the guide without a countdown, so the skip button stays hidden.
            if (mIsFirstAccess) {
                mRlTimeBackground.setVisibility(View.GONE);
            } else {
                mRlTimeBackground.setVisibility(View.VISIBLE);
            }
            ivAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeat taps so the target screen is not opened twice.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    adsOnClickEvent(adsModel);
                }
            });
        } else {
            // A non-"0" publisher shows its own launch icon unless the stored ad's date window has
            // lapsed.
            if (!isAdOverTime()) {
                String localBitmapPath = MethodUtil.getInstance().getLaunchIconPath(this, publishId);
                LoadImageHelper.noCacheLocalImage(ivAds, localBitmapPath);
                mLlBottomLayout.setVisibility(View.GONE);
            } else {
                rl_default.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * Works out the source key: the APK comment if present, otherwise a built-in constant. If the
     * key is not "-1" and no device id is stored, it reports the install and requests a device id,
     * which comes back through onGetCompleted or onGetFailed. The invite refresh always runs on a
     * new thread.
     */
    private void init() {
        SharedPreferences spf = getSharedPreferences("", MODE_PRIVATE);
        String internalBookKey = ApklCommentUtils.readComment(this);
        if (TextUtils.isEmpty(internalBookKey)) {
            internalBookKey = MXRConstant.INTERNAL_BOOK_KEY;
        }
        final String key;
        // When DOWNLOAD_INTERNAL_BOOK is set, the key is null and the device-id branch below runs.
        if (!MXRConstant.DOWNLOAD_INTERNAL_BOOK) {
            key = spf.getString("InternalBookKey", Cryption.encryptionToStr(internalBookKey, true));
        } else {
            key = null;
        }

        // Key "-1" skips the install report and only resets a template appType back to "1".
        if (!TextUtils.isEmpty(key) && "-1".equals(key)) {
            String appType = spf.getString("appType", "1");
            if (appType.equals(TEMPLATEID_RZK) || appType.equals(TEMPLATEID_ZS)) {
                spf.edit().putString("appType", "1").commit();
            }
        } else {
            final DBUserManager dbUser = DBUserManager.getInstance();
            final String devId = dbUser.getDeviceId(LaunchActivity.this, mUserID);
            // The install is reported only while no device id is stored for mUserID, which
            // normally means once per install.
            if (TextUtils.isEmpty(devId)) {
                statisticInstall(internalBookKey);
                ConnectServerFacade.getInstance().getDeviceID(this, "2", MethodUtil.getInstance().getDeviceMsg());
            }
        }

        Observable.just(1).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        RefreshInviteManager refreshInviteManager = new RefreshInviteManager(LaunchActivity.this);
                        refreshInviteManager.refresh();
                    }
                });
    }

    /**
     * 统计设备安装渠道
     */
    private void statisticInstall(final String key) {
        // Reports the install source with sourceID set to the key and sourceType "1". The body is
        // built through encryptionBody, and the response is only checked for the written-off case.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.STATISTIC_INSTALL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //判断串货逻辑
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {
                            return;
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sourceID", key);
                params.put("sourceType", "1");
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Reuses the launching intent when there is one, so deep-link data reaches MainManageActivity.
     */
    private void startMainActivity() {
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent(LaunchActivity.this, MainManageActivity.class);
        } else {
            intent.setClass(LaunchActivity.this, MainManageActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Set once a destination has been chosen. goMainActivity, goNavigation and adsOnClickEvent
     * return early when it is set, so the countdown end, the skip button, an ad tap and handler
     * messages can open only one screen.
     */
    private boolean isBreakPage;

    /**
     * A logged-in user with no bound phone is sent to BindPhoneActivity for a result. isBreakPage
     * is not set on that path, so onActivityResult can call this method again.
     */
    private void goMainActivity() {
        if (isBreakPage) {
            return;
        }
        if (MethodUtil.getInstance().isUserLogin(this)) {
            User user = MXRDBManager.getInstance(this).getUserIfExist();
            if (user != null && TextUtils.isEmpty(user.getBindPhone())) {
                Intent intentBindPhone = new Intent(LaunchActivity.this, com.syviria.oldapp.dreambook.activity.BindPhoneActivity.class);
                intentBindPhone.putExtra("from_launch", true);
                startActivityForResult(intentBindPhone, REQ_BIND_PHONE);
                return;
            }
        }
        isBreakPage = true;
        String age = MXRDBManager.getInstance(this).getLoginAge();
        // A usable age is non-null, non-empty and free of "-", and is not "0". For example, "8"
        // goes to getTagData, while "0" or "-1" go to age selection.
        if (age != null && !age.contains("-") && !age.equals("") && !age.equals("0") && !age.equals("-1")) {
            getTagData();
        } else {
            User user = MXRDBManager.getInstance(this).getUserIfExist();
            // Before age selection, a real account (id not 0) is written back through updateUser;
            // the visitor is left as stored.
            if (user.getUserID() != 0) {
                MXRDBManager.getInstance(this).updateUser(user);
            }
            startActivity(new Intent(this, SelecteAgeActivity.class));
            finish();
        }
    }

    private void getTagData() {
        // hasTag stays true only when the tag request failed. Then the free-book page opens once,
        // until the ".has_get_give_book" flag is set, which happens outside this class.
        if (hasTag) {
            boolean hasGiveFreeBook = PreferenceKit.getBoolean(getBaseContext(), ".has_get_give_book", false);
            if (!hasGiveFreeBook) {
                startActivity(new Intent(getBaseContext(), FreeBookActivity.class));
                finish();
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * Same age routing as goMainActivity, but without the bind-phone step or the isBreakPage
     * guard. It is used by onLaunchClick.
     */
    private void goMainActivityNoAnimation() {
        String age = MXRDBManager.getInstance(this).getLoginAge();
        if (age != null && !age.contains("-") && !age.equals("") && !age.equals("0") && !age.equals("-1")) {
            getTagData();
        } else {
            User user = MXRDBManager.getInstance(this).getUserIfExist();
            if (user.getUserID() != 0) {
                MXRDBManager.getInstance(this).updateUser(user);
            }
            startActivity(new Intent(this, SelecteAgeActivity.class));
            finish();
        }
    }

    /**
     * Opens the navigation guide and passes on only the action and data of the launching intent;
     * extras are not copied.
     */
    private void goNavigation() {

        if (isBreakPage) {
            return;
        }
        // Stops the countdown so its completion cannot navigate again after this screen finishes.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        isBreakPage = true;
        Intent intent = getIntent();
        if (intent == null) {
            startActivity(new Intent(LaunchActivity.this, NewNavigationActivity.class));
            finish();
        } else {
            Intent _intent = new Intent(LaunchActivity.this, NewNavigationActivity.class);
            _intent.setAction(intent.getAction());
            _intent.setData(intent.getData());
            startActivity(_intent);
            finish();
        }
    }

    /**
     * Any LaunchAdsModel posted on the default bus while this screen is registered sends the user
     * on through goMainActivityNoAnimation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchClick(LaunchAdsModel adsModelC) {// 点击事件
        goMainActivityNoAnimation();
    }

    @Override
    protected void onResume() {
        // Reports the resume to analytics and restarts the one-minute behaviour timer.
        MobclickAgent.onResume(LaunchActivity.this);
        OneMinuteBehaviorManager.getInstance().setmStartTime(System.currentTimeMillis());
        // The ad is applied again only for returning users whose cached image file exists and is
        // not empty. It uses the ad id and showSeconds set up by initView.
        if (!mIsFirstAccess && (isBitmapSave())) {
            boolean isAdOverTime = isAdOverTime();
            if (adImageId != 0) {
                final String localBitmapPath = getLocalBitmapPath();
                File file = new File(localBitmapPath);
                if (file.exists()) {
                    if (!isAdOverTime) {
                        LoadImageHelper.noCacheLocalImage(ivAds, getLocalBitmapPath());
                    } else {
                        rl_default.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!isAdOverTime) {
                        LoadImageHelper.noCacheLocalImage(ivAds, adsModel.getImageUrl());
                    } else {
                        rl_default.setVisibility(View.VISIBLE);
                    }
                }
            } else if (!mIsFirstAccess) {
                rl_default.setVisibility(View.VISIBLE);
            }
            mTvTime.setText(mShowSeconds + getString(R.string.pass_ad_second));
            if (mIsFirstAccess) {
                mRlTimeBackground.setVisibility(View.GONE);
            } else {
                mRlTimeBackground.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Paired with MobclickAgent.onResume for session tracking.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages and nulling the handler stops queued navigation, and also
        // makes handleNextPage do nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Parses a VIEW intent's data in one of two query forms: GUID with key, or guid with type. For
     * example, "?GUID=abc&key=x" gives guid abc and key x. Returns null for other actions or
     * missing data.
     */
    private ExternalLinkInfo getExternalGUIDFromLink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                ExternalLinkInfo externalLinkInfo = new ExternalLinkInfo();
                String guid = uri.getQueryParameter("GUID");
                String type;
                if (!TextUtils.isEmpty(guid)) {
                    // Only the uppercase GUID form records the EcunTecherOpen extra, and it stores
                    // it together with that GUID.
                    boolean ecunTecherOpen = intent.getBooleanExtra("EcunTecherOpen", false);
                    ARUtil.getInstance().setEcunTecherOpen(this, ecunTecherOpen, guid);
                    type = uri.getQueryParameter("key");
                } else {
                    guid = uri.getQueryParameter("guid");
                    type = uri.getQueryParameter("type");
                }
                externalLinkInfo.setGuid(guid);
                externalLinkInfo.setKey(type);

                if (guid != null && type != null) {
                    Log.i("Test", guid);
                    Log.i("Test", type);
                }
                // A partner link opened while logged out goes straight to the main screen. The
                // info is still returned, so goToNextStep also runs its own check.
                if (ARUtil.getInstance().getEcunTecherOpen(this) && !MethodUtil.getInstance().isUserLogin(this)) {
                    //外部合作方传过来的, 未登录时直接跳转到main界面 (已登录时先获取图书详情, 见goToNextStep)
                    Log.d(TAG, "getExternalGUIDFromLink: 直接跳转至main");
                    intent.setClass(LaunchActivity.this, MainManageActivity.class);
                    intent.putExtra("", true);
                    intent.putExtra("Message", false);
                    startActivity(intent);
                    finish();
                }
                return externalLinkInfo;
            }
        }
        return null;
    }

    /**
     * Reads the login id. On a fresh install with no login and no visitor, it saves a visitor user
     * with id 0 and real-login flag 0, so later code always finds a user record.
     */
    private void initUser() {
        MXRDBManager dbManager = MXRDBManager.getInstance(LaunchActivity.this);
        mUserID = String.valueOf(dbManager.getLoginUserID());// 查询当前数据库 ，取出登录账号ID
        if (mUserID.equals("0") && !MethodUtil.getInstance().isUserLogin(this)
                && !DBUserManager.getInstance().isVisitorExist(LaunchActivity.this)) {// 判断当前时候否第一次安装--是:创建游客账号
            User user = new User();
            user.setLogin(true);
            user.setUserID(0);
            user.setIsRealLogin(0);

            dbManager.saveUser(user);

        }
    }

    /**
     * Receives the device id requested in init. It schedules the purchase-log upload, stores the
     * id under mUserID, and binds the device for a non-visitor user while the hot-point flag is 1.
     */
    @Override
    public void onGetCompleted(String deviceID) {
        if (deviceID != null) {
            // mHandler exists only after goToNextStep. Without it the purchase-log upload is
            // skipped, but the id is still stored.
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = deviceID;
                msg.what = UPDATE_PURCHASE_LOGS;
                msg.sendToTarget();
            }
            DBUserManager.getInstance().setDeviceId(this, mUserID, deviceID); // 将取出的设备的ID保存到本地
            if (!"0".equals(mUserID)) {
                if (ARUtil.getInstance().getDeltaHotPointFlag(LaunchActivity.this) == 1) {
                    BindDevice(mUserID, deviceID);
                }
            }
        }
    }

    @Override
    public void onGetFailed(String error) {
        MXRDebug.print(error);
    }

    /**
     * Fetches the coin rewards, decrypts the Body, and saves six counts in the order tpos, share,
     * register, qrcode, shareToFriends, shareToMoment. Missing keys become 0 through optInt.
     */
    private void getGiftCoinNum() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_GIFT_COIN_NUM, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, URLS.GET_GIFT_COIN_NUM + "---------------------------------");
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String body = response.optString("Body");
                        String s = Cryption.decryption(body);
                        try {
                            JSONObject json = new JSONObject(s);
                            int tpos = json.optInt("tpos");
                            int share = json.optInt("share");
                            int register = json.optInt("register");
                            int qrcode = json.optInt("qrcode");
                            int shareToFriends = json.optInt("shareToFriends");
                            int shareToMoment = json.optInt("shareToMoment");
                            // The position of each count in this array is the order it is saved
                            // in, so readers must use the same order.
                            int[] coins = {tpos, share, register, qrcode, shareToFriends, shareToMoment};
                            ARUtil.getInstance().saveGiftCoinNum(LaunchActivity.this, coins);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.printServerError(error, URLS.GET_GIFT_COIN_NUM);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    //更新定制图书书籍状态
    private void updateDiyBookState() {
        // The user id is encrypted, Base64-encoded and appended to the list URL. The request is
        // sent only when goToNextStep finds local DIY books.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_DIYBOOK_LIST + Base64.encode(Cryption.encryption(mUserID, true)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, URLS.GET_DIYBOOK_LIST + "---------------------------------");
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        //解析数据
                        String body = response.optString("Body");
                        String result = Cryption.decryption(body);
                        try {
                            List<DIYBook> list = JSON.parseArray(result, DIYBook.class);
                            updateBookStateByGuid(list);
                        } catch (com.alibaba.fastjson.JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * For each listed book also found in the local database, status 2 is left alone, status 3 sets
     * download state -6, and any other status sets download state 3. For example, a stored book
     * with status 1 ends up with state 3. Books not in the database are skipped.
     */
    public void updateBookStateByGuid(List<DIYBook> list) {

        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DIYBook book = list.get(i);
            MXRDBManager manager = MXRDBManager.getInstance(LaunchActivity.this);
            if (manager.getBook(book.getBookGUID()) != null) {
                if (book.getBookStatus() == 2) {
                    continue;
                } else if (book.getBookStatus() == 3) {
                    MXRDBManager.getInstance(LaunchActivity.this).updateDownloadStateForBook(book.getBookGUID(), -6);
                } else {
                    MXRDBManager.getInstance(LaunchActivity.this).updateDownloadStateForBook(book.getBookGUID(), 3);
                }
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Success continues startup. On failure exactly one dialog appears, because the two checks
     * below test opposite conditions: a re-request when nothing is permanently denied, otherwise a
     * trip to the settings page.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {
                goToNextStep();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {

                // 是否有不再提示并拒绝的权限。
                if (!AndPermission.hasAlwaysDeniedPermission(LaunchActivity.this, deniedPermissions)) {
                    MaterialDialogUtil.getDialogCtrlView(LaunchActivity.this).getBuilder()
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .title(R.string.title_dialog_tips)
                            .titleGravity(GravityEnum.START)
                            .titleColor(getResources().getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_failed_centent)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Asks again with the same request code and listener, so the
                                    // result comes back to this listener.
                                    AndPermission.with(LaunchActivity.this)
                                            .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                                            .permission(PERMISSION)
                                            .callback(mPermissionListener).send();
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(getResources().getString(R.string.btn_dialog_no_permission))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    // Declining closes the launch screen without continuing
                                    // startup.
                                    finish();
                                }
                            })
                            .show();
                }
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(LaunchActivity.this, deniedPermissions)) {
                    MaterialDialogUtil.getDialogCtrlView(LaunchActivity.this).getBuilder()
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .title(R.string.title_dialog)
                            .titleGravity(GravityEnum.START)
                            .titleColor(getResources().getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_failed)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Opens this app's details page in system settings, then
                                    // closes the launch screen; the user has to start the app
                                    // again afterwards.
                                    startActivityForResult(intent, 999);
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .negativeText(getResources().getString(R.string.btn_dialog_no_permission))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind-phone request is handled. Any other result leaves the user on the launch
        // screen with isBreakPage still unset.
        if (requestCode == REQ_BIND_PHONE && resultCode == RESULT_CODE) {
            String phoneNum = data.getStringExtra("phone_number");
            if (!TextUtils.isEmpty(phoneNum)) {
                User user = MXRDBManager.getInstance(this).getUserIfExist();
                user.setBindPhone(phoneNum);
                MXRDBManager.getInstance(this).saveUser(user);
            }
            // Runs the routing again now that the phone number is saved. With the number present,
            // the bind-phone step passes.
            goMainActivity();
        } else if (requestCode == REQ_BIND_PHONE && resultCode == 103) {
            LaunchActivity.this.finish();
        }

    }

    /**
     * Consent flag read in onCreate and set in onOk. goToNextStep returns at once while it is
     * false.
     */
    boolean isAgree;
    /**
     * Set by initTagData and read by getTagData to decide whether the free-book page may open.
     */
    boolean hasTag = true;
    /**
     * Written by the file-list callback and read on the same worker thread in onDetailSuccess.
     */
    private String json="";

    /**
     * The main startup sequence. It is reached from onOk, from both outcomes of the tag request
     * and from the permission listener, and only the consent check gates it.
     */
    private void goToNextStep() {
        if (!isAgree) return;
        ((MainApplication) getApplicationContext()).registerReceiver();
        // The request queue must be set up and started here, before getGiftCoinNum and the other
        // requests below add to it.
        VolleyManager.getInstance().init(getApplicationContext());
        VolleyManager.getInstance().start();

        ARUtil.getInstance().getNeedRequestPosition(this);
        getGiftCoinNum();
        // Must run before getDiyBooks and the handler steps, because they read the mUserID it
        // sets.
        initUser();
        List<Book> diyBooks = MXRDBManager.getInstance(LaunchActivity.this)
                .getDiyBooks(mUserID);
        if (diyBooks != null && diyBooks.size() > 0) {
            updateDiyBookState();
        }

        // From this point handleNextPage may navigate, since it needs a non-null mHandler.
        mHandler = new MXRHandler(LaunchActivity.this);
        ((MainApplication) getApplicationContext()).setUUID(LaunchActivity.this);
        mExternalLinkInfo = getExternalGUIDFromLink(getIntent());
        // A deep link with a GUID first requires a login. A partner link then fetches book
        // details, which continue in onDetailSuccess; any other link goes straight to the main
        // screen.
        if (mExternalLinkInfo != null && !TextUtils.isEmpty(mExternalLinkInfo.getGuid())) {
            if (!MethodUtil.getInstance().isUserLogin(LaunchActivity.this)) {
                MethodUtil.getInstance().goLogin(LaunchActivity.this);
            } else {
                if (ARUtil.getInstance().getEcunTecherOpen(LaunchActivity.this)) {
                    //外部合作方传过来的 先获取图书详情
                    Log.d(TAG, "goToNextStep: 示例合作方跳转进来");
                    BookDetailUtils.getBookDetail(mExternalLinkInfo.getGuid(), LaunchActivity.this, false, true);
                } else {
                    Log.d(TAG, "goToNextStep: 没有获取到外部跳转信息");
                    Intent intent = getIntent();
                    intent.setClass(LaunchActivity.this, MainManageActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

        } else {
            // init runs only when there is no deep-link GUID. In the partner case it runs later
            // from onDetailSuccess.
            init();
        }
        MethodUtil.getInstance().initUserInfo(this);
        DataCollectService.startDataCollectionService(this, DataCollectService.ACTION_GET_REGULATION);
        // Refreshes the stored ad for the next launch. The countdown then starts on the ad already
        // shown.
        getLaunchImage();
        onTimeTask();

    }

    /**
     * Emits ticks 0 to mShowSeconds−1 on the main looper, the first after one second and then one
     * per second. With 3 the label reads 3, 2, 1, and onComplete calls handleNextPage after about
     * three seconds. A count of 0 completes after the first delay without any ticks.
     */
    protected void onTimeTask() {
        Observable.intervalRange(0, mShowSeconds, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.from(getMainLooper()))
                .observeOn(AndroidSchedulers.from(getMainLooper()))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that a skip, an ad tap, navigation or onDestroy can cancel the
                        // countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        long l = mShowSeconds - tick;
                        mTvTime.setText(l + getString(R.string.pass_ad_second));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handleNextPage();
                    }
                });
    }


    /**
     * 处理跳转操作
     */
    private void handleNextPage() {
        mIsTimerStopServerAccess = true;
        if (!mIsFirstAccess) {
            if (mHandler != null) {
                goMainActivity();
            }
        } else {
            if (mHandler != null) {
                goNavigation();
            }
        }
    }

    /**
     * What codes for the BindDevice result sent to mxrHandler. Only LINK_TO_DEVICE changes
     * anything.
     */
    private final int LINK_TO_DEVICE = 1;
    private final int LINK_TO_DEVICE_FAILED = 2;


    /**
     * Posts userId and deviceId in an encrypted body. If the Header's ErrCode is 0, mxrHandler
     * sets the hot-point flag to 2.
     */
    public void BindDevice(final String userId, final String deviceId) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BIND_DEVICE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, URLS.BIND_DEVICE + "---------------------------------");
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String header = response.optString("Header");
                        try {
                            JSONObject obj = new JSONObject(header);
                            if (Integer.parseInt(obj.getString("ErrCode")) == 0) {
                                mxrHandler.sendEmptyMessage(LINK_TO_DEVICE);
                            } else {
                                mxrHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Asks the server for the current ad. An ErrCode of 404 clears the stored ad, its id and the
     * image file. On success it merges the fields into the stored model, then either clears the ad
     * if its date window has lapsed or stores the model and downloads the image when the id
     * differs.
     */
    public void getLaunchImage() {
        Log.d(TAG, URLS.GET_AD_IMAGE);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_AD_IMAGE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, URLS.GET_AD_IMAGE + "---------------------------------");
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                JSONObject json = response.getJSONObject("Header");
                                int errorCode = json.optInt("ErrCode");
                                if (errorCode == 404) {
                                    LaunchSharePreference.setLaunchAds(null);
                                    LaunchSharePreference.setAdsId(0);
                                    FileOperator.delFile(LaunchActivity.getLocalBitmapPath());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        try {
                            // Success bodies are encrypted, so they are decrypted before parsing.
                            String body = Cryption.decryption(response.getString("Body"));
                            Log.d("LaunchActivitytest", body);
                            JSONObject json = new JSONObject(body);
                            String imageUrl = json.optString("imageUrl");
                            String name = json.optString("name");
                            int advertId = json.optInt("");
                            imageContent = json.optString("content");
                            imageType = json.optInt("type");
                            mSaveSeconds = json.optInt("showSeconds");
                            startDate = json.optString("startDate");
                            endDate = json.optString("endDate");
                            LaunchAdsModel adsModel = LaunchSharePreference.getLaunchAds();
                            adsModel.setImageContent(imageContent);
                            adsModel.setImageType(imageType);
                            adsModel.setShowSeconds(mSaveSeconds);
                            adsModel.setName(name);
                            adsModel.setStartDate(startDate);
                            adsModel.setEndDate(endDate);
                            adsModel.setImageUrl(imageUrl);
                            // The field must be updated first, because isAdOverTime reads the
                            // field and should check the new dates.
                            LaunchActivity.this.adsModel = adsModel;
                            if (isAdOverTime()) {
                                LaunchSharePreference.setLaunchAds(null);
                                LaunchSharePreference.setAdsId(0);
                                FileOperator.delFile(LaunchActivity.getLocalBitmapPath());
                            } else {
                                LaunchSharePreference.setLaunchAds(adsModel);
                                //开屏广告id  判断id是否一样
                                if (advertId == adImageId && TextUtils.equals(adsModel.getImageUrl(), imageUrl)) {
                                    return;
                                } else {
                                    downloadImageByVolley(imageUrl);
                                    // The image response arrives asynchronously after this method
                                    // returns, so save() persists this new id rather than the old
                                    // one.
                                    adImageId = advertId;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }

                }) {
            @Override
            public byte[] getBody() {
                // The request body is an empty parameter map passed through encryptionBody.
                HashMap<String, Object> params = new HashMap<String, Object>();
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Ignores taps while the default splash is shown, when the type is outside 1 to 15, or after a
     * destination was chosen. Otherwise it stops the countdown, reports the click, and nulls
     * mHandler so the countdown cannot navigate, then opens the target. The launch screen itself
     * stays open.
     */
    private void adsOnClickEvent(LaunchAdsModel adsModel) {
        if (rl_default.getVisibility() == View.VISIBLE) {
            return;
        }
        if (adsModel.getImageType() > 15 || adsModel.getImageType() <= 0) {
            return;
        }
        if (isBreakPage) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        MobclickAgent.onEvent(this, "");
        adClick(adImageId);
        isBreakPage = true;
        mHandler = null;
        mRlTimeBackground.setVisibility(View.GONE);
        Log.e(TAG, "adsOnClickEvent: " + adsModel.getImageType());
        switch (adsModel.getImageType()) {
            case 1://web
                String url = adsModel.getImageContent();
                // The web target gets the app version, type and user id added as URL parameters
                // before routing.
                url = UrlHelper.addVersionAndType(this, url);
                url = UrlHelper.addUserId(this, url);
                // Coupon-center pages open in their own web screen for a result.
                if (url.contains("/vue/#/coupons/center")) {
                    ARouter.getInstance().build("/oldApp/X5WebCouponCenterActivity")
                            .withString("MessageUrl", url)
                            .withBoolean("isFromLaunch", true)
                            .navigation(this, REQUEST_ONCLICK_ADS);
                } else if (url.contains("")) {
                    ARouter.getInstance().build("/oldApp/PocketStoryActivity")
                            .withString("MessageUrl", url)
                            .navigation();
                } else {
                    ARouter.getInstance().build("/oldApp/MessagePushContentActivity")
                            .withInt("mCurrentPage", 4)
                            .withString("comeFrom", "just_url")
                            .withString("MessageUrl", url)
                            .withString("shareBitmapUrl", adsModel.getImageUrl())
                            .withString("shareTitle", adsModel.getName())
                            .withBoolean("isFromLaunch", true)
                            .navigation(this, REQUEST_ONCLICK_ADS);
                }
                break;
            case 2: // vip
                ARouter.getInstance().build("/userinfo/VipNewActivity")
                        .withBoolean("isFromLaunch", true)
                        .navigation(this, REQUEST_ONCLICK_ADS);
                break;
            case 3:// 好友邀请
                ARouter.getInstance().build("/oldApp/X5WebPopularityActivity")
                        .withBoolean("formInviteFriend", true)
                        .withBoolean("isFromLaunch", true)
                        .navigation(this, REQUEST_ONCLICK_ADS);
                break;
            case 4:// topic
                ARouter.getInstance().build("/oldApp/TopicPageActivity")
                        .withInt("topicId", Integer.parseInt(adsModel.getImageContent()))
                        .navigation();
                break;
            case 5:// exam qa
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this);
                } else {
                    // Content "0" opens QA; any other value opens the exam screen. A logged-out
                    // user is sent to login instead.
                    if ("0".equals(adsModel.getImageContent())) {
                        ARouter.getInstance().build("/oldApp/QAActivity")
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/oldApp/ExamActivity")
                                .navigation();
                    }
                }
                break;
            case 6:// 标签书籍列表
                ARouter.getInstance().build("/oldApp/BooksActivity")
                        .withInt("tagId", Integer.parseInt(adsModel.getImageContent()))
                        .withInt("download_source_type", 6)
                        .withString("laypertype", "one_layer")
                        .navigation();
                break;
            case 7:// book detail
                // An empty book GUID makes the tap do nothing, apart from the state changes made
                // before the switch.
                if (!TextUtils.isEmpty(adsModel.getImageContent())) {
                    ARouter.getInstance().build("/oldApp/BookDetailActivity")
                            .withString("bookGUID", adsModel.getImageContent())
                            .withInt("download_source_type", 11)
                            .navigation();
                }
                break;
            case 8: //书籍搜索
                ARouter.getInstance().build("/oldApp/BookSearchActivity")
                        .withString("pressID", "-1")
                        .withString("searchKey", adsModel.getImageContent())
                        .withInt("from", 0)
                        .navigation();
                break;
            case 9:// 普通课程
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this);
                } else {
                    ARouter.getInstance().build("/classroom/ClassInfoActivity")
                            .withInt("courseId", Integer.parseInt(adsModel.getImageContent()))
                            .navigation();
                }
                break;
            case 10://视频讲堂
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this);
                } else {
                    ARouter.getInstance().build("/classroom/VideoClassListActivity")
                            .withInt("courseId", Integer.parseInt(adsModel.getImageContent()))
                            .navigation();
                }
                break;
            case 11: //摇奖
                MobclickAgent.onEvent(LaunchActivity.this, "");
                ARouter.getInstance().build("/bookCity/SwingLuckyBagActivity")
                        .navigation();
                break;
            case 12: //摇蛋
                // Stores the egg URL in a shared static field, and falls back to the default egg
                // URL when the ad gives none.
                UrlConstant.EGG_URL = adsModel.getImageContent();
                if (TextUtils.isEmpty(UrlConstant.EGG_URL))
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;
                MobclickAgent.onEvent(LaunchActivity.this, "");
                ARouter.getInstance().build("/oldApp/SwingEggWebViewActivity")
                        .withString("url", UrlConstant.EGG_URL)
                        .navigation();
                break;
            case 13: // 会员套餐
                ARouter.getInstance().build("/userinfo/VipPackageActivity")
                        .navigation();
                break;
            case 14: //购币
                // Opens the coin recharge screen with TYPE 1.
                Intent intentItemType = new Intent(LaunchActivity.this, RechargeActivity.class);
                intentItemType.putExtra("TYPE", 1);
                intentItemType.putExtra("", 0);
                startActivity(intentItemType);
                break;
            case 15:
                //首冲
                ARouter.getInstance().build("/bookCity/ShowFirstChargeActivity").navigation();
                break;
            default:
                break;
        }
    }

    /**
     * 下载广告图片
     */
    private void downloadImageByVolley(final String str) {
        RequestQueue queue = Volley.newRequestQueue(this);
        ImageRequest request = new ImageRequest(str, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Log.d("LaunchActivitytest", "ad picture response success");
                save(str, response);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LaunchActivitytest", "ad picture response error");
            }
        });
        queue.add(request);
    }

    /**
     * 保存图片
     */
    private void save(String url, Bitmap bm) {
        File f = null;
        // Writes the image as a JPEG at quality 90 to Launch.jpg under 4DBookStore, creating that
        // one directory level if needed. It then stores the current adImageId and a new ad model
        // built from the download URL, content, type and mSaveSeconds.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "4DBookStore";
        f = new File(getLocalBitmapPath());
        FileOutputStream fOut = null;
        try {
            // mkdir creates only the last directory level, so external storage must already exist.
            if (!new File(dir).exists()) {
                new File(dir).mkdir();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            fOut = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        String absolutePath = Environment.getExternalStorageDirectory() + File.separator + "4DBookStore";
        Log.d("LaunchActivitytest", "save dir is： " + absolutePath);
        // The ad id and model are stored only after the write, so a stored id points to an image
        // that has been attempted.
        LaunchSharePreference.setAdsId(adImageId);
        LaunchSharePreference.setLaunchAds(new LaunchAdsModel(url, imageContent, imageType, mSaveSeconds));

    }

    /**
     * The single cache path for the ad image. initView, onResume, getLaunchImage, save and
     * isBitmapSave all use this same file.
     */
    public static String getLocalBitmapPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "4DBookStore" + File.separator + "Launch.jpg";
    }

    @Deprecated
    private void getCoinByFirstInstall(final String devId) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.FIRST_INSTALL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response)) {// 判断串货
                            return;
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        ((MainApplication) getApplication()).setGetCoinByInstall(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.printServerError(error, URLS.FIRST_INSTALL);
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("deviceId", devId);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(request);
    }

    @Deprecated
    public static Bitmap getLoacalBitmap() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getLocalBitmapPath());
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a non-empty file, so a file that was created but never written counts as not saved.
     */
    public static boolean isBitmapSave() {
        String localBitmapPath = getLocalBitmapPath();
        File file = new File(localBitmapPath);
        return file.exists() && file.length() > 0;
    }

    /**
     * Reports an ad tap with the ad id. Id 0 means there is no server id, so nothing is sent.
     */
    public void adClick(int adImageId) {
        if (adImageId == 0) {
            return;
        }
        final int advertId = adImageId;
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.AD_CLICK, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ResponseHelper.isWrittenOffResponse(LaunchActivity.this, response);// 判断串货
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("advertId", advertId);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    public void tmp(View view) {
    }
}
