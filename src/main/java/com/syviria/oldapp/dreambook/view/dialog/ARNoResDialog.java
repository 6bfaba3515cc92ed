package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells the reader that the scanned page has no AR content. Its layout follows the screen
 * orientation; a tap anywhere closes it.
 */
public class ARNoResDialog extends Dialog {

    public ARNoResDialog(Context context, int theme, boolean landscape) {
        super(context, theme);
        View rootView = LayoutInflater.from(context).inflate(
                landscape ? R.layout.dialog_ar_no_res_land : R.layout.dialog_ar_no_res, null);
        rootView.findViewById(R.id.tv_no_res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
    }
}
