/*
 * Builds an app URL that adds an arrival alert for the current station once a coordinate
 * conversion of the station's position finishes; a failed conversion shows a titled error message
 * instead.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.maps.objmap.CoordinateConverter;

final class MapBellCallback implements CoordinateConverter.Callback {
    final BusStationResultActivity activity;
    private final double originLat;
    private final double originLng;

    MapBellCallback(BusStationResultActivity busStationResultActivity, double lat, double lng) {
        this.activity = busStationResultActivity;
        this.originLat = lat;
        this.originLng = lng;
    }

    @Override
    public final void onConvertFailed(String error) {
        UserApp.showTitledMessage(this.activity, "获取坐标出错", error);
    }

    @Override
    public final void onConverted(double lat, double lng) {
        // Apply the conversion offset in the opposite direction to the origin point
        double flat = lat - this.originLat;
        double flng = lng - this.originLng;
        // The station name is URL-encoded, while the coordinates are appended as raw Double text.
        String bellUrl = "app://busbell/?action=add&from=busstation&bell_id=0"
                + "&bell_station_name=" + UrlUtil.encode(this.activity.controller.stationName)
                + "&bell_station_x=" + Double.toString(this.originLat - flat)
                + "&bell_station_y=" + Double.toString(this.originLng - flng);
        UserApp.openUrlFromView(this.activity, null, bellUrl);
    }
}
