/*
 * Shows the address a mail was sent to, underlined in blue, and opens a mail app when that address
 * is tapped. The text comes in through the constructor and is applied when onCreate builds the
 * layout. The back button closes the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * 已发送邮件
 */
public class PasswordSendDialog extends Dialog implements View.OnClickListener {

	private Context mContext = null;

	private Button mButtonBack = null;
	
	private TextView mTextViewMail = null;
	
	private String mContent = null;

	/**
	 * @param context   上下文
	 */
	public PasswordSendDialog(Context context, String content) {
		super(context,R.style.Model_Dialog_Transparent);
		mContext = context;
		mContent = content;
		
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		// Cancelable, so the system back key closes it, although touches outside do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_passwordtofind_alert);
		//初始化
		initView();
	}

	/**
	 * 	初始化控件 
	 */
	private void initView() {
		mButtonBack = (Button)findViewById(R.id.btn_passwordtofind_alert_back);
		mTextViewMail = (TextView)findViewById(R.id.tv1_passwordtofind_alert);
		mTextViewMail.setTextColor(mContext.getResources().getColor(R.color.blue));
		mTextViewMail.setText(mContent);
		// setFlags replaces all paint flags, which is why anti-aliasing is switched back on in the
		// next line.
		mTextViewMail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mTextViewMail.getPaint().setAntiAlias(true);//抗锯齿 
		
		mButtonBack.setOnClickListener(this);
		mTextViewMail.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关闭当前页面
		case R.id.btn_passwordtofind_alert_back:
			dismissDialog();
			break;
		//跳转到邮箱
		case R.id.tv1_passwordtofind_alert:
			try {  
	            Intent intent = new Intent(Intent.ACTION_VIEW);  
	            // A bare mailto: with no address asks the system for any mail handler. If none
	            // exists, the exception is swallowed and the tap does nothing.
	            intent.setData(Uri.parse("mailto:"));  
	            mContext.startActivity(intent);  
	        } catch (ActivityNotFoundException err) {  
	        }  
			break;
		default:
			break;
		}
	
	}
	

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

}
