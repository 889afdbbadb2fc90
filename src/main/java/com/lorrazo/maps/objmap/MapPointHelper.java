/*
 * Adapts AddressResolver.Callback to AddressResolver.Listener by forwarding each of the three
 * outcomes to the matching method, passing the street, address and city, or the message,
 * unchanged. The class cannot be instantiated.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;

/**
 * AddressResolver for the Listener callback.
 */
public final class MapPointHelper {
    private MapPointHelper() {
    }

    public static void resolve(Activity activity, double x, double y, final AddressResolver.Listener listener) {
        AddressResolver.resolve(activity, x, y, new AddressResolver.Callback() {
            public void onResult(String street, String address, String city) {
                listener.onResolved(street, address, city);
            }

            public void onCancel() {
                listener.onResolveCancelled();
            }

            public void onError(String message) {
                listener.onResolveFailed(message);
            }
        });
    }
}
