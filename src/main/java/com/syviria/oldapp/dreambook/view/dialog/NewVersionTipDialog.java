/*
 * A transparent dialog that fills the window and places its tip image at the given coordinates. It
 * closes when a touch is released and marks the home-page guide as done on every dismiss.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.share.GuidSharePreference;

/**
 * First-run guide over the home page: a tip pointing at screen position (x, y). Any tap closes
 * it, and the home-page guide counts as seen from then on.
 */
public class NewVersionTipDialog extends Dialog {

    private final int mX;
    private final int mY;

    public static NewVersionTipDialog newInstance(Context context, int x, int y) {
        return new NewVersionTipDialog(context, x, y);
    }

    private NewVersionTipDialog(Context context, int x, int y) {
        super(context, R.style.Dialog_Transparent);
        mX = x;
        mY = y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_version_tip_layout);
        // With the window filling the screen, a tap anywhere on it reaches this dialog.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView tip = (ImageView) findViewById(R.id.iv_tip);
        // The coordinates are used as given, with setX and setY, so they are relative to the tip's
        // parent in the layout.
        tip.setX(mX);
        tip.setY(mY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release closes it; down and move events go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        // The flag is set on every way of closing, including the back key through cancel, not only
        // on taps.
        GuidSharePreference.setHomepageGuidStatus(true);
        super.dismiss();
    }
}
