package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Tells the user that this book is read with the reading device and this device isn't bound to
 * one. Its button goes to the listener with the button's id.
 */
public class DeviceTipDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, int which);
    }

    public DeviceTipDialog(Context context, int theme, final OnCloseListener listener) {
        super(context, theme);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_device_tip, null);
        ((TextView) rootView.findViewById(R.id.tv_i_know)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                listener.onClick(DeviceTipDialog.this, v.getId());
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }
}
