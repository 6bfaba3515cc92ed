/*
 * Keeps the name and coin count from the constructor and fills in the message only in onCreate,
 * once the layout is set and its views exist.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * Congratulates on an unlocked book: the unlocker's name and the coins it brought. One button
 * closes it.
 */
public class ActiviteSucceedDialog extends Dialog {

    private final String mName;
    private final int mCoins;

    public ActiviteSucceedDialog(Context context, String name, int coins) {
        super(context, R.style.Model_Dialog_Transparent);
        mName = name;
        mCoins = coins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activite_succeed);
        TextView message = (TextView) findViewById(R.id.tv_activite_message);
        // The name is the first format argument and the coin count the second, so the string
        // resource must take them in that order.
        message.setText(getContext().getString(R.string.activite_succeed_message, mName, mCoins));
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
