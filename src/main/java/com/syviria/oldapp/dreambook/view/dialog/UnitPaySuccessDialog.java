/*
 * The button is wired in onCreate. Its tap dismisses first and then calls doClose, so the listener
 * runs with the dialog already closing and need not dismiss it.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Tells the user that the course was bought. Its button (the only way out) closes it and reports
 * doClose, where the host finishes the purchase flow.
 */
public class UnitPaySuccessDialog extends Dialog {

    public interface ClickListenerInterface {
        void doClose();
    }

    private ClickListenerInterface mClickListener;

    public UnitPaySuccessDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        // With both turned off, the back key and taps beside the window leave the dialog open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unit_pay_success);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flagged by isDoubleClick neither dismisses nor reports.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                dismiss();
                // The dialog closes even with no listener set; only the callback is skipped.
                if (mClickListener != null) {
                    mClickListener.doClose();
                }
            }
        });
    }
}
