/*
 * Acts as the app-wide application object. onCreate stores the static instance and a main-thread
 * handle, then starts the push, analytics, collection, upload and image subsystems. It also
 * creates the app folders, migrates stored version data, loads build metadata and installs a crash
 * handler that appends a stack trace to a file on external storage before killing the process.
 * Other code reaches this object through the static getters to read or change session flags,
 * cached book lists and listener registries. resetSession tears a session down by clearing account
 * state, order data, downloads, pending requests and the connectivity receiver. Search history is
 * kept per key as JSON arrays in a private preferences file, and getConfigServer copies selected
 * server settings into preferences.
 */
package com.syviria.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.meta.data.MetaDataReader;
import com.mob.MobSDK;
import com.syviria.collection.CollectionManager;
import com.syviria.common.base.BaseApplication;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.broadcase.ConnectionChangeReceiver;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.ACCOUNT2_TYPE;
import com.syviria.dreambook.manager.SeriesOrderManager;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ConfigModel;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.ServiceController;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreammoments.util.JsonUtils;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.BookAccessManager;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.TimeFormatter;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.weex.module.PocketStoryModule;
import com.taobao.weex.WXSDKEngine;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.tsz.afinal.FinalBitmap;

/**
 * Holds mutable state shared by the whole app; static fields last as long as the process, and
 * instance fields are reachable through getInstance, getApplication or getContext once onCreate
 * has run.
 */
public class MainApplication extends BaseApplication {
    /**
     * Set to false in onCreate and in resetSession; nothing in this class sets it to true.
     */
    public static boolean isReady = false;
    private String logTag = MainApplication.class.getSimpleName();
    private static MainApplication instance;
    private FinalBitmap finalBitmap = null;
    private boolean isClearing = false;
    private ACCOUNT2_TYPE accountType = ACCOUNT2_TYPE.UN_KNOW;

    private boolean loggedIn = false;
    private ArrayList<Book> books = null;

    private boolean internalBookEnabled = false;

    private String channelId = null;
    private ArrayList<String> pendingPaths = null;

    /**
     * Starts as an empty list, so getPendingItems and clearPendingItems work before any setter is
     * called.
     */
    private ArrayList<String> pendingItems = new ArrayList<String>();

    private boolean enabled = true;
    private boolean autoSync = true;
    /**
     * Read by notifyListeners and notifyAllListeners without a lock, while addListener and
     * removeListener lock on this list.
     */
    public static List<ToolbarActivity.ToolbarListener> activityListeners = new ArrayList<>();

    /**
     * Keyed by the string passed to registerActivity, so registering twice under one key keeps
     * only the later context.
     */
    private static Map<String, Context> openActivities = new HashMap<>();

    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run on the
     * main looper; it is null before onCreate.
     */
    private static Handler mainHandler;
    /**
     * Linux thread id of the main thread, taken with Process.myTid() in onCreate; comparing it
     * with myTid() elsewhere tells whether code is on the main thread.
     */
    private static int mainThreadId;

    private ConnectionChangeReceiver connectionReceiver;

    public static void registerActivity(Context activityContext, String activityClass) {
        openActivities.put(activityClass, activityContext);
    }

    public static void addListener(ToolbarActivity.ToolbarListener aListener) {
        synchronized (activityListeners) {
            // A null listener throws instead of being added, so the notify loops never meet a null
            // entry.
            if (aListener == null)
                throw new RuntimeException();
            activityListeners.add(aListener);
        }
    }

    /**
     * Passes the uri to each listener's onMessage in registration order, on the caller's thread.
     */
    public static void notifyListeners(String uri) {
        for (ToolbarActivity.ToolbarListener aListener : activityListeners) {
            aListener.onMessage(uri);
        }
    }

    private boolean restartFlag = false;
    private boolean exitFlag = false;

    /**
     * Builds the crash text and hands it to writeLogFile: a timestamp line (left out if
     * TimeFormatter throws ParseException), a header, then the stack traces of the throwable and
     * of its direct cause.
     */
    private void logCrash(Throwable ex) {
        StringBuffer crashLog = new StringBuffer();
        try {
            crashLog.append("DateTime:").append(TimeFormatter.format(new Date()))
                    .append("\n");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        crashLog.append("crash: " + "\n");

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        Throwable cause = ex.getCause();
        // 把异常原因写入writer中
        if (cause != null) {
            cause.printStackTrace(pw);
            cause.getCause();
        }

        pw.close();
        String result = sw.toString();
        crashLog.append("[Excetpion: ]\n" ).append( result );
        writeLogFile( crashLog.toString() );

    }

    /**
     * Same null rule as addListener; removing a listener that was never added leaves the list
     * unchanged.
     */
    public static void removeListener(ToolbarActivity.ToolbarListener aListener) {
        synchronized (activityListeners) {
            if (aListener == null)
                throw new RuntimeException();
            activityListeners.remove(aListener);
        }
    }

    /**
     * Finishes every context stored by registerActivity by casting it to Activity, then empties
     * the map so a later call finds nothing.
     */
    public static void finishAllActivities(String cls) {
        try {
            for (String key : openActivities.keySet()) {
                ((Activity) openActivities.get(key)).finish();
            }
            openActivities.clear();
        } catch (Exception e) {
        }
    }

    /**
     * 写日志文件
     *
     * @param log
     */
    private void writeLogFile(String log) {


        // The crash log is log_dreambook.txt under the external storage root.
        String path = Environment.getExternalStorageDirectory() + File.separator + "" + File.separator + "log_dreambook.txt";
        File file = new File(path);
        if (!file.exists()) {
            try {
                String parentFile = file.getParent();
                File parent = new File(parentFile);
                if (!parent.exists()) {
                    parent.mkdirs();
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter out = null;
        try {
            // Append mode keeps earlier crash reports, so the file grows by one entry per logged
            // crash.
            out = new FileWriter(file, true);
            out.append(log);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is flushed and closed even when append fails; IO errors are only printed,
            // so writing the log never throws back into the crash handler.
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getInstance() {
        return instance;
    }

    /**
     * Calls onRefresh on each registered listener, in registration order.
     */
    public static void notifyAllListeners() {
        for (ToolbarActivity.ToolbarListener aListener : activityListeners) {
            aListener.onRefresh();
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    /**
     * Installed as the default handler at the end of onCreate, so from then on it receives
     * uncaught exceptions from any thread.
     */
    Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // A failure while logging is caught, so the process is still killed below.
            try {
                logCrash(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The previously installed default handler is not called; the process ends here.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Starts the X5 web engine setup with the application context. The callback only logs whether
     * the X5 core was loaded and ignores core-init completion.
     */
    private void initWebView() {

        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {


            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    /**
     * Runs BookAccessManager initialisation on a new thread so onCreate does not wait for it;
     * nothing orders it against the onCreate steps that follow.
     */
    private void initInBackground() {
        // 异步执行

        new Thread() {
            public void run() {
                super.run();
                BookAccessManager.getInstance().init(MainApplication.this);
            }
        }.start();
    }

    /**
     * A TreeSet keeps the strings sorted and free of duplicates; getStringSet returns this same
     * set, so callers edit it in place.
     */
    private Set<String> stringSet = new TreeSet<>();

    /**
     * Compares the version code saved in preferences with the installed one and raises
     * MethodUtil's update flag when needed. It then saves the installed code so the next launch
     * compares against it.
     */
    private void migrateVersion() {
        int pastVersion = MethodUtil.getInstance().getVersionCode2SP(this);
        int currentVersion = MethodUtil.getInstance().getVersionCode(this);
        // A stored code of 0 takes this branch, where the update flag is set only if the logged-in
        // user already has a device ID.
        if (pastVersion == 0) {
            String deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(MXRDBManager.getInstance(this).getLoginUserID()));
            if (!TextUtils.isEmpty(deviceId))
                MethodUtil.getInstance().setUpdate(true);
        } else {

            // Example: stored 58 and installed 60 sets the update flag and, since 58 is below 59,
            // also blanks the logged-in user's device ID; stored 60 and installed 60 changes
            // nothing.
            if (currentVersion > pastVersion)
                MethodUtil.getInstance().setUpdate(true);

            if (pastVersion < 59)//清除imei
                DBUserManager.getInstance().setDeviceId(this, String.valueOf(MXRDBManager.getInstance(this).getLoginUserID()), "");

        }
        // Saved on every launch, so the update flag is raised only on the first launch after the
        // version code grows.
        MethodUtil.getInstance().setVersionCode2SP(this, currentVersion);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so the static getters already return this object to the subsystems started
        // below.
        instance = this;
        this.mainHandler = new Handler();
        this.mainThreadId = android.os.Process.myTid();
        isReady = false;
        JPushInterface.setDebugMode(false);//释放正式包时，关闭此log选项。
        JPushInterface.init(this);

        MobSDK.init(this,"","");
        // Registers PocketStoryModule under the name "pocketStory", the name by which Weex pages
        // reach it.
        WXSDKEngine.registerModule("pocketStory", PocketStoryModule.class);


        CollectionManager.getInstance().init(this);
        // init must come before start; onTerminate and exit call stop on the same manager.
        CollectionManager.getInstance().start();
        MxrUploadManger.getInstance().init(this);
        PicassoManager.getInstance().setImageCache(this);

        PurchaseLogsManager.init(this);
        MagicglassUtils.getInstance().init(this);
        BookUnlockManager.getInstance().register();
        //取消媒体扫描
        FileOperator.newFolder(MXRConstant.APP_ROOT_PATH);
        FileOperator.newFolder(MXRConstant.IMAGE_ROOT_PATH);
        FileOperator.newFolder(ARUtil.getInstance().getBookstoreFolder());
        FileOperator.newFolder(ARUtil.getInstance().getAvatarAbsolutePath());
        FileOperator.newFolder(ARUtil.getInstance().getLaunchIconPath());
        // The folders above exist before the marker file is written into the app root folder;
        // failures here are only logged, so startup continues.
        try {
            FileOperator.newFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
        } catch (Resources.NotFoundException e) {
            Log.e("DreamBook", "MXRApplication onCreate NotFoundException error.");
        } catch (IOException e) {
            Log.e("DreamBook", "MXRApplication onCreate IOException error.");
        }


        // Runs after the folders exist and before the background init thread starts.
        migrateVersion();

        initInBackground();

        registerActivityLifecycleCallbacks(new AppRunningStatusCallbacks());

        // Stays null if the package lookup fails, and that null is then passed to
        // UMConfigure.init.
        String appkey = null;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
             appkey = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        UMConfigure.init(this, appkey, MetaDataReader.getValue(this,"UMENG_CHANNEL_VALUE") , 1, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);


        // Must run before the next line, which copies the DOWNLOAD_INTERNAL_BOOK value that
        // applyBuildConfig has just parsed from metadata.
        applyBuildConfig();
        internalBookEnabled = MXRConstant.DOWNLOAD_INTERNAL_BOOK;
        // The memory check runs once here; hasEnoughMemory returns this cached result.
        mHasEnoughMemory = ARUtil.getInstance().hasEnoughMemory();
        // Installed after the rest of startup, so exceptions thrown earlier in onCreate do not
        // reach crashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initWebView();
    }

    /**
     * Android calls onTerminate only in emulated process environments, so exit is the other place
     * that stops CollectionManager.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        CollectionManager.getInstance().stop();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<String> getStringSet() {
        return stringSet;
    }

    /**
     * Reads four metadata entries, logs them and writes two of them into MXRConstant statics
     * shared across the app; the channel and push key values are only logged.
     */
    public void applyBuildConfig() {
        String configure1 = MetaDataReader.getValue(this, "DOWNLOAD_INTERNAL_BOOK");
        String configure2 = MetaDataReader.getValue(this, "INTERNAL_BOOK_KEY");
        String umengId = MetaDataReader.getValue(this, "UMENG_CHANNEL_VALUE");
        String jpushAppkey = MetaDataReader.getValue(this, "JPUSH_APPKEY");

        Log.d(logTag, "reSetBuildConfig: \n" + configure1 + "\n" + configure2 + "\n" + umengId + "\n"
                + jpushAppkey);

        MXRConstant.INTERNAL_BOOK_KEY = configure2;
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
        // including null, gives false.
        MXRConstant.DOWNLOAD_INTERNAL_BOOK = Boolean.parseBoolean(configure1);
    }

    /**
     * Leaves channelId unchanged when the channel metadata is null or empty; until a non-empty
     * value arrives, getChannelId returns null.
     */
    public void initChannel(Context context){
        String channel = MetaDataReader.getValue(context, "UMENG_CHANNEL_VALUE");
        if (!TextUtils.isEmpty(channel)) {
            channelId = channel;
        }
    }

    public void setPendingItems(ArrayList<String> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public FinalBitmap getFinalBitmap() {
        if (finalBitmap == null) {
            finalBitmap = FinalBitmap.create(this);
        }
        return finalBitmap;
    }

    /**
     * Once set, nothing in this class clears this flag.
     */
    public void setClearing() {
        this.isClearing = true;
    }

    public boolean isClearing() {
        return isClearing;
    }

    public ACCOUNT2_TYPE getAccountType() {
        return accountType;
    }

    public void setAccountType(ACCOUNT2_TYPE accountType) {
        this.accountType = accountType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * resetData calls this and also clears the bound-account flag.
     */
    public void resetAccount() {
        this.accountType = ACCOUNT2_TYPE.UN_KNOW;
        this.loggedIn = false;
    }

    /**
     * Ends the user session in order: marks MXRConstant.exist, resets account and readiness, drops
     * stored series order IDs, logs out of the local database, stops the download flow, cancels
     * Volley requests and unregisters the connectivity receiver. Connectivity updates stop until
     * registerConnectionReceiver is called again.
     */
    public void resetSession() {
        MXRConstant.exist = true;

        resetAccount();

        isReady = false;
        //释放下载series存储的orderId;
        SeriesOrderManager.getInstance().getOrderStore().clear();
        MXRDBManager.getInstance(this).logout();
        MXRDownloadManager.getInstance(this).closeDownloadFlow();

        VolleyManager.getInstance().cancelAll();
        unregisterConnectionReceiver();
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    public boolean isInternalBookEnabled() {
        return internalBookEnabled;
    }

    public void setPendingPaths(ArrayList<String> pendingPaths) {
        this.pendingPaths = pendingPaths;
    }

    public ArrayList<String> getPendingPaths() {
        return pendingPaths;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public ArrayList<String> getPendingItems() {
        return pendingItems;
    }

    public void clearPendingItems() {
        pendingItems.clear();
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Each call creates and registers a new ConnectionChangeReceiver for connectivity-change
     * broadcasts and keeps it in the field that unregisterConnectionReceiver reads.
     */
    public void registerConnectionReceiver() {

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionReceiver, filter);


    }

    /**
     * Does nothing when no receiver was ever created; an exception from unregisterReceiver, such
     * as for a receiver that is not registered, is printed and swallowed.
     */
    public void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null)
                unregisterReceiver(connectionReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已弹出过绑定手机提示(本次运行内只弹一次)
     */
    public static boolean isShowBindPoneDailog = false;
    /**
     * 换一个彩蛋: 已打开过的彩蛋数, 本次运行内保持
     */
    public int eggcount = 0;
    /**
     * Filled once in onCreate from ARUtil.
     */
    private boolean mHasEnoughMemory = false;
    private boolean mIsUnityInit = false;
    private boolean mIsResetCamera = true;
    private boolean mIsBindEcunAccount = false;
    private boolean mIsFirstIn = true;
    private boolean mIsUserChanged = false;
    private boolean mHasMessage = false;
    private boolean mAccountTypeChanged = false;
    private boolean mGetCoinByInstall = false;
    private String mUUID = null;
    private ArrayList<String> mKeywordList = null;
    private ArrayList<Book> mAppBookList = null;
    /**
     * Name of the private preferences file that holds search history; HISTORY_DEFAULT_KEY is the
     * entry used for book searches.
     */
    private static final String HISTORY_PREFS = "search_history";
    private static final String HISTORY_DEFAULT_KEY = "book";
    /**
     * 需要一起关闭的界面, 按标识分组(如"update": 版本过低时要关闭的界面)
     */
    private static Map<String, List<Activity>> destroyActivities = new HashMap<>();

    /**
     * Same object as getInstance but typed as MainApplication; null before onCreate.
     */
    public static MainApplication getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 记下一个界面, versionUpdateDestoryActivity(key) 时关闭
     */
    public static void addDestoryActivity(Context context, String key) {
        // Contexts that are not activities, such as the application itself, are ignored, since
        // only activities can be finished.
        if (!(context instanceof Activity)) {
            return;
        }
        // Each key gets its own list on first use; adding the same activity twice under one key
        // keeps a single entry.
        List<Activity> list = destroyActivities.get(key);
        if (list == null) {
            list = new ArrayList<>();
            destroyActivities.put(key, list);
        }
        if (!list.contains(context)) {
            list.add((Activity) context);
        }
    }

    /**
     * 关闭addDestoryActivity(context, key)记下的界面
     */
    public static void versionUpdateDestoryActivity(String key) {
        // remove() takes the group out of the map, so a second call with the same key returns at
        // once and these activities are no longer referenced here.
        List<Activity> list = destroyActivities.remove(key);
        if (list == null) {
            return;
        }
        for (Activity activity : list) {
            // Activities that are already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 手机号绑定成功: 记到登录用户上
     */
    public static void notifyPhone(String phone) {
        // Does nothing when called before onCreate, and also when no saved user exists.
        if (instance == null) {
            return;
        }
        User user = MXRDBManager.getInstance(instance).getUserIfExist();
        if (user != null) {
            user.setBindPhone(phone);
            MXRDBManager.getInstance(instance).saveUser(user);
        }
    }

    /**
     * 退出应用: 关闭所有界面, 停止数据采集
     */
    public void exit() {
        exitFlag = true;
        // Iterates over a copy, so changes to the shared list while activities finish do not
        // affect the loop.
        for (Activity activity : new ArrayList<>(AppRunningStatusCallbacks.actClassList)) {
            activity.finish();
        }
        CollectionManager.getInstance().stop();
    }

    public void registerReceiver() {
        registerConnectionReceiver();
    }

    /**
     * 取服务器配置, 存到本地设置
     */
    public void getConfigServer() {
        // Sends a GET for all configs through the shared request queue; the error listener does
        // nothing, so stored preferences keep their earlier values when the request fails.
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_ALL_CONFIG, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // Responses flagged as errors are dropped before decoding.
                if (ResponseChecker.hasError(jsonObject)) {
                    return;
                }
                // ResponseDecoder turns the Body into JSON array text, which is parsed into
                // ConfigModel items; null items and unknown config names are skipped.
                String result = ResponseDecoder.decode(JsonUtils.getString(jsonObject, "Body"));
                try {
                    List<ConfigModel> configModels = ConfigModel.parseList(new JSONArray(result));
                    if (configModels == null) {
                        return;
                    }
                    for (ConfigModel config : configModels) {
                        if (config == null) {
                            continue;
                        }
                        if ("book_download_https".equals(config.configName)) {
                            // Any value other than "0", including null, stores true.
                            PreferenceUtil.putBoolean(MainApplication.this, ".https_download", !"0".equals(config.configValue));
                        } else if ("can_mxz_to_mxb".equals(config.configName)) {
                            // A value that does not parse as an int stores 0.
                            int canMxzToMxb = 0;
                            try {
                                canMxzToMxb = Integer.parseInt(config.configValue);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            PreferenceUtil.putInt(MainApplication.this, "can_mxz_to_mxb", canMxzToMxb);
                        } else if ("rest_remind_time".equals(config.configName)) {//读多长时间提醒休息
                            // Stores the config value times 60 under both keys before starting the
                            // reminder, e.g. "30" gives 1800. A non-numeric value throws here, and
                            // the outer catch then ends the loop, so later configs are not
                            // processed.
                            int timeMillis = Integer.parseInt(config.configValue) * 60;
                            PreferenceUtil.putInt(MainApplication.this, "server_config_time", timeMillis);
                            PreferenceUtil.putInt(MainApplication.this, "alarm_time", timeMillis);
                            ServiceController.startRestReminder(MainApplication.this);
                        } else if ("scan_guide_purchase_url".equals(config.configName)) {//扫读设备和书的购买页
                            PreferenceUtil.putString(MainApplication.this, "scan_guide_purchase_url", config.configValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Keeps the earlier UUID when MethodUtil returns null or an empty string.
     */
    public void setUUID(Context context) {
        String uuidString = MethodUtil.getInstance().getUUID(context);
        if (!TextUtils.isEmpty(uuidString)) {
            mUUID = uuidString;
        }
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean hasEnoughMemory() {
        return mHasEnoughMemory;
    }

    public void setIsUnityInit() {
        mIsUnityInit = true;
    }

    public boolean getIsUnityInit() {
        return mIsUnityInit;
    }

    public boolean getIsResetCamera() {
        return mIsResetCamera;
    }

    public void setIsResetCamera(boolean isResetCamera) {
        mIsResetCamera = isResetCamera;
    }

    public void setIsBindEcunAccount(boolean isBind) {
        mIsBindEcunAccount = isBind;
    }

    public boolean isBindEcunAccount() {
        return mIsBindEcunAccount;
    }

    public void setFirstIn(boolean isFirstIn) {
        mIsFirstIn = isFirstIn;
    }

    public boolean isFirstIn() {
        return mIsFirstIn;
    }

    public void setUserChanged(boolean isUserChanged) {
        mIsUserChanged = isUserChanged;
    }

    public boolean isUserChanged() {
        return mIsUserChanged;
    }

    public void setHasMessage(boolean hasMessage) {
        mHasMessage = hasMessage;
    }

    public boolean hasMessage() {
        return mHasMessage;
    }

    /**
     * Session flags such as isReady and the cached lists are left untouched.
     */
    public void resetData() {
        resetAccount();
        mIsBindEcunAccount = false;
    }

    public void setAccountTypeChanged(boolean changed) {
        mAccountTypeChanged = changed;
    }

    public boolean isAccountTypeChanged() {
        return mAccountTypeChanged;
    }

    public void setGetCoinByInstall(boolean getCoin) {
        mGetCoinByInstall = getCoin;
    }

    public boolean isGetCoinByInstall() {
        return mGetCoinByInstall;
    }

    public void setKeywords(ArrayList<String> list) {
        mKeywordList = list;
    }

    public ArrayList<String> getKeywordList() {
        return mKeywordList;
    }

    public void setAppBooks(ArrayList<Book> bookList) {
        mAppBookList = bookList;
    }

    public ArrayList<Book> getAppBooks() {
        return mAppBookList;
    }

    /**
     * 搜索历史, 按搜索类型(book, all, zone, course)分开保存; null 清空
     */
    public void setHistoryByKey(String key, List<String> history) {
        // Null and empty history both delete the key rather than saving an empty array, so
        // getHistoryByKey returns an empty list in either case. A list such as a, b is saved as
        // the text ["a","b"], and apply() writes it asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).edit();
        if (history == null || history.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, new JSONArray(history).toString());
        }
        editor.apply();
    }

    public List<String> getHistoryByKey(String key) {
        // A new list is returned on each call. It is empty when nothing is saved or the saved text
        // is not a valid JSON array, and otherwise holds the saved strings in stored order.
        ArrayList<String> history = new ArrayList<>();
        String saved = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).getString(key, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * 书籍搜索历史
     */
    public List<String> getSearchHistoryList() {
        // Reads the entry under HISTORY_DEFAULT_KEY, so it shares storage with setHistoryByKey
        // calls made with "book".
        return getHistoryByKey(HISTORY_DEFAULT_KEY);
    }
}
