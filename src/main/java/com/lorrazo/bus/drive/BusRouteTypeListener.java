/*
 * Button handler on the drive result screen that reopens the same trip as a bus route result.
 */
package com.lorrazo.bus.drive;

import android.view.View;

final class  BusRouteTypeListener implements View.OnClickListener{
    final DriveResultActivity activity;

    BusRouteTypeListener(DriveResultActivity activity) {
        this.activity=activity;
    }

    public final void onClick(View view) {
        DriveResultActivity.openRouteResult(activity, "BUSROUTE");
    }
}
