package com.syviria.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast DataCollectService sends every 30 s and uploads the records collected
 * since the last upload.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataCollectService.startDataCollectionService(context, DataCollectService.ACTION_UPLOAD);
    }
}
