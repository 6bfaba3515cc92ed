/*
 * Shows the message given at construction in the error layout, with a single button that only
 * dismisses; nothing reports the closing to the caller.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * Shows an error message with one button that closes it.
 */
public class ErrorDialog extends Dialog {

    private final String mMessage;

    public ErrorDialog(Context context, String message) {
        // The style is the transparent one the other account dialogs here use.
        super(context, R.style.Model_Dialog_Transparent);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_layout);
        TextView message = (TextView) findViewById(R.id.tv_error_message);
        message.setText(mMessage);
        Button ok = (Button) findViewById(R.id.btn_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
