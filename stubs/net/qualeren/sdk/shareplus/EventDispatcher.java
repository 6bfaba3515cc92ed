// Stand-in for the recorder SDK: hands the recorder's events to the registered result listeners through the SDK's own ResultReceiver.
package net.qualeren.sdk.shareplus;

import net.qualeren.sdk.listener.ResultListener;

public class EventDispatcher {
    private static EventDispatcher sInstance;
    private final ResultReceiver mReceiver = new ResultReceiver(0);

    public static EventDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new EventDispatcher();
        }
        return sInstance;
    }

    public void addListener(ResultListener listener) {
        mReceiver.registerResultListener(listener);
    }

    public void dispatchEvent(int what, int arg1, int arg2, Object obj) {
        mReceiver.onReceiver(what, arg1, arg2, obj);
    }
}
