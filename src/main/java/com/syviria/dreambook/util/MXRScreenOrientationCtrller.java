/*
 * Turns accelerometer readings into one of four screen orientations and reports each change to a
 * single listener. initSensor must be called with a context before any reading arrives, and
 * releaseSensor stops them. onSensorChanged classifies each reading, and mScreenOrientation
 * remembers the last reported value, so the listener is called only when the orientation changes.
 * One instance is shared through getInstance.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MXRScreenOrientationCtrller implements SensorEventListener {

	public static MXRScreenOrientationCtrller sMXRScreenOrientationCtrller = null;

	public interface IScreenOrientationListener {
		public void onScreenOrientationListener(int nScreenOrientation);
	}

	/**
	 * These constants are the values passed to onScreenOrientationListener.
	 */
	public class ScreenOrientation {
		public static final int PORTRAIT = 1;
		public static final int REVERSE_PORTRAIT = 2;
		public static final int LANDSCAPE_LEFT = 3;
		public static final int LANDSCAPE_RIGHT = 4;
	}

	private SensorManager mSensorMgr = null; // 方向感应对象
	private Sensor mSensor = null;
	private Context mContext = null;
	private IScreenOrientationListener mScreenOrientationListener = null;

	/**
	 * Components of the latest reading, overwritten on every sensor event.
	 */
	private float x = 0L;
	private float y = 0L;
	private float z = 0L;

	// -1 until the first orientation has been reported
	private int mScreenOrientation = -1;

	private MXRScreenOrientationCtrller() {

	}

	public static MXRScreenOrientationCtrller getInstance() {
		if (null == sMXRScreenOrientationCtrller) {
			sMXRScreenOrientationCtrller = new MXRScreenOrientationCtrller();
		}
		return sMXRScreenOrientationCtrller;
	}

	public void initSensor(Context context) {
		mContext = context;
		mSensorMgr = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// Readings arrive at the SENSOR_DELAY_GAME rate until releaseSensor unregisters this
		// listener.
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorMgr.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void releaseSensor() {
		if (null != mSensorMgr && null != mSensor) {
			mSensorMgr.unregisterListener(this, mSensor);
		}
	}

	public void registerScreenOrientationListener(
			IScreenOrientationListener screenOrientationListener) {
		// Only one listener is held, so a new registration replaces the previous one.
		mScreenOrientationListener = screenOrientationListener;
	}

	public void unRegisterScreenOrientationListener() {
		mScreenOrientationListener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];
		// The tests run in order and the first match wins: x=0, y=9.8 is portrait; x=9.8, y=0 is
		// landscape left; x=-9.8, y=0 is landscape right; x=0, y=-9, z=2 falls through to reverse
		// portrait. A phone lying flat (x=0, y=0, z=9.8) matches none, so nothing is reported.
		if (x >= -4.5f && x <= 4.5f && y >= 4.5f && y <= 10.0f) { // 竖屏
			// The state only changes while a listener is registered, so after registering, the
			// first matching reading is always reported even if the orientation did not change.
			if (mScreenOrientationListener != null
					&& mScreenOrientation != ScreenOrientation.PORTRAIT) {
				mScreenOrientation = ScreenOrientation.PORTRAIT;
				mScreenOrientationListener
						.onScreenOrientationListener(ScreenOrientation.PORTRAIT);
			}
		} else if (x > 4.5f && x <= 10.0f && y >= -4.5f && y <= 10.0f) { // 横屏 左边
			if (mScreenOrientationListener != null
					&& mScreenOrientation != ScreenOrientation.LANDSCAPE_LEFT) {
				mScreenOrientation = ScreenOrientation.LANDSCAPE_LEFT;
				mScreenOrientationListener
						.onScreenOrientationListener(ScreenOrientation.LANDSCAPE_LEFT);
			}
		} else if (x < -4.5f && x >= -10.0f && y >= -4.5f && y <= 10.0f) { // 横屏 右边
			if (mScreenOrientationListener != null
					&& mScreenOrientation != ScreenOrientation.LANDSCAPE_RIGHT) {
				mScreenOrientation = ScreenOrientation.LANDSCAPE_RIGHT;
				mScreenOrientationListener
						.onScreenOrientationListener(ScreenOrientation.LANDSCAPE_RIGHT);
			}
		} else if (z > .0f && z < 4.5f) { // 反向竖屏
			if (mScreenOrientationListener != null
					&& mScreenOrientation != ScreenOrientation.REVERSE_PORTRAIT) {
				mScreenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
				mScreenOrientationListener
						.onScreenOrientationListener(ScreenOrientation.REVERSE_PORTRAIT);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
