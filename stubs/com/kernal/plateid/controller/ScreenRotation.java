// Stand-in for the plate kit's rotation watcher: reads the accelerometer and tells the handler (message 0) when the turn changes.
package com.kernal.plateid.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class ScreenRotation implements SensorEventListener {
    public boolean rotateTop, rotateLeft, rotateRight, rotateBottom;
    private final Handler mHandler;
    private final SensorManager mSensorManager;

    public ScreenRotation(Context context, Handler handler) {
        mHandler = handler;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1];
        if (Math.max(Math.abs(x), Math.abs(y)) < 5) {
            return; // 平放时不判断
        }
        boolean top = false, left = false, right = false, bottom = false;
        if (Math.abs(y) >= Math.abs(x)) {
            if (y > 0) top = true; else bottom = true;
        } else {
            if (x > 0) left = true; else right = true;
        }
        if (top != rotateTop || left != rotateLeft || right != rotateRight || bottom != rotateBottom) {
            rotateTop = top;
            rotateLeft = left;
            rotateRight = right;
            rotateBottom = bottom;
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void recoverySensorManager() {
        mSensorManager.unregisterListener(this);
    }
}
