/*
 * Warns about downloading without Wi-Fi and asks whether to download now or later, passing the
 * answer to the DownloadInterface given at construction.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.DownloadInterface;

/**
 * 没有wifi情况下，下载提醒Dialog
 *
 */
public class NoWifiDownloadDialog extends Dialog implements View.OnClickListener{
	private Context mContext = null ;
	private DownloadInterface mDownloadInterface = null ;
	
	public NoWifiDownloadDialog(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * downloadInterface must be non-null, since either button calls it; cancelling and outside
	 * touch are disabled, so a button must be pressed.
	 */
	public NoWifiDownloadDialog(Context context, DownloadInterface downloadInterface) {
		super(context, R.style.Model_Dialog_Transparent);
		this.mContext = context ;
		this.mDownloadInterface = downloadInterface ;
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false) ;
		setCanceledOnTouchOutside(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_download_layout);
		initView();
	}
	private void initView(){
		View confirmBtn = findViewById(R.id.btn_confirm) ;
		View cancelBtn = findViewById(R.id.btn_cancel) ;
		confirmBtn.setOnClickListener(this) ;
		cancelBtn.setOnClickListener(this) ;
		TextView tv = (TextView) findViewById(R.id.tv_title) ;
		// The shared download layout is relabelled here: the title and both button captions come
		// from string resources, with the buttons cast to TextView for setText.
		tv.setText(mContext.getString(R.string.network_2g_3g));
		((TextView) confirmBtn).setText(mContext.getString(R.string.download_now));
		((TextView) cancelBtn).setText(mContext.getString(R.string.download_later));
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			switch(v.getId()){
			case R.id.btn_confirm:
				// Each button closes the dialog before calling its callback, so the callback runs
				// with this dialog already dismissed.
				dismissDialog();
				mDownloadInterface.clickConfirmButton();
				break ;
			case R.id.btn_cancel:
				dismissDialog();
				mDownloadInterface.clickCancelButton();
				break ;
			}
		}
	}
	private void dismissDialog(){
		if(isShowing()){
			this.dismiss();
		}
	}
}
