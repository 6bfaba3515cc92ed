package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.view.PasswordFindDialog;

/**
 * Finding a password by e-mail, as offered from the login screen: the PasswordFindDialog flow.
 */
public class EmailResetDialog extends PasswordFindDialog {

    public EmailResetDialog(Context context) {
        super(context);
    }
}
