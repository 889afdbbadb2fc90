/*
 * Feeds location updates into the bell service: the first fix and each later change both go to
 * lookupLocation, while the end of tracking is ignored.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker.LocationCallback;

/**
 * 地图服务事件监听器
 */
final class BusBellMapListener implements LocationCallback {
    final BusBellService service;

    BusBellMapListener(BusBellService bellservice) {
        service = bellservice;
    }

    @Override
    public final void onFirstLocation(GeoPoint2 geopoint) {
        service.lookupLocation(geopoint);
    }

    @Override
    public final void onLocationChanged(GeoPoint2 geopoint) {
        service.lookupLocation(geopoint);
    }

    @Override
    public final void onLocationStopped() {

    }
}
