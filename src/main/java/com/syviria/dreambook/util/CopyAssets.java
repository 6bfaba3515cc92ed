/*
 * Unpacks the app's bundled asset archive onto storage and registers the books inside it,
 * reporting the outcome to a CopyAssetsInterface. startCopy runs two AsyncTasks in sequence. The
 * first unzips a zip from the APK assets into a folder named by the assets_id string resource
 * under MXRConstant.APP_ROOT_PATH. Only on success does it start the second, which unzips each
 * nested archive found there and saves a Book row for it. The result reaches the listener through
 * onFinishCopyAssets or onFailedCopyAssets, on the main thread.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.CopyAssetsInterface;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CopyAssets {
	private CopyAssetsInterface mCopyAssetsInterface = null;
	private String mAssetsID = null;
	
	public CopyAssets(CopyAssetsInterface copyAssetsInterface) {
		mCopyAssetsInterface = copyAssetsInterface;
		// The listener is cast to Context here and in both tasks, so it must also be a Context
		// such as an Activity; otherwise this line throws ClassCastException.
		mAssetsID = ((Context) mCopyAssetsInterface).getResources().getString(R.string.assets_id);
	}

	public void startCopy() {
		// Returns at once; the outcome arrives later through the listener's callbacks.
		new StandaloneAPPTask().execute();
	}
	
	private class StandaloneAPPTask extends AsyncTask<Void, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Boolean doInBackground(Void... arg0) {
			try {
				String assetsName = ((Context) mCopyAssetsInterface).getResources().getString(R.string.assets_name);
				// The archive name is the assets_name resource plus .zip. A missing asset throws
				// IOException, which makes this task report failure.
				InputStream assetsInputStream = ((Context) mCopyAssetsInterface).getAssets().open(assetsName + ".zip");
				// This is the same folder the second task scans for nested archives.
				String outPutPath = MXRConstant.APP_ROOT_PATH + mAssetsID + File.separator;
				FileOperator.unzip(assetsInputStream, outPutPath);
			} catch (IOException e) {
				Log.e("DreamBook", "doInBackground error.");

				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			if (isSuccess) {
				// The second task starts only after this one has finished unzipping, so
				// listZipFiles sees the extracted archives.
				new StandaloneChildResUzipTask().execute();
			} else {
				mCopyAssetsInterface.onFailedCopyAssets();
			}
		}
	}

	private class StandaloneChildResUzipTask extends AsyncTask<Void, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... arg0) {
			try {
				String idDirPath = MXRConstant.APP_ROOT_PATH + mAssetsID + File.separator;
				// An empty list skips the loop, and the task still reports success.
				ArrayList<File> alist = FileOperator.listZipFiles(idDirPath);

				for (File file : alist) {
					Book book = new Book();

					// The fields are filled from fixed values only when the file name contains one
					// of the two hard-coded identifiers. The book's folder is then APP_ROOT_PATH
					// plus that identifier plus a separator, and its cover is expected there as
					// bookIcon.png. Any other name leaves the Book as newly constructed when it is
					// saved.
					if (file.getName().contains("51F3F1444B3C44CC982AD117BB74F8E9")) {
						String idBookLocalPath = MXRConstant.APP_ROOT_PATH + "51F3F1444B3C44CC982AD117BB74F8E9" + File.separator;
						book.setGUID("51F3F1444B3C44CC982AD117BB74F8E9");
						book.setBookName("蝴蝶");
						book.setPressID("0");
						book.setPressName("全部");
						book.setCoverImagePath(idBookLocalPath + "bookIcon.png");
						book.setDownloadPercent(100);
						book.setTotalSize(20169581);
						book.setBookType("0");
						book.setLoadState(3);
					} else if (file.getName().contains("E2F93175D3BE41EAA1CDF28859115F3F")) {
						String idBookLocalPath = MXRConstant.APP_ROOT_PATH + "E2F93175D3BE41EAA1CDF28859115F3F" + File.separator;
						book.setGUID("E2F93175D3BE41EAA1CDF28859115F3F");
						book.setBookName("4D绘本--昆虫");
						book.setPressID("888");
						book.setPressName("示例出版社");
						book.setCreateDate("2014/11/13 9:48:03");
						book.setCoverImagePath(idBookLocalPath + "bookIcon.png");
						book.setDownloadPercent(100);
						book.setTotalSize(9628977);
						book.setBookType("1");
						book.setLoadState(3);
					}

					// The row is saved before the archive is unpacked into APP_ROOT_PATH, and the
					// zip is deleted only if unzip returns without throwing. Any exception ends
					// the loop and reports failure, while archives handled earlier stay unpacked
					// and deleted.
					MXRDBManager.getInstance((Context) mCopyAssetsInterface).saveBook(book);
					FileOperator.unzip(file, MXRConstant.APP_ROOT_PATH);

					// 删除压缩文件。
					file.delete();
				}
			} catch (Exception e) {
				Log.e("DreamBook", "StandaloneChildResUzipTask doInBackground error.");
				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			if (isSuccess) {
				mCopyAssetsInterface.onFinishCopyAssets();
			} else {
				mCopyAssetsInterface.onFailedCopyAssets();
			}
		}
	}
}
