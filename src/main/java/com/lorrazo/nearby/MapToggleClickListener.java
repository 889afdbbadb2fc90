/*
 * Flips the controller's mapMode between 1 and 2 and pushes the new value to the map view; any
 * stored value other than 1 becomes 1 on the first click.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * Switches between the normal map and the satellite view.
 */
final class MapToggleClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    MapToggleClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.mapController.mapMode = activity.mapController.mapMode == 1 ? 2 : 1;
        activity.mapController.mapView.setMapMode(activity.mapController.mapMode);
    }
}
