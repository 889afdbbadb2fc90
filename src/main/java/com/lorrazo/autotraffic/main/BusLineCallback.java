/*
 * Copies next-bus results from a BusStationSearcher query into one BusLineInfo, updates its state
 * and time stamp, and refreshes the activity's list.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.bus.busline.BusLineInfo;

final class BusLineCallback implements BusStationSearcher.SearchCallback {
    final BusStationResultActivity_wuxi activity;
    private final BusLineInfo busLine;
    
	BusLineCallback(BusStationResultActivity_wuxi activity, BusLineInfo busLine) {
        this.activity = activity;
		this.busLine = busLine;
    }

    @Override
    public final void onNextBusLoaded(int currentIndex, String nextBus) {
        this.busLine.nextStationNum = currentIndex;
        busLine.nextBusInfo = nextBus;
        // On success, states 1 and 4 both become 3. Any other state is left unchanged.
        if (this.busLine.state == 1) {
            this.busLine.state = 3;
        } else if (this.busLine.state == 4) {
            this.busLine.state = 3;
        }
        this.busLine.updateTime = System.currentTimeMillis();
        activity.refreshAdapter();
    }

    @Override
    public final void onIndexChanged(int index) {
        // This is called from the query's background thread, so it only stores the index and does
        // not touch any views.
        busLine.setStationIndex(index);
    }

    @Override
    public final void onFailed() {
        // On failure, state 1 becomes 2 and state 4 becomes 3. updateTime is set on failure just
        // as on success.
        if (busLine.state == 1) {
            busLine.state = 2;
        } else if (busLine.state == 4) {
            busLine.state = 3;
        }
        busLine.updateTime = System.currentTimeMillis();
        activity.refreshAdapter();
    }
}
