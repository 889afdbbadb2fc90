/*
 * Turns a converted coordinate into an offset from the point that was sent for conversion, and
 * passes that offset with the route data to the map activity to show the stations.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

import org.json.JSONArray;

final class CoordinateConvertRouteListener implements CoordResolver.ConvertListener {
    final BusNearbyMapActivity activity;
    private final GeoPoint2 origin;
    private final JSONArray routes;

    CoordinateConvertRouteListener(BusNearbyMapActivity activity, GeoPoint2 origin, JSONArray routes) {
        this.activity = activity;
        this.origin = origin;
        this.routes = routes;
    }

    @Override
    public final void onConverted(GeoPoint2 point) {
        if (point != null) {
            // Offset between the converted point and the original one
            double lon = point.getX() - this.origin.getX();
            double lat = point.getY() - this.origin.getY();
            BusNearbyMapActivity.showStations(this.activity, this.routes, lon, lat);
            return;
        }
        // A null point means the conversion failed, and no stations are shown.
        UserApp.showMessage("出现错误: 处理坐标失败");
    }
}
