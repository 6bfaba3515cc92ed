package com.syviria.oldapp.dreambook.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its screen weakly, so pending messages don't keep a closed
 * screen alive; messages reach the screen's handleMessage while it is still there.
 */
public class MxrSafeHandler extends Handler {

    public interface HandlerUser {
        void handleMessage(Message msg);
    }

    private final WeakReference<HandlerUser> mUser;

    public MxrSafeHandler(HandlerUser user) {
        super(Looper.getMainLooper());
        mUser = new WeakReference<HandlerUser>(user);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerUser user = mUser.get();
        if (user != null) {
            user.handleMessage(msg);
        }
    }
}
