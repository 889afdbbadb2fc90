/*
 * Opens the metro route query screen from the bus route query screen, using the clicked view's
 * context and passing true with no extra data to UserApp.openActivity.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.metro.MetroRouteQueryActivity;

final class RouteQueryMetroClickListener implements View.OnClickListener {
    final BusRouteQueryActivity activity;

    RouteQueryMetroClickListener(BusRouteQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        UserApp.openActivity(arg0.getContext(), MetroRouteQueryActivity.class, true, null);
    }
}
