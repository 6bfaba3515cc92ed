package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.view.dialog.ProgressLoadingDialog;

/**
 * Loading with a progress bar on the dreambook AR screen: ProgressLoadingDialog, filled by
 * onLoadFinished.
 */
public class ProgressDialog extends ProgressLoadingDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public void onLoadFinished() {
        setMax();
    }
}
