/*
 * Adapts AddressResolver.Callback to AddressResolver.ResolveListener, forwarding results,
 * cancellation and error messages unchanged. The class cannot be instantiated.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;

/**
 * AddressResolver for the ResolveListener callback.
 */
public final class PointResolver {
    private PointResolver() {
    }

    public static void resolve(Activity activity, double x, double y, final AddressResolver.ResolveListener listener) {
        AddressResolver.resolve(activity, x, y, new AddressResolver.Callback() {
            public void onResult(String street, String address, String city) {
                listener.onResolved(street, address, city);
            }

            public void onCancel() {
                listener.onCanceled();
            }

            public void onError(String message) {
                listener.onError(message);
            }
        });
    }
}
