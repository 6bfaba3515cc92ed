/*
 * Shows the download progress of one book in a dialog that cannot be cancelled by back press or
 * outside touch, so it closes only through its listener. The caller sends progress through
 * updateSeek and status changes through setBookState, which also stores the state. The two buttons
 * pass that stored state, the book type and the guid to DownLoadStateListener, which must be set
 * before the first click.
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

/**
 * 下载进度条
 * @file ScanReadDownSeekBarDialog
 */
public class ScanReadDownSeekBarDialog extends Dialog implements android.view.View.OnClickListener{
	private View rootView;
	private TextView downStateBtn;
	private ImageButton close;
	private SeekBar mSeekBar;
	private TextView seekText;
	private TextView downTitle;
	/**
	 * Holds the value from the constructor or the last setBookState call. setBookState maps 2 to
	 * the pause label, 1 to the resume label with a paused prefix, and 3 to the read-now label.
	 */
	private int state;
	private String bookGuid;
	private DownLoadStateListener mDownLoadStateListener;
	public String bookType;
	public int mProgress;
	
	public void setDownStateListener(DownLoadStateListener mDownLoadStateListener){
		this.mDownLoadStateListener = mDownLoadStateListener;
	}
	
	public ScanReadDownSeekBarDialog(Context context,int state,String bookGuid) {
        super(context,R.style.MMTheme_DataSheet);
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_read_down_seek, null);
		this.state = state;
		this.bookGuid = bookGuid;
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
			// Sends the state stored at click time, so the listener can decide whether to pause,
			// resume or open the book.
			mDownLoadStateListener.clickDownState(state,bookType,bookGuid);
		} else if (viewID == R.id.close) {
			mDownLoadStateListener.closeDialog(state,bookType,bookGuid);
		}
	}

	public interface DownLoadStateListener {
		public void clickDownState(int state,String bookType,String bookGuid);
		public void closeDialog(int state,String bookType,String bookGuid);
	}
	
	/**
	 * Every call puts back the downloading title and the pause button, so it also clears a paused
	 * display. At 100 the percentage is replaced by the completed text. mProgress keeps the value
	 * for setBookState; for example, updateSeek(40) followed by setBookState(1) shows the paused
	 * prefix followed by "40%".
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
	
	public void setBookType(String bookType){
		this.bookType = bookType;
	}
	
	/**
	 * Other state values are stored but leave the labels unchanged, and state 3 changes only the
	 * button text.
	 */
	public void setBookState(int state){
		this.state = state;
		if (state == 2) {
			downStateBtn.setText("暂停下载");
			seekText.setText(mProgress+"%");
		} else if(state == 1){
			downStateBtn.setText("继续下载");
			seekText.setText("已暂停"+mProgress+"%");
		} else if(state == 3){
			downStateBtn.setText("立即阅读");
		}
	}
	
}
