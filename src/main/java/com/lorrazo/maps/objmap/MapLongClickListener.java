/*
 * A long press selects the map's screen centre, not the spot that was pressed.
 */
package com.lorrazo.maps.objmap;

import android.graphics.Point;
import android.view.View;

/**
 * A long press picks the point at the map's centre.
 */
final class MapLongClickListener implements View.OnLongClickListener {
    private final SelectMapPointActivity activity;

    MapLongClickListener(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Point center = activity.mapController.mapView.getScreenCenter();
        activity.onPointSelected(activity.mapController.mapView.fromPixels(center.x, center.y));
        // Returning true marks the long click as handled by this listener.
        return true;
    }
}
