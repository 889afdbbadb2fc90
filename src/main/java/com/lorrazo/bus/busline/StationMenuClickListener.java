/*
 * Reaches the result activity through the NextBusRemindListener that created it and works on the
 * station list and line controller kept there.
 */
package com.lorrazo.bus.busline;

import android.content.DialogInterface;

import com.lorrazo.bus.busstation.BusStationInfo;

/**
 * Handles the two-item menu for the station at position. Item 0 opens that station's results, and
 * item 1 shares the line.
 */
final class StationMenuClickListener implements DialogInterface.OnClickListener {
    final NextBusRemindListener controller;
    /**
     * Captured when the dialog is built, so the menu acts on the tapped row even if another row is
     * selected later.
     */
    private final int position;

    StationMenuClickListener(NextBusRemindListener listener, int position) {
        controller = listener;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Does nothing when the activity has no station list.
        if(controller.activity.stations != null) {
            // which is the index in the item array; any other value does nothing.
            switch(which) {
                case 0:
                    BusStationInfo station = controller.activity.stations.get(position);
                    BusLineController lineController = controller.activity.lineController;
                    // Uses the controller's cityName, which falls back to the app's city when no
                    // QueryCityName extra was given.
                    lineController.openStationResult(lineController.cityName, station.name);
                    break;
                case 1: {
                    controller.activity.lineController.shareHelper.share();
                    break;
                }
            }
        }
    }
}
