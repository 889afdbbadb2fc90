/*
 * Opens the bus line result screen for the line tapped in a station's result list, passing the
 * station and city so the line view knows its context.
 */
package com.lorrazo.bus.busstation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineResultActivity;

import java.util.Map;

final class BusLineItemClickListener implements AdapterView.OnItemClickListener {
    final BusStationResultActivity activity;

    BusLineItemClickListener(BusStationResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the activity's lines list directly, so that list must stay in the
        // order the adapter shows.
        Map<String, Object> bl = this.activity.lines.get(position);
        StationQuery query = this.activity.controller;
        String cityName = this.activity.controller.cityName;
        String busLineName = (String) bl.get("lineName");
        Bundle params = new Bundle();
        params.putString("QueryBusName", busLineName);
        params.putString("stationName", query.stationName);
        params.putString("QueryCityName", cityName);
        // The direction and options are fixed strings here and are not taken from the tapped row.
        params.putString("QueryBusDir", "0");
        params.putString("QueryOptions", "[NOHIST]");
        UserApp.openActivity(query.activity, BusLineResultActivity.class, false, params);
    }
}
