package com.syviria.oldapp.dreambook.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.unity3d.player.UnityPlayer;

/**
 * Opened by Unity's MsgOpenMicrophone: records from the microphone on its own thread and sends the
 * loudness of each buffer (in decibels) to the Unity scene, until stopRecord.
 */
public class MicroPhoneLevel {

	private static final int SAMPLE_RATE_IN_HZ = 8000;
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	private AudioRecord mAudioRecord;
	private volatile boolean isRecording = false;
	private volatile double mNoiseLevel = 0;

	public void startRecord() {
		if (isRecording) {
			return;
		}
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
			mAudioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			mAudioRecord = null;
			return;
		}
		isRecording = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer = new short[BUFFER_SIZE];
				while (isRecording) {
					int r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
					if (r <= 0) {
						continue;
					}
					mNoiseLevel = getDecibel(buffer, r);
					UnityPlayer.UnitySendMessage("Game", "MicrophoneLevel", String.valueOf(mNoiseLevel));
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}).start();
	}

	/** The loudness of the last buffer read (decibels); 0 before the first. */
	public double getNoiseLevel() {
		return mNoiseLevel;
	}

	public void stopRecord() {
		isRecording = false;
	}

	/** 10·log10 of the mean square amplitude of the first {@code length} samples; 0 for silence. */
	static double getDecibel(short[] buffer, int length) {
		long v = 0;
		for (int i = 0; i < length; i++) {
			v += buffer[i] * buffer[i];
		}
		double mean = v / (double) length;
		return mean > 0 ? 10 * Math.log10(mean) : 0;
	}
}
