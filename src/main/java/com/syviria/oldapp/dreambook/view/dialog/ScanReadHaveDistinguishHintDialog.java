/*
 * Shows a hint dialog, closable only by its button, whose one control forwards to
 * DistinguishListener.close(). The dialog does not call dismiss itself, so the listener must be
 * set before showing and must close it.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * 多本已对书资源提示框
 * @file ScanReadHaveDistinguishHintDialog
 */
public class ScanReadHaveDistinguishHintDialog extends Dialog implements android.view.View.OnClickListener {
	
	private View rootView;
	private ImageButton close;
	private DistinguishListener mDistinguishListener;

	public void setDistinguishListener(DistinguishListener mDistinguishListener) {
		this.mDistinguishListener = mDistinguishListener;
	}

	public ScanReadHaveDistinguishHintDialog(Context context) {
		super(context, R.style.MMTheme_DataSheet);
		rootView = LayoutInflater.from(context).inflate(R.layout.have_distinguish_multi_books_dialog_layout, null);
		initView(rootView);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
	}

	private void initView(View view) {
		close = (ImageButton) view.findViewById(R.id.close);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that MoreClickPreventUtil reports as rapid repeats are dropped, so one tap cannot
		// call the listener twice.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.close) {
			mDistinguishListener.close();
		}
	}

	public interface DistinguishListener {
		public void close();
	}

}
