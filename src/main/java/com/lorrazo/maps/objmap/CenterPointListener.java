/*
 * Handles a coordinate conversion result for CommonMapActivity by centring the map on the point; a
 * null result only shows an error message.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

/**
 * Centres the map on the converted point, one level below the closest zoom, and keeps that as the
 * view to restore.
 */
final class CenterPointListener implements CoordResolver.Callback {
    private final CommonMapActivity activity;

    CenterPointListener(CommonMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResolved(GeoPoint2 point) {
        if (point == null) {
            UserApp.showMessage(activity, "出现错误: 转换坐标失败");
            return;
        }
        // One level below the maximum zoom: with a maximum of 19 the map goes to 18.
        int zoom = activity.mapController.mapView.getMaxZoom() - 1;
        // The point and zoom are saved before the move, so the stored view matches where the map
        // is sent.
        ObjMapHelper.savePosition(point, zoom);
        activity.mapController.moveTo(point.getLonE6(), point.getLatE6(), zoom);
    }
}
