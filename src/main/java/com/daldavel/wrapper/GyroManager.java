package com.daldavel.wrapper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the accelerometer's last x, y and z in the array that the engine received at nativeInit.
 */
public class GyroManager implements SensorEventListener {
	private static final float[] gyro = new float[3];

	public static float[] getGyro() {
		return gyro;
	}

	public void onSensorChanged(SensorEvent event) {
		gyro[0] = event.values[0];
		gyro[1] = event.values[1];
		gyro[2] = event.values[2];
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
