/*
 * Shows an alert with the purchase-success message and an OK button whose null listener simply
 * closes the dialog.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.syviria.oldapp.dreambook.R;

/** Tells the user a prop of the tool shop was bought. */
public class BuySuccessDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.buy_success_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
