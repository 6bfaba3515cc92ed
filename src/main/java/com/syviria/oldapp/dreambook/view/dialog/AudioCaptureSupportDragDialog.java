/*
 * Shows a draggable dialog that cannot be cancelled and that records one audio clip through the
 * hosting BaseARActivity. The constructor builds the output path and reads the screen size for the
 * drag limits. It also registers a receiver for system-dialog close broadcasts, so a home press
 * finishes the recording the same way as the stop button. Recording starts 450 ms after creation
 * unless already started, and the chronometer stops it automatically at three minutes. Finishing
 * hands the file to the activity as button type 2, and cancel deletes it. Every stop unregisters
 * the receiver before the activity stops recording.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.umeng.analytics.MobclickAgent;

/**
 * 音频录制操作界面
 */
public class AudioCaptureSupportDragDialog extends Dialog implements View.OnClickListener,
        View.OnTouchListener, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * Raw screen coordinates of the last touch point, reset on down and after each move, so each
     * move applies only the distance since the previous event.
     */
    private int startX;
    private int startY;

    // 音频存储路径及文件名
    private String mAudioPathName = null;
    // 正在录制中标签
    private boolean mIsRecording = false;
    // 开始-停止录制按钮
    private Button mStartStopBtn = null;
    // 音频录制中提示信息及停止录音文字
    private String mAudioOngoingStr = null, mStopAudioStr = null;
    // 提示音频录制动画
    private View mAudioAnimationView = null;
    // 上下文
    private Context mContext = null;
    // 音频录制视图
    private View mAudioRLayout = null;
    // 定时器
    private Chronometer mChronometer = null;
    // 手机屏幕宽高
    private int screenWidth = 0, screenHeight = 0;

    public AudioCaptureSupportDragDialog(Context context, int theme) {
        super(context, theme);
    }

    public AudioCaptureSupportDragDialog(Context context, String audioPathFilenamePrefix) {
        super(context, R.style.AR_Operation_theme);
        mContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(audioPathFilenamePrefix)) {
            // The path is the prefix plus the current time in milliseconds, e.g. "/sd/a_" at
            // 123456 ms gives "/sd/a_123456.3gpp". An empty prefix leaves it null, and then
            // startRecord returns false.
            mAudioPathName = audioPathFilenamePrefix + System.currentTimeMillis()
                    + ".3gpp";
        }

        // 获取手机屏幕宽高
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 注册系统广播，录音的同时查看其它东西的时候能过关注录制音频
        mHomeKeyEventReceiver.setSystemListenerV2ReceiverInterface(this);
        // The field initializer for mHomeKeyEventReceiver has already run when this body executes,
        // so it is non-null here. It stays registered until stopRecord unregisters it.
        mContext.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_capture_support_drag_layout);
        initView();
        if (mContext instanceof BaseARActivity) {
            ((BaseARActivity) mContext).playAudio(R.raw.ding);
        }
        mAudioRLayout.setVisibility(View.VISIBLE);
        // Starts recording 450 ms after creation unless the user already started it or the dialog
        // was dismissed during the delay.
        mAudioRLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsRecording && isShowing()) {
                    startRecordAudio();
                }
            }
        }, 450);
    }

    private void initView() {
        mAudioOngoingStr = mContext.getString(R.string.audio_ongoing_message);
        mStopAudioStr = mContext.getString(R.string.end_record_audio);

        mStartStopBtn = (Button) findViewById(R.id.btn_start_stop);
        mStartStopBtn.setOnClickListener(this);
        mAudioAnimationView = findViewById(R.id.iv_audio_animation);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mAudioRLayout = findViewById(R.id.rl_audio);
        // The recording layout serves both as the drag handle and as the view that moves.
        mAudioRLayout.setOnTouchListener(this);
        mAudioRLayout.setVisibility(View.GONE);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        // 录完三分钟后用户还没停止录制，就自动停止录制
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time is measured from the chronometer's base and checked on each tick.
                // Once it reaches 3 * 60 * 1000 = 180000 ms, starStopAudio stops the recording and
                // dismisses the dialog while recording is active.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 3 * 60 * 1000) {
                    starStopAudio();
                }
            }
        });
    }

    /**
     * 开始录制
     *
     * @return true: 录像开始成功
     */
    private boolean startRecord() {
        if (TextUtils.isEmpty(mAudioPathName)) {
            return false;
        }

        // 开始录制音频
        if (mContext instanceof BaseARActivity) {
            mChronometer.setVisibility(View.VISIBLE);
            mChronometer.start();

            return ((BaseARActivity) mContext).startUGCRecord(mAudioPathName);
        }

        return false;
    }

    /**
     * 停止录制
     *
     * @return true: 录制停止成功
     */
    private boolean stopRecord() {
        // The theme-only constructor leaves mContext null, so this returns false before any
        // receiver or recorder call.
        if (null == mContext) {
            return false;
        }

        // 停止系统广播，不再观察是否点击home、long home
        if (null != mHomeKeyEventReceiver) {
            try {
                // unregisterReceiver throws if the receiver is already unregistered, e.g. on a
                // second stop. The exception is reported through MobclickAgent instead of
                // propagating, and the stop continues.
                mContext.unregisterReceiver(mHomeKeyEventReceiver);
            } catch (Exception e) {
                MobclickAgent.reportError(mContext, e);
            }
        }

        // 停止录像
        if (mContext instanceof BaseARActivity) {
            // Stopping the chronometer freezes the displayed time and also ends the three-minute
            // tick checks.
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
            starStopAudio();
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

    private void starStopAudio() {
        if (mIsRecording) {
            // The path is handed over as button type 2 only when stopping succeeded; the dialog is
            // dismissed either way.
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
    }

    private void startRecordAudio() {
        // 渐变透明度动画效果
        ARUtil.getInstance().startAnimDrawable(mAudioAnimationView);
        startRecord();

        // mIsRecording becomes true whatever startRecord returns, so the next press or the
        // three-minute tick takes the stop branch.
        mIsRecording = true;
        mStartStopBtn.setText(mStopAudioStr);
        mStartStopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.login_register_12));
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 以下函数用来使录制悬浮窗悬浮在屏幕上
        if (v.getId() == R.id.rl_audio) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 开始触摸的坐标位置
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 最新触摸点坐标
                    int newX = (int) event.getRawX();
                    int newY = (int) event.getRawY();

                    // 移动的偏移量
                    int dx = newX - startX;
                    int dy = newY - startY;

                    // 更新浮窗位置
                    float updateViewX = mAudioRLayout.getX() + dx;
                    float updateViewY = mAudioRLayout.getY() + dy;

                    Log.i("mAudioRLayout.getWidth()", "mAudioRLayout.getWidth() = "
                            + mAudioRLayout.getWidth());
                    // With screenWidth 1080 and a layout 300 px wide, X is held between 0 and 780.
                    if (updateViewX >= screenWidth - mAudioRLayout.getWidth()) {
                        updateViewX = screenWidth - mAudioRLayout.getWidth();
                    }
                    if (updateViewX <= 0) {
                        updateViewX = 0;
                    }

                    // 出现了系统导航栏，说明手机空间够大，那么就使得弹窗的高度在系统状态栏与系统导航栏上面
                    int navigationHeight = DensityUtil.getNavigationBarHeightIfRoom(mContext);
                    int height = mAudioRLayout.getHeight();
                    // With screenHeight 1920 and a layout 400 px tall, Y is capped at 1520 when no
                    // navigation bar height is reported. When the reported height is 120, the cap
                    // is 1920 - 120 - 200 = 1600, which lets half the layout extend past that
                    // line.
                    if (navigationHeight == 0) {
                        if (updateViewY >= (screenHeight - navigationHeight - height)) {
                            updateViewY = (screenHeight - navigationHeight - height);
                        }
                    } else {
                        if (updateViewY >= (screenHeight - navigationHeight - height / 2)) {
                            updateViewY = (screenHeight - navigationHeight - height / 2);
                        }
                    }
                    if (updateViewY <= 0) {
                        updateViewY = 0;
                    }

                    mAudioRLayout.setX(updateViewX);
                    mAudioRLayout.setY(updateViewY);

                    // 记录当前坐标的值
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();

                    break;

                case MotionEvent.ACTION_UP:
                    int centerY = mAudioRLayout.getTop();
                    int centerX = mAudioRLayout.getLeft();
                    break;

                default:
                    break;
            }
        }


        return true;
    }

    /**
     * 实现系统广播，当点击home键的时候，停止录制
     */
    private final SystemListenerV2Receiver mHomeKeyEventReceiver = new SystemListenerV2Receiver();

    // SystemListenerV2ReceiverInterface 消息
    @Override
    public void onHomeClick() {
        // Same finish path as the stop button. stopRecord also unregisters this receiver, and the
        // file is handed over as type 2 only when stopping succeeded.
        if (stopRecord()) {
            // 添加操作按钮，完成录像操作（2 为音频按钮类型）
            if (mContext instanceof BaseARActivity) {
                ((BaseARActivity) mContext).addCustomButton(mAudioPathName
                        , 2);
            }
        }

        dismissDialog();
    }

    /**
     * This callback and the ones after it are required by the listener interface and do nothing
     * here.
     */
    @Override
    public void onHomeLongClick() {

    }

    @Override
    public void onPhoneComeIn() {

    }

    @Override
    public void onScreenOnWhenPressPower() {

    }

    @Override
    public void onScreenOffWhenPressPower() {

    }

    @Override
    public void onPhoneIdle() {

    }

    @Override
    public void onPresent() {

    }
}
