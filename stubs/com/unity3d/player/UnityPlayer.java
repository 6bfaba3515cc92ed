// Stand-in for Unity's UnityPlayer (3D engine): a plain View the app can add, with no engine behind it; UnitySendMessage logs what it was given.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import javax.microedition.khronos.opengles.GL10;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(contextWrapper);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText("3D engine not available");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The engine's message to a game object: with no engine here it is logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /** The player's settings; empty here, so callers read their defaults. */
    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor8888) {
        Log.i(TAG, "init gles " + glesMode + " (no engine)");
    }

    public View getView() {
        return this;
    }

    public void windowFocusChanged(boolean hasFocus) {
        if (hasFocus) requestFocus();
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        requestLayout();
    }

    /** Stops the player: it leaves the screen. */
    public void quit() {
        Log.i(TAG, "quit");
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /** Called by the engine after each frame it draws; no engine draws here, so subclasses' hooks stay idle. */
    public void onDrawFrame(GL10 gl) {
    }
}
