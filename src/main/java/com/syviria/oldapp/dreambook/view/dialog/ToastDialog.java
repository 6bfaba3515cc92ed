package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A short notice on a transparent window that a tap closes. Made with a message it shows that
 * message in dialog_toast_layout; made with the context alone the caller sets its own content.
 */
public class ToastDialog extends Dialog {

    public ToastDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
    }

    public ToastDialog(Context context, String message) {
        this(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_toast_layout, null);
        TextView content = (TextView) layout.findViewById(R.id.txt_toastcontent);
        content.setText(message);
        layout.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
