/*
 * Runs when the user confirms the switch-city dialog raised by NearbyLocationListener, and hands
 * the detected city name and coordinates to the map activity so it loads the city list and
 * switches.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;

final class CitySwitchConfirmListener implements DialogInterface.OnClickListener {
    private final String cityName;
    private final double lat;
    final NearbyLocationListener owner;
    private final double lon;

    /**
     * Longitude comes before latitude here; NearbyLocationListener passes its located x, then y.
     */
    CitySwitchConfirmListener(NearbyLocationListener owner, String cityName, double lon, double lat) {
        this.owner = owner;
        this.cityName = cityName;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BusNearbyMapActivity.loadCitiesAndSwitch(this.owner.activity, this.cityName, this.lon, this.lat);
    }
}
