package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;

/**
 * Shows a prompt, closable only by its buttons, to update one book. The constructor stores the
 * book and binds the update and close buttons. An update click passes that same book to
 * UpdateBookListener.clickUpdate, and close calls close(). The dialog never dismisses itself, so
 * the listener must be set before a click.
 */
public class ScanReadUpdateHintDialog extends Dialog implements android.view.View.OnClickListener{
	private View rootView;
	private TextView updateBtn;
	private ImageButton close;
	private Book mBook;
	
	private UpdateBookListener mUpdateBookListener;
	
	public void setUpdateBookListener(UpdateBookListener mUpdateBookListener){
		this.mUpdateBookListener = mUpdateBookListener;
	}
	
	public ScanReadUpdateHintDialog(Context context,Book book) {
        super(context,R.style.MMTheme_DataSheet);
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_update_hint, null);
		this.mBook = book;
		initView(rootView);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
    }
	
	private void initView(View view) {
		updateBtn = (TextView)view.findViewById(R.id.ds_update_btn);
		close = (ImageButton)view.findViewById(R.id.close);
		updateBtn.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that MoreClickPreventUtil treats as a rapid repeat, so clickUpdate is not
		// started twice.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.ds_update_btn) {
			mUpdateBookListener.clickUpdate(mBook);
		} else if (viewID == R.id.close) {
			mUpdateBookListener.close();
		}
	}

	public interface UpdateBookListener {
		public void clickUpdate(Book book);
		public void close();
	}
}
