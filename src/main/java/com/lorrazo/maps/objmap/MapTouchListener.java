/*
 * Turns a quick, nearly still tap on the map into a point selection, while still passing every
 * event on.
 */
package com.lorrazo.maps.objmap;

import android.view.MotionEvent;
import android.view.View;

/**
 * A short tap (under 300 ms, moving less than 10 px) picks the point under the finger. The touch
 * goes on to the map.
 */
final class MapTouchListener implements View.OnTouchListener {
    private final SelectMapPointActivity activity;
    /**
     * Where the last ACTION_DOWN landed, compared against the point where the finger lifts.
     */
    private float downX;
    private float downY;

    MapTouchListener(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 300
                && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
            // Down at (100, 100) and up 200 ms later at (105, 103) selects the point under (105,
            // 103); a 12-pixel move or a 300 ms hold does not.
            activity.onPointSelected(activity.mapController.mapView.fromPixels((int) event.getX(), (int) event.getY()));
        }
        // Never consumes the touch, so panning and zooming the map still work.
        return false;
    }
}
