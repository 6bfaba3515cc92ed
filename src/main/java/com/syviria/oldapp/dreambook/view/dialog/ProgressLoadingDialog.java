/*
 * A dialog that cannot be cancelled and holds one progress bar; the bar is looked up in onCreate,
 * which runs on the first show.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.syviria.oldapp.dreambook.R;

/**
 * Loading with a progress bar; setMax fills the bar once loading has finished.
 */
public class ProgressLoadingDialog extends Dialog {

    /**
     * Null until the dialog has been created.
     */
    private ProgressBar mProgressBar;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * Sets progress to the bar's own maximum, so with max 100 the progress becomes 100; before
     * onCreate has run it does nothing.
     */
    public void setMax() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(mProgressBar.getMax());
        }
    }
}
