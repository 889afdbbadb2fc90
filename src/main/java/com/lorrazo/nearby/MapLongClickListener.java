/*
 * Ignores where the press landed: it converts the map view's screen centre to a map point and
 * hands that to onMapTapped, as a tap there would. Returning true consumes the long press.
 */
package com.lorrazo.nearby;

import android.graphics.Point;
import android.view.View;

/**
 * A long press offers a search around the map's centre.
 */
final class MapLongClickListener implements View.OnLongClickListener {
    final NearbyMapActivity activity;

    MapLongClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View view) {
        Point center = activity.mapController.mapView.getScreenCenter();
        activity.onMapTapped(activity.mapController.mapView.fromPixels(center.x, center.y));
        return true;
    }
}
