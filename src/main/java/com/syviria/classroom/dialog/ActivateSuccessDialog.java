/*
 * Shows a full-width, cancelable dialog that confirms an activation; setSuccessContent fills its
 * only text view with a sentence built around the given course title.
 */
package com.syviria.classroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syviria.classroom.R;

public class ActivateSuccessDialog extends Dialog {
    protected View rootView;
    protected TextView textView_content;

    public ActivateSuccessDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_activate_success, null);
        initView(rootView);
        getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
    }

    private void initView(View rootView) {
        textView_content = (TextView) rootView.findViewById(R.id.content);
    }


    public void setSuccessContent(String title) {
        // The title is formatted into the opening phrase, and the fixed label after it is wrapped
        // in the Unicode left and right double quotation marks U+201C and U+201D.
        textView_content.setText(String.format("成功激活%s,可以在",title)+"\u201C"+"我的课程"+"\u201D"+"中查看。");
    }
}
