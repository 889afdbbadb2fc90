/*
 * Receives the result of a coordinate conversion and, on success, starts the activity's nearby
 * search task with the converted x and y as strings; a null point only shows an error message.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

final class CoordinateConvertListener implements CoordResolver.ConvertListener {
    final BusNearbyMapActivity activity;

    CoordinateConvertListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConverted(GeoPoint2 point) {
        if (point != null) {
            // The task takes x first, then y, as decimal strings.
            this.activity.new NearbySearchTask().execute(new String[]{Double.toString(point.getX()), Double.toString(point.getY())});
        } else {
            UserApp.showMessage("出现错误: 转换坐标失败");
        }
    }
}
