/*
 * Shares the last loaded invite state with listeners across the app. notifyLoaded saves the state,
 * then calls each listener registered at that moment. A listener registered later gets the saved
 * state at once from register. Callbacks run on the caller's thread.
 */
package com.syviria.dreambook.bus;

import com.syviria.dreambook.model.InviteState;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请状态的通知: 状态取到(loaded)或检查过(checked)后告诉注册的监听者
 */
public class InviteStateBus {
    private static InviteStateBus sInstance;
    private final List<InviteStateListener> mListeners = new ArrayList<InviteStateListener>();
    /**
     * Volatile because notifyLoaded writes it without the lock, while register reads it under the
     * lock.
     */
    private volatile InviteState mState;

    public interface InviteStateListener {
        void onInviteStateLoaded(InviteState state);

        void onInviteStateChecked(InviteState state);
    }

    public static synchronized InviteStateBus getInstance() {
        if (sInstance == null) {
            sInstance = new InviteStateBus();
        }
        return sInstance;
    }

    /** A state that is already known is handed on at once. */
    public synchronized void register(InviteStateListener listener) {
        // Null and already registered listeners are ignored, so no listener is called twice for
        // one notification.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            if (mState != null) {
                listener.onInviteStateLoaded(mState);
            }
        }
    }

    public synchronized void unregister(InviteStateListener listener) {
        mListeners.remove(listener);
    }

    public void notifyLoaded(InviteState state) {
        mState = state;
        // Looping over a copy lets callbacks register or unregister without disturbing the loop,
        // and the lock is not held while callbacks run.
        for (InviteStateListener listener : copyListeners()) {
            listener.onInviteStateLoaded(state);
        }
    }

    private synchronized List<InviteStateListener> copyListeners() {
        return new ArrayList<InviteStateListener>(mListeners);
    }
}
