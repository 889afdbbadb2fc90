/*
 * Button handler on the drive query screen that opens the bus route query screen, started from the
 * clicked view's context with no extras.
 */
package com.lorrazo.bus.drive;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.buschange.BusRouteQueryActivity;

final class BusRouteClickListener implements View.OnClickListener{
    final DriveQueryActivity activity;

    BusRouteClickListener(DriveQueryActivity driveQueryActivity) {
        this.activity=driveQueryActivity;
    }

    public final void onClick(View view) {
        UserApp.openActivity(view.getContext(), BusRouteQueryActivity.class, true, null);
    }
}
