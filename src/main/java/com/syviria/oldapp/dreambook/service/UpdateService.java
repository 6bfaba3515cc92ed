/*
 * Downloads an APK from the url extra and tracks the download in a notification. onStartCommand
 * passes the url to ARUtil.downloadAPK with this service as the InitAPKInterface callback, then
 * posts a RemoteViews notification that has a progress bar and a btn_pause view. The download
 * reports back through updateProgressBar, downloadFinished and downloadFailed, which redraw or
 * cancel the notification and stop the service. Tapping btn_pause broadcasts ACTION_PAUSE to a
 * receiver on the application context, which cancels the task and the notification.
 */
package com.syviria.oldapp.dreambook.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.liulishuo.okdownload.DownloadTask;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.model.InitAPKInterface;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;

public class UpdateService extends Service implements InitAPKInterface {

    private static final int FOREGROUND_FLAG = 1001;
    private static final String ACTION_PAUSE = "com.syviria.oldapp.dreambook.update.pause";

    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    private int mNotificationId = 1234;
    private int mProgress = 0;
    private String mUrl = null;
    private RemoteViews mRemoteViews;
    private int mStartActivity = 0;
    private NotificationBroadcastReceiver mReceiver = null;
    /**
     * Once set by the pause receiver it stays set for this instance, and progress and failure
     * callbacks then leave the notification untouched.
     */
    private boolean mStopDownload = false;
    /**
     * True from the start of a download until it finishes or fails, so a start command that
     * arrives during a download is ignored.
     */
    private boolean mIsUpdate = false;
    private DownloadTask task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        intiReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !mIsUpdate) {
            mUrl = intent.getStringExtra("url");
            mStartActivity = intent.getIntExtra("startActivity", 0);
            task = ARUtil.getInstance().downloadAPK(mUrl, this);
            MethodUtil.getInstance().showCustomToast(this, getString(R.string.downloading_msg), 2000);
            PendingIntent pd = getPendingIntent();
            // setOnlyAlertOnce keeps the frequent progress reposts from alerting again. The
            // content intent opens the screen chosen by mStartActivity.
            Notification.Builder notification = new Notification.Builder(this).setContentTitle("").setContentText("").setSmallIcon(android.R.drawable.stat_sys_download).setOnlyAlertOnce(true).setContentIntent(pd);
            // From Android 8.0 a notification needs a channel to be shown, so the channel is
            // created before its id is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String createChannelId = "UPDATE";
                String createChannelName = "update";
                NotificationChannel notificationChannel = new NotificationChannel(createChannelId, createChannelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
                notification.setChannelId(createChannelId);
            }
            mNotification = notification.getNotification();
            mNotification.icon = android.R.drawable.stat_sys_download;
            mNotification.tickerText = getString(R.string.app_name) + getString(R.string.update);
            mNotification.when = System.currentTimeMillis();
            // 通知提醒方式
            mNotification.defaults = Notification.DEFAULT_LIGHTS;
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.service_update_version);
            Intent in = new Intent(ACTION_PAUSE);
            // Request code 1 with FLAG_UPDATE_CURRENT gives one reusable pause intent; its action
            // matches the filter registered in intiReceiver.
            PendingIntent pi = PendingIntent.getBroadcast(this, 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
            //处理点击事件
            mRemoteViews.setOnClickPendingIntent(R.id.btn_pause, pi);
            mNotification.contentView = mRemoteViews;
            // Only from Android 8.0 is the notification posted as a foreground notification;
            // earlier versions post it as an ordinary one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(mNotificationId, mNotification);
            } else {
                mNotificationManager.notify(mNotificationId, mNotification);
            }
            mIsUpdate = true;
        }
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    @Override
    public void updateProgressBar(long total, long current) {
        if (!mStopDownload) {
            // The float division gives the fraction before the result is cut to an int: 512 of
            // 2048 bytes yields 25, and 333 of 1000 yields 33. Notifying again with the same id
            // updates the existing notification in place.
            mProgress = (int) (100 * (float) current / (float) total);
            mRemoteViews.setTextViewText(R.id.tv_progress, getString(R.string.app_downloaded_progress, mProgress));
            mRemoteViews.setProgressBar(R.id.pb_download, 100, mProgress, false);
            mNotification.contentView = mRemoteViews;
            mNotificationManager.notify(mNotificationId, mNotification);
        }

    }

    @Override
    public void downloadFinished() {
        mIsUpdate = false;
        mNotificationManager.cancel(mNotificationId);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != task) {
                task.cancel();
            }
        } catch (Exception e) {

        }
        unregeisterReceiver();
        // The int overload of stopForeground exists only from Android 7.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }

    @Override
    public void downloadFailed() {
        mIsUpdate = false;
        if (!mStopDownload) {
            mRemoteViews.setTextViewText(R.id.tv_progress, getString(R.string.app_download_failed));
            mRemoteViews.setProgressBar(R.id.pb_download, 100, mProgress, false);
            mNotification.contentView = mRemoteViews;
            mNotificationManager.notify(mNotificationId, mNotification);
        }
        stopSelf();
    }

    private PendingIntent getPendingIntent() {
        // 1 opens BookSearchActivity, 2 opens SettingActivity, and any other value opens
        // MainManageActivity.
        if (mStartActivity == 1) {
            return PendingIntent.getActivity(this, 0, new Intent(this, BookSearchActivity.class), 0);
        } else if (mStartActivity == 2) {
            return PendingIntent.getActivity(this, 0, new Intent(this, SettingActivity.class), 0);
        }
        return PendingIntent.getActivity(this, 0, new Intent(this, MainManageActivity.class), 0);
    }

    // 启动监听通知栏按钮事件广播接收者
    private void intiReceiver() {
        mReceiver = new NotificationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE);
        // Registered on the application context, which outlives the service, so onDestroy must
        // unregister it or the receiver stays registered.
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    private void unregeisterReceiver() {
        if (mReceiver != null) {
            // Nulling the field makes a second call do nothing.
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PAUSE.equals(action)) {
                // The stop flag is set before the cancel so that any later callback from the
                // download does not repost the notification.
                mStopDownload = true;
                if (null != task) {
                    task.cancel();
                }
                mNotificationManager.cancel(mNotificationId);
            }
        }
    }
}
