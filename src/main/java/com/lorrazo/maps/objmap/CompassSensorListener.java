/*
 * Feeds legacy SensorListener readings into ARMapActivity: it stores the orientation array and
 * labels the rounded azimuth.
 */
package com.lorrazo.maps.objmap;

import android.hardware.SensorListener;

/**
 * Keeps the AR screen's orientation (azimuth, pitch, roll) from the compass and shows the azimuth.
 */
final class CompassSensorListener implements SensorListener {
    private final ARMapActivity activity;

    CompassSensorListener(ARMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSensorChanged(int sensor, float[] values) {
        // The array is copied, so later changes to the passed array leave the stored orientation
        // untouched.
        activity.orientation = values.clone();
        // values[0] is the azimuth, and a reading of 123.6 shows as 124.
        activity.sensorInfoView.setText("方位 " + Math.round(values[0]) + "°");
    }

    @Override
    public final void onAccuracyChanged(int sensor, int accuracy) {
    }
}
