/*
 * Plays one audio file with MediaPlayer and keeps an optional seek bar and two time labels in
 * step. playAudio prepares asynchronously; once prepared it sizes the bar to the duration in
 * milliseconds, starts playback and runs a timer that copies the position onto the bar every 50
 * ms. Each bar change rewrites the elapsed label, and release frees the timer and player after
 * completion, failure or stopAudio, with the outcome sent to the optional AudioPlayInterface.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one audio file with a seek bar and the elapsed / total time, in the way of VideoPlayUtil.
 */
public class AudioPlayUtil implements SeekBar.OnSeekBarChangeListener {

	private String mPath = null;
	private Context mContext = null;
	private SeekBar seekBar;
	private TextView tvTimeStart, tvTimeTotal;
	private float mVolume;
	private int duration = 0;
	private Timer audioTimer;
	private MediaPlayer mediaPlayer;
	private boolean progressIsFling;

	public AudioPlayUtil(Context context, String path, SeekBar seekBar, TextView tvTimeStart, TextView tvTimeTotal, float volume) {
		this.mContext = context;
		this.mPath = path;
		this.seekBar = seekBar;
		this.tvTimeStart = tvTimeStart;
		this.tvTimeTotal = tvTimeTotal;
		this.mVolume = volume;
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(this);
		}
	}

	public void playAudio() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(mPath);
			mediaPlayer.setVolume(mVolume, mVolume);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Milliseconds; with 180000 the bar runs from 0 to 180000, so progress maps
					// straight onto player positions.
					duration = mp.getDuration();
					if (seekBar != null) {
						seekBar.setMax(duration);
					}
					refreshTV(tvTimeTotal, DateUtil.calculate(duration));
					mp.start();
					audioTimer = new Timer();
					// Runs on the Timer's own thread, not the main one, which is why label updates
					// go through refreshTV.
					audioTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								// Skips updates while the user drags, so the timer does not pull
								// the thumb back under their finger.
								if (progressIsFling) {
									return;
								}
								if (mediaPlayer != null && mediaPlayer.isPlaying() && seekBar != null) {
									seekBar.setProgress(mediaPlayer.getCurrentPosition());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, 50);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Released before the callback, so the listener sees a player that is already
					// torn down.
					release();
					if (audioPlayInterface != null) {
						audioPlayInterface.onPlayStop();
					}
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			if (audioPlayInterface != null) {
				audioPlayInterface.onPlayStopInterrupt();
			}
		}
	}

	/**
	 * Stops before the end: reported as onPlayStopInterrupt, once; a stopped player does nothing.
	 */
	public void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			release();
			if (audioPlayInterface != null) {
				audioPlayInterface.onPlayStopInterrupt();
			}
		}
	}

	private void release() {
		if (audioTimer != null) {
			// The timer stops first so that no further tick reads the player released next.
			audioTimer.cancel();
			audioTimer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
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
		progressIsFling = false;
		if (mediaPlayer != null) {
			// Because the bar's maximum equals the duration, dropping the thumb at 90000 seeks to
			// the 90-second mark.
			mediaPlayer.seekTo(seekBar.getProgress());
		}
	}

	private void refreshTV(final TextView tv, final String text) {
		if (tv == null) {
			return;
		}
		// Posts the text change to the main thread, so this method may be called from any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(text);
			}
		});
	}

	public interface AudioPlayInterface {
		public void onPlayStop();
		public void onPlayStopInterrupt();
		public void onPlayPause();
		public void onPlayRestart();
	}

	private AudioPlayInterface audioPlayInterface;

	public void setAudioPlayInterface(AudioPlayInterface audioPlayInterface) {
		this.audioPlayInterface = audioPlayInterface;
	}
}
