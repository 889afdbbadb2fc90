/*
 * Reverse-geocodes a point given in degrees through MKSearch and reports the outcome on a
 * Callback. The other two interfaces carry the same three outcomes under other method names, for
 * callers that adapt to them. The class cannot be instantiated.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Finds the address of a point (x longitude, y latitude) with the map SDK's reverse geocoder. The
 * callbacks get the street-level text, the full address (the one to show) and the city.
 */
public final class AddressResolver {
    public interface Callback {
        void onResult(String street, String address, String city);

        void onCancel();

        void onError(String message);
    }

    public interface Listener {
        void onResolved(String street, String address, String city);

        void onResolveCancelled();

        void onResolveFailed(String message);
    }

    public interface ResolveListener {
        void onResolved(String street, String address, String city);

        void onCanceled();

        void onError(String message);
    }

    private AddressResolver() {
    }

    public static void resolve(Context context, double x, double y, final Callback callback) {
        // The SDK point takes latitude first, both in rounded microdegrees: x 116.397 and y 39.908
        // become GeoPoint(39908000, 116397000).
        new MKSearch((info, error) -> {
            // Any nonzero error code is reported with one fixed message, and the code itself is
            // not passed on.
            if (error != 0) {
                callback.onError("无法获取该点的地址");
            } else {
                callback.onResult(info.street, info.strAddr, info.city);
            }
        }).reverseGeocode(new GeoPoint((int) Math.round(y * 1e6), (int) Math.round(x * 1e6)));
    }
}
