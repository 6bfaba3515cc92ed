package com.syviria.oldapp.dreambook.util.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that hands each message to its IHandler while that is still alive.
 */
public class MXRHandler extends Handler {

    private final WeakReference<IHandler> mTarget;

    public MXRHandler(IHandler target) {
        super(Looper.getMainLooper());
        mTarget = new WeakReference<IHandler>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler target = mTarget.get();
        if (target != null) {
            target.onMXRHandler(msg);
        }
    }
}
