/*
 * Builds a two-button alert from the "mxz" argument. The message shows that number. The recharge
 * button opens RechargeActivity with TYPE 1 and the same number as MXB. Cancel only closes the
 * dialog.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;

/**
 * A prop costs more diamonds than the user has ("mxz", the balance): the user may go and buy
 * diamonds.
 */
public class NoEnoughDiamondDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the count falls back to 0, so the message still formats and the
        // recharge screen gets 0 as MXB.
        final int mxz = getArguments() == null ? 0 : getArguments().getInt("mxz");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.no_enough_diamond_message, mxz))
                .setPositiveButton(R.string.no_enough_diamond_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                        // The me tab sends the same extras when its coins are tapped, so
                        // RechargeActivity opens the same way from both places.
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("MXB", mxz);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
