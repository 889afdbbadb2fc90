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
        busLine.nearIndex = nearIndex;
        busLine.nextStationName = nextStationName;
        if (busLine.loadState == 1) {
            busLine.loadState = 3;
        } else if (busLine.loadState == 4) {
            busLine.loadState = 3;
        }
        activity.refreshAdapter();
    }

    @Override
    public final void onIndexChanged(int busIndex) {
        busLine.setBusIndex(busIndex);
    }

    @Override
    public final void onFailed() {
        if (busLine.loadState == 1) {
            busLine.loadState = 2;
        } else if (busLine.loadState == 4) {
            busLine.loadState = 3;
        }
        activity.refreshAdapter();
    }
}
