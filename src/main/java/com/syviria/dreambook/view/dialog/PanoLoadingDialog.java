package com.syviria.dreambook.view.dialog;

import android.content.Context;

/**
 * The panorama loading spinner of the dreambook AR screen: the oldapp PanoLoadingDialog.
 */
public class PanoLoadingDialog extends com.syviria.oldapp.dreambook.view.dialog.PanoLoadingDialog {

    public PanoLoadingDialog(Context context) {
        super(context);
    }
}
