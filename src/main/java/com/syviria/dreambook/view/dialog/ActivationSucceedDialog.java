package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.view.dialog.ActiviteSucceedDialog;

/**
 * The unlocked-book congratulation of the dreambook AR screen: ActiviteSucceedDialog.
 */
public class ActivationSucceedDialog extends ActiviteSucceedDialog {

    public ActivationSucceedDialog(Context context, String name, int coins) {
        super(context, name, coins);
    }
}
