/*
 * Shows a short sign-in reward popup built from a SignResultModel. Nothing is inflated in the
 * constructor; onCreate builds the layout, sets the reward picture by the model's type and the
 * title from its award name, centers the window at wrap-content size, and plays a sound resource
 * once. A three-second RxJava timer then dismisses the popup on the main thread. The MediaPlayer
 * is held in a field between playAudio and stopAudio and is released when playback completes or
 * when starting it fails.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.personal.SignResultModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 签到动画dialog类
 *
 */
public class SignAnimationDialog extends Dialog {

    protected ImageView ivShowSign;
    protected TextView tvShowSign;

    /**
     * Null whenever nothing is playing; stopAudio resets it to null, so a second stop does
     * nothing.
     */
    private MediaPlayer mMediaPlayer = null;
    private Context context;
    private SignResultModel model;
    private LinearLayout numLayout;

    /**
     * Only stores its arguments, so the view fields stay null until onCreate;
     * showDialogWithGoldAnimation called before the dialog is shown would throw on ivShowSign
     * whenever the model is not null.
     */
    public SignAnimationDialog(Context context, SignResultModel model) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化界面控件
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.sign_animation_layout, null);
        this.setContentView(dialogView);
        numLayout = (LinearLayout) dialogView.findViewById(R.id.sign_num_layout);
        ivShowSign = (ImageView) dialogView.findViewById(R.id.iv_show_sign);
        tvShowSign = (TextView) dialogView.findViewById(R.id.tv_show_sign);
        // Runs right after the views are found, so the picture and title are set and the
        // three-second close timer starts before the window is sized and the sound begins.
        showDialogWithGoldAnimation();

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getResources().getDisplayMetrics(); //获取屏幕尺寸
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        playAudio(R.raw.gold);

    }

    /**
     * 动画方式展示dialog
     */
    public void showDialogWithGoldAnimation() {
        // With a null model no picture or title is set and no timer is started, so the popup stays
        // open until something else dismisses it.
        if (model == null) {
            return;
        }
        int type = model.getType();
        int bgRes;
        // Type 1 shows the VIP picture, 2 the coupon, 3 gold, and any other value falls to the
        // plain background; for example, the type 4 fallback built in SignInNewDialog ends up
        // here.
        switch (type) {
            case 1:
                bgRes = R.drawable.icon_signinprompt_vip;
                break;
            case 2:
                bgRes = R.drawable.icon_signinprompt_discountcoupon;
                break;
            case 3:
                bgRes = R.drawable.icon_signinprompt_gold;
                break;
            default:
                bgRes = R.drawable.bg_signin_prompt;
        }
        //设置签到奖励图片
        ivShowSign.setImageResource(bgRes);
        //设置签到奖励标题
        tvShowSign.setText(model.getAwardName());

        //关闭dialog
        Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                dismiss();
            }
        });

    }

    /**
     * 播放音频资源
     *
     * @param resId
     */
    private void playAudio(int resId) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and in that case
        // the popup is simply shown without sound.
        mMediaPlayer = MediaPlayer.create(context, resId);
        if (null != mMediaPlayer) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            try {
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.start();
            } catch (Exception e) {
                // If any setup or start call throws, the player is released at once instead of
                // being left half started.
                stopAudio();
            }
        }
    }

    /**
     * 停止音频并释放资源
     */
    private void stopAudio() {
        if (mMediaPlayer != null) {
            // Pause, stop and release in this order, then the field is cleared so later calls see
            // no player.
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //所有事件回调都是在这个回调接口里面
    public interface ClickListenerInterface {

        public void doClose();
    }
}
