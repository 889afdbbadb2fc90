package com.lorrazo.bus.busline;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final BusLineResultActivity activity;

    RefreshClickListener(BusLineResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A chosen station gets its next bus asked again; otherwise the line reloads past the cache.
        if (activity.stationListView.getCheckedItemPosition() >= 0) {
            activity.lineController.queryStations(activity.stationName, activity.stationPosition, false);
        } else {
            activity.lineController.loadLine(true, true);
        }
    }
}
