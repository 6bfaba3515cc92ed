/*
 * Listens for connectivity broadcasts and, when the Wi-Fi network reports itself connected,
 * notifies the shared download manager; broadcasts while Wi-Fi is down do nothing.
 */
package com.syviria.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.dreambook.util.downloader.MXRDownloadManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network is checked, so a mobile-data connection on its own never triggers
        // the call.
        if (wifiInfo.isConnected()) {
            MXRDownloadManager.getInstance(context).onWifiConnected();
        }
    }
}
