package com.torrara.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;

/**
 * Listens to the accelerometer and reports a shake: at least MIN_STRONG_SAMPLES strong
 * accelerations inside WINDOW_NS that are spread over at least MIN_SPAN_NS, so a single bump
 * doesn't count.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Total acceleration, gravity included, above which a sample counts as strong. A phone at rest
     * reads about 9.8 m/s².
     */
    private static final float STRONG_ACCELERATION = 13f;
    private static final long WINDOW_NS = 500000000L;
    private static final long MIN_SPAN_NS = 250000000L;
    private static final int MIN_STRONG_SAMPLES = 4;

    public interface Listener {
        void hearShake();
    }

    private final Listener mListener;
    private SensorManager mSensorManager;
    /**
     * Timestamps of the strong samples seen within the last window, oldest first.
     */
    private final LinkedList<Long> mStrongSamples = new LinkedList<Long>();

    public ShakeDetector(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts listening. Returns false when the device has no accelerometer; nothing is heard then.
     */
    public boolean start(SensorManager sensorManager) {
        if (mSensorManager != null) {
            return true;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        mSensorManager = sensorManager;
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        mStrongSamples.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = event.timestamp;

        while (!mStrongSamples.isEmpty() && now - mStrongSamples.getFirst() > WINDOW_NS) {
            mStrongSamples.removeFirst();
        }
        if (x * x + y * y + z * z > STRONG_ACCELERATION * STRONG_ACCELERATION) {
            mStrongSamples.addLast(now);
        }

        if (mStrongSamples.size() >= MIN_STRONG_SAMPLES
                && mStrongSamples.getLast() - mStrongSamples.getFirst() >= MIN_SPAN_NS) {
            // Cleared first, so one shake is heard once.
            mStrongSamples.clear();
            mListener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
