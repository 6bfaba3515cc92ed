/*
 * Modal, transparent dialog that plays the coin-gathering feedback once and then closes itself.
 * Showing it runs onCreate, which starts the frame animation on the coin image, plays the gold
 * sound and shows the optional message as a toast. A 1500 ms delayed task then stops the sound and
 * dismisses the dialog. Because the dialog can't be cancelled by the user, this timer is the only
 * place in this class that closes it.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;

public class GatherGoldDialog extends Dialog {

    private Context mContext = null;
    private MediaPlayer mMediaPlayer = null;
    private String mMessage = null;

    @SuppressWarnings("unused")
    private GatherGoldDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressWarnings("deprecation")
    public GatherGoldDialog(Context context, String message) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mMessage = message;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	this.setCancelable(false);//设置false，按返回键不消失
    	this.setCanceledOnTouchOutside(false);//设置false，点击空白处不消失
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gather_gold_layout);
        initView();
    }

    private void initView() {

        View gatherGoldView = this.findViewById(R.id.iv_gather);
        ARUtil.getInstance().startAnimDrawable(gatherGoldView);
        playAudio(R.raw.gold);
        if (!TextUtils.isEmpty(mMessage)) {
            MethodUtil.getInstance().showCustomToast(mContext, mMessage, 50);
        }
        // The delayed task is posted on the coin view, so it runs on the UI thread 1500 ms after
        // the view is set up.
        gatherGoldView.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
            }
        }, 1500);
    }

    private void playAudio(int resID) {
        // MediaPlayer.create returns null when the player can't be built, in which case the dialog
        // runs without sound.
        mMediaPlayer = MediaPlayer.create(mContext, resID);
        if (null != mMediaPlayer) {
            // Releases the player as soon as the clip ends, so it isn't held until the dialog
            // closes.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopAudio();
                }
            });

            try {
                mMediaPlayer.setLooping(false);
                // 设置音量,参数为左右声道，一般一样大
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.start();
            } catch (Exception e) {
                stopAudio();
            }
        }
    }

    /**
     * Null-guarded and resets the field, so the completion listener and dismissDialog can both
     * call it and the second call does nothing.
     */
    private void stopAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void dismissDialog() {
        stopAudio();
        // The isShowing check keeps dismiss from running when the dialog is already gone.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}
