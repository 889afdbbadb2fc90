/*
 * Swaps the start and end of the current query, updates the result screen's title, and reruns the
 * query.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class SwapRouteClickListener implements View.OnClickListener {
    final BusChangeResultActivity activity;

    SwapRouteClickListener(BusChangeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every swap sets this to "true", and nothing here sets it back to "false" on a second
        // swap.
        this.activity.queryParams.reversed = "true";
        RouteQuery query = this.activity.queryParams;
        String temp = query.startName;
        query.startName = query.endName;
        query.endName = temp;
        temp = query.startLon;
        query.startLon = query.endLon;
        query.endLon = temp;
        temp = query.startLat;
        query.startLat = query.endLat;
        query.endLat = temp;
        query.activity.setRouteTitle(query.startName, query.endName);
        // Runs with the swapped names and coordinates, since startQuery reads the fields at call
        // time.
        query.startQuery();
    }
}
