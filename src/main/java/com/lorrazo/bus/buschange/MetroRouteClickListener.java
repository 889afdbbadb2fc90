package com.lorrazo.bus.buschange;

import android.view.View;

/**
 * Switches to metro routes and reruns the query.
 */
final class MetroRouteClickListener implements View.OnClickListener {
    final BusChangeResultActivity activity;

    MetroRouteClickListener(BusChangeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.queryParams.routeType = "METROROUTE";
        // The service gets the same type so the rerun uses it.
        this.activity.queryParams.queryService.setRouteType(this.activity.queryParams.routeType);
        this.activity.queryParams.startQuery();
    }
}
