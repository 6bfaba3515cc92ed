/*
 * Shows a modal dialog that cannot be cancelled and that records one audio clip through the
 * hosting BaseARActivity. A prepare animation runs first. After 1500 ms a chime plays and the
 * recording layout replaces it, and 450 ms later recording starts unless it has already started.
 * The start-stop button toggles on mIsRecording. Finishing hands the file path to the activity as
 * button type 2, while cancel stops recording and deletes the file. Both exits release the
 * recorder and dismiss the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;

/**
 * 音频录制操作界面
 */
public class AudioCaptureDialog extends Dialog implements View.OnClickListener {
	// 音频存储路径及文件名
	private String mAudioPathName = null;
	// 正在录制中标签
	private boolean mIsRecording = false;
	// 开始-停止录制按钮
	private Button mStartStopBtn = null;
	// 音频录制中提示信息及停止录音文字
	private String mAudioOngoingStr = null, mStopAudioStr = null;
	// 提示音频录制状态标题
	private TextView mTitleView = null;
	// 提示音频录制动画
	private View mAudioAnimationView = null, mRedCircleView = null;
	// 上下文
	private Context mContext = null;
	// 音频录制视图
	private View mAudioRLayout = null, mAudioPrepareView = null;
	// 定时器
	private Chronometer mChronometer = null;

	/**
	 * This constructor sets mContext but not mAudioPathName, so startRecord returns false for an
	 * instance built with it.
	 */
	public AudioCaptureDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * The output path is the prefix plus the current time in milliseconds, e.g. prefix "/sd/a_" at
	 * 123456 ms gives "/sd/a_123456.3gpp". An empty or null prefix leaves mAudioPathName null. The
	 * back key and outside touches are disabled, so only the buttons close the dialog.
	 */
	public AudioCaptureDialog(Context context, String audioPathFilenamePrefix) {
		super(context, R.style.AR_Operation_theme);
		mContext = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		if (!TextUtils.isEmpty(audioPathFilenamePrefix)) {
			mAudioPathName = audioPathFilenamePrefix + System.currentTimeMillis()
					+ ".3gpp";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_audio_capture_layout);

		initView();

		mTitleView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both delayed runnables check isShowing because the dialog may have been
				// dismissed during the delay.
				if (!isShowing()) {
					return;
				}
				if (mContext instanceof BaseARActivity) {
					((BaseARActivity) mContext).playAudio(R.raw.ding);
				}

				mAudioPrepareView.setVisibility(View.GONE);
				mAudioRLayout.setVisibility(View.VISIBLE);

				mTitleView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skips the automatic start if the user already pressed start during the
						// 450 ms gap, so recording is not started a second time.
						if (!isShowing() || mIsRecording) {
							return;
						}
						startRecordAudio();
					}
				}, 450);
			}
		},1500);
	}

	private void initView() {
		// AudioCapture
		mAudioOngoingStr = mContext.getString(R.string.audio_ongoing_message);
		mStopAudioStr = mContext.getString(R.string.stop_record_audio);;

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mStartStopBtn = (Button) findViewById(R.id.btn_start_stop);
		mStartStopBtn.setOnClickListener(this);
		mAudioAnimationView = findViewById(R.id.iv_audio_animation);
		mRedCircleView = findViewById(R.id.iv_red_circle);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mAudioRLayout = findViewById(R.id.rl_audio);
		mAudioRLayout.setVisibility(View.GONE);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);

		mAudioPrepareView = findViewById(R.id.iv_audio_prepare_animation);
		// This animation plays while the dialog waits; the first delayed runnable in onCreate
		// hides its view after 1500 ms.
		ARUtil.getInstance().startAnimDrawable(mAudioPrepareView);
	}

	/**
	 * 开始录制
	 * @return true:	录像开始成功
	 */
	private boolean startRecord() {
		if (TextUtils.isEmpty(mAudioPathName)) {
			return false;
		}

		// 开始录制音频
		if (mContext instanceof BaseARActivity) {
			// The chronometer is shown and started before the activity is asked to record, so it
			// runs even when startUGCRecord returns false.
			mChronometer.setVisibility(View.VISIBLE);
			mChronometer.start();

			return ((BaseARActivity) mContext).startUGCRecord(mAudioPathName);
		}

		return false;
	}

	/**
	 * 停止录制
	 * @return true: 录制停止成功
	 */
	private boolean stopRecord() {
		// 停止录像
		if (mContext instanceof BaseARActivity) {
			mChronometer.stop();
			return ((BaseARActivity) mContext).stopUGCRecord();
		}

		return false;
	}
	@Override
	public void onClick(View v) {
		// 防快速点击
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}

		if (v == null) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.btn_start_stop) {
			if (mIsRecording) {
				// The path goes to the activity as button type 2 only when stopping succeeded; the
				// dialog is dismissed in either case.
				if (stopRecord()) {
					// 添加操作按钮，完成录像操作（2 为音频按钮类型）
					if (mContext instanceof BaseARActivity) {
						((BaseARActivity) mContext).addCustomButton(mAudioPathName
								, 2);
					}
				}
				dismissDialog();
			} else {
				startRecordAudio();
			}
		} else if (viewId == R.id.btn_cancel) {
			// Cancel ignores the stop result and deletes the file on a separate thread, so the UI
			// thread does not wait on file deletion.
			stopRecord();
			// 删除录音文件
			new Thread(new Runnable() {

				@Override
				public void run() {
					FileOperator.delFile(mAudioPathName);
				}
			}).start();
			dismissDialog();
		} 
	}

	private void startRecordAudio() {
		// 渐变透明度动画效果
		ARUtil.getInstance().startAnimDrawable(mRedCircleView);
		ARUtil.getInstance().startAnimDrawable(mAudioAnimationView);
		startRecord();

		// mIsRecording becomes true whatever startRecord returns, so the next start-stop press
		// always takes the stop branch.
		mIsRecording = true;
		mTitleView.setText(mAudioOngoingStr);
		mStartStopBtn.setText(mStopAudioStr);
		mStartStopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mContext.getResources().getDimension(R.dimen.login_register_17));
	}

	/**
	 * 关闭音频录制对话框
	 */
	private void dismissDialog() {
		// releaseUGCRecord runs on every exit path, while dismiss only runs if the dialog is still
		// showing.
		if (mContext instanceof BaseARActivity) {
			((BaseARActivity) mContext).releaseUGCRecord();
		}

		if (isShowing()) {
			dismiss();
		}
	}

}
