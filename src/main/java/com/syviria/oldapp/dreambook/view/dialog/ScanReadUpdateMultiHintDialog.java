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

import java.util.List;

/**
 * Shows a prompt, closable only by its buttons, to update several books, using the same layout as
 * the single-book update hint. An update click passes the stored list to
 * UpdateBookListener.clickUpdate, and close calls close(). The listener must be set first because
 * the dialog does not dismiss itself.
 */
public class ScanReadUpdateMultiHintDialog  extends Dialog implements android.view.View.OnClickListener{
	private View rootView;
	private TextView updateBtn;
	private ImageButton close;
	private List<Book> mBooks;
	
	private UpdateBookListener mUpdateBookListener;
	
	public void setUpdateBookListener(UpdateBookListener mUpdateBookListener){
		this.mUpdateBookListener = mUpdateBookListener;
	}
	
	public ScanReadUpdateMultiHintDialog(Context context,List<Book> books) {
        super(context,R.style.MMTheme_DataSheet);
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_update_hint, null);
		// Keeps the caller's list reference, so changes the caller makes before the click reach
		// the listener.
		this.mBooks= books;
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
		// Drops rapid repeat taps, then routes by id; ids other than the two buttons do nothing.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.ds_update_btn) {
			mUpdateBookListener.clickUpdate(mBooks);
		} else if (viewID == R.id.close) {
			mUpdateBookListener.close();
		}
	}

	public interface UpdateBookListener {
		public void clickUpdate(List<Book> books);
		public void close();
	}
}
