/*
 * Start-up work run as a JobIntentService. onHandleWork initializes the upload, image-cache,
 * purchase-log and magic-glass helpers, starts the X5 WebView core, creates storage folders,
 * compares the installed version with the stored one, copies channel values into MXRConstant and
 * finally loads local collection data. The steps run in sequence on the worker thread, each
 * finishing before the next starts. checkUpdate and setBuildConfig write process-wide state held
 * by the MethodUtil singleton and MXRConstant's static fields.
 */
package com.syviria.oldapp.dreambook.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.WalleChannelReader;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;

public class StartUpApplicationService extends JobIntentService {

    private static final String TAG = "StartUpApplication";
    private int FOREGROUND_FLAG = 10002;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        MxrUploadManger.getInstance().init(getApplicationContext());
        PicassoManager.getInstance().setImageCache(getApplicationContext());
        PurchaseLogsManager.init(getApplicationContext());

        MagicglassUtils.getInstance().init(getApplicationContext());
        //初始化WebView
        initX5WebView();
        //初始化公共的存储目录
        initLocalFile();
        //版本判断
        checkUpdate();
        //渠道或内容做区分
        setBuildConfig();

        DataCollection.getInstance().readLocal(this);

    }


    /**
     * The Umeng app key is read from the manifest meta-data. If the package lookup fails the key
     * stays null, and UMConfigure.preInit still runs with it. Boolean.parseBoolean makes
     * DOWNLOAD_INTERNAL_BOOK true only for the text "true" in any letter case; null or any other
     * text gives false.
     */
    public void setBuildConfig() {
        String UMENG_APPKEY = null;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            UMENG_APPKEY = appInfo.metaData.getString("UMENG_APPKEY");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(StartUpApplicationService.this, UMENG_APPKEY, WalleChannelReader.get(this, "UMENG_CHANNEL_VALUE"));
        MobclickAgent.setScenarioType(StartUpApplicationService.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        String downloadInternalBook = WalleChannelReader.get(this, "DOWNLOAD_INTERNAL_BOOK");
        String internalBookKey = WalleChannelReader.get(this, "INTERNAL_BOOK_KEY");
        Log.d(TAG, "reSetBuildConfig: \n" + downloadInternalBook
                + "\n" + WalleChannelReader.get(this, "UMENG_CHANNEL_VALUE"));
        MXRConstant.INTERNAL_BOOK_KEY = internalBookKey;
        MXRConstant.DOWNLOAD_INTERNAL_BOOK = Boolean.parseBoolean(downloadInternalBook);
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * Folders are created before the root's .nomedia file so that its parent exists. The empty
     * .nomedia file tells the Android media scanner to skip that folder. Failures are only logged,
     * so start-up carries on without the file.
     */
    private void initLocalFile() {
        FileOperator.newFolder(MXRConstant.APP_ROOT_PATH);
        FileOperator.newFolder(MXRConstant.IMAGE_ROOT_PATH);
        FileOperator.newFolder(ARUtil.getInstance().getBookstoreFolder());
        FileOperator.newFolder(ARUtil.getInstance().getAvatarAbsolutePath());
        FileOperator.newFolder(ARUtil.getInstance().getLaunchIconPath());
        try {
            FileOperator.newFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
        } catch (Resources.NotFoundException e) {
            Log.e("DreamBook", "MXRApplication onCreate NotFoundException error.");
        } catch (IOException e) {
            Log.e("DreamBook", "MXRApplication onCreate IOException error.");
        }
    }

    /**
     * Compares the version code saved at the last start with the installed one, then saves the
     * installed one, so the next start compares against it. With a saved 0, the update flag is set
     * only if the logged-in user already has a device id. With saved 58 and installed 60, the flag
     * is set and, because 58 is below 59, that user's device id is cleared to an empty string.
     * With saved 60 and installed 60, nothing is set.
     */
    private void checkUpdate() {
        int currentCode = MethodUtil.getInstance().getVersionCode2SP(this);
        int newCode = MethodUtil.getInstance().getVersionCode(this);
        if (currentCode == 0) {
            if (!TextUtils.isEmpty(DBUserManager.getInstance().getDeviceId(this, String.valueOf(MXRDBManager.getInstance(this).getLoginUserID())))) {
                MethodUtil.getInstance().setUpdate(true);
            }

        } else {
            if (newCode > currentCode) {
                MethodUtil.getInstance().setUpdate(true);
            }
            if (currentCode < 59) {
                DBUserManager.getInstance().setDeviceId(this, String.valueOf(MXRDBManager.getInstance(this).getLoginUserID()), "");
            }
        }
        MethodUtil.getInstance().setVersionCode2SP(this, newCode);
    }

    /**
     * Reads the debuggable flag from the application info; any exception yields false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The callback only logs whether the X5 view finished initializing; the result changes nothing
     * else here.
     */
    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

}
