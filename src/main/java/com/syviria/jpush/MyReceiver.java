package com.syviria.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syviria.dreambook.model.IMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receives the push service's broadcasts. A custom message carries a "type" in its extras and is
 * handed to the screens registered with addListener (onReceiveInfo(type)); a notification means a
 * new message for the user, and the message screens registered with registerMsgListener fetch it
 * (onReceiveInfo()).
 */
public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";

    /** The push service's broadcast actions and extras. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final Map<String, IMessageListener> infoListeners = new LinkedHashMap<>();
    private static final Map<String, IMessageListener> msgListeners = new LinkedHashMap<>();

    public static synchronized void addListener(String name, IMessageListener listener) {
        infoListeners.put(name, listener);
    }

    public static synchronized void removeListener(String name) {
        infoListeners.remove(name);
    }

    public static synchronized void registerMsgListener(String name, IMessageListener listener) {
        msgListeners.put(name, listener);
    }

    public static synchronized void unregisterMsgListener(String name) {
        msgListeners.remove(name);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (ACTION_MESSAGE_RECEIVED.equals(action)) {
            String type = typeOf(bundle);
            Log.d(TAG, "message received, type " + type);
            for (IMessageListener l : snapshot(infoListeners)) {
                l.onReceiveInfo(type);
            }
        } else if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            Log.d(TAG, "notification received");
            for (IMessageListener l : snapshot(msgListeners)) {
                l.onReceiveInfo();
            }
        }
    }

    /** The "type" of the message's extras JSON, "" when there is none. */
    private static String typeOf(Bundle bundle) {
        if (bundle == null || bundle.getString(EXTRA_EXTRA) == null) {
            return "";
        }
        try {
            return new JSONObject(bundle.getString(EXTRA_EXTRA)).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    private static synchronized IMessageListener[] snapshot(Map<String, IMessageListener> map) {
        return map.values().toArray(new IMessageListener[0]);
    }
}
