/*
 * Runnable that re-queries stations through the activity's line controller, using the activity's
 * stored station name and position.
 */
package com.lorrazo.bus.busline;

final class DelayedRefreshTask implements Runnable {
    final BusLineResultActivity activity;

    DelayedRefreshTask(BusLineResultActivity resultActivity) {
        activity = resultActivity;
    }

    @Override
    public final void run() {
        // Does nothing once the activity is finishing.
        if(!activity.isFinishing()) {
            activity.lineController.queryStations(activity.stationName, activity.stationPosition, true);
        }
    }
}
