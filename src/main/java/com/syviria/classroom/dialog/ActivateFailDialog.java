/*
 * Shows a failure message in a full-width dialog that a tap outside, the back key or the confirm
 * button closes; setFailContent works at any time after construction because initView has already
 * found the views.
 */
package com.syviria.classroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.common.utils.MoreClickPreventUtil;

public class ActivateFailDialog extends Dialog {
  private View rootView;
  protected TextView textView_content, textView_sure;

  public ActivateFailDialog(Context context) {
    super(context, R.style.MMTheme_DataSheet);
    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_activate_fail, null);
    initView(rootView);
    getWindow().setGravity(Gravity.FILL_HORIZONTAL);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    setContentView(rootView);
  }

  private void initView(View rootView) {
    textView_content = (TextView) rootView.findViewById(R.id.content);
    textView_sure = (TextView) rootView.findViewById(R.id.sure);
    textView_sure.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // When MoreClickPreventUtil reports a double click, the tap is ignored and the dialog
        // stays open.
        if (MoreClickPreventUtil.isDoubleClick()) {
          return;
        }
        dismiss();
      }
    });

  }


  public void setFailContent(String content) {
    textView_content.setText(content);
  }
}
