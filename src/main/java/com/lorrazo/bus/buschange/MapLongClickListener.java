/*
 * On a long press, places a point marker at the map's screen centre, converted from pixels to a
 * map point, not at the touch position.
 */
package com.lorrazo.bus.buschange;

import android.graphics.Point;
import android.view.View;

final class MapLongClickListener implements View.OnLongClickListener {
    final BusNearbyMapActivity activity;

    MapLongClickListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Point screenPt = this.activity.mapHelper.mapView.getScreenCenter();
        this.activity.showPointMarker(this.activity.mapHelper.mapView.fromPixels(screenPt.x, screenPt.y));
        // Returning true consumes the press, so no click follows.
        return true;
    }
}
