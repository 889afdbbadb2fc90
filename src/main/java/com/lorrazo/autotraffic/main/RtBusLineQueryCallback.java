/*
 * Search callback bound to one BusLineInfo row. It writes the next-bus result or a failure into
 * the row's state and then refreshes the list adapter; index changes only update the row's station
 * index.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.bus.busline.BusLineInfo;

// 实时公交查询结果回调
final class RtBusLineQueryCallback implements BusStationSearcher.SearchCallback {
    final RtBusLineQueryActivity_wuxi activity;
    private final BusLineInfo busLine;

    RtBusLineQueryCallback(RtBusLineQueryActivity_wuxi activity, BusLineInfo busLine) {
        this.activity = activity;
        this.busLine = busLine;
    }

    @Override
    public final void onNextBusLoaded(int nearIndex, String nextStationName) {
        busLine.nextStationNum = nearIndex;
        busLine.nextBusInfo = nextStationName;
        // States 1 and 4 both move to 3 on success; any other state is kept.
        if (busLine.state == 1) {
            busLine.state = 3;
        } else if (busLine.state == 4) {
            busLine.state = 3;
        }
        activity.refreshAdapter();
    }

    @Override
    public final void onIndexChanged(int busIndex) {
        // Does not refresh the adapter; the change shows on the next refresh.
        busLine.setStationIndex(busIndex);
    }

    @Override
    public final void onFailed() {
        // On failure 1 becomes 2 and 4 becomes 3, so a row in state 4 reaches 3 whether the search
        // succeeds or fails.
        if (busLine.state == 1) {
            busLine.state = 2;
        } else if (busLine.state == 4) {
            busLine.state = 3;
        }
        activity.refreshAdapter();
    }
}
