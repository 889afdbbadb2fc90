/*
 * Stores the down event's time and position on the activity and measures the up event against
 * them.
 */
package com.lorrazo.nearby;

import android.view.MotionEvent;
import android.view.View;

/**
 * A short tap (under 300 ms, moving less than 10 px) offers a search around the tapped point. The
 * touch goes on to the map.
 */
final class MapTouchListener implements View.OnTouchListener {
    final NearbyMapActivity activity;

    MapTouchListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.touchTime = event.getEventTime();
            activity.touchX = event.getX();
            activity.touchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - activity.touchTime < 300
                && Math.abs(event.getX() - activity.touchX) < 10 && Math.abs(event.getY() - activity.touchY) < 10) {
            activity.onMapTapped(activity.mapController.mapView.fromPixels((int) event.getX(), (int) event.getY()));
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still gets
        // it.
        return false;
    }
}
