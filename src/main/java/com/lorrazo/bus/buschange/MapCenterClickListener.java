/*
 * Searches near the map's search marker when its view is clicked.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class MapCenterClickListener implements View.OnClickListener {
    final BusNearbyMapActivity activity;

    MapCenterClickListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Microdegrees become degrees and a "0" is appended to the text: 116400000 gives 116.4,
        // then "116.40".
        String lon = this.activity.searchMarker.getPoint().getLongitudeE6() * 1.0 / 1E06 + "0";
        String lat = this.activity.searchMarker.getPoint().getLatitudeE6() * 1.0 / 1E06 + "0";
        this.activity.searchNearby(lon, lat, true);
    }
}
