/*
 * Tells a main-screen callback whether the magic lamp is shown, reading the state from
 * MagicLampManager's single instance.
 */
package com.syviria.dreambook.util;

import android.content.Context;

/**
 * 主界面魔法灯状态: reload 重新检测魔法灯, refresh 把当前状态告诉回调.
 */
public class ActivityStateHelper {

    public interface Callback {
        void onMagicLampStateChanged(boolean shown);
    }

    private final Context mContext;
    private Callback mCallback;

    public ActivityStateHelper(Context context) {
        // Keeping the application context means this field does not pin the calling activity.
        mContext = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void reload() {
        MagicLampManager.getInstance().check();
        // Refresh comes after check so the callback sees the re-checked state.
        refresh();
    }

    public void refresh() {
        if (mCallback != null) {
            mCallback.onMagicLampStateChanged(MagicLampManager.getInstance().isShown());
        }
    }
}
