/*
 * Service that only logs a line when it is created and returns null from onBind, so it can be
 * started but not bound.
 */
package com.syviria.oldapp.dreambook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UnityService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Service-1", "start-----------------------------");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
