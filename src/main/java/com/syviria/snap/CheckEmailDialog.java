package com.syviria.snap;

import android.app.AlertDialog;
import android.content.Context;

import com.syviria.dreambook.R;

/**
 * Tells the user to open the mail sent to the address given (e.g. to confirm it or reset the
 * password).
 */
public class CheckEmailDialog extends AlertDialog {

    public CheckEmailDialog(Context context, String email) {
        super(context);
        setMessage(context.getString(R.string.snap_check_email, email));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
