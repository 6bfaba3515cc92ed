package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.view.GatherGoldDialog;

/**
 * The coins-received message (login, registration, gifts): GatherGoldDialog.
 */
public class MessageDialog extends GatherGoldDialog {

    public MessageDialog(Context context, String message) {
        super(context, message);
    }
}
