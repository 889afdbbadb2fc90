/*
 * Converts a point through a new CoordResolver on each call. It reports the result's x and y on
 * CoordinateConverter.Callback, or a fixed failure message when the resolver returns null.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;

import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

/**
 * Converts a point in the server's coordinates to the map's.
 */
public final class MapLocator {
    public void locate(Activity activity, double x, double y, final CoordinateConverter.Callback callback) {
        new CoordResolver(activity, (CoordResolver.Callback) point -> {
            if (point == null) {
                callback.onConvertFailed("转换坐标失败");
            } else {
                callback.onConverted(point.getX(), point.getY());
            }
        }).convert(new GeoPoint2(x, y));
    }
}
