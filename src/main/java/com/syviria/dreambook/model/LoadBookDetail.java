/*
 * Fetches a book's file list in the background and, when it yields a physical-book web address,
 * opens that page in a dialog; otherwise shows a no-physical-book toast. onPreExecute spins a
 * loading icon inside the supplied MaterialDialog. doInBackground downloads and saves the list
 * through MXRFileListManager and reads its mail URL. onPostExecute stops the spinner, shows the
 * result and dismisses the dialog.
 */
package com.syviria.dreambook.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;

import net.tsz.afinal.core.AsyncTask;

public class LoadBookDetail extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mBookGUID = null;
	private String mFileListUrl = null;
	/**
	 * Starts empty, so a skipped or failed fetch leaves doInBackground returning false.
	 */
	private String json = "";
	private MaterialDialog mMaterialDialog = null;
	private ImageView mImageLoading;
	private String mBookMailUrl = "";

	public LoadBookDetail(Context context, String bookGUID, String bookFileListUrl,
			MaterialDialog materialDialog) {
		mContext = context;
		mBookGUID = bookGUID;
		mFileListUrl = bookFileListUrl;
		mMaterialDialog = materialDialog;
		// The dialog must already have a custom view containing iv_loading, or construction or
		// startLoading fails.
		mImageLoading = (ImageView) mMaterialDialog.getCustomView().findViewById(R.id.iv_loading);
	}

	private void dismiss() {
		if(mMaterialDialog.isShowing()){
			mMaterialDialog.dismiss();
		}
	}

	private void startLoading() {
		mImageLoading.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotateloading);
		mImageLoading.startAnimation(animation);
	}

	private void stopLoading() {
		if (mImageLoading.getVisibility() == View.VISIBLE) {
			mImageLoading.clearAnimation();
			mImageLoading.setVisibility(View.GONE);
		}
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		MXRFileListManager fileCache = new MXRFileListManager();
		// The book's file list is fetched from its address; its "mailUrl" is the physical book
		// page.
		String list = TextUtils.isEmpty(mFileListUrl) ? null : fileCache.getWebFileContent(mFileListUrl);
		if (list != null) {
			json = list;
		}

		boolean isAsync = false;
		// The list is saved under the book GUID before the mail URL is looked up for that GUID;
		// true is returned whenever content was fetched, even if no mail URL is found.
		if (!TextUtils.isEmpty(json)) {
			fileCache.saveFileList(mContext, mBookGUID, json);
			String mailUrl = fileCache.getMailUrl(mContext, mBookGUID);
			if (mailUrl != null) {
				mBookMailUrl = mailUrl;
			}
			isAsync = true;
		}

		return isAsync;
	}

	@Override
	protected void onPostExecute(Boolean isSync) {
		super.onPostExecute(isSync);
		stopLoading();
		boolean isGo = false;
		// Opening the page needs both a successful fetch and a non-empty mail URL; any other
		// outcome falls through to the toast.
		if (isSync && !TextUtils.isEmpty(mBookMailUrl)) {
			new WebsiteViewPhysicalBookDialog(mContext, mBookMailUrl, false).show();
			isGo = true;
		}
		if(!isGo) {
			MethodUtil.getInstance().showToast(mContext,
					mContext.getString(R.string.no_physical_book), 2000L);
		}
		// The dialog is dismissed last in every case, and only if it is still showing.
		dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startLoading();
	}
}
