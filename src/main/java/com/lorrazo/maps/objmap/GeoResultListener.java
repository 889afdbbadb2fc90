/*
 * Receives a coordinate conversion result for a MapHost. It calls finishLocating first, then
 * passes the converted point, stored address and city to the host's callback. On a null point, it
 * reports the conversion error to that callback, or as an app message when no callback is set.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

final class GeoResultListener implements CoordResolver.Listener {
    private MapHost owner;
    private final String address;
    private final String city;

    GeoResultListener(MapHost mapHost, String address, String city) {
        this.owner = mapHost;
        this.address = address;
        this.city = city;
    }

    @Override
    public final void onResult(GeoPoint2 point) {
        // Runs before either branch, so the host leaves its locating step on success and on
        // failure alike.
        owner.finishLocating();
        if (point != null) {
            if (owner.callback != null)
                owner.callback.onLocated(point.getX(), point.getY(), address, city);
        } else {
            if (owner.callback != null)
        	owner.callback.onError("定位出现错误: 转换坐标失败");
            else
        	UserApp.showMessage("定位出现错误: 转换坐标失败");
         }
    }
}
