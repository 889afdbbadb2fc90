package com.lorrazo.bus.busline;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    final BusLineDialog lineDialog;

    MapClickListener(BusLineDialog lineDialog) {
        this.lineDialog = lineDialog;
    }

    @Override
    public final void onClick(View view) {
        // Nothing to draw until a line has loaded.
        if (lineDialog.lineData != null) {
            lineDialog.showOnMap();
        }
    }
}
