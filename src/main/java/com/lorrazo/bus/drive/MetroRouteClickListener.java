/*
 * Button handler on the drive query screen that opens the metro route query screen, started from
 * the clicked view's context with no extras.
 */
package com.lorrazo.bus.drive;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.metro.MetroRouteQueryActivity;

final class  MetroRouteClickListener implements View.OnClickListener{
    final DriveQueryActivity activity;

    MetroRouteClickListener(DriveQueryActivity driveQueryActivity) {
        this.activity=driveQueryActivity;
    }

    public final void onClick(View view) {
        UserApp.openActivity(view.getContext(), MetroRouteQueryActivity.class, true, null);
    }
}
