/*
 * Registers a gyroscope listener that turns successive readings into one motion value and passes
 * it to DeviceState.updateMotion, which throttles it and applies a threshold.
 */
package com.alvotra.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class GyroscopeMonitor {

    /**
     * Previous reading for each axis; they start at 0, so the first event is measured against
     * zero.
     */
    private float lastAxisX;
    private float lastAxisY;
    private float lastAxisZ;

    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Sums the absolute change on each axis and divides by 0.01745, e.g. changes 0.1,
                // 0.05 and 0.02 give 0.17 / 0.01745 ≈ 9.7, below DeviceState's threshold of 20.
                reportMotion((float) ((Math.abs(lastAxisX - event.values[0]) + Math.abs(lastAxisY - event.values[1]) + Math.abs(lastAxisZ - event.values[2])) / 0.01745));
                lastAxisX = event.values[0];
                lastAxisY = event.values[1];
                lastAxisZ = event.values[2];
            }
        }
    };

    GyroscopeMonitor(Context context) {

        for (int i = 0; i < 5; i++) {
            try {
                SensorManager smManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                // The last argument is a sampling period in microseconds, 10 seconds here. Up to
                // five attempts are made with a 3 s sleep after each failure, so the constructor
                // can block its thread for about 15 s.
                smManager.registerListener(listener, smManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 10000000);
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException interruptedException) {
                    // do nothing
                }
            }
        }

    }

    private void reportMotion(float totalAngle) {
        DeviceState.getInstance().updateMotion(totalAngle);
    }
}
