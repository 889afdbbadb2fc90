package com.lorrazo.bus.buschange;

import android.view.View;

final class SwapRouteClickListener implements View.OnClickListener {
    final BusChangeResultActivity activity;

    SwapRouteClickListener(BusChangeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Once swapped, reversed stays "true" for every later query.
        this.activity.queryParams.reversed = "true";
        RouteQuery dlg = this.activity.queryParams;
        String temp = dlg.startName;
        dlg.startName = dlg.endName;
        dlg.endName = temp;
        temp = dlg.startLon;
        dlg.startLon = dlg.endLon;
        dlg.endLon = temp;
        temp = dlg.startLat;
        dlg.startLat = dlg.endLat;
        dlg.endLat = temp;
        BusChangeResultActivity busChangeResultActivity = dlg.activity;
        String str = dlg.cityName;
        // Title and query both use the swapped endpoints.
        busChangeResultActivity.setRouteTitle(dlg.startName, dlg.endName);
        dlg.startQuery();
    }
}
