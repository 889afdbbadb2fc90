package com.lorrazo.autotraffic.main;

final class BusStationRefreshRunnable implements Runnable {
    final BusStationResultActivity_wuxi activity;

	BusStationRefreshRunnable(BusStationResultActivity_wuxi activity2) {
        activity = activity2;
    }

    @Override
    public final void run() {
		// Wraps refreshAll so it can be scheduled as a Runnable.
		activity.refreshAll();
	}
}
