/*
 * isForce is read in three places: the constructor uses it for cancelability, onCreate uses it to
 * hide the close button, and onClick uses it to decide whether to stay open after starting the
 * download. Every dismissal, by button or back key, passes through the OnDismissListener set in
 * the constructor and on to the VerisonDialogDismissListener if one is stored.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.FileOperator;

/**
 * Offers a new app version, as VersionUpdateActivity does: "update now" starts UpdateService with
 * the download path (restarting a running download). A forced update has no close button and
 * can't be cancelled.
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    public interface VerisonDialogDismissListener {
        void onDismiss();
    }

    private final NewVersionInfo mVersionInfo;
    private VerisonDialogDismissListener mDismissListener;

    public VersionUpdateDialog(Context context, NewVersionInfo versionInfo) {
        super(context, R.style.Model_Dialog_Transparent);
        mVersionInfo = versionInfo;
        // A forced update ignores back. Otherwise back cancels, which also dismisses and so
        // reaches the dismiss listener.
        setCancelable(!versionInfo.isForce());
        setCanceledOnTouchOutside(false);
        // Forwards to whatever setDismissListener stores, even if it is set after construction. A
        // caller using setOnDismissListener directly would replace this forwarding.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public void setDismissListener(VerisonDialogDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update_layout);
        Button close = (Button) findViewById(R.id.btn_close);
        TextView desc = (TextView) findViewById(R.id.update_desc);
        RelativeLayout updateNow = (RelativeLayout) findViewById(R.id.update_now);
        desc.setText(mVersionInfo.getNewVersionDesc());
        close.setVisibility(mVersionInfo.isForce() ? View.GONE : View.VISIBLE);
        close.setOnClickListener(this);
        updateNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.update_now) {
            Context context = getContext();
            // The service is looked up by a hard-coded class name string, so renaming or moving
            // UpdateService silently turns this branch off. When the service is running, it is
            // stopped, any exception from that is ignored, and FileOperator.delFile is called with
            // ARUtil.APK_NAME before the new start.
            if (MethodUtil.getInstance().isServiceRunning(context, "com.syviria.oldapp.dreambook.service.UpdateService")) {
                try {
                    context.stopService(new Intent(context, UpdateService.class));
                } catch (Exception e) {
                }
                FileOperator.delFile(ARUtil.APK_NAME);
            }
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("url", mVersionInfo.getAppDownloadPath());
            intent.putExtra("startActivity", 0);
            context.startService(intent);
            // On a forced update the dialog stays up after the download starts and its dismiss
            // listener is not called. Any other tap, including close, falls through to dismiss.
            if (mVersionInfo.isForce()) {
                return;
            }
        }
        dismiss();
    }
}
