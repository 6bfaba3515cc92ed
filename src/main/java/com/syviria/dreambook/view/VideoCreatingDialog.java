/*
 * Shows a no-title dialog with dialog_video_creating_layout and an animated loading image. The
 * back key and outside touches cannot close it, so the code that shows it must also dismiss it.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.ARUtil;

public class VideoCreatingDialog extends Dialog {
	

	public VideoCreatingDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike the training loading dialog, the back key does not dismiss this one.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_creating_layout);
		initView();
	}

	private void initView() {
		// The animation starts only after onCreate has set the content, because the image view
		// comes from that layout.
		ImageView loadImage = (ImageView)findViewById(R.id.iv_loading);
		ARUtil.getInstance().startAnimDrawable(loadImage);
	}
	
}
