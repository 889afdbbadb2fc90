/*
 * Passes a tap on the map button to the line controller's map view.
 */
package com.lorrazo.bus.busline;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    final BusLineController lineController;

    MapClickListener(BusLineController lineController) {
        this.lineController = lineController;
    }

    @Override
    public final void onClick(View view) {
        // Nothing to draw until a line has loaded.
        if (lineController.lineData != null) {
            lineController.showOnMap();
        }
    }
}
