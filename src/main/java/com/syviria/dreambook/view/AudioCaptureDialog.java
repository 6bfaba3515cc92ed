/*
 * Shows a modal dialog that records a voice clip through the hosting MXRARActivity and cannot be
 * cancelled by touch. After a prepare animation it plays a chime, reveals the recording controls
 * and starts recording by itself shortly after, unless the user already started. The start/stop
 * button then stops recording, registers the file with the activity on success and closes. Cancel
 * stops recording, deletes the file in the background and closes. Every close releases the
 * recorder.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;

public class AudioCaptureDialog extends Dialog implements View.OnClickListener {
	/**
	 * Built once per dialog as path + current millis + ".3gpp", so each dialog gets its own file.
	 * It stays null with the theme-only constructor or an empty path, and then startRecord never
	 * reaches the activity.
	 */
	private String mAudioPathName = null;
	private boolean mIsRecording = false;
	private Button mStartStopBtn = null;
	private String mAudioOngoingStr = null;
	private String mStopAudioStr = null;
	private TextView mTitleView = null;
	private View mAudioAnimationView = null;
	private View mRedCircleView = null;
	private Context mContext = null;
	private View mAudioRLayout = null;
	private View mAudioPrepareView = null;
	/**
	 * Time of the last accepted click; the initial 0 lets the first click through.
	 */
	private long mClickTime = 0L;

	public AudioCaptureDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public AudioCaptureDialog(Context context, String path) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		if (!TextUtils.isEmpty(path)) {
			mAudioPathName = path + System.currentTimeMillis() + ".3gpp";
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_audio_capture_layout);
		initView();

		// 1500 ms after creation the prepare animation gives way to the recording layout, and 300
		// ms after that recording starts automatically. The isShowing checks stop both steps if
		// the dialog was dismissed in the meantime. The mIsRecording check keeps a manual start
		// from being repeated.
		mTitleView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isShowing()) {
					return;
				}
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).playAudio(R.raw.ding);
				}

				mAudioPrepareView.setVisibility(View.GONE);
				mAudioRLayout.setVisibility(View.VISIBLE);
				mTitleView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isShowing() || mIsRecording) {
							return;
						}
						startRecordAudio();
					}
				}, 300);
			}
		}, 1500);

	}

	private void initView() {
		mAudioOngoingStr = mContext.getString(R.string.audio_ongoing_message);
		mStopAudioStr = mContext.getString(R.string.stop_record_audio);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mStartStopBtn = (Button) findViewById(R.id.btn_start_stop);
		mStartStopBtn.setOnClickListener(this);

		mAudioAnimationView = findViewById(R.id.iv_audio_animation);
		mRedCircleView = findViewById(R.id.iv_red_circle);

		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		mAudioRLayout = findViewById(R.id.rl_audio);
		mAudioRLayout.setVisibility(View.GONE);

		mAudioPrepareView = findViewById(R.id.iv_audio_prepare_animation);
		ARUtil.getInstance().startAnimDrawable(mAudioPrepareView);
	}

	private boolean startRecord() {
		boolean result = false;
		// Returns false without a file name or when the host is not an MXRARActivity; otherwise
		// the activity's result decides.
		if (!TextUtils.isEmpty(mAudioPathName) && mContext instanceof MXRARActivity) {
			result = ((MXRARActivity) mContext).startUGCRecord(mAudioPathName);
		}
		return result;
	}

	private boolean stopRecord() {
		boolean result = false;
		if (mContext instanceof MXRARActivity) {
			result = ((MXRARActivity) mContext).stopUGCRecord();
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			// ignore clicks within one second of the previous one
			if (System.currentTimeMillis() - mClickTime < 1000) {
				return;
			}

			mClickTime = System.currentTimeMillis();
			switch (view.getId()) {
			case R.id.btn_start_stop:
				if (mIsRecording) {
					boolean success = stopRecord();
					// The clip is added only if stopping succeeded; the dialog closes either way.
					if (success && mContext instanceof MXRARActivity) {
						((MXRARActivity) mContext).addCustomButton(mAudioPathName, 2);
					}
					dismissDialog();
				} else {
					startRecordAudio();
				}
				break;

			case R.id.btn_cancel:
				stopRecord();
				// Deletion runs off the UI thread, after recording has been stopped.
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileOperator.delFile(mAudioPathName);
					}
				}).start();

				dismissDialog();
				break;
			}
		}
	}

	/**
	 * Switches the UI to the recording state and sets mIsRecording whatever startRecord returns,
	 * so the next start/stop click takes the stop branch.
	 */
	private void startRecordAudio() {
		ARUtil.getInstance().startAnimDrawable(mRedCircleView);
		ARUtil.getInstance().startAnimDrawable(mAudioAnimationView);

		startRecord();

		mIsRecording = true;
		mTitleView.setText(mAudioOngoingStr);
		mStartStopBtn.setText(mStopAudioStr);
	}

	/**
	 * Releases the activity's recorder before dismissing, on both the stop and the cancel path.
	 */
	private void dismissDialog() {
		if (mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).releaseUGCRecord();
		}
		if (isShowing()) {
			dismiss();
		}
	}
}
