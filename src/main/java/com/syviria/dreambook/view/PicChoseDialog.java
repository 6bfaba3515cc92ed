/*
 * Shows a grid of images from a FileTraversal so the user can pick one for the scan screen to
 * decode. onCreate hands the list to an ImgsAdapter. Tapping a cell closes this dialog and tells a
 * ScanActivity host to close its own dialog and scan that image's path. It then clears the shared
 * image cache. The back button and the back key only close the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ScanActivity;
import com.syviria.dreambook.adapter.ImgsAdapter;
import com.syviria.oldapp.dreambook.model.FileTraversal;
import com.syviria.dreambook.util.ImageCache;

/**
 * 二维码拍照界面选择照片对话框
 */
public class PicChoseDialog extends Dialog implements View.OnClickListener{
	
	private Context mContext = null;
	
	/**
	 * Its mFileContent list feeds both the adapter and the click lookup, so grid positions index
	 * straight into it.
	 */
	private FileTraversal mFileTraversal;
	
	private GridView mImgGridView;
	
	private ImgsAdapter mImgsAdapter;
	
	public PicChoseDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * @param context     上下文
	 * @param fileTraversal 图片列表
	 */
	public PicChoseDialog(Context context, FileTraversal fileTraversal){
		super(context,R.style.Model_Dialog_Transparent);
		mContext = context;
		mFileTraversal = fileTraversal;
		
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_photogrally_layout);
		//初始化
		initView();
	}

	/**
	 * 	初始化控件 
	 */
	private void initView() {
		Button buttonBack = (Button)findViewById(R.id.btn_back);
		mImgGridView = (GridView)findViewById(R.id.gridView1);
		
		mImgsAdapter = new ImgsAdapter(mContext, mFileTraversal.mFileContent);
		mImgGridView.setAdapter(mImgsAdapter);
		
		buttonBack.setOnClickListener(this);
		mImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    dismissDialog();
			    // With a host of any other type, the dialog closes and nothing is scanned.
			    if (mContext instanceof ScanActivity) {
			    	((ScanActivity)mContext).dismissCurrentDialog();
			    	((ScanActivity)mContext).scanImagePath(mFileTraversal.mFileContent.get(position));
			    	// The cache is cleared only after a pick, once the scan call has returned.
			    	ImageCache.getInstance().clearCache();
			    }
				
			}
			
		});
		
	}
	
	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissDialog();
		}
		// After closing on back itself, the key is still passed on to Dialog's default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_back:
				dismissDialog();
				break;
			default:
				break;
			}
		}
		
	}
}
