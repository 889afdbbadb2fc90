/*
 * Asks the nearby-map activity's map helper to locate the device when its view is clicked, passing
 * true to locate.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class LocateClickListener implements View.OnClickListener {
    final BusNearbyMapActivity activity;

    LocateClickListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.mapHelper.locate(true);
    }
}
