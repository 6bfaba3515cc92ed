package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * Untitled dialog on a transparent window, for the loading and prompt views the AR and shelf
 * screens set into it.
 */
public class ARDialog extends Dialog {

    public ARDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
    }
}
