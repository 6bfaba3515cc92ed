package com.syviria.dreambook.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syviria.dreambook.R;

/**
 * Base of the full-screen dialog pages (web ads, scan/AR chooser): an untitled dialog covering
 * the screen, whose subclasses bring their own page layout.
 */
public class ToolbarDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ToolbarDialogTheme);
    }
}
