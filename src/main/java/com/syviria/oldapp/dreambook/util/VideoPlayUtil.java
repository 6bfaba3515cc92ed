/*
 * Plays a video in a VideoView, which owns its MediaPlayer, and mirrors the position on a SeekBar
 * and two time labels. Volume here is the device's music stream volume, set through AudioManager
 * and kept in a static, so the level read by the first instance carries over to later ones.
 * playVideo must come first: it sets the path and listeners and starts playback. The prepared
 * listener then begins a 50 ms timer that updates the bar unless progressIsFling is set.
 * Completion and stopVideo both set videoView to null, after which the control methods do nothing.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syviria.mcl.Log;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayUtil implements SeekBar.OnSeekBarChangeListener {

	private String mPath = null;
	private Context mContext = null;
	private SeekBar seekBar;
	private TextView tvTimeStart, tvTimeTotal;
	private int duration = 0;
	private Timer videoTimer;
	private VideoView videoView;
	/**
	 * Stream volume index, not a percentage; -1 means no instance has read the device level yet.
	 */
	private static int nowVol = -1;
	private AudioManager mAudioManager;
	private int maxVol = 0;
	private boolean progressIsFling;

	public VideoPlayUtil(Context context, String path, SeekBar seekBar, TextView tvTimeStart, TextView tvTimeTotal, VideoView videoView) {
		this.mContext = context;
		this.mPath = path;
		this.seekBar = seekBar;
		this.tvTimeStart = tvTimeStart;
		this.tvTimeTotal = tvTimeTotal;
		this.videoView = videoView;
		seekBar.setOnSeekBarChangeListener(this);
		mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// maxVol and the first nowVol are read from the device here, once per construction and
		// once overall respectively.
		maxVol = getMaxVolume();
		if (nowVol == -1){
			nowVol = getCurrentVolume();
		}
		Log.i("VideoPlayUtil","nowVol = "+nowVol);
	}

	/**
	 * Converts the stream index to a 0 to 100 scale: with a maximum of 15 and an index of 6 it
	 * returns 40. Both values are cast to float first so the division keeps its fraction.
	 */
	public int getNowVol(){
		return (int) (((float)nowVol/(float)maxVol)*100F);
	}

	public int getCurrentVolume() {
		if (mAudioManager != null) {
			return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		} else {
			return -1;
		}
	}

	private void setCurrentVolume(int index) {
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, //音频类型  
					index,// 音量值
					AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * 该方法用于获取手机最大音量
	 * 
	 * @return 获取到的最大音量
	 */
	private int getMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Takes a fraction from 0 to 1, not a percentage: with a maximum of 15, a value of 0.5 gives
	 * index 7 after truncation. It writes the system music stream, and FLAG_PLAY_SOUND makes the
	 * system play its volume-change sound.
	 */
	public void setVolume(float progress ){
		nowVol = (int) (maxVol*progress);
		setCurrentVolume(nowVol);
	}

	public void playVideo() {
		videoView.setVideoPath(mPath);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				duration = videoView.getDuration();
				seekBar.setMax(duration);
				// Cancels the timer from an earlier preparation so a second preparation does not
				// leave two timers polling.
				if (videoTimer != null){
					videoTimer.cancel();
				}
				videoTimer = new Timer();
				refreshTV(tvTimeTotal, DateUtil.calculate(duration));
				videoTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// 进度条拖动的过程中，视频播放的过程也给停止了
							if (progressIsFling){
								return;
							}
							if (videoView != null&&videoView.isPlaying()) {// 当视频不为空并在播放时，定时更新进度条
								int pos = videoView.getCurrentPosition();
								seekBar.setProgress(pos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0, 50);
			}
		});
		// Sets videoView to null so that later pause, seek and stop calls do nothing, and
		// stopVideo then skips a second onPlayStop.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (videoTimer != null){
					videoTimer.cancel();
				}
				videoView = null;
				if (videoPlayInterface != null){
					videoPlayInterface.onPlayStop();
				}
			}
		});
		// Called before preparation completes; VideoView holds the start until the player is
		// ready.
		videoView.start();
		videoView.requestFocus();
	}

	public void pauseOrStartVideo(){
		progressIsFling = false;
		if (videoView != null){
			if (videoView.isPlaying()){
				videoView.pause();
				if (videoPlayInterface != null){
					videoPlayInterface.onPlayPause();
				}

			} else {
				videoView.start();
				if (videoPlayInterface != null){
					videoPlayInterface.onPlayRestart();
				}
			}
		}
	}

	public void pause(){
		progressIsFling = true;
		if (videoView != null && videoView.isPlaying()){
			videoView.pause();
			if (videoPlayInterface != null){
				videoPlayInterface.onPlayPause();
			}
		}
	}

	/**
	 * Reports onPlayStop only if the view was still set, so a stop after completion, or a second
	 * stop, does not report again.
	 */
	public void stopVideo(){
		if (videoTimer != null){
			videoTimer.cancel();
		}
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
			if (videoPlayInterface != null){
				videoPlayInterface.onPlayStop();
			}
		}
	}

	/**
	 * Skips 10 000 ms ahead, capped at the duration, and sets the bar at once instead of waiting
	 * for the next timer tick.
	 */
	public void forward10s(){
		if (videoView == null){
			return;
		}
		progressIsFling = true;
		int pos = videoView.getCurrentPosition();
		pos += 10000;
		if (pos >= videoView.getDuration()) {
			pos = videoView.getDuration();
		}
		videoView.seekTo(pos);
		seekBar.setProgress(pos);
		progressIsFling = false;
	}

	/**
	 * Skips 10 000 ms back, clamped at 0; for example, 3 000 ms becomes 0.
	 */
	public void back10s(){
		if (videoView == null){
			return;
		}
		progressIsFling = true;
		int pos = videoView.getCurrentPosition();
		pos -= 10000;
		if (pos <= 0) {
			pos = 0;
		}
		videoView.seekTo(pos);
		seekBar.setProgress(pos);
		progressIsFling = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		refreshTV(tvTimeStart, DateUtil.calculate(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progressIsFling = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once, when the drag ends, using the bar's value as milliseconds.
		progressIsFling = false;
		if (videoView != null){
			videoView.seekTo(seekBar.getProgress());
		}

	}

	private void refreshTV(final TextView tv, final String text) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(text);
			}
		});
	}



	public interface VideoPlayInterface{
		public void onPlayStop();
		public void onPlayPause();
		public void onPlayRestart();
	}

	private VideoPlayInterface videoPlayInterface;

	public void setVideoPlayInterface(VideoPlayInterface videoPlayInterface){
		this.videoPlayInterface = videoPlayInterface;
	}
}
