package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.view.GatherGoldDialog;

/**
 * The coins-received animation with its message: GatherGoldDialog.
 */
public class CoinRewardDialog extends GatherGoldDialog {

    public CoinRewardDialog(Context context, String message) {
        super(context, message);
    }
}
