/*
 * Zoom-out button handler that lowers the map zoom by one step while the current zoom is above 0.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

final class ZoomOutClickListener implements View.OnClickListener {
    private ObjMapHelper host;

    ZoomOutClickListener(ObjMapHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (host.mapView.getZoom() > 0) {
            host.mapView.setZoom2(host.mapView.getZoom() - 1);
        }
    }
}
