// Stand-in for the Baidu map SDK's coordinate conversion (com.baidu.mapapi.utils.CoordinateConvert).
// The app works in one coordinate space, so the conversion is the identity.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
    public static GeoPoint fromGcjToBaidu(GeoPoint point) {
        return point;
    }
}
