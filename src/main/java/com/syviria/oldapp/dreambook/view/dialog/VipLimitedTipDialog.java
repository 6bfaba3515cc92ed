/*
 * Buttons are wired in onCreate. onClick sends the confirm and close taps to the listener and
 * never dismisses, so the host must close the dialog in both callbacks.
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
 * Limited-time free books are free for VIP members only: "become a VIP" reports doConfirm, the
 * close icon doClose. The host closes the dialog.
 */
public class VipLimitedTipDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm();

        void doClose();
    }

    private ClickListenerInterface mClickListener;

    public VipLimitedTipDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        // Back and taps beside the window do nothing, so the two callbacks are the only exits and
        // a listener must be set before the dialog is shown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_limited_tip);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap is dropped when no listener is set or when isDoubleClick flags it.
        if (MoreClickPreventUtil.isDoubleClick() || mClickListener == null) {
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            mClickListener.doConfirm();
        } else if (v.getId() == R.id.iv_close) {
            mClickListener.doClose();
        }
    }
}
