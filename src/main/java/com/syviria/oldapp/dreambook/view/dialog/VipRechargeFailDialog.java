/*
 * The button is wired in onCreate, and its tap only dismisses. Back and outside taps keep the
 * Dialog defaults, since neither is changed here.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells the user that the payment did not go through; one button closes it.
 */
public class VipRechargeFailDialog extends Dialog {

    public VipRechargeFailDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_recharge_fail);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is made here; a host that must react can use the dialog's own
                // dismiss listener.
                dismiss();
            }
        });
    }
}
