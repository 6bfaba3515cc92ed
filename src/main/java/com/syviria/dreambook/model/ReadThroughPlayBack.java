/*
 * Shows and updates the read-along playback notification. The constructor gets the notification
 * service and, on Android 8 and later, registers a low-importance channel. setPlayPauseView
 * rebuilds the whole notification for the current state and posts it under one fixed id, so each
 * call replaces the last one; cancelNotification removes it. The two buttons send broadcasts that
 * carry only an action string, so the handler must listen for ACTION_PLAY_PAUSE and ACTION_STOP.
 */
package com.syviria.dreambook.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.syviria.dreambook.R;

/**
 * 跟读播放的通知: 显示书名, 带播放/暂停和停止按钮; 按钮发出 ReadThroughActivity 接收的广播
 */
public class ReadThroughPlayBack {
    public static final String ACTION_PLAY_PAUSE = "com.syviria.dreambook.musicplayer.action.PLAY_PAUSE";
    public static final String ACTION_STOP = "com.syviria.dreambook.musicplayer.action.STOP";
    private static final String CHANNEL_ID = "read_through";
    private static final int NOTIFICATION_ID = 1001;

    private final Context mContext;
    private final String mBookName;
    private final NotificationManager mNotificationManager;

    public ReadThroughPlayBack(Context context, String bookName) {
        // The application context is stored instead of the caller's context, so a long-lived
        // instance does not keep an activity in memory.
        mContext = context.getApplicationContext();
        mBookName = bookName;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not add a second one, so each new instance can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 按播放状态显示(或更新)通知
     */
    public void setPlayPauseView(boolean playing) {
        // setOngoing(playing) stops the notification from being swiped away while playing; when
        // paused, it can be dismissed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mBookName)
                .setOngoing(playing)
                .addAction(playing ? R.drawable.icon_pause : R.drawable.animation_2d_play, "",
                        broadcast(ACTION_PLAY_PAUSE, 1))
                .addAction(R.drawable.icon_2dmarker_pause, "", broadcast(ACTION_STOP, 2));
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private PendingIntent broadcast(String action, int requestCode) {
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of creating another. The
        // Intent names no component, so it reaches only receivers registered for that action.
        return PendingIntent.getBroadcast(mContext, requestCode, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
