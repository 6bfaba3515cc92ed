/*
 * Records a front-camera video of the user's face, up to 60 seconds long, and passes the saved
 * file to the AR screen. When the TextureView's surface is ready, a camera is opened for preview
 * only. Tapping the mask releases that camera and reopens it for MediaRecorder. A second mask tap,
 * the back view, or the end of the 60-second timer stops the recording and dismisses the dialog.
 * The dismiss listener then deletes the file or passes its path on, and in either case releases
 * the timer, recorder and camera. An accelerometer listener is registered between onStart and
 * onStop.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.util.AppWork;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;

import java.io.IOException;

/**
 * @Description: 录制人脸对话框
 */
public class FaceRecordDialog extends Dialog implements View.OnClickListener, SensorEventListener,
        TextureView.SurfaceTextureListener, MediaRecorder.OnErrorListener, Camera.PreviewCallback {

    private Context mContext = null;

    /**
     * A single camera, opened for preview or for recording depending on mIsRecorderCamera; it is
     * null after releaseCamera.
     */
    private Camera mCamera = null;

    private TextureView mTextureView = null;

    private TextView mTxtFaceTip = null;

    private TextView mTxtFaceTip2 = null;

    private OvalProgressBar mOvalProgressBar = null;

    private boolean mIsMobileDevice = true;

    private SensorManager mSensorManager;

    private MediaRecorder mMediaRecorder;

    /**
     * Rotation in degrees set by onSensorChanged from accelerometer readings; it is 90 until the
     * first reading.
     */
    private int mVideoOrientation = 90;

    private String mVideoPathName = null;

    /**
     * Decides, in the dismiss listener, whether the file is kept and passed on or deleted.
     */
    private boolean mRecordSuccess = false;

    /**
     * False opens the camera for preview and starts that preview; true only binds the texture, so
     * MediaRecorder can drive the camera.
     */
    private boolean mIsRecorderCamera = true;

    private boolean mIsRecording = false;

    private VideoDownTimer mVideoDownTimer;

    private View mRootView = null;

    /**
     * Time of the last accepted click; the starting value of 0 lets the first click through.
     */
    private long mClickTime = 0L;

    /**
     * Leaves mContext and the video path null; it can only be called from inside this class.
     */
    private FaceRecordDialog(Context context, int theme) {
        super(context, theme);
    }

    public FaceRecordDialog(Context context, String videoSaveDir) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        Window win = getWindow();
        // A TextureView can only be drawn in a hardware-accelerated window.
        win.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        win.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (!TextUtils.isEmpty(videoSaveDir)) {
            // The directory is used as a plain prefix, so "dir/" gives "dir/<millis>.mp4"; with an
            // empty or null directory the path stays null.
            mVideoPathName = videoSaveDir + System.currentTimeMillis() + ".mp4";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_record_layout);

        initView();
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mIsMobileDevice = AppWork.isMobileDevice(mContext);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for accelerometer readings, which feed onSensorChanged; onStop unregisters
        // them.
        Sensor gyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    private void initView() {
        mRootView = findViewById(R.id.fl_rootview);
        mRootView.setOnClickListener(this);
        View maskView = findViewById(R.id.iv_mask);
        maskView.setOnClickListener(this);
        mTxtFaceTip = (TextView) findViewById(R.id.tv_face_tip);
        mTxtFaceTip2 = (TextView) findViewById(R.id.tv_face_tip2);
        mOvalProgressBar = (OvalProgressBar) findViewById(R.id.oval_progressbar);
        mTextureView = (TextureView) findViewById(R.id.tv_video);
        mTextureView.setSurfaceTextureListener(this);
        // Runs after each dismissal, whichever path caused it, so the file handling and cleanup
        // are done here.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mRecordSuccess) {  //如果录制不成功，删除已经录制的视频
                    // The file is deleted on a new thread, off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOperator.delFile(mVideoPathName);
                        }
                    }).start();
                } else {                //如果录制成功，添加到绘本控制按钮中
                    // Only an MXRARActivity host receives the file; it gets the path and the value
                    // 6.
                    if (mContext instanceof MXRARActivity) {
                        ((MXRARActivity) mContext).addCustomButton(mVideoPathName, 6);
                    }
                }
                // Releases the timer, recorder and camera in both branches.
                release();
            };
        });
        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Clicks within 2000 ms of the last accepted click are dropped: a click 1500 ms later is
        // ignored, and one 2500 ms later goes through.
        long duration = System.currentTimeMillis() - mClickTime;
        if (duration < 2000) {
            return;
        }

        mClickTime = System.currentTimeMillis();
        switch (v.getId()) {
        case R.id.fl_rootview:
        case R.id.iv_back:
            stopRecord();
            // Leaving by the back view or the root marks the recording as failed, so the dismiss
            // listener deletes the file.
            mRecordSuccess = false;
            dismissDialog();
            break;
        case R.id.iv_mask:
            if (!mIsRecording) {
                // While recording, taps on the root no longer reach onClick.
                mRootView.setClickable(false);
                mTxtFaceTip.setVisibility(View.GONE);
                mTxtFaceTip2.setVisibility(View.GONE);
                // The preview camera is released first, because startRecord opens the front camera
                // again.
                releaseCamera();
                startRecord();
            } else {
                mRootView.setClickable(true);
                stopRecord();
                mRecordSuccess = true;
                dismissDialog();
            }
            break;
        default:
            break;
        }
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (mIsMobileDevice) {
            // Example on a mobile device: x = 0 with y = -9 gives 270, x = 0 with y = 9 gives 90,
            // x = -8 gives 180 and x = 8 gives 0; a reading outside these ranges, such as x = 12,
            // leaves the value unchanged.
            if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
                mVideoOrientation = 270;
            } else if (x <= 5 && x >= -5) {
                mVideoOrientation = 90;
            } else if (x < -5 && x >= -10) {
                mVideoOrientation = 180;
            } else if (x <= 10 && x > 5) {
                mVideoOrientation = 0;
            }
        } else {
            // Other devices use the same ranges with the angles shifted to 180, 0, 90 and 270.
            if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
                mVideoOrientation = 180;
            } else if (x <= 5 && x >= -5) {
                mVideoOrientation = 0;
            } else if (x < -5 && x >= -10) {
                mVideoOrientation = 90;
            } else if (x <= 10 && x > 5) {
                mVideoOrientation = 270;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // This first camera is for preview only, so mIsRecorderCamera is cleared before
        // createCamera runs.
        setRecorderCamera(false);
        createCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private Camera getCameraInstance(int cameraType) {
        int numberOfCameras = Camera.getNumberOfCameras();// 获取摄像头个数
        Camera cameraInstance = null;
        // Stops at the first camera that faces the requested way, even if opening that camera then
        // fails.
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == cameraType) {
                try {
                    // A failure to open is swallowed and leaves cameraInstance null, which sends
                    // control to the fallback below.
                    cameraInstance = Camera.open(cameraId);
                } catch (Exception e) {
                }
                break;
            }
        }

        if (cameraInstance != null) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the preview is rotated by 90 degrees; the fallback camera below gets
                // no rotation.
                cameraInstance.setDisplayOrientation(90);
            }
        } else {
            if (numberOfCameras > 0) {
                // Falls back to camera 0 when no camera matched or opening failed; this open is
                // not wrapped in a try, so a failure here propagates. The method returns null only
                // when the device has no camera.
                cameraInstance = Camera.open(0);
            }
        }
        return cameraInstance;
    }

    private void releaseCamera() {
        synchronized (this) {
            try {
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    mCamera.release();
                    mCamera = null;
                }
            } catch (Exception e) {
                Log.e("DreamBook", "release Exception error.");
            }
        }
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded; the exception
                // is ignored, and the finally block clears the field in every case.
                mMediaRecorder.stop(); // stop the recording
                mMediaRecorder.release(); // release the recorder object
            } catch (RuntimeException e) {
            } finally {
                mMediaRecorder = null;
            }
        }
    }

    private void release() {
        // The timer is cancelled only while it still counts; onFinish clears that flag first, so a
        // timer that is finishing is not cancelled and the field keeps its reference.
        if (mVideoDownTimer != null && mVideoDownTimer.isCounting()) {
            mVideoDownTimer.setCounting(false);
            mVideoDownTimer.cancel();
            mVideoDownTimer = null;
        }

        // The recorder is released before the camera because the recorder holds the unlocked
        // camera.
        releaseMediaRecorder(); // if you are using MediaRecorder, release it
        // first
        releaseCamera(); // release the camera
    }

    public void setRecorderCamera(boolean isRecorderCamera) {
        mIsRecorderCamera = isRecorderCamera;
    }

    public Camera createCamera(SurfaceTexture surfaceTexture) {
        mCamera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (mCamera == null) { // 摄像头不能使用
            // Callers get an exception here instead of a null camera.
            throw new RuntimeException("Default camera not available");
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            // Preview mode starts the preview and scales the view to the camera's aspect ratio;
            // recording mode leaves starting to MediaRecorder.
            if (!mIsRecorderCamera) {
                mCamera.startPreview();
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                ViewGroup.LayoutParams param = mTextureView.getLayoutParams();
                // Example: a 1280x720 preview gives camRatio 1.778; a portrait view whose layout
                // params are 1000 high and 750 wide gives viewRatio 1.333, so scaleY becomes
                // 1.333.
                float camRatio = size.width * 1.0f / size.height;
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the preview is rotated 90 degrees, so the camera's long side
                    // runs along the view's height and the ratio is height over width.
                    float viewRatio = param.height * 1.0f / param.width;
                    mTextureView.setScaleY(camRatio / viewRatio);
                } else {
                    float viewRatio = param.width * 1.0f / param.height;
                    mTextureView.setScaleX(camRatio / viewRatio);
                }
            }
        } catch (IOException t) {
        }
        return mCamera;
    }

    private void startRecord() {
        try {
            // A leftover file at the same path is removed before recording into it.
            if (FileOperator.isFileExist(mVideoPathName)) {    //删除视频文件
                FileOperator.delFile(mVideoPathName);
            }
            mMediaRecorder = new MediaRecorder(); // Create a new MediaRecorder
            // instance
            mMediaRecorder.reset();
            setRecorderCamera(true);
            mCamera = createCamera(mTextureView.getSurfaceTexture());
            mCamera.unlock(); // 在使用MediaRecorder之前必须被解锁
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder needs its sources set before the output format or profile.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (Build.VERSION.SDK_INT < 11) {
                // 视频输出格式
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                // 声音编码格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                // 视频编码格式
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            } else {
                CamcorderProfile camcorderProfile = null;
                // Quality falls back from 720p to 480p to low, taking the first profile that
                // exists.
                if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_720P)) {
                    // 视频质量为 720p
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                } else if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_480P)) {
                    // 视频质量为 480p
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                } else {
                    // 视频质量为 低
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                }

                if (camcorderProfile != null) {
                    mMediaRecorder.setProfile(camcorderProfile);
                }
            }
            // Set the output file
            mMediaRecorder.setOutputFile(mVideoPathName);
            // Set the orientation hint
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mMediaRecorder.setOrientationHint(270);
            } else {
                mMediaRecorder.setOrientationHint(0);
            }
            mMediaRecorder.setOnErrorListener(this);
            // prepare must come after all the settings and before start; a failure anywhere in
            // this sequence is caught below.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so after a failed start a mask tap can try again.
            mIsRecording = true;
            mVideoDownTimer = new VideoDownTimer();
            mVideoDownTimer.start();
        } catch (Exception e) {
            Log.e("DreamBook", "startRecord Exception error.");
            // On a failure, releases whatever had been set up; mIsRecording stays false.
            release();
        }
    }

    private void stopRecord() {
        // Does nothing unless recording, so back or root before the first mask tap only dismisses
        // the dialog.
        if (mIsRecording) {
            release();
            mIsRecording = false;
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks, updating the oval progress bar and ending the
     * recording when the time runs out.
     */
    private class VideoDownTimer extends CountDownTimer {
        private static final long INTERVAL = 1000;

        private static final long DURAIION = 60 * INTERVAL;

        /**
         * Cleared by release() or onFinish; while it is false, ticks no longer update the progress
         * bar.
         */
        private boolean mIsCounting = true;

        private VideoDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public VideoDownTimer() {
            this(DURAIION, INTERVAL);
        }

        @Override
        public void onFinish() {
            if (mIsCounting) {
                mIsCounting = false;
            }
            stopRecord();
            // Reaching the time limit counts as success, so the dismiss listener keeps the file.
            mRecordSuccess = true;
            dismissDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!mIsCounting) {
                return;
            }
            if (mOvalProgressBar != null) {
                // Shows elapsed whole seconds plus one: the first tick, at about 59998 ms
                // remaining, gives 0 and shows 1; at 30000 ms remaining it shows 31.
                long second = (int) (DURAIION - millisUntilFinished) / INTERVAL;
                mOvalProgressBar.setmProgressInUiThread((int) (second + 1));
            }
        }

        public boolean isCounting() {
            return mIsCounting;
        }

        public void setCounting(boolean isCounting) {
            this.mIsCounting = isCounting;
        }
    }

    /**
     * A recorder error releases the timer, recorder and camera without dismissing the dialog.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // 录制出错时释放资源
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        MXRDebug.print("DATA:" + data.length);
    }
}
