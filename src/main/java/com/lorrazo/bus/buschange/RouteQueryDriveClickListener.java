/*
 * Opens the drive query screen from the bus route query screen, using the clicked view's context
 * and passing true with no extra data to UserApp.openActivity.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.drive.DriveQueryActivity;

final class RouteQueryDriveClickListener implements View.OnClickListener {
    final BusRouteQueryActivity activity;

    RouteQueryDriveClickListener(BusRouteQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        UserApp.openActivity(arg0.getContext(), DriveQueryActivity.class, true, null);
    }
}
