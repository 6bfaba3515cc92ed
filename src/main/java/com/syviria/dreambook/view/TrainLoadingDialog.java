/*
 * Shows a no-title loading dialog whose content is dialog_train_loading_layout, with an image view
 * that ARUtil animates once the dialog is created.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.ARUtil;

/**
 * 加载中对话框   
 */
public class TrainLoadingDialog extends Dialog {

	public TrainLoadingDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		// This runs before onCreate calls setContentView, since window features must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key dismisses the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * This overload only applies the given theme; the no-title, cancel and animation settings are
	 * not made.
	 */
	public TrainLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_train_loading_layout);
		initView();
	}

	private void initView() {
		ImageView loadAniView = (ImageView)findViewById(R.id.iv_loading_ani);
		ARUtil.getInstance().startAnimDrawable(loadAniView);
	}
}
