/*
 * The layout is inflated in onCreate, so the buttons are wired only when the dialog is first
 * shown. Each tap goes through onClick to one of the three listener callbacks, and the dialog
 * itself never calls dismiss.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Asks whether to delete the recorded photo or video: "delete" reports doConfirm, "cancel"
 * doCancel, the close icon doClose. The host closes the dialog.
 */
public class ShareVedioDeleteDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();

        void doClose();
    }

    private ClickListenerInterface mClickListener;

    public ShareVedioDeleteDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        // Back still cancels, because setCancelable keeps the Dialog default, but a tap beside the
        // window does not.
        setCanceledOnTouchOutside(false);
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_vedio_delete);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dropped when no listener is set or isDoubleClick reports true; a view id matching none
        // of the three branches does nothing.
        if (MoreClickPreventUtil.isDoubleClick() || mClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            mClickListener.doConfirm();
        } else if (id == R.id.btn_cancel) {
            mClickListener.doCancel();
        } else if (id == R.id.iv_close) {
            mClickListener.doClose();
        }
    }
}
