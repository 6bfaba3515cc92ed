/*
 * Shows the purchase-success layout in a dialog with no click listeners; the user closes it with
 * the back key or by tapping outside it.
 */
package com.syviria.classroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.syviria.classroom.R;

public class VideoClassBuySuccessDialog extends Dialog{
    protected View rootView;

    public VideoClassBuySuccessDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_video_class_buy_success, null);

        getWindow().setGravity(Gravity.LEFT|Gravity.RIGHT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
    }
}
