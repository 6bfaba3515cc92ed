/*
 * Shows a loading dialog with a spinning icon and an optional caption. The back key cancels it,
 * but outside taps do not.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syviria.dreambook.R;

public class ModelLoadingDialog extends Dialog {

	private Context mContext = null;

	private boolean mIsNeedShowText = true;

	/**
	 * This constructor keeps the default of showing the caption.
	 */
	public ModelLoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/** With the loading text shown. */
	public ModelLoadingDialog(Context context) {
		this(context, true);
	}

	public ModelLoadingDialog(Context context, boolean isNeedShowText) {
		super(context, R.style.Model_Dialog_Transparent);
		mIsNeedShowText = isNeedShowText;
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key can cancel the dialog, but taps outside cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// initView uses this to load the animation.
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_model_loading_layout);
		initView();
	}

	private void initView() {
        ImageView loadImage = (ImageView) findViewById(R.id.iv_loading);
        // The animation is loaded from mContext, which every constructor sets.
        Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotateloading);

        loadImage.startAnimation(rotateAnim);

		// Only hides the caption; the spinning icon always shows.
		if(! mIsNeedShowText) {
			findViewById(R.id.tv_loading).setVisibility(View.GONE);
		}
	}
}
