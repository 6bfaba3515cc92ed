/*
 * Shows progress for downloading several books at once, using the same layout as the single-book
 * progress dialog. It holds the book list, which refreshBooks shrinks by guid, and a state that
 * setBooksState changes. Both buttons report the current state and the remaining list to
 * DownLoadStateListener, which must be set before a click.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;

import java.util.Iterator;
import java.util.List;

/**
 * 多本书下载进度框
 * @file ScanReadMultiDownSeekBarDialog
 */
public class ScanReadMultiDownSeekBarDialog extends Dialog implements android.view.View.OnClickListener{
	private View rootView;
	private TextView downStateBtn;
	private ImageButton close;
	private SeekBar mSeekBar;
	private TextView seekText;
	private TextView downTitle;
	/**
	 * Starts at 1. In this dialog 1 shows the pause label, 2 the resume label with a paused
	 * prefix, and 3 the scan-cover label.
	 */
	private int state = 1;
	private List<Book> books;
	private DownLoadStateListener mDownLoadStateListener;
	public String bookType;
	public int mProgress;
	
	public void setDownStateListener(DownLoadStateListener mDownLoadStateListener){
		this.mDownLoadStateListener = mDownLoadStateListener;
	}
	
	public ScanReadMultiDownSeekBarDialog(Context context,List<Book> books) {
        super(context,R.style.MMTheme_DataSheet);
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_down_seek, null);
		this.books = books;
		initView(rootView);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
    }
	
	private void initView(View view) {
		downStateBtn = (TextView)view.findViewById(R.id.ds_down_state_txt);
		close = (ImageButton)view.findViewById(R.id.close);
		mSeekBar = (SeekBar)view.findViewById(R.id.ds_seek_bar);
		seekText = (TextView)view.findViewById(R.id.ds_seek_text);
		downTitle = (TextView)view.findViewById(R.id.ds_down_title);
		
		downStateBtn.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.ds_down_state_txt) {
			mDownLoadStateListener.clickDownState(state,books);
		} else if (viewID == R.id.close) {
			mDownLoadStateListener.closeDialog(state,books);
		}
	}

	public interface DownLoadStateListener {
		public void clickDownState(int state,List<Book> books);
		public void closeDialog(int state,List<Book> books);
	}
	
	/**
	 * Every call resets the title and the pause button, and 100 swaps the percentage for the
	 * completed text. The value is kept in mProgress for setBooksState.
	 */
	public void updateSeek(int progress){
		if(mSeekBar != null){
			mSeekBar.setProgress(progress);
			seekText.setText(progress+"%");
			downTitle.setText("图书下载中");
			downStateBtn.setText("暂停下载");
		}
		if(progress == 100){
			seekText.setText("下载完成 100%");
			downTitle.setText("图书下载");
		}
		mProgress = progress;
	}
	
	public void setBooksState(int state){
		this.state = state;
		// Reuses the last progress; for example, with mProgress 60, state 2 shows the paused
		// prefix followed by "60%". Other values are stored without changing the labels.
		if (state == 1) {
			downStateBtn.setText("暂停下载");
			seekText.setText(mProgress+"%");
		} else if(state == 2){
			downStateBtn.setText("继续下载");
			seekText.setText("已暂停"+mProgress+"%");
		} else if(state == 3){
			downStateBtn.setText("去扫封面");
		}
	}
	
	/**
	 * Returns the held list itself, so callers see the removals made by refreshBooks.
	 */
	public List<Book> getBooks(){
		return books;
	}
	
	/**
	 * 刷新下载进度框书的数据
	 * @param BookGuid
	 */
	public void refreshBooks(String BookGuid) {
		// Removes every book whose GUID equals the argument, including duplicates, through the
		// iterator so the loop is not broken by the removal. It changes the list passed to the
		// constructor and does nothing when the list is null or nothing matches.
		if (this.books != null) {
			Iterator<Book> iterator = this.books.iterator();
			while (iterator.hasNext()) {
				Book book = iterator.next();
				if (book.getGUID().equals(BookGuid)) {
					iterator.remove();
				}
			}
		}
	}
}
