/*
 * Asks the user for a link in a dialog that the back key and outside taps cannot close. On
 * confirm, a non-empty link is passed to the host MXRARActivity through addCustomButton with the
 * argument 4, and an empty one shows an error toast instead; either button then closes the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.util.MethodUtil;

public class WebsiteCaptureDialog extends Dialog implements View.OnClickListener {
  
  /**
   * 链接地址
   */
  private EditText mLink = null;
  
  /**
   * 上下文
   */
  private Context mContext = null;

  /**
   * @param context 上下文
   * @param theme 主题样式
   */
  public WebsiteCaptureDialog(Context context, int theme) {
    super(context, theme);
  }
  
  /**
   * 重写后的构造函数
   * @param context 上下文
   */
  public WebsiteCaptureDialog(Context context) {
    // Non-cancelable, so the confirm and cancel buttons are the only ways to close the dialog.
    super(context, R.style.Model_Dialog_Transparent);
    mContext = context;
    Window window = getWindow();
    window.setWindowAnimations(R.style.Model_Dialog_Transparent);
    // Must precede setContentView, which runs later in onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_website_capture_layout);
    initView();
  }
  
  /**
   * 初始化按钮和布局
   */
  private void initView() {
    View submit = findViewById(R.id.btn_confirm);
    View cancel = findViewById(R.id.btn_cancel);
    submit.setOnClickListener(this);
    cancel.setOnClickListener(this);
    mLink = (EditText)findViewById(R.id.et_add_website);
  }

  @Override
  public void onClick(View v) {
    if (null == v) {
      return;
    }
    switch (v.getId()) {
      case R.id.btn_cancel:
        dismissDialog();
        break;
      case R.id.btn_confirm:
        String mTempLink = mLink.getText().toString();
        // Empty input only shows a toast; the dialog still closes below, so the user has to reopen
        // it to retry.
        if (TextUtils.isEmpty(mTempLink)) {
          MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.error_link));
        } else {
          // With any other host the entered link is dropped without feedback.
          if (mContext instanceof MXRARActivity) {
            ((MXRARActivity)mContext).addCustomButton(mTempLink, 4);
          }
        }
        dismissDialog();
        break;
      default:
        break;
    }
  }
  
  /**
   * 消失时所调用的
   */
  private void dismissDialog() {
    // Guard needed because dismiss is reached from both buttons.
    if (isShowing()) {
      dismiss();
    }
  }
}
