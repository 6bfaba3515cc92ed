package com.syviria.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.meta.data.MetaDataReader;
import com.mob.MobSDK;
import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.broadcase.ConnectionChangeReceiver;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.ACCOUNT2_TYPE;
import com.syviria.dreambook.lifecycle.ActivityLifecycleHandler;
import com.syviria.dreambook.manager.BookImageLoader;
import com.syviria.dreambook.manager.PurchaseManager;
import com.syviria.dreambook.manager.SeriesOrderManager;
import com.syviria.dreambook.manager.StatisticsManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.LogUtil;
import com.syviria.dreambook.util.MagicLampManager;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.user.DeviceIdProvider;
import com.syviria.dreambook.util.user.UserManager;
import com.syviria.dreambook.util.download.DownloadManager;
import com.syviria.dreambook.util.common.ContextHolder;
import com.syviria.dreambook.util.BookAccessManager;
import com.syviria.dreambook.util.TimeFormatter;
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

import net.tsz.afinal.FinalBitmap;

public class MainApplication extends MultiDexApplication {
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

    private ArrayList<String> pendingItems = new ArrayList<String>();

    private boolean enabled = true;
    private boolean autoSync = true;
    public static List<ToolbarActivity.ToolbarListener> activityListeners = new ArrayList<>();

    private static Map<String, Context> openActivities = new HashMap<>();

    private static Handler mainHandler;
    private static int mainThreadId;

    private ConnectionChangeReceiver connectionReceiver;

    public static void registerActivity(Context activityContext, String activityClass) {
        openActivities.put(activityClass, activityContext);
    }

    public static void addListener(ToolbarActivity.ToolbarListener aListener) {
        synchronized (activityListeners) {
            if (aListener == null)
                throw new RuntimeException();
            activityListeners.add(aListener);
        }
    }

    public static void notifyListeners(String uri) {
        for (ToolbarActivity.ToolbarListener aListener : activityListeners) {
            aListener.onMessage(uri);
        }
    }

    private boolean restartFlag = false;
    private boolean exitFlag = false;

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

    public static void removeListener(ToolbarActivity.ToolbarListener aListener) {
        synchronized (activityListeners) {
            if (aListener == null)
                throw new RuntimeException();
            activityListeners.remove(aListener);
        }
    }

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
            out = new FileWriter(file, true);
            out.append(log);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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

    public static Context getInstance() {
        return instance;
    }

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

    Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                logCrash(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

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

    private void initInBackground() {
        // 异步执行

        new Thread() {
            public void run() {
                super.run();
                BookAccessManager.getInstance().init(MainApplication.this);
            }
        }.start();
    }

    private Set<String> stringSet = new TreeSet<>();

    private void migrateVersion() {
        int pastVersion = AccountManager.getInstance().getLastVersionCode(this);
        int currentVersion = AccountManager.getInstance().getVersionCode(this);
        if (pastVersion == 0) {
            String deviceId = DeviceIdProvider.getInstance().getDeviceId(this, String.valueOf(UserManager.getInstance(this).getUserId()));
            if (!TextUtils.isEmpty(deviceId))
                AccountManager.getInstance().setUpgraded(true);
        } else {

            if (currentVersion > pastVersion)
                AccountManager.getInstance().setUpgraded(true);

            if (pastVersion < 59)//清除imei
                DeviceIdProvider.getInstance().saveDeviceId(this, String.valueOf(UserManager.getInstance(this).getUserId()), "");

        }
        AccountManager.getInstance().saveVersionCode(this, currentVersion);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        this.mainHandler = new Handler();
        this.mainThreadId = android.os.Process.myTid();
        isReady = false;
        LogUtil.setDebug(true);
        JPushInterface.setDebugMode(false);//释放正式包时，关闭此log选项。
        JPushInterface.init(this);

        MobSDK.init(this,"","");


        CollectionManager.getInstance().init(this);
        CollectionManager.getInstance().start();
        ContextHolder.getInstance().init(this);
        BookImageLoader.getInstance().init(this);

        PurchaseManager.init(this);
        MagicLampManager.getInstance().init(this);
        StatisticsManager.getInstance().start();
        //取消媒体扫描
        DiskSpaceUtil.createDir(MXRConstant.APP_ROOT_PATH);
        DiskSpaceUtil.createDir(MXRConstant.IMAGE_ROOT_PATH);
        DiskSpaceUtil.createDir(AppSettings.getInstance().getBookDir());
        DiskSpaceUtil.createDir(AppSettings.getInstance().getDownloadDir());
        DiskSpaceUtil.createDir(AppSettings.getInstance().getTempDir());
        try {
            DiskSpaceUtil.createFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
        } catch (Resources.NotFoundException e) {
            Log.e("DreamBook", "MXRApplication onCreate NotFoundException error.");
        } catch (IOException e) {
            Log.e("DreamBook", "MXRApplication onCreate IOException error.");
        }


        internalBookEnabled = AppSettings.getInstance().isInternalBookEnabled();

        migrateVersion();

        initInBackground();

        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());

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


        applyBuildConfig();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initWebView();
    }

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

    public void applyBuildConfig() {
        String configure1 = MetaDataReader.getValue(this, "DOWNLOAD_INTERNAL_BOOK");
        String configure2 = MetaDataReader.getValue(this, "INTERNAL_BOOK_KEY");
        String umengId = MetaDataReader.getValue(this, "UMENG_CHANNEL_VALUE");
        String jpushAppkey = MetaDataReader.getValue(this, "JPUSH_APPKEY");

        Log.d(logTag, "reSetBuildConfig: \n" + configure1 + "\n" + configure2 + "\n" + umengId + "\n"
                + jpushAppkey);

        MXRConstant.INTERNAL_BOOK_KEY = configure2;
        MXRConstant.DOWNLOAD_INTERNAL_BOOK = Boolean.parseBoolean(configure1);
    }

    public void initChannel(Context context){
        String channel = AccountManager.getInstance().getChannel(context);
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

    public FinalBitmap getFinalBitmap() {
        if (finalBitmap == null) {
            finalBitmap = FinalBitmap.create(this);
        }
        return finalBitmap;
    }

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

    public void resetAccount() {
        this.accountType = ACCOUNT2_TYPE.UN_KNOW;
        this.loggedIn = false;
    }

    public void resetSession() {
        MXRConstant.exist = true;

        resetAccount();

        isReady = false;
        //释放下载series存储的orderId;
        SeriesOrderManager.getInstance().getOrderStore().clear();
        AppSettings.getInstance().saveLoginUser(this, "");
        AppSettings.getInstance().saveLoginState(this, false, "");
        DownloadManager.getInstance(this).stopAll();

        RequestQueueManager.getInstance().cancelAll();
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

    public void registerConnectionReceiver() {

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionReceiver, filter);


    }

    public void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null)
                unregisterReceiver(connectionReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
