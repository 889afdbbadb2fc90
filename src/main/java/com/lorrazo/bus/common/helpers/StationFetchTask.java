package com.lorrazo.bus.common.helpers;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busstation.BusStationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the lines for a station on a worker thread. The results reach the UI only through
 * owner.handler.
 */
final class StationFetchTask implements Runnable {
    final BusLineQueryHelper owner;
    private final BusStationManager stationService;
    private final String busName;

    StationFetchTask(BusLineQueryHelper busLineQueryHelper, BusStationManager stationService,
                     String name) {
        this.owner = busLineQueryHelper;
        this.stationService = stationService;
        this.busName = name;
    }

    public final void run() {
        // A failed lookup shows as no lines instead of ending the worker thread with the exception.
        List list;
        try {
            list = stationService.queryStation(UserApp.getInstance().getCityCode(), busName, "op").lines;
        } catch (RuntimeException e) {
            list = new ArrayList();
        }
        // A fresh list is filled and only then replaces stationNames, so names from an earlier
        // query never carry over and the handler never reads a list still being filled.
        List names = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            names.add(((BusLineInfo) list.get(i)).lineName);
            System.out.println(((BusLineInfo) list.get(i)).lineName + "");
        }
        owner.stationNames = names;
        // Sent only after the list is complete, so the handler always sees the full result.
        owner.handler.sendEmptyMessage(0);

    }
}
