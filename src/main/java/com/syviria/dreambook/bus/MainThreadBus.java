/*
 * Otto Bus that accepts posts from any thread but delivers them on the main thread. A post made on
 * the main thread is dispatched at once. Any other post is queued to the main looper and
 * dispatched later, after the posting thread has moved on.
 */
package com.syviria.dreambook.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto 事件总线, 事件总在主线程分发(其他线程发出的事件转到主线程)
 */
public class MainThreadBus extends Bus {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
