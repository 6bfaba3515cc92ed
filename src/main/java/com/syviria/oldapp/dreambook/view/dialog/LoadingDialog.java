/*
 * Loading overlay fragment that spans the width and the visible screen height with no dim behind
 * it, and plays a frame animation from its layout. show(activity) removes an instance that is
 * already added, shows it under the tag "loading" and runs the transaction at once. dismiss allows
 * state loss so it can be called after the activity has saved state.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.MyDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syviria.oldapp.dreambook.R;

public class LoadingDialog extends MyDialogFragment {
	private RelativeLayout mRlLoding;

	public static LoadingDialog newInstance() {
		return new LoadingDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Window dialogWindow = this.getDialog().getWindow();
        super.onActivityCreated(savedInstanceState);
        // The height of the visible display frame leaves out areas such as the status bar; a
        // result of 0 falls back to MATCH_PARENT.
        int windowRect = getContextRect( this.getActivity() );
        windowRect = windowRect == 0 ? WindowManager.LayoutParams.MATCH_PARENT : windowRect;
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowRect);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.dimAmount = 0f; // 去除遮罩背景
		dialogWindow.setAttributes(p);
	}

	private int getContextRect(Activity context) {
		Rect rect = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.height();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(1, R.style.LoadingDialog); // 定义为无标题
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_loading, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRlLoding = (RelativeLayout) view.findViewById(R.id.rl_loading);
		ImageView iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
		// The layout's image must be an AnimationDrawable; the field keeps it so onDestroy can
		// stop it.
		drawable = (AnimationDrawable) iv_loading.getDrawable();
		drawable.start();
		mRlLoding.setVisibility(View.VISIBLE);
		setCancelable(true);
	}

	AnimationDrawable drawable;

	@Override
	public void onDestroy() {
		mRlLoding.setVisibility(View.GONE);
		if (null != drawable && drawable.isRunning()) {
			drawable.stop();
		}
		super.onDestroy();
	}
	
	public void show(AppCompatActivity activity) {
	    // Removing an instance that is already added first stops show from adding the same
	    // fragment a second time.
	    if(this.isAdded()) {
	        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
	    }
	    this.show(activity.getSupportFragmentManager(), "loading");
        // Running pending transactions at once makes the dialog added as soon as show returns.
        activity.getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	public void dismiss() {
	    // Unlike dismiss, this doesn't throw when called after the activity's state was saved.
	    super.dismissAllowingStateLoss();
	}
}
