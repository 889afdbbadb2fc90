/*
 * Passes search-layer move requests straight to ObjMapHelper.moveTo, which recentres and then
 * rezooms the map.
 */
package com.lorrazo.maps.objmap;

final class MoveForwarder implements SearchLayer.MoveListener {
    private ObjMapHelper host;

    MoveForwarder(ObjMapHelper host) {
        this.host = host;
    }

    @Override
    public final void onMove(int lon, int lat, int zoom) {
        host.moveTo(lon, lat, zoom);
    }
}
