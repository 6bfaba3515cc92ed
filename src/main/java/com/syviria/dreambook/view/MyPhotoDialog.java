/*
 * Shows the device's local image folders in a list and opens a picture-choosing dialog for the
 * tapped folder. initView starts a worker thread that loads the folders into mLocallist. It turns
 * each folder into a row map of count, cover path and name, then posts an ImgFileListAdapter back
 * on the UI thread. Item clicks index that same mLocallist by position. Closing by the back button
 * or the back key goes through dismissDialog, which also empties the shared ImageCache.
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
import android.widget.ListView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ScanActivity;
import com.syviria.dreambook.adapter.ImgFileListAdapter;
import com.syviria.oldapp.dreambook.model.FileTraversal;
import com.syviria.dreambook.util.ImageCache;
import com.syviria.dreambook.util.LocalPhotosUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的相册
 */
public class MyPhotoDialog extends Dialog implements View.OnClickListener{
	private Context mContext = null ;
	private List<FileTraversal> mLocallist;
	private Dialog mCurrentDialog = null ;
	
	/**
	 * Uses the transparent style with no title; cancelling and outside touch are turned off, so
	 * the dialog closes only through the back button or back key handlers.
	 */
	public MyPhotoDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		this.mContext = context ;
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false) ;
		setCanceledOnTouchOutside(false);
	}

	public MyPhotoDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myphotos_layout);
		initView();
	}
	private void initView(){
		Button buttonBack = (Button) findViewById(R.id.btn_back) ;
		final ListView photoListView = (ListView) findViewById(R.id.lv_myphotos);
		//获取图片列表
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread because the scan can be slow; the context must be a
				// ScanActivity, since the result is posted through its runOnUiThread.
				mLocallist = LocalPhotosUtil.getInstance(mContext).LocalImgFileList();
				final List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>() ;
				if(mLocallist != null){
					for(int i = 0 ; i < mLocallist.size(); i++){
						HashMap<String, String> map = new HashMap<String, String>() ;
						// The count label is the folder's image total plus a suffix, so 12 images
						// give "12张"; the folder's first image serves as the cover path.
						map.put("fileCount", mLocallist.get(i).mFileContent.size()+"张");
						map.put("imgPath", mLocallist.get(i).mFileContent.get(0) == null ? null : mLocallist.get(i).mFileContent.get(0));
						map.put("fileName", mLocallist.get(i).mFileName);
						listData.add(map);
					}
				}
				
				((ScanActivity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ImgFileListAdapter mListAdapter =new ImgFileListAdapter(mContext, listData);
						photoListView.setAdapter(mListAdapter);
					}
				});
			}
		}).start();
		
		buttonBack.setOnClickListener(this);
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position matches the index in mLocallist because listData was built from it
				// in the same order.
				showChosePicDialog(mLocallist.get(position));
			}
		});
	}
	private void dismissDialog(){
		if(isShowing()){
			this.dismiss();
			// The cache is cleared only when the dialog was actually showing, so a second dismiss
			// call does nothing.
			ImageCache.getInstance().clearCache();
		}
	}
	@Override
	public void onClick(View v) {
		if(v != null){
			switch(v.getId()){
			case R.id.btn_back:
				dismissDialog() ;
				break ;
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 dismissDialog();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showChosePicDialog(FileTraversal fileTraversal){
		if(mContext != null){
			mCurrentDialog = new PicChoseDialog(this.mContext, fileTraversal);
			mCurrentDialog.show();
		}
	}

}
