/*
 * On a touch more than 700 ms after a search started, recentres the map on the search marker,
 * provided both lastPoint and the marker are set.
 */
package com.lorrazo.bus.buschange;

import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements View.OnTouchListener {
    final BusNearbyMapActivity activity;

    MapTouchListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!(this.activity.lastPoint == null || this.activity.searchMarker == null || System.currentTimeMillis() - this.activity.searchStartTime <= 700)) {
            // Clearing lastPoint makes the recentre happen only once, until it is set again.
            this.activity.lastPoint = null;
            this.activity.mapHelper.mapView.setCenter(this.activity.searchMarker.getPoint());
        }
        // Returns false so the map still handles the touch.
        return false;
    }
}
