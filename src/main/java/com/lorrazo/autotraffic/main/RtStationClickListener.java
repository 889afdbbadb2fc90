package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;

/**
 * Opens the live lines of a station listed on the nearby tab.
 */
final class RtStationClickListener implements View.OnClickListener {
    final Activity activity;
    private final String stationName;

    RtStationClickListener(Activity activity, String stationName) {
        this.activity = activity;
        this.stationName = stationName;
    }

    @Override
    public final void onClick(View v) {
        // The city is read when the view is clicked, not when the listener is built.
        UserApp.openUrl(activity, "act://com.lorrazo.autotraffic.main.BusStationResultActivity_wuxi/?QueryStationName="
                + UrlUtil.encode(stationName) + "&QueryCityName=" + UrlUtil.encode(UserApp.getInstance().getCityName()));
    }
}
