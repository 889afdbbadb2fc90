/*
 * Button handler on the drive result screen that reopens the same trip as a metro route result.
 */
package com.lorrazo.bus.drive;

import android.view.View;

final class  MetroRouteTypeListener implements View.OnClickListener{
    final DriveResultActivity activity;

    MetroRouteTypeListener(DriveResultActivity activity) {
        this.activity=activity;
    }

    public final void onClick(View view) {
        DriveResultActivity.openRouteResult(activity, "METROROUTE");
    }
}
