package com.lorrazo.bus.buschange;

import android.view.View;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;

final class DriveRouteClickListener implements View.OnClickListener {
    final BusChangeResultActivity activity;

    DriveRouteClickListener(BusChangeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String url = "act://drive_route/?" + "QueryCityName" + UrlUtil.encodeParam(this.activity.queryParams.cityName);
        url += "QueryStart" + UrlUtil.encodeParam(this.activity.queryParams.startName);
        url += "QueryEnd" + UrlUtil.encodeParam(this.activity.queryParams.endName);
        url += "QueryStartLon" + UrlUtil.encodeParam(this.activity.queryParams.startLon);
        url += "QueryStartLat" + UrlUtil.encodeParam(this.activity.queryParams.startLat);
        url += "QueryEndLon" + UrlUtil.encodeParam(this.activity.queryParams.endLon);
        url += "QueryEndLat" + UrlUtil.encodeParam(this.activity.queryParams.endLat);
        url += "QueryType" + UrlUtil.encodeParam("DRIVEROUTE");
        // Opens from the context held by the query, not from this listener's own activity field.
        UserApp.openUrl(this.activity.queryParams.activity, null, url);
    }
}
