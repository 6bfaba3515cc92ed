/*
 * Builds its whole view in the constructor, so setContent can be called before show. The GUID
 * given at construction is the only value a download tap reports. Taps reach onClick, which routes
 * by view id to the listener stored by setHintDialogListener. The dialog never dismisses itself,
 * so the listener decides when it closes.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Asks whether to download the scanned book, and passes its GUID back through the listener.
 * Only the download and close buttons leave it.
 */
public class ScanReadDownHintDialog extends Dialog implements View.OnClickListener {

	/**
	 * Fixed at construction and passed unchanged to clickDown on every download tap.
	 */
	private final String mBookGuid;
	private TextView mContentView;
	private ImageView mIconView;
	private DownLoadBookListener mDownLoadBookListener;

	public ScanReadDownHintDialog(Context context, String bookGuid) {
		super(context, R.style.MMTheme_DataSheet);
		mBookGuid = bookGuid;
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_down_hint, null);
		mContentView = (TextView) rootView.findViewById(R.id.tv_hint_content);
		mIconView = (ImageView) rootView.findViewById(R.id.iv_hint_icon);
		((TextView) rootView.findViewById(R.id.ds_down_btn)).setOnClickListener(this);
		((ImageButton) rootView.findViewById(R.id.close)).setOnClickListener(this);
		// With both turned off, the back key and taps beside the window leave the dialog open, so
		// only the listener's handling of the two buttons can end it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
	}

	public void setHintDialogListener(DownLoadBookListener listener) {
		mDownLoadBookListener = listener;
	}

	public void setContent(String content, int iconRes) {
		mContentView.setText(content);
		mIconView.setImageResource(iconRes);
	}

	@Override
	public void onClick(View v) {
		// A tap is dropped when no listener is set or when isDoubleClick reports true, so
		// setHintDialogListener must be called before the user can act.
		if (MoreClickPreventUtil.isDoubleClick() || mDownLoadBookListener == null) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.ds_down_btn) {
			mDownLoadBookListener.clickDown(mBookGuid);
		} else if (viewID == R.id.close) {
			mDownLoadBookListener.close();
		}
	}

	public interface DownLoadBookListener {
		void clickDown(String bookGuid);

		void close();
	}
}
