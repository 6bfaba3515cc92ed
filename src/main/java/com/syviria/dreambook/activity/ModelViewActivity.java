/*
 * Hosts a Unity 3D player in a full-screen activity that previews one model, whose path, file
 * type, book name, model type and caption arrive as intent extras. onCreate reads the extras and
 * shows a loading dialog. It then wires the back button and title, starts the accelerometer,
 * embeds the Unity view and finally sends the model path and type to the Unity object named Game.
 * The public Msg methods either send messages to Unity, answer queries such as the common path,
 * tilt ratio or anti-aliasing flag, or change dialogs and views on the UI thread. All dialogs
 * share the single mCurrentDialog slot, and the latest accelerometer Z reading is kept in
 * mZvertical between sensor callbacks.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.dreambook.view.ModelLoadingDialog;
import com.syviria.dreambook.view.UnityLayer;
import com.syviria.mal.AccessControl;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;

public class ModelViewActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys for the model type and caption; the other extras are read by literal key
     * names in onCreate.
     */
    public static final String MODELTYPE = "modeltype";
    public static final String CAPTION = "caption";
    private UnityLayer mUnityPlayer;
    private ViewGroup mContentView;
    private ImageView mBackView;
    private Dialog mCurrentDialog;
    /**
     * Time of the last accepted click, used by onClick to drop repeat taps within 800 ms.
     */
    private long mClickTime;
    private boolean mIsUnityCallSucceed;
    private String mModelPath;
    /**
     * Keeps 1 only when the activity starts without an intent; otherwise the extra is read with a
     * default of 0.
     */
    private int mModelFileType = 1;
    private int mCurrentViewIndex = 0;
    private int mMultiViewCount = 0;
    private String mBookName;
    /**用户加速度Z轴分量，初始值为2*/
    private double mZvertical = 2;
    /**
     * Negative standard gravity, so a device lying face up with Z near +9.8 gives a ratio near -1
     * in MsgGetUserAcceleration.
     */
    private final double mGravity = -9.80665;
    private SensorManager mSensorManager;
    private boolean mSuperColorEgg;
    private String mModelType = "";
    private String mCaption ="";
    private Timer mNavTimer;
    /**
     * 是否使用Intel Cpu，并关闭抗锯齿
     */
    private boolean mIsIntelCPU = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_view_layout);
        // The watermark call is made with no authority listener.
        MethodUtil.getInstance().removeWatermark(this, (AccessControl.IAuthorityListener) null, true);
        Intent intent = getIntent();
        if (intent != null) {
            mModelPath = intent.getStringExtra("modelPath");
            mModelFileType = intent.getIntExtra("modelFileType", 0);
            mBookName = intent.getStringExtra("bookName");
            // These extras may be null when absent; MsgGetCommonPath compares with
            // "1".equals(mModelType), which stays false for null rather than throwing.
            mModelType = intent.getStringExtra(MODELTYPE);
            mCaption = intent.getStringExtra(CAPTION);
        }
        mIsIntelCPU = ARUtil.getInstance().isIntelCpu();
        // The loading dialog is shown before the Unity view is built, and it stays up until one of
        // the MsgRemove methods dismisses it.
        showLoadingDialog();
        initView();
        initUserAcceleration();
        initARView();
        ARUtil.getInstance().saveIsReading(this, true);
        // Sent last so the Unity layer already exists when it receives the model path and file
        // type.
        MsgShow4DModelDetailEventNew();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing also clears the dialog slot before the Unity player quits.
        dismissCurrentDialog();
        // Undoes the reading flag set to true in onCreate.
        ARUtil.getInstance().saveIsReading(this, false);
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
    }

    @Override
    protected void onPause() {
        // Stops sensor delivery while paused; mSensorManager is always set here because onCreate
        // runs initUserAcceleration first.
        mSensorManager.unregisterListener(mAccelerometerListener);
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // This re-registers the listener removed in onPause.
        mSensorManager.registerListener(mAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void initUserAcceleration() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    final SensorEventListener mAccelerometerListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Only the Z component is kept. For example, a reading of 9.80665 gives
                // MsgGetUserAcceleration a result of -1.0.
                mZvertical = event.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void initView() {
        mContentView = (ViewGroup) findViewById(R.id.fl_content_view);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);
        // The title view is left with its layout text when no book name was passed.
        if(!TextUtils.isEmpty(mBookName)){
            TextView nameView = (TextView) findViewById(R.id.tv_book_name);
            nameView.setText(mBookName);
        }
    }

    private void initARView() {
        mUnityPlayer = new UnityLayer(this);
        // Both settings are read from the Unity layer; a missing hide_status_bar key means full
        // screen, and a missing gles_mode key means mode 1.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();
        mContentView.addView(playerView);
        playerView.requestFocus();
        // Tells the player its window has focus right after the view is attached and focused.
        mUnityPlayer.windowFocusChanged(true);
    }

    @SuppressLint("InflateParams")
    public void showLoadingDialog() {
        // A new ARDialog is built only when the slot is empty. An existing dialog that is already
        // showing is left alone, and one that is hidden is shown again.
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            View loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            View loadingIv = loadingView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(loadingIv);
            mCurrentDialog.setContentView(loadingView);
        } else {
            if(mCurrentDialog.isShowing()){
                return;
            }
        }
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    private void showModelLoadingDialog() {
        // Clears whatever dialog is in the slot first, so only one dialog is ever tracked and the
        // old one is not left on screen.
        dismissCurrentDialog();
        mCurrentDialog = new ModelLoadingDialog(this, true);
        mCurrentDialog.show();
    }

    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // The slot is nulled even if the dialog was not showing, so the next showLoadingDialog
        // builds a fresh ARDialog.
        mCurrentDialog = null;
    }

    @Override
    public void onClick(View v) {
        if(v == null){
            return;
        }
        // Debounce: with a click at t=1000 ms, a tap at 1500 ms is ignored (500 < 800), but one at
        // 1900 ms is accepted.
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.iv_back:
                // Tells Unity to destroy the model, then swaps in a fresh loading dialog that
                // onDestroy dismisses after finish.
                MsgDestroy4DModel();
                dismissCurrentDialog();
                showLoadingDialog();
                finish();
                break;
        }
    }

    public void MsgBtnClick(int index, String name, String value, float x, float y) {
    }

    public void MsgClickBackBtnWhenCustomBooksMode() {
        finish();
    }

    public void MsgClickScreenEvent() {
    }

    public void MsgDestroy4DModel() {
        UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
    }

    public void MsgEnableTrackWhenGame() {
    }

    public String MsgGetCommonPath() {
        // Returns the common path only for model types "0" or "1" whose model lives outside the
        // app root path; every other case gets an empty string.
        if(("1".equals(mModelType) || "0".equals(mModelType))
                && !mModelPath.startsWith(MXRConstant.APP_ROOT_PATH)){
            return MXRConstant.COMMON_PATH;
        }else{
            return "";
        }
    }

    public double MsgGetUserAcceleration() {
        // Divides the last Z reading by negative gravity; before any sensor event, the initial 2
        // gives about -0.204.
        return (mZvertical / mGravity);
    }

    public void MsgGoToActiveView() {
    }

    public int MsgIfActiveThisBook() {
        return 0;
    }

    public void MsgIsNewCwScreenShotMode(boolean isCommonModelType) {
        Log.i("Test", "isCommonModelType:" + isCommonModelType);
    }

    public boolean MsgIsSuperColorEggs() {
        return this.mSuperColorEgg;
    }

    public void MsgModelColliderTouchEvent(String modelName, String colliderName) {
        if(TextUtils.isEmpty(modelName) || TextUtils.isEmpty(colliderName)){
            return;
        }
        // Returns early on an empty model or collider name; otherwise the runnable posted to the
        // UI thread does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public boolean MsgNeedCloseAntiAliasing() {
        // Set once in onCreate from the CPU check, so the answer stays fixed for the activity's
        // lifetime.
        return mIsIntelCPU;
    }

    public void MsgRemoveCWModelLoadingView() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so every
        // dismiss touches the dialog only on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgRemoveGameLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgRemoveModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgRemoveScanView() {
    }

    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgResetDrawBookWhenClickButton() {
    }

    public void MsgSetCurMarkerIndex(int markerIndex) {
    }

    public void MsgSetHeadFooterVisibility(boolean visible) {
        // The visibility is computed outside the runnable so the anonymous class can capture it as
        // a final local.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackView.setVisibility(visibility);
            }
        });
    }

    public void MsgSetJumpToOffineBtnVisible(boolean visible) {
    }

    public void MsgShow4DCourseWareTemplates(String templates) {
        // The caption is sent before the templates, and the file type after them.
        UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
        UnityPlayer.UnitySendMessage("Game", "Show4DCourseWareTemplates", templates);
        UnityPlayer.UnitySendMessage("Game", "ShowPreviewFourDModelDetailEventType", String.valueOf(mModelFileType));
    }

    public void MsgShow4DModelDetailEventNew() {
        UnityPlayer.UnitySendMessage("Game", "ShowQrCodeScanningPreviewModel", mModelPath);
        UnityPlayer.UnitySendMessage("Game", "ShowQrCodeScanningPreviewModelType", String.valueOf(mModelFileType));
    }

    public void MsgShowModelLoadingView() {
        // Replaces any current dialog with a ModelLoadingDialog on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    public void MsgShowNewEggsTemplates(String templates) {
        UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
        UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates", templates);
        UnityPlayer.UnitySendMessage("Game", "ShowPreviewFourDModelDetailEventType", String.valueOf(mModelFileType));
    }

    public void MsgShowOperatinView(boolean show) {
    }

    public void MsgShowScanView() {
    }

    public void MsgShowTrainMarkerLoading() {
    }

    public void MsgStopAllAudio() {
    }

    public void MsgUnityHideGroudHide() {
    }

    private void addMultiViewIndex() {
        // The check skips the modulo when the count is zero, which would throw
        // ArithmeticException; for example, an index of 5 with a count of 3 becomes 2.
        if (mMultiViewCount > 0) {
            mCurrentViewIndex %= mMultiViewCount;
        }
    }
}
