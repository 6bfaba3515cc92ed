package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.syviria.dreambook.R;

/**
 * Spinner shown while the avatar uploads; the host closes it when the upload ends.
 */
public class UploadProgressDialog extends Dialog {

    public UploadProgressDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_progress_layout);
    }
}
