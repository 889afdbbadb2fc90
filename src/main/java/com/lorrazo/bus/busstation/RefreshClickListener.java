/*
 * Click handler that asks the station result activity to show its station on the map.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final BusStationResultActivity activity;

    RefreshClickListener(BusStationResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showStationOnMap();
    }
}
