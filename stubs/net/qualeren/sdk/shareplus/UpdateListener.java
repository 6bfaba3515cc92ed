// Stand-in for the recorder SDK: after an add-on update SharePlus is set up again (event 133); "not available" is only logged.
package net.qualeren.sdk.shareplus;

import android.util.Log;

import qualeren.sharep.update.Updater;

public class UpdateListener implements Updater.Callback {
    private static final int JNI_NOTIFY_FUNC_REINITIALIZE_SHAREPLUS = 133;
    private final SharePlus mSharePlus;

    public UpdateListener(SharePlus sharePlus) {
        mSharePlus = sharePlus;
    }

    @Override
    public void onUpdated() {
        SharePlus.postEventFromNative(JNI_NOTIFY_FUNC_REINITIALIZE_SHAREPLUS, 0, 0, null);
    }

    @Override
    public void onNotAvailable() {
        Log.i(SharePlus.TAG, "update not available (game " + mSharePlus.getGameId() + ")");
    }
}
