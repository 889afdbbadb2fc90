/*
 * Receives location updates from a LocationTracker for ObjMapHelper: each update is copied into
 * the helper's lastPoint and then passed on unchanged to the helper's mapListener, if one is set.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;

final class MapEventListener implements LocationTracker.LocationCallback {
    private ObjMapHelper host;

    MapEventListener(ObjMapHelper host) {
        this.host = host;
    }

    @Override
    public final void onFirstLocation(GeoPoint2 point) {
        host.lastPoint = new GeoPoint2(point.getLon(), point.getLat());
        if (host.followSelected) {
            host.mapView.animateTo2(host.lastPoint);
            // Only the first update moves the map, and only in follow mode; the zoom is raised to
            // defaultZoom but never lowered, so a closer user zoom stays.
            if (host.mapView.getZoom()<host.defaultZoom) {
                host.mapView.setZoom2(host.defaultZoom);
            }
        }
        if (host.mapListener != null)
            host.mapListener.onFirstLocation(point);
    }

    @Override
    public final void onLocationStopped() {
        if (host.mapListener != null)
            host.mapListener.onLocationStopped();
    }

    @Override
    public final void onLocationChanged(GeoPoint2 point) {
        host.lastPoint = new GeoPoint2(point.getLon(), point.getLat());
        if (host.mapListener != null)
            host.mapListener.onLocationChanged(point);
    }
}
