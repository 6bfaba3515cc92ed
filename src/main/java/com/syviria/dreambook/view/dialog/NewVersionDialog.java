/*
 * Adds nothing of its own: the constructor hands the context and new-version details straight to
 * VersionUpdateDialog.
 */
package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.view.dialog.VersionUpdateDialog;

/**
 * The new-version offer of the dreambook screens: VersionUpdateDialog.
 */
public class NewVersionDialog extends VersionUpdateDialog {

    public NewVersionDialog(Context context, NewVersionInfo versionInfo) {
        super(context, versionInfo);
    }
}
