/*
 * Shows a download progress screen for the model file described by the ResFile extra, then opens
 * ModelViewActivity on the unpacked preview. onCreate checks whether the unpacked preview already
 * exists. If it does, it goes straight to showPreview; otherwise it asks DownloadBucketListUtils
 * for the bucket list. onBucketSuccess picks the bucket whose name occurs in the file name, builds
 * an OSS-backed DownloadTask and starts DownloadManager2. The download callbacks post codes 7
 * (progress), 8 (done) and -1 (failed) to PreviewHandler, which forwards them to dispatchMessage
 * while the activity is still referenced. onDestroy releases the downloader and drops the handler
 * so that later callbacks post nothing.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.alioss.DownloadBucketListUtils;
import com.syviria.oldapp.dreambook.util.alioss.STSGetter;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.download.DownloadTask;
import com.syviria.dreambook.util.download.DownloadManager2;
import com.syviria.dreambook.view.CircleProgress;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ScanPreviewDownloadActivity extends Activity implements DownloadBucketListUtils.DownloadBucketList, DownloadManager2.DownloadCallback {

	/**
	 * Holds the activity only through a SoftReference, so a queued message does not keep it
	 * strongly reachable; messages are ignored once the referent is cleared.
	 */
	private static class PreviewHandler extends Handler {

		private SoftReference<Activity> activityRef = null;

		public PreviewHandler(Activity activity) {
			activityRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast relies on onCreate constructing this handler with this activity.
			if (activityRef.get() != null) {
				((ScanPreviewDownloadActivity) activityRef.get()).dispatchMessage(msg);
			}
		}
	}

	/**
	 * Set to null in onDestroy; every callback checks it before posting.
	 */
	private PreviewHandler handler = null;

	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 7:
			// The message carries no value, so the latest percentage stored by onProgress is
			// shown.
			progressView.setProgress(progress);
			break;
		case 8:
			showPreview();
			break;
		case -1:
			MethodUtil.getInstance().showToast(this, getString(R.string.preview_download_failed), Toast.LENGTH_SHORT);
			progressView.setVisibility(View.GONE);
			break;
		}
	}

	private DownloadManager2 downloader;
	private ResFile resFile;
	private CircleProgress progressView;
	private float progress = 0;
	/**
	 * Expected byte count copied from resFile in onCreate; zero suppresses progress updates.
	 */
	private long totalSize = 0;
	private ImageView backButton;

	@Override
	public void onDownloadSuccess() {
		if (handler != null) {
			handler.sendEmptyMessage(8);
		}
	}

	@Override
	public void onDownloadFailed(int reason, String message) {
		if (handler != null) {
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onProgress(long sofar) {
		// Guards the division below against an unknown size.
		if (totalSize != 0) {
			// Example: 2,500 of 10,000 bytes gives 25.0; more bytes than declared is clamped to
			// 100.
			progress = sofar * 100.0f / totalSize;
			if (progress > 100) {
				progress = 100.0f;
			}
			if (handler != null) {
				handler.sendEmptyMessage(7);
			}
		}
	}

	@Override
	public void onBucketFailed(VolleyError error) {
		Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
	}

	private List<BucketModel> models;

	@Override
	public void onBucketSuccess(String response) {

		// An empty response starts no download, and the progress view stays at its last value.
		if (StringKit.isNotEmpty(response)) {
			try {
				// A parse error is swallowed, which leaves models null on the first call, so no
				// bucket matches below.
				models = BucketModel.parseList(new JSONArray(response));
			} catch (JSONException e) {
			}

			String fileName = resFile.getFileName();
			BucketModel targetModelInfo = null;
			String name = "";
			// A break leaves targetModelInfo on the matching bucket; falling through resets it to
			// null, because otherwise it would still hold the last model checked.
			bReturnWhile: {
				if (models != null && models.size() != 0) {
					for (int i = 0; i < models.size(); i++) {
						targetModelInfo = models.get(i);
						String fileType = targetModelInfo.getBucketName();
						if (fileName.contains(fileType)) {
							// The first bucket whose name appears anywhere in the path wins;
							// "model/car.zip" with bucket "model" gives object key "car.zip".
							// replaceAll treats the bucket name as a regex.
							name = fileName.replaceAll(fileType + "/", "");

							break bReturnWhile;
						}
					}
				}
				targetModelInfo = null;
			}

			// Without a match the task gets no OSS client, only the empty URL.
			DownloadTask info = new DownloadTask();
			if (targetModelInfo != null) {
				STSGetter sts = new STSGetter(targetModelInfo.getCdn());
				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000); // 连接超时
				conf.setSocketTimeout(15 * 1000); // socket超时
				conf.setMaxConcurrentRequest(5); // 最大并发请求数
				conf.setMaxErrorRetry(2); // 失败后最大重试次数

				OSSClient oss = new OSSClient(this, targetModelInfo.getEndpoint(), sts, conf);
				info.setOssClient(oss);
				info.setUseOss(true);
				info.setObjectKey(name);
				info.setOssResource(targetModelInfo);
			}
			info.setUrl("");
			info.setFileName(fileName);
			// Saved under the last path segment, the same name onCreate and showPreview look for
			// once ".zip" is removed.
			info.setSavePath(MXRConstant.PREVIEW_MODEL_PATH + fileName.substring(fileName.lastIndexOf('/') + 1));
			info.setTotalSize(resFile.getSize());
			downloader.addTask(info);

			downloader.start(false);
		}
	}

	/**
	 * Rebuilds the path onCreate checked: "a/b/car.zip" becomes PREVIEW_MODEL_PATH + "car", since
	 * replace removes every ".zip". It then starts the viewer and finishes this screen.
	 */
	public void showPreview() {
		String fileName = resFile.getFileName();
		if (StringKit.isNotEmpty(fileName)) {
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		}

		String modelPath = MXRConstant.PREVIEW_MODEL_PATH + fileName;
		String previewPath = modelPath.replace(".zip", "");

		if (!TextUtils.isEmpty(previewPath)) {

			int previewType = resFile.getPreviewType();
			Intent intent = new Intent();
			intent.setClass(this, ModelViewActivity.class);
			intent.putExtra("modelPath", previewPath);
			intent.putExtra("modelFileType", previewType);
			intent.putExtra("bookName", "");
			intent.putExtra("modeltype", "");
			intent.putExtra("caption", "");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_download_layout);
		// If the extra is missing, resFile stays null and nothing is checked or downloaded.
		resFile = (ResFile) getIntent().getSerializableExtra(".res_file");

		// Created before the downloader gets its callback, so that callbacks can post.
		handler = new PreviewHandler(this);
		progressView = (CircleProgress) findViewById(R.id.download_cp_downloading);
		progressView.setProgress(0);

		backButton = (ImageView) findViewById(R.id.iv_back_download);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		downloader = new DownloadManager2(this);
		downloader.setCallback(this);

		if (resFile != null) {
			totalSize = resFile.getSize();
			String fileName = resFile.getFileName();
			String previewPath = MXRConstant.PREVIEW_MODEL_PATH + fileName.substring(fileName.lastIndexOf('/') + 1);
			previewPath = previewPath.replace(".zip", "");
			// An existing path means the preview is already unpacked, so the network is skipped.
			if (FileOperator.isFileExist(previewPath)) {
				showPreview();
			} else {
				// The result arrives in onBucketSuccess or onBucketFailed, because this activity
				// is passed as the listener.
				DownloadBucketListUtils.getDownloadBucketList(this, false);
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (downloader != null) {
			downloader.release();
		}
		if (handler != null) {
			// A null token removes every pending message; clearing the field stops later callbacks
			// from posting.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		super.onDestroy();
	}

}
