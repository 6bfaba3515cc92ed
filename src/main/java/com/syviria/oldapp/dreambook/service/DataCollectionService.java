/*
 * Started foreground service that acts on an integer action extra. The read-time action asks
 * DataCollectService to upload what it has collected; the toast action shows a StatusToast whose
 * text and status come from the intent. collectData and startDataCollectionService set only the
 * action extra.
 */
package com.syviria.oldapp.dreambook.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.syviria.collection.DataCollectService;
import com.syviria.oldapp.dreambook.util.StatusToast;

public class DataCollectionService extends Service {
    public static final int ACTION_BOOK_READ_TIME = 0;
    public static final int ACTION_STATUS_TOAST = 1;


    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String EXTARS_TOAST_CONTENT = "toast_content";


    private StatusToast mStatusToast;

    /** The dreambook root's name for startDataCollectionService. */
    public static void collectData(Context context, int action) {
        startDataCollectionService(context, action);
    }

    /**
     * Starts the service rather than binding it, since onBind returns null; a repeated start
     * reaches the running instance and its existing StatusToast.
     */
    public static void startDataCollectionService(Context context,int action) {
        Intent intent = new Intent(context, DataCollectionService.class);
        intent.putExtra(ACTION,action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(12345, new Notification());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so no work is dispatched.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing action extra defaults to the read-time action, so a bare intent triggers an
        // upload. Values other than the two constants match no case and do nothing.
        int action = intent.getIntExtra(ACTION, ACTION_BOOK_READ_TIME);
        switch (action) {
            case ACTION_BOOK_READ_TIME:
                onBookReadTime();
                break;
            case ACTION_STATUS_TOAST:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断系统版本，如果是6.0及6.0以上就需要获取该系统权限
                    // On Android 6.0 and later the toast is shown only when the app may draw over
                    // other apps; without that permission the request is dropped silently.
                    if (Settings.canDrawOverlays(getApplicationContext())) {//检查是否有这个权限
                        showStatusToast(intent);
                    }
                } else {
                    showStatusToast(intent);
                }

                break;

        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void showStatusToast(Intent intent) {
        String extarsToastContent = intent.getStringExtra(EXTARS_TOAST_CONTENT);
        // Status defaults to 1. Empty or missing text returns before the toast object is created,
        // which is the case for intents from startDataCollectionService.
        int status = intent.getIntExtra(STATUS,1);
        if (TextUtils.isEmpty(extarsToastContent)) return;
        if (mStatusToast == null) {
            mStatusToast = new StatusToast();
        }
        mStatusToast.show(this,extarsToastContent,status);
    }

    /**
     * A reading session ended: what the collection holds (reading times among it) goes to the
     * server.
     */
    private void onBookReadTime() {
        DataCollectService.uploadCollectData();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
