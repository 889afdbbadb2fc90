/*
 * Carries a city code and a point from the moment a city load is asked for until the loader
 * reports back. On success it calls the activity's selectCity with them; an error is shown as a
 * message, while cancellation and the after-fetch step do nothing.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

/**
 * Switches to the city once the city list has loaded.
 */
final class CityDataLoadEvt implements CtDataLoader.OnCtDataEvent {
    final NearbyMapActivity activity;
    private final String cityCode;
    private final double lon;
    private final double lat;

    CityDataLoadEvt(NearbyMapActivity activity, String cityCode, double lon, double lat) {
        this.activity = activity;
        this.cityCode = cityCode;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final void onDataLoaded(CtDataLoader loader) {
        activity.selectCity(cityCode, lon, lat);
    }

    @Override
    public final void onDataError(String msg) {
        UserApp.showMessage(activity, msg);
    }

    @Override
    public final void onDataCanceled() {
    }

    @Override
    public final void afterFetchData() {
    }
}
