/*
 * A Weex component that plays one audio URL through MediaPlayer and mirrors playback on a SeekBar
 * with elapsed and total time labels. Script calls play, pause and playerRate; play decides
 * between creating a player, switching source or toggling the current one. After preparation,
 * onPrepared starts playback, applies the stored rate, sets the SeekBar range to the duration in
 * milliseconds and starts mTicker, which pushes the position into the SeekBar every 200 ms. The
 * SeekBar listener then updates the elapsed label and seeks on release. The component registers on
 * EventBus when its view is built and unregisters in destroy: a "stopAudio" string pauses
 * playback, and completion posts "AudioPlayerFinished".
 */
package com.syviria.weex.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeexSeekBar extends WXComponent<View> {
    public  SeekBar mSeekBar;
    public  TextView currentTxt;
    public  TextView endTxt;
    /**
     * Bound to the looper of the constructing thread; it schedules mTicker and is the only thing
     * that drives progress updates.
     */
    private Handler handler = new Handler();
    private String audioUrl = "";
    private MediaPlayer mediaPlayer;
    /**
     * Kept so onPrepared can apply the rate once a newly prepared player exists.
     */
    private float playRate;
    public WeexSeekBar(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // Required for the stopAudio subscriber; destroy unregisters, so the pair must stay
        // balanced.
        EventBus.getDefault().register(this);
        View  contentView = LayoutInflater.from(context).inflate(R.layout.weex_seek_bar_layout,null);
        mSeekBar = (SeekBar) contentView.findViewById(R.id.weex_seek);
        mSeekBar.setOnSeekBarChangeListener(new MySeekBar());
        currentTxt = (TextView) contentView.findViewById(R.id.current_process_text);
        endTxt = (TextView) contentView.findViewById(R.id.total_process_text);
        return contentView;
    }


    /**
     * Empty URL releases the player. Same URL as the current player toggles it through pause(). A
     * different URL releases and rebuilds. With no player, it always builds a new one.
     */
    @JSMethod(uiThread = true)
    public void play(String audioUrl,float playRate) {
        if(TextUtils.isEmpty(audioUrl)){
            releasePlayer();
            return;
        }
        // Stored before branching, but the same-URL toggle does not reapply it; it takes effect on
        // the next onPrepared or playerRate call.
        this.playRate = playRate;
        if(mediaPlayer != null) {//播放器已创建
            if (!this.audioUrl.equals(audioUrl)) {//播放不同的音频
                this.audioUrl = audioUrl;
                // audioUrl is set first; releasePlayer leaves it alone, so the new URL survives
                // the release.
                releasePlayer();
                startAudio(this.audioUrl);
            } else {//同一个音频
                pause();
            }
        }else{//新建播放器
            this.audioUrl = audioUrl;
            startAudio(this.audioUrl);
        }
    }
    /**
     * Overwrites mediaPlayer without releasing it, so callers must release any previous player
     * first, as play does.
     */
    public void startAudio(String url){
        try{
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            // An IOException releases the new instance, so no unprepared player is kept.
            mediaPlayer.prepare();
        }catch (IOException e){
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Acts as a toggle. A playing player pauses and the ticker stops. Anything else starts, which
     * also resumes after completion or a stopAudio pause.
     */
    @JSMethod(uiThread = true)
    public void pause() {
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                handler.removeCallbacks(mTicker);
            }else{
                mediaPlayer.start();
                handler.post(mTicker);
            }
        }
    }
    /**
     * The speed is applied only on API 23 and up. Below that, and when no player exists yet, the
     * value is only stored.
     */
    @JSMethod(uiThread = true)
    public void playerRate(float playRate) {
        this.playRate = playRate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mediaPlayer != null) {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(this.playRate);
                mediaPlayer.setPlaybackParams(playbackParams);
            }
        }
    }
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            playerRate(playRate);
            // Progress units are milliseconds, matching what mTicker writes and what
            // onStopTrackingTouch passes to seekTo.
            mSeekBar.setMax(mediaPlayer.getDuration());
            currentTxt.setText("00:00");
            // Formats the millisecond duration as minutes and seconds, so 185000 becomes "03:05".
            format = new SimpleDateFormat("mm:ss");
            endTxt.setText("" + format.format(mediaPlayer.getDuration()));
            handler.post(mTicker);
        }
    };
    private SimpleDateFormat format;
    /**
     * Resets both labels, the bar and the ticker, then stops and frees the player. It does nothing
     * when no player exists.
     */
    public void releasePlayer(){
        if(mediaPlayer != null){
            mSeekBar.setProgress(0);
            mediaPlayer.seekTo(0);
            currentTxt.setText("00:00");
            endTxt.setText("00:00");
            handler.removeCallbacks(mTicker);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void destroy() {
        // The player is released before unregistering and before the base class tears down the
        // view.
        releasePlayer();
        EventBus.getDefault().unregister(this);
        super.destroy();
    }


    /**
     * Rewinds and pauses instead of releasing, so a later play with the same URL toggles through
     * pause() and restarts from zero.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mSeekBar.setProgress(0);
            mp.seekTo(0);
            mp.pause();
            handler.removeCallbacks(mTicker);
            currentTxt.setText("00:00");
            EventBus.getDefault().post("AudioPlayerFinished");
        }
    };
    /**
     * Reposts itself before doing any work, so it keeps running every 200 ms until
     * removeCallbacks. It only moves the bar while playing.
     */
    private final Runnable mTicker = new Runnable() {
        public void run() {
            handler.postDelayed(mTicker, 200);
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){
                    mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Integer milliseconds to "mm:ss", truncating partial seconds. For example, 125400 gives 125
     * s, which is "02:05". Minutes are not capped at 59, so 3725000 gives "62:05".
     */
    public  String calculate(int currentTime) {
        int time = currentTime / 1000;
        StringBuilder buffer = new StringBuilder();
        int minute = time / 60;
        int second = time % 60;
        buffer.append(String.format("%02d", minute));
        buffer.append(":").append(String.format("%02d", second));
        return buffer.toString();
    }
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(mediaPlayer!=null){
                // Reads the player's own position rather than the progress argument, so the label
                // shows where playback actually is.
                currentTxt.setText(calculate(mediaPlayer.getCurrentPosition()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){

                }
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){
                    // The ticker is posted again here so the bar keeps following playback after
                    // the user lets go.
                    mediaPlayer.seekTo(seekBar.getProgress());
                    handler.post(mTicker);
                }else{
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        }
    }

    /**
     * Receives every String posted on EventBus, on the main thread, and acts only on "stopAudio".
     * It pauses without rewinding, so pause() later resumes from the same spot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopAudio(String result) {
        if (result.equals("stopAudio")) {
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                handler.removeCallbacks(mTicker);
            }
        }
    }
}
