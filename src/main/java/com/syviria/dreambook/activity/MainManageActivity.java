/*
 * Hosts the app's main tabbed screen: it swaps the shelf, store, found and personal fragments
 * inside one content area and highlights the matching tab. At start-up it registers push tags,
 * broadcast receivers and event-bus subscribers, and sends several one-shot server requests.
 * Volley callbacks, the single-thread executor and RxJava work hand results back through
 * mainHandler, whose codes 1, 2, 3, 8 and 1002 show dialogs, refresh the found tab, look up device
 * activations and re-queue books. Imported and scanned books pass through handleImportedBooks and
 * then downloadBook. The stopped flag, set in onStop and cleared in onResume, holds back handler
 * work while the screen is hidden, and onDestroy undoes what onCreate registered.
 */
package com.syviria.dreambook.activity;

import com.syviria.dreambook.util.MXRFileListManager;

import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syviria.collection.DataCollectService;
import com.syviria.collection.config.CollectionConfig;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.bus.EventBus;
import com.syviria.dreambook.bus.ShelfEventBus;
import com.syviria.oldapp.dreambook.manager.TagListManager;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.BookMyFragment;
import com.syviria.dreambook.fragment.BookSecondFragment;
import com.syviria.dreambook.fragment.ShelfPageFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.dreambook.model.ConfigModel;
import com.syviria.dreambook.model.GiveMXB;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ActivityStateHelper;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.BookAccessManager;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.IPUtil;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.EventDispatcher;
import com.syviria.dreambook.util.JsonHelper;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MagicLampManager;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.PushTagManager;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.ServiceController;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.dreambook.util.Md5Encode;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.DBSerialManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.network.SyncManager;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.dreambook.util.BookStore;
import com.syviria.oldapp.dreambook.view.dialog.ClearCacheDialog;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.view.BookDeleteDialog;
import com.syviria.dreambook.view.BookNeedUpateDialog;
import com.syviria.dreambook.view.BookNotEnoughMemDialog;
import com.syviria.dreambook.view.DownloadAppDialog;
import com.syviria.dreambook.view.dialog.MessageDialog;
import com.syviria.dreambook.view.dialog.NewVersionDialog;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.fragment.DreamGroupFragment;
import com.syviria.dreammoments.model.Dynamic;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.CategoryParser;
import com.syviria.dreammoments.util.JsonUtils;
import com.syviria.jpush.MyReceiver;
import com.syviria.snap.ComingSoonFragment;
import com.syviria.snap.ComingSoonMeFragment;
import com.permission.core.PermissionHelper;
import com.permission.core.PermissionListener;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The implemented listener interfaces let the push receiver, the tag and sync managers, the book
 * store and the book-detail lookup call straight back into this screen. Many public methods near
 * the end are called by fragments and dialogs that take this activity as their host.
 */
public class MainManageActivity extends AppCompatActivity implements View.OnClickListener, HttpCallbackInterface,
        IMessageListener, PushTagManager.PushTagListener, SyncManager.SyncListener, BookDetailUtils.BookDetail {

    /**
     * Requested in onCreate with request code 1000, and requested again from permissionCallback
     * when a denial is not permanent.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Source codes for handleImportedBooks and downloadBook. 1 means a single book read from the
     * ".file_external_book" store, and 2 means the book list the application holds from a scan.
     * downloadBook also tests the plain literals 1 and 2, so these values must not change.
     */
    private final int TYPE_EXTERNAL = 1;
    private final int TYPE_SCAN = 2;
    private final int TYPE_NONE = 0;
    private final int defaultValue = 1;
    /**
     * onActivityResult appends a GUID here for request code 10. Nothing in this class removes
     * entries.
     */
    private final ArrayList<String> selectedBookGuids = new ArrayList<String>();
    /**
     * Every delayed or cross-thread UI step in this screen is posted through this handler, which
     * holds the activity only weakly.
     */
    private final android.os.Handler mainHandler = new MessageHandler(this);
    private FrameLayout colorEggContainer;
    private ImageView bookstoreIcon;
    private TextView bookstoreText;
    private ImageView foundIcon;
    private TextView foundText;
    private ImageView bookshelfIcon;
    private TextView bookshelfText;
    private ImageView myIcon;
    private TextView myText;
    /**
     * Icon of the tab that is currently highlighted. The select*Tab methods read it to know which
     * tab to grey out. It stays null until the first switchFragment call.
     */
    private ImageView currentTabIcon;
    private FrameLayout newsTabContainer;
    private ImageView newsTabIcon;
    private TextView newsTabText;
    /**
     * Dot on the found tab. onReceiveInfo shows it for a "research" push, and switching to FOUND
     * hides it.
     */
    private ImageView foundNewsDot;
    /**
     * The single slot for the main dialog. Most show* methods call dismissDialog first and then
     * overwrite this field, so at most one tracked dialog stays open.
     */
    private Dialog mainDialog;
    /**
     * showMessage and showTimedMessage store their toast dialog here. dismissDialog does not close
     * this one; only dismissLoadingDialog in onDestroy does.
     */
    private Dialog loadingDialog;
    private ImageView guideBuyHistoryIcon;
    private ShelfPageFragment shelfFragment;
    private BookSecondFragment bookStoreFragment;
    private DreamGroupFragment foundFragment;
    private BookMyFragment myFragment;
    private ComingSoonFragment comingSoonFragment;
    private ComingSoonMeFragment comingSoonMeFragment;
    private FragmentManager fragmentManager;
    /**
     * Starts as BOOKSTORE, so the switchFragment call in onCreate opens the store on a fresh
     * launch. The click handlers, onStart, onNewIntent and giveBooks all change this field before
     * calling switchFragment.
     */
    private MXRConstant.FRAGMENT_TYPE currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
    /**
     * Set only from the "shelf_page_bookshelf" extra in onNewIntent. When it is true and the shelf
     * fragment already exists, switchFragment moves the shelf to page 2.
     */
    private boolean fromShelfPage = false;
    /**
     * Time of the last accepted click in onClick. Clicks less than 200 ms after it are dropped.
     */
    private long lastClickTime = 0;
    /**
     * True between onStop and the next onResume. handleHandlerMessage, checkAppVersion,
     * onBooksLoaded and onEggGot skip their work while it is set.
     */
    private boolean stopped = false;
    private Set<String> pushTags;
    /**
     * Together with previousFoundTapTime, this detects a double tap on the found tab. Both fields
     * are reset to 0 after a double tap, so a third tap starts a new pair.
     */
    private long lastFoundTapTime;//记录点击发现按钮的时间戳
    private long previousFoundTapTime;//记录点击发现按钮的时间戳
    /**
     * Reassigned by onCreate, buildPushTags, loadAccountInfo, handleIntentUri and both BusLogin
     * subscribers. Requests built later therefore read whichever user was written last.
     */
    private int userId;
    private String deviceId;
    private BroadcastReceiver colorEggReceiver;
    private TextView colorEggMessage;
    private SharedPreferences firstOpenPrefs;
    /**
     * Checked by addReadCoins, which sends nothing while the state is GETTING. Its callbacks and
     * setHttpState write it back.
     */
    private MXRConstant.HTTP_STATE_TYPE httpState = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
    /**
     * Snapshots taken by showPushMessageDialog when the dialog is built. The dialog's positive
     * button reads them later to build the message URL.
     */
    private int pushUserId = 0;
    private int loginType = 0;
    private String pushToken = null;
    /**
     * Created at the end of initAccountState. getMagicLampHelper exposes it, case 1 and 2 results
     * reload it, and onDestroy clears its callback.
     */
    private ActivityStateHelper dataHelper;
    /**
     * Filled on the executor with the result of IPUtil's getIP. Message 8 joins it with
     * webViewInfo to build the device hash.
     */
    private String userAgent;
    /**
     * A single worker thread, so queued jobs run one at a time in the order they were submitted.
     * It is shut down and nulled in onDestroy, and the callbacks check it for null before using
     * it.
     */
    private ExecutorService executor;
    /**
     * Counts from the last entry of the external-activation response, kept so the UI-thread dialog
     * can read them after the background lookups finish.
     */
    private int codeUsedTimes;
    private int codeLastTimes;
    /**
     * Created empty in initViews and filled by LoadDynamicsTask. The same reference is passed to
     * DreamGroupFragment.newInstance when the found tab is first built.
     */
    private ArrayList<Dynamic> dynamics;
    /**
     * Opened in multi-process mode and cleared completely in onDestroy.
     */
    private SharedPreferences magicLampPrefs;
    /**
     * Read from the launch intent's "webView_info" extra. It is the second half of the string that
     * message 8 hashes.
     */
    private String webViewInfo;
    /**
     * Decoded lazily on the first getDefaultBanner call and reused after that.
     */
    private Bitmap defaultBanner;

    /**
     * Handler that does not keep a destroyed activity alive through pending messages. A message is
     * forwarded only while the weak reference still resolves.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MainManageActivity> activityRef;

        private MessageHandler(MainManageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the activity has been collected are dropped silently.
            if (activityRef.get() != null && msg != null) {
                activityRef.get().handleHandlerMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The executor must exist before any background work
        // is queued, account state must be set before books are imported, and views must exist
        // before switchFragment and the dynamics load touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_layout);
        // Code 1000 must match the checks in permissionCallback. Results arrive through
        // onRequestPermissionsResult.
        PermissionHelper.with(this).setRequestCode(1000).setPermissions(REQUIRED_PERMISSIONS).request();
        // Created before loadWebViewInfo, syncCollectList and the external activation lookup queue
        // work on it.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // An empty device id for this user later skips the favourites sync and the login log.
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        // Needed for the @Subscribe methods to receive BusLogin and MyOttoEvent posts. onDestroy
        // unregisters it.
        EventBus.getInstance().register(this);
        firstOpenPrefs = getSharedPreferences("first_open", MODE_PRIVATE);
        magicLampPrefs = getSharedPreferences("magic_lamp_data", MODE_MULTI_PROCESS);
        // The "first_open" key is read with a default of -1, so 1 is written only when no value
        // has been stored yet.
        int isFistOpen = getFirstOpenValue();
        if (isFistOpen == -1 && isFistOpen != 2) {
            markFirstOpen();
        }
        // Lets the book store call back into this screen. onDestroy unregisters it.
        BookStore.getInstance(this).register(this);
        fragmentManager = getSupportFragmentManager();

        //view save instance
        if (savedInstanceState != null) {
            // After re-creation, the fragment manager restores the fragments on its own. Looking
            // them up by the same simple-name tags that switchFragment uses keeps these fields on
            // those instances, so no second copy is added.
            shelfFragment = (ShelfPageFragment) fragmentManager.findFragmentByTag(ShelfPageFragment.class.getSimpleName());
            bookStoreFragment = (BookSecondFragment) fragmentManager.findFragmentByTag(BookSecondFragment.class.getSimpleName());
            foundFragment = (DreamGroupFragment) fragmentManager.findFragmentByTag(DreamGroupFragment.class.getSimpleName());
            myFragment = (BookMyFragment) fragmentManager.findFragmentByTag(BookMyFragment.class.getSimpleName());
            comingSoonFragment = (ComingSoonFragment) fragmentManager.findFragmentByTag(ComingSoonFragment.class.getSimpleName());
            comingSoonMeFragment = (ComingSoonMeFragment) fragmentManager.findFragmentByTag(ComingSoonMeFragment.class.getSimpleName());
        }

        ((MainApplication) getApplicationContext()).initChannel(this);
        // The cast picks the PushTagListener overload. This listener receives onPushTagsChanged
        // when the alias callback reports new tags.
        PushTagManager.getInstance().setListener((PushTagManager.PushTagListener) this);
        TagListManager.getInstance(this).getTagList();
        ShelfEventBus.getInstance().register(this);

        // The four registrations made here are removed by one unregisterReceiver call in
        // onDestroy.
        registerSystemReceivers();

        //init logic
        initAccountState();
        initPushSetup();

        // Creates the dynamics list and the tab views. switchFragment, loadDynamicsAsync and the
        // receivers all rely on them.
        initViews();

        // The external-import book is handled before the scanned list. Each call can start a
        // download or a screen.
        handleImportedBooks(TYPE_EXTERNAL);
        handleImportedBooks(TYPE_SCAN);
        checkAppVersion();
        MethodUtil.getInstance().setFirstIn(this, false);
        // Opens the tab in currentFragmentType, which is BOOKSTORE unless something above changed
        // it.
        switchFragment();
        loadAccountInfo();
        SyncManager.getInstance().setListener(this);
        handleIntentUri();
        fetchServerConfig();//获取服务器端的配置

        loadDynamicsAsync();
        syncLocalBooks();

        // The favourites list and the login log both send the device id, so they are skipped when
        // it is empty.
        if (!TextUtils.isEmpty(deviceId)) {
            syncCollectList();
            recordLoginLog();
        }
        loadWebViewInfo();
        fetchCityInfo();//获取城市信息
        showGiveMxbDialogs();
        showClearCacheDialog();

        // If the user has never set smooth mode and the application reports internal books
        // disabled, smooth mode is forced on in the "ecnu" preferences. commit writes it
        // synchronously.
        boolean isICManual = PreferenceUtil.getBoolean(this, "is_smooth_mode_set", false);
        if (!isICManual && !((MainApplication) getApplication()).isInternalBookEnabled()) {
            getSharedPreferences("ecnu", MODE_MULTI_PROCESS).edit().putBoolean("is_smooth_mode", true).commit();
        }
    }

    /**
     * Offers cache clearing only when the "is_clear_cache" preference (default true) allows it and
     * FileOperator reports that space is short.
     */
    private void showClearCacheDialog() {
        boolean isShow = PreferenceUtil.getBoolean(this, "is_clear_cache", true);
        if (isShow && FileOperator.isOutOfSpace()) {
            ClearCacheDialog.newInstance(true).show(getSupportFragmentManager(), "ClearCacheDialog");
        }
    }

    /**
     * Looks up the current region with a plain GET and stores it through MethodUtil. An error
     * response leaves the stored region unchanged.
     */
    private void fetchCityInfo() {//获取城市信息
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://pv.sohu.com/cityjson?ie=utf-8",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String cityName = "";
                if (response != null) {
                    try {
                        // The text is cut from 9 characters after "cname" to 3 characters before
                        // the end. If "cname" is absent, indexOf gives -1, so the cut starts at
                        // index 8.
                        int start = response.indexOf("cname") + 9;
                        int end = response.length() - 3;
                        String shenText = response.substring(start, end);
                        // Everything after the first occurrence of the sheng_text string is kept.
                        // When it is absent the index is -1, so substring(0) keeps the whole
                        // piece.
                        int shengIndex = shenText.indexOf(getString(R.string.sheng_text));
                        cityName = shenText.substring(shengIndex + 1, shenText.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Runs even when parsing threw or the response was null, so the region is then
                // stored as an empty string.
                MethodUtil.getInstance().setCurrentRegion(MainManageActivity.this, cityName);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestQueueManager.getInstance().add(stringRequest);
    }

    /**
     * Only runs when the launch intent carries webView_info. The IP lookup runs off the main
     * thread, and message 8 continues the work on it only when the lookup returned something.
     */
    private void loadWebViewInfo() {
        this.webViewInfo = getIntent().getStringExtra("webView_info");
        if (!TextUtils.isEmpty(webViewInfo)) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    userAgent = IPUtil.getInstance().getIP();
                    if (!TextUtils.isEmpty(userAgent)) {
                        mainHandler.sendEmptyMessage(8);
                    }
                }
            });
        }
    }

    /**
     * A new task each time, because an AsyncTask instance can be executed only once.
     * refreshUserLogin calls this again after a login.
     */
    private void loadDynamicsAsync() {
        new LoadDynamicsTask().execute();
    }

    /**
     * One receiver is registered under four separate filters. Removing that receiver once removes
     * all of them.
     */
    private void registerSystemReceivers() {
        // 注册home键监听
        registerReceiver(systemEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(systemEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(systemEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(systemEventReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    private void syncCollectList() {
        // 同步收藏夹中的电子书
        String userIdStr = String.valueOf(userId);
        // The user id and device id are each encrypted and then Base64-encoded. If encryption
        // returns null, the value stays null and String.format writes the text "null" into the
        // URL.
        byte[] userIdData = ResponseDecoder.encrypt(userIdStr, true);
        String userIdEncode = null;
        if (userIdData != null) {
            userIdEncode = Base64.encode(userIdData);
        }
        byte[] deviceIdData = ResponseDecoder.encrypt(deviceId, true);
        String deviceIdEncode = null;
        if (deviceIdData != null) {
            deviceIdEncode = Base64.encode(deviceIdData);
        }

        String url = String.format(URLS.COLLECT_LIST, userIdEncode, deviceIdEncode);

        JsonRequest collectReqeust = new JsonRequest(Request.Method.GET, url, null, new Response.Listener() {
            public void handleResponse(JSONObject jsonObject) {
                // The decoded body is a JSON array of books. Parsing and database writes are
                // handed to the executor, and the step is skipped once onDestroy has nulled the
                // executor.
                if (!ResponseChecker.hasError(jsonObject)) {
                    String Body = jsonObject.optString("Body");
                    String json = ResponseDecoder.decode(Body);
                    if (!TextUtils.isEmpty(json) && executor != null) {
                        AddBooksRunnable addBooksRunnable = new AddBooksRunnable(json);
                        executor.execute(addBooksRunnable);
                    }
                }
            }

            @Override
            public void onResponse(Object object) {
                handleResponse((JSONObject) object);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printError("error");
            }
        });
        RequestQueueManager.getInstance().add(collectReqeust);
    }

    /**
     * Asks the server for coin gifts and opens one MessageDialog for each entry in the decoded
     * array. The mxbNum value of each entry is parsed as an int and formatted into give_mxb.
     */
    private void showGiveMxbDialogs() {
        JsonRequest req = new JsonRequest(Request.Method.GET, URLS.GIVE_MXB, null, new Response.Listener() {

            public void handleResponse(JSONObject jsonObject) {
                if (!ResponseChecker.hasError(jsonObject)) {
                    String body = jsonObject.optString("Body");
                    String result = ResponseDecoder.decode(body);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (GiveMXB giveMXB : GiveMXB.parseList(jsonArray)) {
                            new MessageDialog(MainManageActivity.this, getString(
                                    R.string.give_mxb, Integer.parseInt(giveMXB.mxbNum))).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Object object) {
                handleResponse((JSONObject) object);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printError("error");
            }
        }
        );
        RequestQueueManager.getInstance().add(req);
    }

    /**
     * Runs on an IO thread: it reloads the stored download list, rebuilds the download flow and
     * requeues everything. subscribe is called with no callbacks, so only the side effects matter.
     */
    private void syncLocalBooks() {
        // 同步下载表中的书籍
        Observable.create(new Observable.OnSubscribe() {

            public void loadTasks(Subscriber<? super List<LoadInfor>> subscriber) {
                List<LoadInfor> infoList = MXRDBManager.getInstance(MainManageActivity.this).getDownloadInfo();
                List<LoadInfor> headList = MXRDBManager.getInstance(MainManageActivity.this).getAllPartTwoInfo();
                for (LoadInfor info : infoList) {
                    // An entry gets part number 1 when its original GUID (through
                    // DownloadHelper.getOrigGuid) matches a stored part-two head. Every pair of
                    // entries is compared.
                    for (LoadInfor headInfo : headList) {
                        if (headInfo.getBookGUID().equals(
                                DownloadHelper.getOrigGuid(info.getBookGUID()))) {
                            info.setPartNum(1);
                            break;
                        }
                    }
                }
                // The flow is closed and recreated before the list is added, so the stored entries
                // form a fresh queue.
                MXRDownloadManager.getInstance(MainManageActivity.this).closeAndCreateNewDownloadFlow();
                MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemsToFlow(infoList);
                NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(MainManageActivity.this);
                // Part-two items are queued only on Wi-Fi. With no network, or on mobile data,
                // only the main list is queued.
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPart2ItemsToFlow(headList);
                }
            }

            @Override
            public void call(Object object) {
                loadTasks((Subscriber) object);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Sends a login log only for a logged-in user. The response is ignored and errors are only
     * logged.
     */
    private void recordLoginLog() {
        if (MethodUtil.getInstance().isUserLogin(this)) {
            JsonRequest loginLogReq = new JsonRequest(Request.Method.POST, URLS.LOGIN_LOG, null, new Response.Listener() {
                public void handleResponse(JSONObject jsonObject) {
                }

                @Override
                public void onResponse(Object object) {
                    handleResponse((JSONObject) object);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.printError("error");
                }
            }) {

                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<String, Object>(16);
                    params.put("userId", String.valueOf(userId));
                    params.put("deviceId", deviceId);
                    return encodeParams(params);
                }
            };
            RequestQueueManager.getInstance().add(loginLogReq);
        }
    }

    /**
     * Handles a VIEW deep link on the current intent. The "type" query parameter chooses between
     * the notification, topic, book detail and quiz screens.
     */
    private void handleIntentUri() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri mUri = getIntent().getData();
            if (mUri != null) {
                String queryType = mUri.getQueryParameter("type");
                Intent intent = new Intent();
                if ("notification".equals(queryType)) {
                    intent.setClass(this, MessagePushContentActivity.class);
                    String url = mUri.getQueryParameter("notificationUrl");
                    // A notification link is followed only when its notificationUrl points at the
                    // same host as URLS.BASIC_URL. Otherwise the whole link is ignored.
                    if (!isServerUrl(url)) {
                        return;
                    }
                    String query = mUri.getQuery();
                    // Takes the raw text after "para=" up to the next "&". For
                    // "type=notification&para=xyz&cancomment=1" that gives "xyz". If "para=" is
                    // missing, indexOf gives -1, so the cut starts at index 4 of the query.
                    String para = query.substring(query.indexOf("para=") + 5);
                    int and = para.indexOf("&");
                    para = para.substring(0, and == -1 ? para.length() : and);
                    String mMsgId = ResponseDecoder.decode(para);
                    MXRDBManager userManager = MXRDBManager.getInstance(this);
                    // Login fields are read again here because a link can arrive through
                    // onNewIntent after an account change.
                    userId = userManager.getLoginUserID();
                    pushToken = userManager.getToken();
                    loginType = userManager.getLoginAccountType();
                    deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
                    // The still-encoded para is appended to the URL, while the decoded value
                    // travels separately as mMsgId.
                    url = url + "&para=" + para;
                    String tpos = ConnectServerFacade.getInstance().getFinalUrl(url, userId, deviceId, loginType, pushToken)
                            + "&user_id=" + userId;
                    intent.putExtra("MessageUrl", UrlHelper.addVersionAndType(this, tpos));
                    try {
                        // A missing or non-numeric cancomment makes parseInt throw
                        // NumberFormatException. The exception is caught, so the extra is just
                        // left out.
                        intent.putExtra("cancomment", Integer.parseInt(mUri.getQueryParameter("cancomment")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("mMsgId", mMsgId);
                    intent.putExtra("mCurrentPage", 4);
                    startActivity(intent);
                } else if ("topic".equals(queryType)) {

                    intent.setClass(this, TopicPageActivity.class);
                    String topicName = mUri.getQueryParameter("topicName");//启动话题
                    intent.putExtra("topicName", topicName);
                    startActivity(intent);
                } else if ("bookdetail".equals(queryType)) {
                    String bookGuid = mUri.getQueryParameter("guid");//书籍guid
                    BookDetailUtils.getBookDetail(bookGuid, this, false);
                } else if ("qa".equals(queryType)) {
                    String qaId = mUri.getQueryParameter("qaId");//问答id
                    // A qaId of "0" opens BrainWarActivity. Any other non-null value is parsed as
                    // an int and opens ExamActivity with it. A missing qaId opens nothing.
                    if ("0".equals(qaId)) {
                        intent.setClass(this, BrainWarActivity.class);
                        startActivity(intent);
                    } else if (qaId != null) {
                        intent.setClass(this, ExamActivity.class);
                        intent.putExtra("qaId", Integer.parseInt(qaId));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a non-empty URL whose host equals the host of URLS.BASIC_URL, ignoring
     * case. A URL without a host gives false.
     */
    private boolean isServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(URLS.BASIC_URL).getHost());
    }

    /**
     * Skipped without a network. A reply that is not an error and names a different version
     * reaches the handler as message 1.
     */
    private void checkAppVersion() {
        if (MethodUtil.getInstance().checkNetwork(this)) {
            String versionUrl = URLS.BASIC_URL + "/core/app/version/check";

            final JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.GET, versionUrl, null,
                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {
                            if (!ResponseChecker.hasError(response)) {

                                String Body = response.optString("Body");
                                String json = ResponseDecoder.decode(Body);
                                final NewVersionInfo newVersionInfo = new NewVersionInfo();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    newVersionInfo.setNewVersionDesc(JsonHelper.getString(jsonObject, "desc"));
                                    newVersionInfo.setAppDownloadPath(JsonHelper.getString(jsonObject, "path"));
                                    newVersionInfo.setForce(JsonHelper.getBoolean(jsonObject, "isForce"));
                                    String newVersion = JsonHelper.getString(jsonObject, "version");
                                    String oldVersion = MethodUtil.getInstance().getVersionName(MainManageActivity.this);
                                    // Any text difference counts, whichever version is higher. No
                                    // message is sent while the screen is stopped.
                                    if (!newVersion.equals(oldVersion) && !stopped) {
                                        // Going through the handler lets handleHandlerMessage
                                        // check stopped again before any dialog is built.
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = newVersionInfo;
                                        mainHandler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Object object) {
                            handleResponse((JSONObject) object);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestQueueManager.getInstance().add(jsonObjectRequest);
        }

    }

    /**
     * While stopped is set, messages are dropped, not saved for later. Case 1 opens the
     * new-version dialog only when a download path is present.
     */
    private void handleHandlerMessage(Message msg) {
        if (!stopped && msg != null) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        NewVersionInfo newVersionInfo = (NewVersionInfo) msg.obj;
                        if (!TextUtils.isEmpty(newVersionInfo.getAppDownloadPath())) {
                            new NewVersionDialog(this, newVersionInfo).show();
                        }
                    }
                    break;
                case 2:
                    // Message 2 comes from a single tap on the found tab, 210 ms later. Message 3
                    // comes from a double tap and also scrolls the list to the top.
                    foundFragment.refresh();
                    break;
                case 3:
                    foundFragment.refresh();
                    foundFragment.scrollToTop();
                    break;
                case 8:
                    // Removes the tokens "U;", "en-us;", "zh-cn;", "zh-CN;" and ";wv" before the
                    // MD5, so the hash does not change with them.
                    String deviceInfo = (userAgent + webViewInfo).replace("U;", "").replace("en-us;", "")
                            .replace("zh-cn;", "").replace("zh-CN;", "").replace(";wv", "");
                    String deviceUnique = Md5Encode.getsInstance().stringToMD5(deviceInfo);
                    loadExternalActivateBooks(deviceUnique);
                    break;
                case 1002:
                    if (msg.obj instanceof Book) {
                        Book book = (Book) msg.obj;
                        // Message 1002 comes from refreshShelfBook 300 ms after the book was
                        // removed from the download flow. It queues the book again with the value
                        // 1.
                        MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onKeywordFailed(String message) {
        MXRDebug.print(getString(R.string.get_keyword_failed));
    }


    /**
     * Shows the tab bar and gives the content a bottom margin of login_register_55, so the content
     * ends above the bar.
     */
    public void showTabBarWithMargin() {
        View tabView = findViewById(R.id.tab_view);
        tabView.setVisibility(View.VISIBLE);
        View contentView = findViewById(R.id.content);
        int bottomMargin = (int) getResources().getDimension(R.dimen.login_register_55);
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
    }

    /**
     * Passing true hides the status-bar strip and false shows it. The tab bar itself is not
     * touched.
     */
    public void setTabBarVisible(boolean visible) {
        if (visible) {
            statusBarView.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the tab bar but sets the content margin to 0, so the content runs underneath it.
     * switchFragment uses this for the store tab.
     */
    public void restoreTabBar() {
        View tabView = findViewById(R.id.tab_view);
        tabView.setVisibility(View.VISIBLE);
        View contentView = findViewById(R.id.content);
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    /**
     * Hides the tab bar and clears the content margin, so the content fills the screen.
     */
    public void hideTabBar() {
        View tabView = findViewById(R.id.tab_view);
        tabView.setVisibility(View.GONE);
        View contentView = findViewById(R.id.content);
        ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    private View statusBarView;

    /**
     * The scan button, shelf, store and personal tabs share the debounced onClick. The found tab
     * gets its own listener, because it must see quick taps to detect a double tap.
     */
    private void initViews() {
        dynamics = new ArrayList<Dynamic>();
        bookstoreIcon = (ImageView) findViewById(R.id.iv_bookstore);
        foundIcon = (ImageView) findViewById(R.id.iv_found);
        bookshelfIcon = (ImageView) findViewById(R.id.iv_bookshelf);
        myIcon = (ImageView) findViewById(R.id.iv_bookmy);
        bookstoreText = (TextView) findViewById(R.id.tv_bookstore);
        foundText = (TextView) findViewById(R.id.tv_found);
        bookshelfText = (TextView) findViewById(R.id.tv_bookshelf);
        myText = (TextView) findViewById(R.id.tv_bookmy);
        LinearLayout linearBookstore = (LinearLayout) findViewById(R.id.linear_bookstore);
        LinearLayout linearFound = (LinearLayout) findViewById(R.id.linear_found);
        LinearLayout linearBookshelf = (LinearLayout) findViewById(R.id.linear_bookshelf);
        LinearLayout linearMy = (LinearLayout) findViewById(R.id.linear_bookmy);
        ImageView back_scan_qrcode = (ImageView) findViewById(R.id.iv_scan);
        guideBuyHistoryIcon = (ImageView) findViewById(R.id.iv_guide_buy_history);
        // On Lollipop and later, the guide image uses a different drawable from the one used on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            guideBuyHistoryIcon.setImageResource(R.drawable.guide_buy_history);

        } else {
            guideBuyHistoryIcon.setImageResource(R.drawable.guide_buy_history_4);
        }

        back_scan_qrcode.setOnClickListener(this);
        linearBookshelf.setOnClickListener(this);
        linearBookstore.setOnClickListener(this);
        linearMy.setOnClickListener(this);

        newsTabIcon = (ImageView) findViewById(R.id.iv_tab_news);
        newsTabContainer = (FrameLayout) findViewById(R.id.fl_tab_news);
        newsTabText = (TextView) findViewById(R.id.tv_tab_news);
        foundNewsDot = (ImageView) findViewById(R.id.iv_found_news);
        colorEggContainer = (FrameLayout) findViewById(R.id.color_egg_container);
        ImageView colorEggImage = (ImageView) findViewById(R.id.iv_color_egg);
        colorEggMessage = (TextView) findViewById(R.id.tv_get_color_egg_msg);
        statusBarView = findViewById(R.id.status_bar);
        // The status-bar strip is sized to the system status bar height that ARUtil reports.
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ARUtil.getInstance().getStatusBarHeight(this));
        statusBarView.setLayoutParams(statusBarParams);
        colorEggImage.setOnClickListener(this);
        colorEggContainer.setOnClickListener(this);
        guideBuyHistoryIcon.setOnClickListener(this);

        linearFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragmentType != MXRConstant.FRAGMENT_TYPE.FOUND) {
                    currentFragmentType = MXRConstant.FRAGMENT_TYPE.FOUND;
                    switchFragment();
                }
                // Double-tap detection runs only while the found fragment is visible, including on
                // the tap that just switched to it.
                if (!foundFragment.isHidden()) {
                    previousFoundTapTime = lastFoundTapTime;
                    lastFoundTapTime = System.currentTimeMillis();
                    // Example: taps at 1000 and 1150 ms are 150 ms apart, so the pending message 2
                    // is cancelled and message 3 is sent. Taps 250 ms apart each schedule their
                    // own message 2.
                    if (lastFoundTapTime - previousFoundTapTime < 200) {
                        // 双击刷新
                        lastFoundTapTime = 0;
                        previousFoundTapTime = 0;
                        mainHandler.removeMessages(2);
                        mainHandler.sendEmptyMessage(3);
                    } else {
                        mainHandler.sendEmptyMessageDelayed(2, 210);
                    }
                }
            }
        });

    }

    /**
     * Starts from the tag set held by the application and registers this screen with MyReceiver
     * under its class name. It then sends the tags with the alias "dds".
     */
    private void initPushSetup() {
        pushTags = ((MainApplication) getApplication()).getStringSet();
        MyReceiver.addListener(MainManageActivity.class.getName(), this);
        registerColorEggReceiver();
        buildPushTags();
        JPushInterface
                .setAliasAndTags(getApplicationContext(), "dds", pushTags, aliasCallback);
    }

    /**
     * Warns about a small heap, sets the application's account type, and shows at most one pending
     * DIY-book review notice. It creates dataHelper at the end.
     */
    private void initAccountState() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean isHeapSizeNormal = true;
        // getMemoryClass is in megabytes, so a limit under 60 MB shows the heap_size_error toast
        // for 8000 ms.
        if (manager != null && manager.getMemoryClass() < 60) {
            isHeapSizeNormal = false;
        }
        if (!isHeapSizeNormal) {
            mainDialog = MethodUtil.getInstance().showToast(MainManageActivity.this,
                    getString(R.string.heap_size_error), 8000L);
        }
        MXRDBManager userManager = MXRDBManager.getInstance(this);
        int userID = userManager.getLoginUserID();
        int loginType = userManager.getLoginAccountType();
        boolean isRelateToEcnu = MXRDBManager.getInstance(this).isUserAuthorized(userID, 1);

        // Login type 1, or the teacher-open flag, makes the account ECNU_ACCOUNT and marks it
        // logged in. Otherwise an authorized link gives ECNU_RELATE_ACCOUNT, and anything else
        // gives UN_KNOW.
        if (loginType == 1 || ARUtil.getInstance().getEcunTecherOpen(MainManageActivity.this)) {
            ((MainApplication) getApplication())
                    .setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else {
            if (isRelateToEcnu) {
                ((MainApplication) getApplication())
                        .setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            } else {
                ((MainApplication) getApplication())
                        .setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            }
        }

        // The stored check message is read as four strings in order: state, message, URL and
        // message id.
        String[] checkBook = ARUtil.getInstance().getDIYBookCheckMsg(this, userID + "");
        final String state = checkBook[0];
        String message = checkBook[1];
        String messageUrl = checkBook[2];
        String messageId = checkBook[3];
        if (!TextUtils.isEmpty(message)) {
            final ArrayList<com.syviria.dreambook.model.Message> systemNoticeList = (ArrayList<com.syviria.dreambook.model.Message>) userManager.selectMessages(
                    MXRDBManager.Tables.TABLE_INBOX, userID);
            if (systemNoticeList != null && systemNoticeList.size() != 0) {
                for (final com.syviria.dreambook.model.Message msg : systemNoticeList) {
                    // Only an unread inbox message whose id matches the stored one triggers the
                    // dialog. The loop stops after the first match.
                    if (messageId.equals(msg.getMessageID()) && 1 != msg.getHasRead()) {
                        final MXRDBManager manager1 = MXRDBManager.getInstance(this);
                        final int id = manager1.getLoginUserID();
                        final int type = manager1.getLoginAccountType();
                        final String token = manager1.getToken();
                        if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(message)) {
                            // States "0" to "3" replace the stored text with one of four string
                            // resources. Any other state keeps the stored text.
                            if ("0".equals(state)) {
                                message = getString(R.string.check_pass_message);
                            } else if ("1".equals(state)) {
                                message = getString(R.string.check_not_pass_message);
                            } else if ("2".equals(state)) {
                                message = getString(R.string.book_up_shelf);
                            } else if ("3".equals(state)) {
                                message = getString(R.string.book_down_shelf);
                            }
                        } else {
                            message = "";
                        }
                        MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this).getBuilder()
                                .title(getResources().getString(R.string.check_message)).titleGravity(GravityEnum.CENTER)
                                .content(message).positiveText(R.string.look_detail)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        // Confirming marks the inbox message as read in the
                                        // database and then opens its URL.
                                        msg.setHasread(1);
                                        manager1.updateHasRead(msg);
                                        Intent intent = new Intent(MainManageActivity.this,
                                                MessagePushContentActivity.class);
                                        String tpos = ConnectServerFacade.getInstance()
                                                .getFinalUrl(msg.getMessageUrl(), id,
                                                        MethodUtil.getInstance().getUUID(MainManageActivity.this),
                                                        type, token);
                                        intent.putExtra("MessageUrl", tpos);
                                        startActivity(intent);
                                    }
                                }).negativeText(R.string.look_after)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // The notice is saved again with an empty message, so the isEmpty check
                        // skips it on the next start.
                        ARUtil.getInstance().saveDIYBookCheckMsg(MainManageActivity.this,
                                String.valueOf(userID), state, "", messageUrl, messageId);
                        break;
                    }
                }
            }
        }
        dataHelper = new ActivityStateHelper(this);
    }

    /**
     * Adds the device id with its hyphens removed, the user id when logged in, and the fixed tags
     * "dds" and "dds_book_update". For example, "ab-12-cd" becomes the tag "ab12cd".
     */
    private void buildPushTags() {
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        if (!TextUtils.isEmpty(deviceId)) {

            String tag = deviceId.replace("-", "");
            pushTags.add(tag);
        }
        if (MethodUtil.getInstance().isUserLogin(this)) {
            pushTags.add(String.valueOf(userId));
        }
        pushTags.add("dds");
        pushTags.add("dds_book_update");
    }

    /**
     * Called on every onStart. For account type 1, the user's school, class, province, city and
     * area ids are added as prefixed tags, for example "school_12". The set only grows here before
     * it is sent again.
     */
    private void setPushAliasAndTags() {
        User user = MXRDBManager.getInstance(this).getUserIfExist();

        if (user != null && user.getAccountType() == 1) {
            String SchoolID = user.getSchoolID();
            String ClassID = user.getClassID();
            String ProvinceID = user.getProvinceID();
            String CityID = user.getCityID();
            String AreaID = user.getAreaID();
            String accountType = "accountType_" + user.getAccountType();
            String school = "school_" + SchoolID;
            String mClass = "class_" + ClassID;
            String province = "province_" + ProvinceID;
            String city = "city_" + CityID;
            String area = "area_" + AreaID;
            pushTags.add(accountType);
            pushTags.add(school);
            pushTags.add(mClass);
            pushTags.add(province);
            pushTags.add(city);
            pushTags.add(area);
            if (MethodUtil.getInstance().isUserLogin(this)) {
                pushTags.add(String.valueOf(userId));
            }
        }

        JPushInterface.setAliasAndTags(getApplicationContext(), "dds",
                pushTags, aliasCallback);
    }

    /**
     * A result code of 0 with a non-null set counts as accepted. The accepted tags are then passed
     * on through PushTagManager, which ends in onPushTagsChanged.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> strings) {
            // 0: the push service took the tags
            if (i == 0 && strings != null) {
                PushTagManager.getInstance().notifyPushTagsChanged(new ArrayList<String>(strings));
            }
        }
    };


    /**
     * Closes only the toast dialog held in loadingDialog, not mainDialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the user's pending reading coins when a network is present and no request is already
     * marked GETTING.
     */
    private void addReadCoins() {//阅读后，增加热点（服务器）
        if (httpState != MXRConstant.HTTP_STATE_TYPE.GETTING) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(this);
            if (info != null) {
                final User user = MXRDBManager.getInstance(this).getUserIfExist();
                // When the user is not logged in and the ARUtil flag is 1, the whole hot point
                // count becomes the pending amount and the flag moves to 2.
                if (user != null && !MethodUtil.getInstance().isUserLogin(this)
                        && ARUtil.getInstance().getDeltaHotPointFlag(this) == 1) {
                    user.setDeltaHotPointCount(user.getHotPointCount());
                    ARUtil.getInstance().setDeltaHotPointFlag(this, 2);
                }
                if (user != null && user.getDeltaHotPointCount() > 0) {
                    JsonRequest request = new JsonRequest(Request.Method.POST, URLS.BASIC_URL
                            + "/core/my/coin/read/add", null, new Response.Listener() {
                        public void handleResponse(JSONObject jsonObject) {
                            // httpState becomes SUCCESS on an error reply, a good reply and a
                            // network error alike. Only a reply without an error resets the stored
                            // pending count to 0.
                            if (ResponseChecker.hasError(jsonObject)) {
                                setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                            } else {
                                DBUserCoinManager.getInstance().setDeltaHotPointCount(MainManageActivity.this, 0,
                                        user.getUserID());
                                setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                            }
                        }

                        @Override
                        public void onResponse(Object object) {
                            handleResponse((JSONObject) object);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                        }
                    }) {

                        @Override
                        public byte[] getBody() {
                            HashMap<String, Object> params = new HashMap<String, Object>(16);
                            params.put("mxb", user.getDeltaHotPointCount());
                            return encodeParams(params);
                        }
                    };

                    RequestQueueManager.getInstance().add(request);
                }
            }
        }
    }

    /**
     * Shows the colour-egg banner with the push_top_in animation. A tap on the banner or its image
     * hides it again.
     */
    private void showColorEgg() {
        colorEggContainer.setVisibility(View.VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        colorEggContainer.startAnimation(inAnim);
    }

    private void hideColorEgg() {
        colorEggContainer.clearAnimation();
        colorEggContainer.setVisibility(View.GONE);
    }


    /**
     * Listens for the "action_get_color_egg" and "refresh_banner" broadcasts. onDestroy
     * unregisters this receiver.
     */
    private void registerColorEggReceiver() {
        IntentFilter ep = new IntentFilter();
        ep.addAction("action_get_color_egg");
        ep.addAction("refresh_banner");
        colorEggReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The banner appears only on the shelf tab and only when getEggToOpen is false. On
                // any other tab, or when that flag is set, nothing is shown.
                if (!(currentFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSHELF || ARUtil
                        .getInstance().getEggToOpen(MainManageActivity.this))) {
                    showColorEgg();
                    // Removes the sticky copy of the intent, so registering again does not show
                    // the same egg a second time.
                    MainManageActivity.this.removeStickyBroadcast(intent);
                    colorEggMessage.setText(intent.getStringExtra("msg"));
                }
                if ("refresh_banner".equals(action)) {
                    // If no store fragment exists yet, a new instance is created and refreshed,
                    // but it is not added to the fragment manager here.
                    if (bookStoreFragment == null) {
                        bookStoreFragment = BookSecondFragment.newInstance();
                    }
                    bookStoreFragment.refreshRecommend();
                    bookStoreFragment.reloadRecommend();
                    bookStoreFragment.startEggAnimation();
                }
            }
        };
        registerReceiver(colorEggReceiver, ep);
    }

    private void markFirstOpen() {
        SharedPreferences.Editor editor = firstOpenPrefs.edit();
        editor.putInt("first_open", 1);
        editor.apply();
    }

    private int getFirstOpenValue() {
        return firstOpenPrefs.getInt("first_open", -1);
    }

    /**
     * An empty result posts the start-info event. Loaded data refreshes the unread badge.
     */
    private void loadColorEggInfo() {
        CommentLoader.load(this, userId, new CommentLoader.ColorEggCallback() {

            @Override
            public void onEmpty() {
                postStartInfoEvent();
            }

            @Override
            public void onLoaded(Object data) {
                refreshUnreadCount();
            }
        });
    }

    private void postStartInfoEvent() {
        MyOttoEvent event = new MyOttoEvent();
        event.setStartGetInfo(true);
        EventBus.getInstance().post(event);

    }

    /**
     * Stores server settings in preferences. One bad entry, such as a non-numeric rest time, jumps
     * to the outer catch and skips the entries after it.
     */
    private void fetchServerConfig() {
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_ALL_CONFIG, null, new Response.Listener() {

                    public void handleResponse(JSONObject jsonObject) {
                        if (!ResponseChecker.hasError(jsonObject)) {
                            String body = JsonUtils.getString(jsonObject, "Body");
                            String result = ResponseDecoder.decode(body);
                            Log.d("MainManageActivity", URLS.GET_ALL_CONFIG + "\n onResponse: " + result);
                            try {
                                JSONArray configArray = new JSONArray(result);
                                List<ConfigModel> configModels = ConfigModel.parseList(configArray);
                                if (configModels != null && configModels.size() > 0) {
                                    int timeMillis = 0;
                                    for (int i = 0; i < configModels.size(); i++) {
                                        ConfigModel config = configModels.get(i);
                                        // A value of "0" turns HTTPS download off, and any other
                                        // value turns it on.
                                        if (config != null && "book_download_https".equals(config.configName)) {
                                            if ("0".equals(config.configValue)) {
                                                PreferenceUtil.putBoolean(MainManageActivity.this, ".https_download", false);
                                            } else {
                                                PreferenceUtil.putBoolean(MainManageActivity.this, ".https_download", true);
                                            }
                                        } else if (config != null && "can_mxz_to_mxb".equals(config.configName)) {
                                            int can_mxz_to_mxb = 0;
                                            try {
                                                // A value that is not a number is stored as 0.
                                                can_mxz_to_mxb = Integer.parseInt(config.configValue);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            PreferenceUtil.putInt(MainManageActivity.this.getApplicationContext(),
                                                    "can_mxz_to_mxb", can_mxz_to_mxb);
                                        } else if ("rest_remind_time".equals(config.configName)) {//读多长时间提醒休息
                                            // The value is in minutes, so "30" is stored as 1800
                                            // under both "server_config_time" and "alarm_time",
                                            // and then the rest reminder is started.
                                            timeMillis = Integer.parseInt(config.configValue) * 60;
                                            PreferenceUtil.putInt(MainManageActivity.this, "server_config_time", timeMillis);
                                            PreferenceUtil.putInt(MainManageActivity.this, "alarm_time", timeMillis);
                                            ServiceController.startRestReminder(MainManageActivity.this);
                                        } else if ("scan_guide_purchase_url".equals(config.configName)) {//扫读设备和书的购买页
                                            PreferenceUtil.putString(MainManageActivity.this, "scan_guide_purchase_url", config.configValue);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onResponse(Object jsonObject) {
                        handleResponse((JSONObject) jsonObject);
                    }
                }

                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }

        );
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * 处理外部导入和扫码得到的书籍
     */
    private void handleImportedBooks(int type) {
        // For TYPE_EXTERNAL, the single stored book is given handle type 1. For TYPE_SCAN, every
        // book in the application's list is flagged to open and marked as coming from a scan.
        ArrayList<Book> importBooks = null;
        if (type == TYPE_EXTERNAL) {
            Book shareBook = (Book) FileKit.getObject(MainManageActivity.this,
                    ".file_external_book");
            if (shareBook != null) {
                importBooks = new ArrayList<Book>();
                shareBook.setHandleType(1);
                importBooks.add(shareBook);
            }
        } else if (type == TYPE_SCAN) {
            importBooks = ((MainApplication) getApplicationContext())
                    .getBooks();
            if (importBooks != null) {
                for (Book book : importBooks) {
                    boolean isScan = true;
                    ARUtil.getInstance().setBookNeedOpen(this, book.getGUID());
                    book.setFromScanToDownload(isScan);
                }
            }
        }

        if (importBooks != null) {
            for (Book book : importBooks) {
                MXRFileListManager bfc = new MXRFileListManager();
                // A non-null result from findBook means the book's files are already on the card.
                String oldGuid = bfc.findBook(this, book.getGUID(), false);
                boolean isInSDCard = oldGuid != null;
                // Books already on the card with an unlock type other than -1 are handled in this
                // switch, and continue skips the handle-type branch below.
                if (isInSDCard && book.getUnlockType() != -1) {
                    switch (book.getUnlockType()) {
                        case 3:
                            // Press ids are parsed with Integer.valueOf, so a non-numeric id would
                            // throw here.
                            if (Integer.valueOf(book.getPressID()) == 2) {

                                if (((MainApplication) getApplication())
                                        .getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
                                    //执行下载书籍方法
                                    downloadBook(book, type);
                                } else {
                                    int accountID = MXRDBManager.getInstance(this).getLoginUserID();

                                    boolean isBind = MXRDBManager.getInstance(this)
                                            .isUserAuthorized(accountID,
                                                    1); // 账号是否已和ecnu
                                    // 关联
                                    if (isBind) {
                                        // 执行下载书籍方法
                                        downloadBook(book, type);
                                    } else {
                                        // Only an external import opens the binding screen. A
                                        // scanned book from an unbound account is skipped without
                                        // any message.
                                        if (type == 1) {
                                            startAccountBindWithBook(null, 1);
                                        }
                                    }
                                }
                            } else if (Integer.valueOf(book.getPressID()) == 1) {
                                //执行下载书籍方法
                                downloadBook(book, type);
                            } else {
                                // For other press ids, only the book matching the teacher-open
                                // GUID is downloaded.
                                String guid = ARUtil.getInstance()
                                        .getEcunTecherOpenGuid(this);
                                if (guid.equals(book.getGUID())) {
                                    // 执行下载书籍方法
                                    downloadBook(book, type);
                                }
                            }
                            break;
                        default:
                            //执行下载书籍方法
                            downloadBook(book, type);
                            break;
                    }
                    continue;
                }
                // Only books with handle type 1 reach this branch, which means the external book
                // in practice. Scanned books that are not on the card get no download call from
                // this method.
                if (book != null && book.getHandleType() == 1) {  //外部导入书籍的分支
                    // Press ids 0, 888, 3, 4 and 2, or the press name equal to the mxr string,
                    // download directly. Any other press needs ECNU_ACCOUNT or an authorized link.
                    if (Integer.valueOf(book.getPressID()) != 0 && Integer.valueOf(book.getPressID()) != 888
                            && Integer.valueOf(book.getPressID()) != 3 && Integer.valueOf(book.getPressID()) != 4
                            && Integer.valueOf(book.getPressID()) != 2
                            && !book.getPressName().equals(getString(R.string.mxr))) {
                        if (((MainApplication) getApplication()).getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
                            //执行下载书籍方法
                            downloadBook(book, type);
                        } else {

                            int accountID = MXRDBManager.getInstance(this).getLoginUserID();
                            boolean isBind = MXRDBManager.getInstance(this).isUserAuthorized(accountID, 1); // 账号是否已和ecnu关联
                            if (isBind) {
                                // 执行下载书籍方法
                                downloadBook(book, type);
                            } else {
                                if (type == 1) {
                                    startAccountBindWithBook(null, 1);
                                }
                            }
                        }
                    } else {
                        //执行下载书籍方法
                        downloadBook(book, type);
                    }
                }
            }
        }
    }


    /**
     * 打开账号绑定界面
     */
    private void startAccountBind(int buttonClick, Book bookInfo) {
        // Copies only six fields into a StoreBook for the binding screen. downloadBooks and its
        // confirm dialog call this with buttonClick 2 for serial-locked books.
        final StoreBook book = new StoreBook();
        book.setGUID(bookInfo.getGUID());
        book.setBookName(bookInfo.getBookName());
        book.setBookType(bookInfo.getBookType());
        book.setCoverImagePath(bookInfo.getCoverImagePath());
        book.setCreateDate(bookInfo.getCreateDate());
        book.setFileListURL(bookInfo.getFileListURL());

        Intent intent = new Intent();
        intent.setClass(MainManageActivity.this, EcnuAccountBindActivity.class);
        intent.putExtra("storeBook", book);
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", buttonClick);
        startActivity(intent);

    }

    private void downloadBook(Book book, int type) {
        String guid = book.getGUID();
        // shelfBook is the stored copy, which may be null. book is the incoming description.
        Book shelfBook = MXRDBManager.getInstance(this).getBook(guid);
        // Gives 0 only when the book is not from a scan and no book-need-open GUID is stored.
        // Otherwise it gives 1.
        int fromScan = !book.isFromScanToDownload()
                && TextUtils.isEmpty(ARUtil.getInstance().getBookNeedOpen(this)) ? 0 : 1;
        SharedPreferences ecnuPrefs = getSharedPreferences("ecnu", MODE_PRIVATE);
        // A scan of a book already flagged "APP_BOOk_" plus its GUID clears the open flags. It
        // opens the stored book when its load state is 3 or its progress is 100.
        if (ecnuPrefs.getBoolean("APP_BOOk_" + guid, false) && fromScan != 0) {
            ARUtil.getInstance().setBookNeedOpen(this, null);
            ARUtil.getInstance().setBookFromScanToOpen(this, false);
            if (shelfBook != null && book != null
                    && (shelfBook.getLoadState() == 3 || shelfBook.getDownloadPercent() == 100.0F)) {
                ARUtil.getInstance().openBook(shelfBook, this);
            }
        }
        // copyBook also stores this GUID as the book to open.
        Book copy = copyBook(book);
        if (!MXRDBManager.getInstance(this).isBookExist(guid)) {
            ARUtil.getInstance().setBookFromScanToOpen(this, true);
            // For an external import, the teacher-open book is queued with source 19. Any other
            // book goes to the detail screen through saveStoreBook.
            if (type == TYPE_EXTERNAL) {
                if (ARUtil.getInstance().getEcunTecherOpenGuid(this).equals(copy.getGUID())) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(copy, false, 19);
                } else {
                    saveStoreBook(ConversionUtils.bookToStoreBook(copy), 19);
                }
            } else if (ShelfPageFragment.isActive) {
                if (copy.isFromScanToDownload()) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(copy, false, 19);
                } else {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(copy, false, 19);
                }
            } else {
                MXRDownloadManager.getInstance(this).closeDownloadFlow();
                List<Book> downloadingBooks = MXRDBManager.getInstance(this).getDownloadingBooks();
                // The state saved with the book: a scanned book gets 2, unless downloads are
                // running and DOWNLOAD_INTERNAL_BOOK is false, in which case it gets 0. When
                // internal download is on, every running download is reset to 0 first. A
                // non-scanned book gets 0 while downloads exist and 2 otherwise.
                if (copy.isFromScanToDownload()) {
                    if (downloadingBooks != null) {
                        if (MXRConstant.DOWNLOAD_INTERNAL_BOOK) {
                            for (Book downloading : downloadingBooks) {
                                MXRDBManager.getInstance(this).updateDownloadStateForBook(downloading.getGUID(), 0);
                            }
                            copy.setLoadState(2);
                        } else {
                            copy.setLoadState(0);
                        }
                    } else {
                        copy.setLoadState(2);
                    }
                } else if (downloadingBooks != null) {
                    copy.setLoadState(0);
                } else {
                    copy.setLoadState(2);
                }
                MXRDBManager.getInstance(this).saveBook(copy);
            }
        } else {
            // Read again so the existing-book branch can recognize the external import itself.
            Book externalBook = (Book) FileKit.getObject(this, ".file_external_book");
            if (shelfBook != null && shelfBook.getDownloadPercent() != 100.0F) {
                // Only an unfinished book in state 0, 1 or 4 is restarted. With the shelf active
                // it restarts in the flow; otherwise all running books are set to 0 and this one
                // to 2.
                switch (shelfBook.getLoadState()) {
                    case 0:
                    case 1:
                    case 4: {
                        if (ShelfPageFragment.isActive) {
                            MXRDownloadManager.getInstance(this).ctrlDownloadByGuid(guid, false, 19);
                            break;
                        }
                        MXRDownloadManager.getInstance(this).closeDownloadFlow();
                        List<Book> downloadingBooks = MXRDBManager.getInstance(this).getDownloadingBooks();
                        if (downloadingBooks != null) {
                            for (Book downloading : downloadingBooks) {
                                MXRDBManager.getInstance(this).updateDownloadStateForBook(downloading.getGUID(), 0);
                            }
                        }
                        MXRDBManager.getInstance(this).updateDownloadStateForBook(guid, 2);
                        break;
                    }
                    default:
                        break;
                }
            } else if (externalBook != null && shelfBook != null && shelfBook.getGUID().equals(externalBook.getGUID())) {
                ARUtil.getInstance().openBook(shelfBook, this);
                return;
            }
            showMessage(getString(R.string.existed_in_bookshelf));
            if (type == 1) {
                // Removing the stored object stops the next onCreate or onNewIntent from importing
                // it again.
                FileKit.remove(this, ".file_external_book");
            }
        }
        // For scans, the application's list is cleared so the next call does not repeat it. The
        // "APP_BOOk_" flag sends later scans of the same book down the open-immediately path at
        // the top.
        if (type == 2) {
            ((MainApplication) getApplicationContext()).setBooks(null);
            SharedPreferences.Editor editor = ecnuPrefs.edit();
            editor.putBoolean("APP_BOOk_" + guid, true);
            editor.apply();
        }
    }

    /**
     * A field-by-field copy, so changes made for queueing do not touch the caller's Book. It also
     * stores the GUID as the book to open, which changes ARUtil state.
     */
    private Book copyBook(Book book) {
        Book copy = new Book();
        copy.setBookID(book.getBookID());
        copy.setBookName(book.getBookName());
        copy.setBookType(book.getBookType());
        copy.setDescription(book.getDescription());
        copy.setBookMailURL(book.getBookMailURL());
        copy.setBookPublisherID(book.getBookPublisherID());
        copy.setCoverImagePath(book.getCoverImagePath());
        copy.setDownloadPercent(book.getDownloadPercent());
        copy.setGUID(book.getGUID());
        copy.setHotPoints(book.getHotPoints());
        copy.setID(book.getID());
        copy.setISBN(book.getISBN());
        copy.setLastReadIndex(book.getLastReadIndex());
        copy.setLoadState(book.getLoadState());
        copy.setPath(book.getPath());
        copy.setPressID(book.getPressID());
        copy.setPressName(book.getPressName());
        copy.setReadedHotPoints(book.getReadedHotPoints());
        copy.setReadTime(book.getReadTime());
        copy.setSeries(book.getSeries());
        copy.setSeriesID(book.getSeriesID());
        copy.setSplashImagePath(book.getSplashImagePath());
        copy.setCreateDate(book.getCreateDate());
        copy.setBookSize(book.getBookSize());
        copy.setFromScanToDownload(book.isFromScanToDownload());
        copy.setBookTagList(book.getBookTagList());
        copy.setBookListID(book.getBookListID());
        copy.setUnlockType(book.getUnlockType());
        ARUtil.getInstance().setBookNeedOpen(this, book.getGUID());
        return copy;
    }

    /**
     * A null book is ignored. Otherwise the detail screen opens with the given source type (19
     * from downloadBook).
     */
    public void saveStoreBook(StoreBook book, int type) {
        if (book != null) {
            ARUtil.getInstance().goBookDetailActivity(this, book, type, false);
        }
    }

    /**
     * The StoreBook extra is added only when non-null. The type is passed as
     * KEY_BIND_DOWNLOAD_TYPE.
     */
    public void startAccountBindWithBook(StoreBook book, int type) {
        Intent intent = new Intent();
        intent.setClass(MainManageActivity.this, EcnuAccountBindActivity.class);
        if (book != null) {
            intent.putExtra("storeBook", book);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", type);
        startActivity(intent);
    }

    /**
     * An empty message does nothing. Otherwise mainDialog is closed and the new toast is kept in
     * loadingDialog.
     */
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            loadingDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    private void showTimedMessage(String msg, long time) {
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            loadingDialog = MethodUtil.getInstance().showToast(this, msg, time);
        }
    }

    /**
     * The account fields are captured now. The positive button later builds the final message URL
     * from them and the device UUID.
     */
    private void showPushMessageDialog(String title, String message, final String MessageUrl) {
        dismissDialog();
        MXRDBManager userManager = MXRDBManager.getInstance(this);
        pushUserId = userManager.getLoginUserID();
        loginType = userManager.getLoginAccountType();
        pushToken = userManager.getToken();
        mainDialog = MaterialDialogUtil.getNewMessageDialog(MainManageActivity.this);
        View v = ((MaterialDialog) mainDialog).getCustomView();
        if (v != null) {
            TextView tv_msg_title = (TextView) v.findViewById(R.id.tv_msg_title);
            TextView tv_msg = (TextView) v.findViewById(R.id.tv_content);
            tv_msg_title.setText(title);
            tv_msg.setText(message);
        }
        ((MaterialDialog) mainDialog).getBuilder().onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        Intent intent = new Intent();
                        intent.setClass(MainManageActivity.this, MessagePushContentActivity.class);
                        intent.putExtra("MessageUrl", ConnectServerFacade.getInstance()
                                .getFinalUrl(MessageUrl, pushUserId, MethodUtil.getInstance()
                                        .getUUID(MainManageActivity.this), loginType, pushToken));
                        startActivity(intent);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        });
        mainDialog.show();
    }

    @Override
    public void onReceiveInfo(String type) {
        // A "research" push shows the found-tab dot only when another tab is showing and the dot
        // is hidden.
        if ("research".equals(type)
                && currentFragmentType != MXRConstant.FRAGMENT_TYPE.FOUND
                && foundNewsDot.getVisibility() == View.GONE) {
            foundNewsDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiveInfo() {

    }

    @Override
    public void onReceiveMsg(String type, String title, String message) {
        // Every push type except "unshelve" opens the push dialog.
        if (!"unshelve".equals(type)) {
            showPushMessageDialog(type, title, message);
        }

    }

    @Override
    public void onReceiveMsg(String msgType, String msgTitle, String msgContent, String msgID,
                             String bookId) {

        // A five-argument push takes the shelf out of edit mode if the shelf is the current tab.
        if (currentFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && shelfFragment != null) {
            shelfFragment.onEditModeExit();
        }
    }

    @Override
    public void onBooksLoaded(int errCode, List<Book> books) {
        // Sets the new-egg flag. The next onStart reads it, switches to the shelf and
        // congratulates the user.
        if (!stopped && books != null && books.size() > 0) {
            MethodUtil.getInstance().setHasNewColorEgg(MainManageActivity.this, true);
        }
    }

    @Override
    public void onEggGot(Book book) {
        if (!stopped && book != null) {
            // The dialog work is posted to the handler, so it runs on the main thread. The toast
            // stays for 5000 ms.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                    showTimedMessage(getString(R.string.getted_egg_later), 5000L);
                }
            });
        }
    }

    public void showMemoryNotEnoughDialog(final Book book) {
        dismissDialog();
        // The same AtomicBoolean is given to the dialog and to its positive callback, which share
        // the don't-show-again choice through it.
        AtomicBoolean showEnoughMsgFlag = new AtomicBoolean();
        mainDialog = MaterialDialogUtil.getBookNotEnoughMemDialog(this, showEnoughMsgFlag);
        ((MaterialDialog) mainDialog).getBuilder().onPositive(
                new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(this, showEnoughMsgFlag) {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                super.onClick(dialog, action);
                ARUtil.getInstance().openBook(book, MainManageActivity.this);
            }
        });
        mainDialog.show();
    }

    public void switchToBookstore() {
        if (currentFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
            currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
            switchFragment();
        }
    }

    /**
     * On the shelf tab, an event the shelf fragment does not intercept returns false and reaches
     * no view on this screen. This depends on shelfFragment existing whenever BOOKSHELF is
     * current.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // leave gesture handling to shelf
        if (currentFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF
                && !shelfFragment.interceptTouch(ev)) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides every fragment, highlights the chosen tab, then shows the chosen fragment or adds it
     * under its simple-name tag on first use. Callers set currentFragmentType first.
     */
    public void switchFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        // The magic lamp is closed on every switch. It is checked again only when the shelf opens.
        MagicLampManager.getInstance().close();//关闭魔法灯
        // The margin is set for every tab. The store case then clears it through restoreTabBar.
        showTabBarWithMargin();
        switch (currentFragmentType) {
            case BOOKSHELF:
                DataStatistics.getInstance(this).Bookshelf_Click();
                selectShelfTab();
                if (shelfFragment == null) {
                    shelfFragment = ShelfPageFragment.newInstance();
                    fragmentTransaction.add(R.id.content, shelfFragment,
                            ShelfPageFragment.class.getSimpleName());
                } else {
                    // Page 2 is applied only to an existing shelf, and only when the last
                    // onNewIntent asked for it.
                    if (fromShelfPage) {
                        shelfFragment.setCurrentPage(2);
                    }
                    shelfFragment.setEmptyState(true);
                    fragmentTransaction.show(shelfFragment);
                    try {
                        shelfFragment.resetToFirstTab();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShelfEventBus.getInstance().post(new BusShelfZoneChange());
                }
                // Edit mode is entered for both a newly created and an existing shelf fragment.
                shelfFragment.onEditModeEnter();
                MagicLampManager.getInstance().check();//检测魔法灯
                break;
            case BOOKSTORE:
                DataStatistics.getInstance(this).goToBookStore();
                selectBookstoreTab();
                restoreTabBar();
                // On Lollipop and later, the store tab shows the status-bar strip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setTabBarVisible(false);
                }
                if (bookStoreFragment == null) {
                    bookStoreFragment = BookSecondFragment.newInstance();
                    fragmentTransaction.add(R.id.content, bookStoreFragment,
                            BookSecondFragment.class.getSimpleName());
                } else {
                    fragmentTransaction.show(bookStoreFragment);
                    bookStoreFragment.startEggAnimation();
                    try {
                        bookStoreFragment.selectRecommendTab();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case FOUND:
                DataStatistics.getInstance(this).goToFound();
                selectFoundTab();
                if (foundNewsDot.getVisibility() == View.VISIBLE) {
                    foundNewsDot.setVisibility(View.GONE);
                }
                if (foundFragment == null) {
                    foundFragment = DreamGroupFragment.newInstance(dynamics);
                    fragmentTransaction.add(R.id.content, foundFragment,
                            DreamGroupFragment.class.getSimpleName());
                } else {
                    fragmentTransaction.show(foundFragment);
                }
                break;

            case BOOKMY:
                DataStatistics.getInstance(this).goToBookMy();
                selectMyTab();
                if (myFragment == null) {
                    myFragment = new BookMyFragment();
                    fragmentTransaction.add(R.id.content, myFragment,
                            BookMyFragment.class.getSimpleName());
                } else {
                    fragmentTransaction.show(myFragment);
                }
                // Opening the personal tab closes any MaterialDialogUtil dialog and reloads the
                // logged-in account.
                MaterialDialogUtil.dismiss();
                loadAccountInfo();
                break;

            default:
                break;
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState, for example when
        // onNewIntent or a push switches tabs. If the activity is then restored, this transaction
        // may be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each non-null fragment, including the two coming-soon ones, is hidden before the chosen one
     * is shown.
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (shelfFragment != null) {
            fragmentTransaction.hide(shelfFragment);
        }
        if (bookStoreFragment != null) {
            fragmentTransaction.hide(bookStoreFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
        if (foundFragment != null) {
            fragmentTransaction.hide(foundFragment);
        }

        if (comingSoonFragment != null) {
            fragmentTransaction.hide(comingSoonFragment);
        }
        if (comingSoonMeFragment != null) {
            fragmentTransaction.hide(comingSoonMeFragment);
        }

    }

    /**
     * The previously highlighted tab goes back to its normal drawable and grey text, then the
     * store tab gets its pressed drawable and green text. The other three select methods follow
     * the same pattern.
     */
    private void selectBookstoreTab() {
        if (currentTabIcon != null) {
            if (currentTabIcon == bookshelfIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookshelf);
                bookshelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == myIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_personal);
                myText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == foundIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_found);
                foundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        currentTabIcon = bookstoreIcon;
        bookstoreIcon.setImageResource(R.drawable.btn_bookstore_press);
        bookstoreText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    private void selectFoundTab() {
        if (currentTabIcon != null) {
            if (currentTabIcon == bookshelfIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookshelf);
                bookshelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == myIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_personal);
                myText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == bookstoreIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookstore);
                bookstoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        currentTabIcon = foundIcon;
        foundIcon.setImageResource(R.drawable.btn_found_press);
        foundText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    private void selectShelfTab() {
        if (currentTabIcon != null) {
            if (currentTabIcon == bookstoreIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookstore);
                bookstoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == myIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_personal);
                myText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == foundIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_found);
                foundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        currentTabIcon = bookshelfIcon;
        bookshelfIcon.setImageResource(R.drawable.btn_bookshelf_press);
        bookshelfText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    private void selectMyTab() {
        if (currentTabIcon != null) {
            if (currentTabIcon == bookstoreIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookstore);
                bookstoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == bookshelfIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_bookshelf);
                bookshelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (currentTabIcon == foundIcon) {
                currentTabIcon.setImageResource(R.drawable.btn_found);
                foundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        currentTabIcon = myIcon;
        myIcon.setImageResource(R.drawable.btn_personal_press);
        myText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    /**
     * Releases the download manager. onDestroy calls this.
     */
    private void stopDownloadService() {
        MXRDownloadManager.getInstance(this).release();
    }

    /**
     * Does nothing for a guest. For a logged-in user it refreshes userId and deviceId and then
     * loads colour-egg info.
     */
    private void loadAccountInfo() {
        if (MethodUtil.getInstance().isUserLogin(this)) { // 已登入
            userId = MXRDBManager.getInstance(this).getLoginUserID();
            deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
            loadColorEggInfo();
        }
    }

    /**
     * Resets the stored back-press count to 0 when the screen is destroyed.
     */
    private void resetStatusFlag() {
        ARUtil.getInstance().saveBackClickTimes(this, 0);
    }

    /**
     * 退出客户端
     */
    private void showExitDialog() {
        // Pending HTTP posts are stopped before the dialog shows, so they stay stopped even if the
        // user cancels.
        dismissDialog();
        ConnectServerFacade.getInstance().stopHttpPost();
        mainDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this);
        ((MaterialDialog) mainDialog).getBuilder().cancelable(true).canceledOnTouchOutside(true)
                .content(getResources().getString(R.string.exit_app_message))
                .positiveText(getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Confirming stops the rest reminder, resets the application session and
                        // closes this screen.
                        ServiceController.stopRestReminder(MainManageActivity.this);
                        ((MainApplication) getApplication()).resetSession();
                        finish();
                    }
                }).negativeText(getResources().getString(R.string.cancel_message))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets the application's auto-sync flag only when the store fragment exists. The flag is not
     * cleared here.
     */
    private void refreshBookStore() {
        if (bookStoreFragment != null) {
            ((MainApplication) getApplication()).setAutoSync(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which calls permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * Closes mainDialog only when it exists and is showing. loadingDialog is left open.
     */
    public void dismissDialog() {
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        }
    }

    /**
     * Does nothing before the personal fragment exists. Otherwise it refreshes the name, avatar,
     * user data and sign-in state.
     */
    public void refreshMyFragment() {
        if (myFragment != null) {
            myFragment.showUserName();
            myFragment.loadAvatar();
            myFragment.reloadUserData();
            myFragment.loadSignStatus();
        }
    }

    public ActivityStateHelper getMagicLampHelper() {
        return dataHelper;
    }

    /**
     * Handles request code 1000 only. A success then asks for the overlay permission; a denial
     * either asks again or offers the settings screen.
     */
    private final PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int i, List<String> list) {
            if (i == 1000) {
                // On Android M and later, if drawing over other apps is not yet allowed, the
                // settings page for this package is opened with request code 1003, provided
                // something can handle it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, 1003);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailed(int i, List<String> list) {
            if (i == 1000) {
                // A denial that is not permanent simply asks again. A permanent denial opens a
                // non-cancelable dialog whose two buttons both close this screen.
                if (!PermissionHelper.isPermanentlyDenied(MainManageActivity.this, list)) {
                    PermissionHelper.with(MainManageActivity.this).setRequestCode(1000)
                            .setPermissions(REQUIRED_PERMISSIONS).request();
                }
                if (PermissionHelper.isPermanentlyDenied(MainManageActivity.this, list)) {
                    MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this).getBuilder().cancelable(false).canceledOnTouchOutside(false)
                            .positiveText(getResources().getString(R.string.edit_confirm))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    Intent intent = new Intent(
                                            "android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, 999);
                                    dialog.dismiss();
                                    finish();
                                }
                            }).negativeText(getResources().getString(R.string.str_cancel))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. super is always called afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    // Codes 1 and 2 reload the account when the personal fragment exists. A coin
                    // type of 1 shows a fixed 200 coins, and a type of 2 shows the "tpos" gift
                    // amount, which defaults to 100.
                    if (myFragment != null) {
                        loadAccountInfo();
                        if (data != null) {
                            int getCoinType = data.getIntExtra("getCoinType", 0);
                            if (getCoinType == 1) {
                                int hotPoints = 200;
                                new MessageDialog(this, getString(
                                        R.string.register_acquire_coins, hotPoints)).show();
                            } else if (getCoinType == 2) {
                                int hotPoints = ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
                                new MessageDialog(this, getString(
                                        R.string.login_acquire_coins, hotPoints)).show();
                            }
                        }
                    }
                    // Both login codes also set the store's auto-sync flag and reload dataHelper.
                    refreshBookStore();
                    dataHelper.reload();
                    break;
                // Code 9 refreshes the personal page, 6 reloads the tag list, 7 refreshes the
                // unread badge, and 10 records the returned BookGUID.
                case 9:
                    if (myFragment != null) {
                        myFragment.refreshData();
                    }
                    break;
                case 6:
                    TagListManager.getInstance(this).getTagList();
                    break;
                case 7:
                    refreshUnreadCount();
                    break;

                case 10:
                    String bookGUID = data.getStringExtra("BookGUID");
                    selectedBookGuids.add(bookGUID);
                    refreshBookStore();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The rest reminder stops as soon as back is pressed, before the user confirms or cancels
        // in the exit dialog.
        ServiceController.stopRestReminder(this);
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Example: a click at 5000 ms is accepted. One at 5150 ms is dropped without updating the
        // time, and one at 5200 ms is accepted, because the check is 200 ms or more. Math.abs also
        // lets a clock that moved backwards through.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) >= 200) {
            lastClickTime = System.currentTimeMillis();
        } else {

            return;

        }
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_scan:
                case R.id.rl_magic_lamp:
                    DataStatistics.getInstance(MainManageActivity.this).goToScan();
                    boolean isEnabled = ((MainApplication) getApplication()).isEnabled();
                    // The scan screen opens only when the application reports scanning enabled.
                    // The root content view is passed to IntentUtils.putBitmapToIntent for it.
                    if (isEnabled) {
                        DataStatistics.getInstance(MainManageActivity.this).goToScan();
                        Intent intent = new Intent(this, ScanActivity.class);
                        intent.putExtra("fromwhere", "bookStore");
                        IntentUtils.getInstance().putBitmapToIntent(intent, findViewById(android.R.id.content));
                        startActivity(intent);
                    }
                    break;
                case R.id.linear_bookshelf:
                    // Each tab switches only when it is not already current. Tapping the current
                    // tab does nothing.
                    if (currentFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
                        currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
                        switchFragment();
                    }
                    break;
                case R.id.linear_bookstore:
                    if (currentFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
                        currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
                        switchFragment();
                    }
                    break;
                case R.id.linear_bookmy:
                    if (currentFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKMY) {
                        currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKMY;
                        switchFragment();
                    }
                    break;

                case R.id.color_egg_container:
                case R.id.iv_color_egg:
                    hideColorEgg();
                    break;
                case R.id.iv_guide_buy_history:
                    guideBuyHistoryIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Posts the device id and the hashed device string. The response lists the books unlocked for
     * this device.
     */
    private void loadExternalActivateBooks(final String deviceUnique) {//扫码激活外部包书籍
        final List<Book> books = new ArrayList<Book>();
        final List<Book> list = new ArrayList<Book>();
        JsonRequest extenalRequest = new JsonRequest(Request.Method.POST, URLS.GET_EXTERNAL_ACTIVATE_BOOK, null,
                new Response.Listener() {

            public void handleResponse(JSONObject jsonObject) {
                if (!ResponseChecker.hasError(jsonObject)) {
                    String Body = JsonUtils.getString(jsonObject, "Body");
                    if (!TextUtils.isEmpty(Body)) {
                        String json = ResponseDecoder.decode(Body);
                        try {
                            JSONArray arr = new JSONArray(json);
                            // Only the last object in the returned array is read, for its two
                            // counts and its unlocked book list.
                            JSONObject obj = arr.optJSONObject(arr.length() - 1);
                            if (obj != null) {
                                codeUsedTimes = obj.optInt("codeUsedTimes");
                                codeLastTimes = obj.optInt("codeLastTimes");
                                JSONArray jsonArray = obj.optJSONArray("unlockBooksList");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Book b = new Book();
                                        obj = jsonArray.optJSONObject(i);
                                        if (obj != null) {
                                            b.setBookName(obj.optString("bookName"));
                                            b.setGUID(obj.optString("bookGuid"));
                                            list.add(b);
                                        }
                                    }
                                    if (!list.isEmpty()) {
                                        // Each listed GUID is resolved by getBookFromBarcode,
                                        // which returns its list directly, so the loop runs on the
                                        // executor. The dialog then opens on the UI thread.
                                        executor.execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (Book b : list) {
                                                    List<Book> books1 = ConnectServerFacade.getInstance()
                                                            .getBookFromBarcode(b.getGUID());
                                                    if (books1 != null) {
                                                        books.addAll(books1);
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // If every lookup returns null, the list is empty
                                                        // and reaches the multi-book message with a count of
                                                        // 0.
                                                        showActivatedBooksDialog(books, codeUsedTimes, codeLastTimes);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onResponse(Object object) {
                handleResponse((JSONObject) object);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public byte[] getBody() {

                HashMap<String, Object> params = new HashMap<String, Object>(16);
                params.put("deviceId", deviceId);
                params.put("deviceUnique", deviceUnique);

                return encodeParams(params);
            }
        };

        RequestQueueManager.getInstance().add(extenalRequest);
    }

    /**
     * Every book is saved as an activation with state 0 before the user chooses. One book uses its
     * name in the text; several use their count. The third argument receives codeLastTimes.
     */
    private void showActivatedBooksDialog(final List<Book> books, final int usedTimes, int usedRMB) {//激活书籍的提示dialog
        markBooksActivated(books);
        if (books.size() == 1) {
            Book book = books.get(0);
            mainDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this)
                    .getBuilder().content(R.string.single_activated_and_no_downloaded, book.getBookName(), usedRMB)
                    .positiveText(R.string.immediately_download).onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    downloadBooks(books);
                    dialog.dismiss();
                }
            }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            }).build();
            mainDialog.show();
        } else {
            mainDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this)
                    .getBuilder().content(R.string.multi_activated_and_no_downloaded, books.size(), usedRMB)
                    .positiveText(R.string.immediately_download).onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    downloadBooks(books);
                    dialog.dismiss();
                }
            }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            }).build();
            mainDialog.show();
        }
    }

    /**
     * The checks run in this order: no network shows a message, a full disk shows a dialog, a
     * non-Wi-Fi network asks for confirmation, and Wi-Fi downloads immediately.
     */
    private void downloadBooks(final List<Book> books) {
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(this);
        if (info == null) {
            showMessage(getString(R.string.network_error));
        } else if (FileOperator.isOutOfDiskSpace()) {
            mainDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mainDialog).getBuilder().content(
                    R.string.out_of_disk_space).positiveText(getString(R.string.i_see))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            mainDialog.dismiss();
                        }
                    }).show();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            downloadBooksWithConfirm(books);
        } else {
            if (books.size() == 1) {
                Book book1 = books.get(0);
                BookAccessManager.getInstance().allowDownload(MainManageActivity.this,
                        book1.getGUID());
                // A single book that is serial-locked with a locked serial number opens account
                // binding instead of downloading. In a batch, each book is queued without this
                // check.
                if (book1.isSerialLock()
                        && DBSerialManager.getInstance().isSerialLocked(MainManageActivity.this,
                        book1.getSerialNum())) {
                    startAccountBind(2, book1);
                } else {
                    MXRDownloadManager.getInstance(MainManageActivity.this)
                            .ctrlAddItemToFlow(book1, false, 0);
                    DownloadHelper.getInstance().addDownloadRecord(book1);
                }
            } else {
                for (Book book1 : books) {
                    BookAccessManager.getInstance().allowDownload(MainManageActivity.this,
                            book1.getGUID());
                    MXRDownloadManager.getInstance(MainManageActivity.this)
                            .ctrlAddItemToFlow(book1, false, 0);
                    DownloadHelper.getInstance().addDownloadRecord(book1);
                }
            }
        }
    }

    /**
     * The same queueing rules as the Wi-Fi branch, run only when the user confirms the no-Wi-Fi
     * dialog.
     */
    private void downloadBooksWithConfirm(final List<Book> books) {
        dismissDialog();
        MaterialDialogUtil.getNoWifiDownloadDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                if (books.size() == 1) {
                    Book book1 = books.get(0);
                    BookAccessManager.getInstance().allowDownload(MainManageActivity.this,
                            book1.getGUID());
                    if (book1.isSerialLock()
                            && DBSerialManager.getInstance().isSerialLocked(MainManageActivity.this,
                            book1.getSerialNum())) {
                        startAccountBind(2, book1);
                    } else {
                        MXRDownloadManager.getInstance(MainManageActivity.this)
                                .ctrlAddItemToFlow(book1, false, 0);
                        DownloadHelper.getInstance().addDownloadRecord(book1);
                    }
                } else {
                    for (Book book1 : books) {
                        BookAccessManager.getInstance().allowDownload(MainManageActivity.this, book1.getGUID());
                        MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemToFlow(book1, false, 0);
                        DownloadHelper.getInstance().addDownloadRecord(book1);

                    }
                }
            }
        });
    }

    public void showShelfUpdateDialog(final Book book) {
        dismissDialog();
        if (book != null) {
            // If the update list is empty, the store is reloaded once and read again. The count
            // shown is whatever that gives.
            List<Book> books = BookStore.getInstance(this).getUpdateBooks();
            if (books.isEmpty()) {
                BookStore.getInstance(this).reload(this);
                books = BookStore.getInstance(this).getUpdateBooks();
            }
            mainDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this);
            ((MaterialDialog) mainDialog).setContent(getResources().getString(
                    R.string.shelf_book_update, books.size()));

            ((MaterialDialog) mainDialog).setActionButton(DialogAction.NEGATIVE,
                    getResources().getString(R.string.only_this_book));
            ((MaterialDialog) mainDialog).getActionButton(DialogAction.NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                // The negative button updates only this book. The positive button updates every
                // book waiting for an update.
                @Override
                public void onClick(View v) {
                    refreshShelfBook(book);
                    mainDialog.dismiss();
                }
            });

            ((MaterialDialog) mainDialog).setActionButton(DialogAction.POSITIVE,
                    getResources().getString(R.string.all));
            ((MaterialDialog) mainDialog).getActionButton(DialogAction.POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateAllShelfBooks();
                    mainDialog.dismiss();
                }
            });
            mainDialog.show();
        }
    }

    /**
     * Opens nothing when no books are waiting. Otherwise it offers to update them all.
     */
    public void showAllUpdateDialog() {
        dismissDialog();
        List<Book> books = BookStore.getInstance(this).getUpdateBooks();
        if (!books.isEmpty()) {
            mainDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this);
            ((MaterialDialog) mainDialog).setContent(getResources().getString(
                    R.string.shelf_book_update, books.size()));
            ((MaterialDialog) mainDialog).setActionButton(DialogAction.NEGATIVE,
                    getResources().getString(R.string.cancel));
            ((MaterialDialog) mainDialog).getActionButton(DialogAction.NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainDialog.dismiss();
                }
            });
            ((MaterialDialog) mainDialog).setActionButton(DialogAction.POSITIVE,

                    getResources().getString(R.string.all_update));
            ((MaterialDialog) mainDialog).getActionButton(DialogAction.POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateAllShelfBooks();
                    mainDialog.dismiss();
                }
            });
            mainDialog.show();
        }
    }

    private void updateAllShelfBooks() {
        // The loop runs over its own copy, so the removeUpdate calls made inside refreshShelfBook
        // do not change the list being walked.
        List<Book> books = new ArrayList<Book>();
        books.addAll(BookStore.getInstance(this).getUpdateBooks());
        for (Book book : books) {
            refreshShelfBook(book);
        }
    }

    private void refreshShelfBook(final Book book) {
        // The update mark is always cleared. Removal and re-queueing happen only while the shelf
        // tab is current and its fragment exists.
        if (book != null) {
            Book shelfBook = MXRDBManager.getInstance(this).getBook(book.getGUID());
            if (shelfBook != null) {
                book.setCreateDate(shelfBook.getCreateDate());
            }
            BookStore.getInstance(this).removeUpdate(book.getGUID());
            book.setIsNeedUpdate(false);

            if (currentFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF
                    && shelfFragment != null) {
                if (currentFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF
                        && shelfFragment != null) {
                    shelfFragment.onBookRemoved(book.getGUID());
                }
                // A finished book, meaning load state 3 or progress 100 or more, is removed with
                // true, and any other book with false.
                if (book.getLoadState() == 3
                        || book.getDownloadPercent() >= 100) {
                    MXRDownloadManager.getInstance(this).ctrlRemoveItem(book.getGUID(), true);
                } else {
                    MXRDownloadManager.getInstance(this).ctrlRemoveItem(book.getGUID(), false);
                }
                // The book is queued again 300 ms later through message 1002.
                bookstoreIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = book;
                        mainHandler.sendMessage(msg);
                    }
                }, 300);
            }
        }
    }

    public void refreshUnreadCount() {
        if (MethodUtil.getInstance().isUserLogin(this)) {
            // The key joins ".unread_count_all" with the user id; for user 42 it is
            // ".unread_count_all42". A count of 0 hides the badge, 1 to 99 shows the number, and
            // 150 shows the string_99_plus text.
            int allUnReadVal = PreferenceUtil.getInt(this, ".unread_count_all" + userId, 0);
            if (allUnReadVal > 0) {
                newsTabContainer.setVisibility(View.VISIBLE);
            } else {
                newsTabContainer.setVisibility(View.GONE);
            }
            if (allUnReadVal > 99) {
                newsTabText.setText(R.string.string_99_plus);
            } else {
                newsTabText.setText(String.valueOf(allUnReadVal));
            }
        }
        // The personal page's badge is refreshed even for a guest.
        if (myFragment != null) {
            myFragment.updateUnreadBadge();
        }
    }

    private void markBooksActivated(List<Book> books) {
        // Null entries are skipped. Each other book is saved with activation state 0.
        for (Book b : books) {
            if (b != null) {
                BookActivation activation = new BookActivation();
                activation.setBookGUID(b.getGUID());
                activation.setActivatState(0);
                DBActivationManager.getInstance().saveBookActivation(this, activation);
            }
        }
    }

    public void giveBooks(List<Book> books) {

        try {
            // Exactly three books are activated (those with an unlock type other than 0), saved
            // under ".give_book_download_list" and queued together. With any other count this part
            // is skipped, but the record request and the switch to the shelf still happen.
            if (books != null && books.size() == 3) {
                for (int i = 0; i < books.size(); i++) {
                    Book bookTemp = books.get(i);
                    if (bookTemp.getUnlockType() != 0) {
                        DBActivationManager.getInstance().activateBook(this, bookTemp);
                    }
                }
                Book b1 = books.get(0);
                Book b2 = books.get(1);
                Book b3 = books.get(2);
                FileKit.save(MainManageActivity.this, books,
                        ".give_book_download_list");
                MXRDownloadManager.getInstance(this).ctrlAddGiveItemToFlow(java.util.Arrays.asList(b1, b2, b3), false,
                        10, true);
            }

            JsonRequest request = new JsonRequest(Request.Method.GET, URLS.RECORD_GIVE_BOOKS_URL, null,
                    new Response.Listener() {

                public void handleResponse(JSONObject jsonObject) {
                }

                @Override
                public void onResponse(Object object) {
                    handleResponse((JSONObject) object);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestQueueManager.getInstance().add(request);
            currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
            switchFragment();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor and turns the favourites JSON into shelf books. New GUIDs are queued
     * paused; existing ones only get their category updated.
     */
    class AddBooksRunnable implements Runnable {
        private final String bookListJson;

        public AddBooksRunnable(String bookListJson) {
            this.bookListJson = bookListJson;
        }

        @Override
        public void run() {
            try {
                JSONArray bookListArray = new JSONArray(bookListJson);
                for (int j = 0; j < bookListArray.length(); j++) {
                    JSONObject bookObj = bookListArray.getJSONObject(j);
                    final Book book = new Book();
                    book.setGUID(bookObj.optString("bookGUID"));
                    book.setCoverImagePath(bookObj.optString("bookCoverURL"));
                    book.setBookName(bookObj.optString("bookName"));
                    // bookSize is read with getInt, so a missing or non-numeric size throws. The
                    // catch then ends the loop and skips the remaining books.
                    book.setBookSize(bookObj.getInt("bookSize"));
                    String bookType = bookObj.optString("bookType", "0");
                    book.setBookType(bookType);
                    book.setFileListURL(bookObj.optString("bookFileList"));
                    book.setCreateDate(bookObj.optString("createDate"));
                    book.setShelfType(7);
                    final int tempBookCategoryType = bookObj.optInt("bookCategory");
                    book.setBookCategory(tempBookCategoryType);
                    book.setLoadType(4);
                    // The highest order index is read again for each book, and the new book gets
                    // that value plus 1.
                    int count = DBBookShelfManager.getInstance().getMaxOrderIndex(MainManageActivity.this);
                    book.setOrderIndex(count + 1);
                    Book oldBook = MXRDBManager.getInstance(MainManageActivity.this).getBook(book.getGUID());
                    if (oldBook == null) {
                        //数据库不存在这本书
                        MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPauseItemToFlow(book, true);
                    } else {
                        //数据库已经存在这本书
                        final int oldBookCategoryType = oldBook.getBookCategory();
                        // The category changes only from 0 to a non-zero value. An existing
                        // non-zero category is never overwritten.
                        if (oldBookCategoryType == 0 && tempBookCategoryType != 0) {
                            //更新类型
                            oldBook.setBookCategory(tempBookCategoryType);
                            MXRDBManager.getInstance(MainManageActivity.this).updateBook(oldBook);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void getBookStoreParam(BusLogin busLogin) {
        userId = busLogin.getUserId();
        deviceId = busLogin.getDeviceId();
        syncCollectList();
    }

    /**
     * 监听home键
     */
    private final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    PreferenceUtil.putBoolean(getApplicationContext(), "click_home", true);
                    ServiceController.stopRestReminder(getApplicationContext());
                    PreferenceUtil.putBoolean(getApplicationContext(), "is_voice", false);
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    // "长按home键 关闭应用程序列表"
                }
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                PreferenceUtil.putBoolean(getApplicationContext(), "is_voice", true);
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                PreferenceUtil.putBoolean(getApplicationContext(), "click_home", true);
                ServiceController.stopRestReminder(getApplicationContext());
                PreferenceUtil.putBoolean(getApplicationContext(), "is_voice", false);
            }//解锁
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                PreferenceUtil.putBoolean(getApplicationContext(), "is_voice", true);
            }
        }
    };

    @Subscribe
    public void refreshPersonInfo(MyOttoEvent event) {
        if (event.isSuccess() && event.getUpdateOther() != null
                && "LOGIN_FROM_MESSAGE_CENTER".equals(event.getUpdateOther())) {
            if (myFragment != null) {
                loadAccountInfo();
                myFragment.refreshData();
                int getCoinType = event.getGetCoinType();
                if (getCoinType == 1) {
                    int hotPoints = ARUtil.getInstance().getGiftCoinNumByKey(this, "register", 100);
                    new MessageDialog(this, getString(R.string.register_acquire_coins, hotPoints)).show();
                } else if (getCoinType == 2) {
                    int hotPoints = ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
                    new MessageDialog(this, getString(R.string.login_acquire_coins, hotPoints)).show();
                }
            }
            refreshBookStore();
        }
    }

    @Subscribe
    public void refreshRedDot(MyOttoEvent event) {
        // Refreshes the unread badge only for events that ask for a red-dot refresh.
        if (event.isRefreshRedDot()) {
            refreshUnreadCount();
        }
    }

    @Subscribe
    public void refreshUserLogin(BusLogin BusLogin) {
        userId = BusLogin.getUserId();
        loadDynamicsAsync();
    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE httpState) {
        this.httpState = httpState;
    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE tagHttpState) {

    }

    @Override
    public void onPushTagsChanged(ArrayList<String> pushTagsPath) {
        ((MainApplication) getApplication()).setPendingPaths(pushTagsPath);
    }

    /**
     * The buy-history guide shows at most once. The shown flag is saved as soon as it appears.
     */
    public void showGuideBuyHistory(boolean display) {
        if (display && !ARUtil.getInstance().isBuyHistoryGuideShown(this)) {
            guideBuyHistoryIcon.setVisibility(View.VISIBLE);
            ARUtil.getInstance().setBuyHistoryGuideShown(this, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        addReadCoins();
        setPushAliasAndTags();

        if (MethodUtil.getInstance().hasNewColorEgg(this)) {
            MethodUtil.getInstance().setHasNewColorEgg(this, false);
            currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
            switchFragment();
            MethodUtil.getInstance().showToast(this, getString(R.string.congratulate_get_color_egg), 1);
        }
        // The marked book is reset to state 0 and progress 0, removed from the flow and queued
        // again. The mark is cleared even when the GUID is empty or the book is missing.
        if (MethodUtil.getInstance().isNeedRedownloadBook(this)) {
            String bookGUID = MethodUtil.getInstance().getRedownloadBookGUID(this);
            if (!TextUtils.isEmpty(bookGUID)) {
                Book b = MXRDBManager.getInstance(this).getBook(bookGUID);
                if (b != null) {
                    b.setLoadState(0);
                    b.setDownloadPercent(0.0F);
                    MXRDownloadManager.getInstance(this).ctrlRemoveItem(bookGUID, false);
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(b, false, 0);
                }
            }
            MethodUtil.getInstance().disableRedownloadBook(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While this is set, handler messages, version dialogs and egg callbacks are skipped until
        // onResume.
        stopped = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (ARUtil.getInstance().getEcunTecherOpen(this)) {
            ((MainApplication) getApplication())
                    .setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        }
        handleImportedBooks(TYPE_EXTERNAL);
        handleImportedBooks(TYPE_SCAN);

        setIntent(intent);
        handleIntentUri();
        boolean playModule = intent.getBooleanExtra("cards_4d_dabaike_type", false);
        boolean openNotificationDetail = intent.getBooleanExtra("Message", false);
        if (playModule) {
            currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
            switchFragment();
        } else if (!openNotificationDetail) {
            currentFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
            fromShelfPage = intent.getBooleanExtra("shelf_page_bookshelf", false);
            switchFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the exist check, so a screen that is about to close still counts as
        // running.
        stopped = false;
        // MXRConstant.exist closes this screen on resume. onDestroy resets it to false.
        if (MXRConstant.exist) {
            finish();
        } else {
            MobclickAgent.onResume(this);
            JPushInterface.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push pause calls pair with the resume calls above.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        SharedPreferences.Editor editor = magicLampPrefs.edit();
        editor.clear();
        editor.apply();
        MyReceiver.removeListener(MainManageActivity.class.getName());
        unregisterReceiver(systemEventReceiver);
        unregisterReceiver(colorEggReceiver);
        dismissLoadingDialog();
        dismissDialog();

        // Queued before the shutdown below. shutdown still runs tasks already submitted, so the
        // statistics upload goes ahead, and the local file is deleted only if sending succeeds.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> params = JSONBuild.getInstance().parseDataStatistics();
                    if (params != null && params.size() > 0 && ConnectServerFacade.getInstance().sendDataCollection(
                            params.get("Para1"), params.get("Para2"), params.get("Para3"), params.get("Para4"))) {
                        FileOperator.delFile(MXRConstant.APP_ROOT_PATH + "dataCollection.json");
                    }
                }
            });
        }
        resetStatusFlag();
        MXRCaiDanManager.getInstance().close();
        PushTagManager.getInstance().release();
        EventDispatcher.getInstance().release();
        BookStore.getInstance(this).unregister(this);
        MXRConstant.exist = false;
        stopDownloadService();
        ShelfEventBus.getInstance().unregister(this);
        EventBus.getInstance().unregister(this);
        // When the collection mode is "0", the upload service is started as the screen closes.
        if ("0".equals(CollectionConfig.getInstance().getMode(this))) {
            DataCollectService.startDataCollectionService(this, DataCollectService.ACTION_UPLOAD);
        }
        dataHelper.setCallback(null);
        // After this the executor is null. Late Volley callbacks check for null before queueing
        // work.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the cached dynamics file in the background and refills the shared dynamics list on the
     * main thread.
     */
    public class LoadDynamicsTask extends AsyncTask<Object, Object, JSONArray> {

        protected JSONArray parseDynamics(Object... params) {
            // The file name is formatted with userId. An unreadable file or bad JSON leaves the
            // result null.
            String localData = CacheFiles.readFile(String.format(MXRConstant.DYNAMIC_LOCAL_DATA_FILE, userId));
            JSONArray dataArray = null;
            try {
                JSONObject obj = new JSONObject(localData);
                dataArray = obj.optJSONArray("list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataArray;
        }

        protected void applyDynamics(JSONArray dataArray) {
            // Runs on the main thread. The list is cleared first, so a null result leaves it
            // empty.
            dynamics.clear();
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    Dynamic dynamic = CategoryParser.parseDynamic(obj);
                    dynamics.add(dynamic);
                }
            }
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            return parseDynamics(params);
        }

        @Override
        protected void onPostExecute(JSONArray dynamicList) {
            applyDynamics(dynamicList);
        }
    }

    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("bookGUID", book.getGUID());
            intent.putExtra("download_source_type", 19);
            startActivity(intent);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
    }

    /*
     * What the store and shelf lists of the view package ask of their host screen; the same as on
     * BookMoreActivity, whose lists share these adapters.
     */

    public void showToastDialog(String msg) {
        // An empty message neither closes the current dialog nor shows a new one.
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            // Unlike showMessage, the toast goes into mainDialog, so the next dismissDialog closes
            // it.
            mainDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    public void showToastDialog(String msg, long delayTime) {
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            mainDialog = MethodUtil.getInstance().showToast(this, msg, delayTime);
        }
    }

    /**
     * Replaces any open main dialog with the low-memory dialog for this book.
     */
    public void showBookNotEnoughMemDialog(Book book) {
        dismissDialog();
        mainDialog = new BookNotEnoughMemDialog(this, book, false);
        mainDialog.show();
    }

    /**
     * An empty URL still closes the current dialog but shows nothing in its place.
     */
    public void showDownloadAppDialog(String url, String desc, boolean isUpdateApp) {
        dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            mainDialog = new DownloadAppDialog(this, url, desc, isUpdateApp);
            mainDialog.show();
        }
    }

    /**
     * The StoreBook extra is added only when non-null. The binding type is always passed.
     */
    public void goBindEcunAccountActivity(StoreBook storeBook, int bindDownloadType) {
        Intent intent = new Intent(this, EcnuAccountBindActivity.class);
        if (storeBook != null) {
            intent.putExtra("storeBook", storeBook);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", bindDownloadType);
        startActivity(intent);
    }

    public void goBookDetailActivity(StoreBook storeBook) {
        // A null StoreBook is ignored.
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(this, storeBook);
        }
    }

    /**
     * Replaces any open main dialog. Its confirmation ends in deleteBookByPosition.
     */
    public void showDeleteBookDialog(Book book) {
        dismissDialog();
        mainDialog = new BookDeleteDialog(this, book);
        mainDialog.show();
    }

    /** The delete dialog's confirmation: the book's files and shelf entry go. */
    public void deleteBookByPosition(String bookGUID) {
        DBBookShelfManager.getInstance().deleteBookAndData(this, bookGUID);
    }

    public void showNeedUpdateBookDialog(Book book) {
        dismissDialog();
        mainDialog = new BookNeedUpateDialog(this, book);
        mainDialog.show();
    }

    /** The update dialog's confirmation: the new version is downloaded like any other book. */
    public void updateBook(Book book) {
        // Wraps the book in a one-item list, so the network, disk and Wi-Fi checks of
        // downloadBooks apply.
        List<Book> books = new ArrayList<Book>();
        books.add(book);
        downloadBooks(books);
    }

    /**
     * Read by the lists to learn which tab is current.
     */
    public MXRConstant.FRAGMENT_TYPE getFragmentType() {
        return currentFragmentType;
    }

    public void setFragmentType(MXRConstant.FRAGMENT_TYPE fragmentType) {
        // Changes only the field. setTabSelection must follow for anything on screen to change.
        currentFragmentType = fragmentType;
    }

    /** Shows the tab that setFragmentType chose. */
    public void setTabSelection() {
        switchFragment();
    }

    /** True once the screen is closing; the lists then leave their pending messages. */
    public boolean isExist() {
        return isFinishing();
    }

    /** Whether the message dot on the "my" tab shows. */
    public int getMsgIconVisibility() {
        // Returns one of the View visibility constants of the news tab icon.
        return newsTabIcon.getVisibility();
    }

    /** The banner picture shown while a banner's own image loads or when it fails. */
    public Bitmap getDefaultBanner() {
        if (defaultBanner == null) {
            defaultBanner = BitmapFactory.decodeResource(getResources(), R.drawable.banner_disable);
        }
        return defaultBanner;
    }

    /** The store fragment of the old store pages, when one is added to this screen. */
    private com.syviria.dreambook.view.BookStoreFragment findStoreFragment() {
        // Returns the first BookStoreFragment found among the added fragments, or null when there
        // is none or the list is null.
        List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                if (fragment instanceof com.syviria.dreambook.view.BookStoreFragment) {
                    return (com.syviria.dreambook.view.BookStoreFragment) fragment;
                }
            }
        }
        return null;
    }

    /** The hidden text view the store pages measure book names with. */
    public TextView getStubView() {
        // Returns null when no store fragment is present.
        com.syviria.dreambook.view.BookStoreFragment storeFragment = findStoreFragment();
        return storeFragment == null ? null : storeFragment.getStubView();
    }

    /** Whether the store's pager shows the given page. */
    public boolean isCurrentPage(int page) {
        com.syviria.dreambook.view.BookStoreFragment storeFragment = findStoreFragment();
        // Returns false when no store fragment is present.
        return storeFragment != null && storeFragment.isCurrentPage(page);
    }

    /** A colour-egg book of the store: offered for a share. */
    public void goShareColorEgg(StoreBook storeBook) {
        com.syviria.dreambook.view.BookStoreFragment storeFragment = findStoreFragment();
        // Does nothing when no store fragment is present.
        if (storeFragment != null) {
            storeFragment.goShareColorEgg(storeBook);
        }
    }

    /** The avatar tap: the avatar and nickname screen comes up from the bottom. */
    public void showAddAvatarAppearAni() {
        // Replaces the default enter animation with push_bottom_in and uses no exit animation.
        startActivity(new Intent(this, AvatarNickNameActivity.class));
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    public void showHowMakeMoneyDialog() {
        // Each call opens a new dialog. It is not kept in mainDialog, so dismissDialog does not
        // close it.
        new com.syviria.dreambook.view.HowMakeMoneyDialog(this).show();
    }

    public void showMyPreferenceDialog(boolean isShowTitle) {
        // The flag is passed to the dialog. Like the dialog above, it is not tracked by
        // mainDialog.
        new com.syviria.dreambook.view.MyPreferenceDialog(this, isShowTitle).show();
    }
}
