/*
 * Wraps activity.refreshAll in a Runnable so it can be run from a posted or scheduled task.
 */
package com.lorrazo.autotraffic.main;

final class BusStationRefreshRunnable implements Runnable {
    final BusStationResultActivity_wuxi activity;

	BusStationRefreshRunnable(BusStationResultActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
		activity.refreshAll();
	}
}
