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
        // Each key is followed directly by its encoded value, and values come from queryParams.
        String url = new StringBuilder(String.valueOf("act://drive_route/?")).append("QueryCityName").append(UrlUtil.encodeParam(this.activity.queryParams.cityName)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryStart").append(UrlUtil.encodeParam(this.activity.queryParams.startName)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryEnd").append(UrlUtil.encodeParam(this.activity.queryParams.endName)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryStartLon").append(UrlUtil.encodeParam(this.activity.queryParams.startLon)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryStartLat").append(UrlUtil.encodeParam(this.activity.queryParams.startLat)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryEndLon").append(UrlUtil.encodeParam(this.activity.queryParams.endLon)).toString();
        url = new StringBuilder(String.valueOf(url)).append("QueryEndLat").append(UrlUtil.encodeParam(this.activity.queryParams.endLat)).toString();
        // The query type is fixed to DRIVEROUTE whatever routeType the current query uses.
        url = new StringBuilder(String.valueOf(url)).append("QueryType").append(UrlUtil.encodeParam("DRIVEROUTE")).toString();
        // Opens the URL against the query's activity with no source view.
        UserApp.openUrl(this.activity.queryParams.activity, null, url);
    }
}
