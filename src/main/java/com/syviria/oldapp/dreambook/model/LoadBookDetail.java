/*
 * Fetches a book's file list and detail in the background, then offers a dialog for the physical
 * book on the UI thread. onPreExecute shows a rotating loading image inside the given
 * MaterialDialog. doInBackground requests the file list and the detail through the helper
 * utilities and saves a non-empty file list. onPostExecute stops the image, shows the website
 * dialog or a toast, and dismisses the MaterialDialog. The request callbacks write json and
 * mBookMailUrl, which onPostExecute and the end of doInBackground read.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.Book;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;

import net.tsz.afinal.core.AsyncTask;

public class LoadBookDetail extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private String mBookGUID;
	private String mFileListUrl;
	private String json = "";
	private String mBookMailUrl = "";
	private MaterialDialog mMaterialDialog;
	private ImageView mImageLoading;
	public LoadBookDetail(Context context, String bookGUID, String fileListUrl
			, MaterialDialog materialDialog){
		mContext = context;
		mBookGUID = bookGUID;
		mFileListUrl = fileListUrl;
		mMaterialDialog = materialDialog;
		// The dialog's custom view must contain iv_loading; the image is looked up once here and
		// reused by startLoading and stopLoading.
		mImageLoading = (ImageView) materialDialog.getCustomView().findViewById(R.id.iv_loading);
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		MXRFileListManager mxrFileListManager = new MXRFileListManager();
		BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
			@Override
			public void onListSuccess(String filelist) {
				if (filelist != null){
					// A null list leaves json empty, so doInBackground returns false.
					json = filelist;
				}
			}
			@Override
			public void onListFailed(VolleyError error) {
				error.printStackTrace();
			}
		},true);
		BookDetailUtils.getBookDetail(mBookGUID,new BookDetailUtils.BookDetail(){
			@Override
			public void onDetailSuccess(Book book) {
				if (book != null){
					mBookMailUrl = book.getBookMailURL();
				}
			}
			@Override
			public void onDetailFailed(VolleyError error) {
				error.printStackTrace();
			}
		},true);
		// The result depends only on the file list: a saved list returns true even when the detail
		// request produced no mail URL.
		if(!TextUtils.isEmpty(json)){
			mxrFileListManager.saveFileList(mContext, mBookGUID, json);
			return true;
		}
		return false;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startLoading();
	}
	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		stopLoading();
		boolean hasPaperBook = false;
		// Showing the dialog needs both a saved file list and a non-empty mail URL. A saved list
		// with an empty mail URL falls through to the toast.
		if (aBoolean && !TextUtils.isEmpty(mBookMailUrl)) {
			hasPaperBook = true;
			WebsiteViewPhysicalBookDialog physicalBookDialog = new WebsiteViewPhysicalBookDialog(mContext,
					mBookMailUrl, false);
			physicalBookDialog.show();
		}
		if (!hasPaperBook) {
			// 2 * 1000L asks for a two-second toast.
			MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.no_physical_book), 2 * 1000L);
		}
		// Dismisses the caller's dialog on every outcome, after the result dialog or toast has
		// been shown.
		dismiss();
	}
	private void stopLoading() {
		// Acts only while the image is visible, so a second call does nothing.
		if (mImageLoading.getVisibility() == View.VISIBLE) {
			mImageLoading.clearAnimation();
			mImageLoading.setVisibility(View.GONE);
		}
	}
	private void startLoading() {
		mImageLoading.setVisibility(View.VISIBLE);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotateloading);
		mImageLoading.startAnimation(rotateAnimation);
	}
	private void dismiss(){
			if (mMaterialDialog.isShowing()) {
				mMaterialDialog.dismiss();
			}
	}
}
