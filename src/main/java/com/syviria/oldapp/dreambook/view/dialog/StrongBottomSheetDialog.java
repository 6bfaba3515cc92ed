package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * BottomSheetDialog whose collapsed (peek) height and largest height are set by the caller, and
 * whether a downward drag may hide it can be switched while it shows. Call these after the
 * content view is set.
 */
public class StrongBottomSheetDialog extends BottomSheetDialog {

    public StrongBottomSheetDialog(Context context) {
        super(context);
    }

    public void setPeekHeight(int peekHeight) {
        BottomSheetBehavior behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setPeekHeight(peekHeight);
        }
    }

    public void setMaxHeight(int maxHeight) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public boolean getDialogHideable() {
        BottomSheetBehavior behavior = getBottomSheetBehavior();
        return behavior != null && behavior.isHideable();
    }

    public void setDialogHideable(boolean hideable) {
        BottomSheetBehavior behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setHideable(hideable);
        }
    }

    private BottomSheetBehavior getBottomSheetBehavior() {
        View bottomSheet = getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
        return bottomSheet == null ? null : BottomSheetBehavior.from(bottomSheet);
    }
}
