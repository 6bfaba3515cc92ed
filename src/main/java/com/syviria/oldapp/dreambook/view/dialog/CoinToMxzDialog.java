/*
 * newInstance builds it with no arguments, and onCreate styles it as an untitled transparent
 * dialog. Both buttons lead to onClick, which opens the recharge screen only for the recharge
 * button and closes the dialog for either.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;

/**
 * Offered when the user wants more dream coins (MXB) than they have: "recharge" opens the
 * recharge screen, "close" just closes.
 */
public class CoinToMxzDialog extends DialogFragment implements View.OnClickListener {

    public static CoinToMxzDialog newInstance() {
        return new CoinToMxzDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because the style has to be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coin_to_mxz_layout, container, false);
        ((Button) view.findViewById(R.id.btn_recharge)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap that MoreClickPreventUtil reports as a double click is dropped, so one tap can't
        // start the recharge screen twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_recharge) {
            startActivity(new Intent(getContext(), SelectRechargeActivity.class));
        }
        // Closes without a state check, so it doesn't throw if the host has already saved its
        // state.
        dismissAllowingStateLoss();
    }
}
