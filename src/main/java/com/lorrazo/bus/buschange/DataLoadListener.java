/*
 * Waits for city data to finish loading, then applies the pending city switch with the name and
 * coordinates captured at construction.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ctact.CtDataLoader;

final class DataLoadListener implements CtDataLoader.OnCtDataEvent {
    final BusNearbyMapActivity activity;
    private final String cityName;
    private final double lat;
    private final double lon;

    DataLoadListener(BusNearbyMapActivity activity, String cityName, double lon, double lat) {
        this.activity = activity;
        this.cityName = cityName;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final void onDataLoaded(CtDataLoader dataSource) {
        BusNearbyMapActivity.applyCitySwitch(this.activity, this.cityName, this.lon, this.lat);
    }

    /**
     * Cancel, error and after-fetch do nothing, so the switch happens only when onDataLoaded runs.
     */
    @Override
    public final void onDataCanceled() {
    }

    @Override
    public final void afterFetchData() {
    }

    @Override
    public final void onDataError(String msg) {
    }
}
