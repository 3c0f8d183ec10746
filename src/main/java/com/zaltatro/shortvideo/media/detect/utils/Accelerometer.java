package com.zaltatro.shortvideo.media.detect.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Which way the phone is held, from the accelerometer: 0 upright, 1 turned left (landscape),
 * 2 upside down, 3 turned right. Face detection uses it to know the picture's up direction.
 */
public class Accelerometer {

    public static final int DEG0 = 0;
    public static final int DEG90 = 1;
    public static final int DEG180 = 2;
    public static final int DEG270 = 3;

    private static volatile int sDirection = DEG0;

    private final SensorManager mSensorManager;
    private boolean mActive = false;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    sDirection = x > 0 ? DEG90 : DEG270;
                } else {
                    sDirection = y > 0 ? DEG0 : DEG180;
                }
            } else if (Math.abs(z) > 0) {
                // flat: keep the last direction
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        mSensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (mActive || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mActive = mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (mActive && mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
        mActive = false;
    }

    public static int getDirection() {
        return sDirection;
    }
}
