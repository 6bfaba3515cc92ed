package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * The scan found no code: a tip on finding the book's QR code, and a button to scan again. Only that button leaves it; the listener decides what follows.
 */
public class ScanNoQRDialog extends Dialog {

    public interface OnScanClickListener {
        void onClick(Dialog dialog);
    }

    public ScanNoQRDialog(Context context, final OnScanClickListener listener) {
        super(context, R.style.MMTheme_DataSheet);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_no_qr, null);
        ((TextView) rootView.findViewById(R.id.tv_scan_again)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                listener.onClick(ScanNoQRDialog.this);
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }
}
