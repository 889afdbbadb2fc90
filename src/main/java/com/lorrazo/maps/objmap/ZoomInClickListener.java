/*
 * Zoom-in button handler that raises the map zoom by one step, stopping at the view's maximum zoom
 * level.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

final class ZoomInClickListener implements View.OnClickListener {
    private ObjMapHelper host;

    ZoomInClickListener(ObjMapHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (host.mapView.getZoom() < host.mapView.getMaxZoom()) {
            host.mapView.setZoom2(host.mapView.getZoom() + 1);
        }
    }
}
