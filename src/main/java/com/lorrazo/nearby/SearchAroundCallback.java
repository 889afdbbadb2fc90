/*
 * Holds a point and a fallback address while an address lookup runs. On a result it opens
 * NearbyQueryActivity with the point as x and y and the resolved text as addrShort, falling back
 * to the stored address when the lookup gave none; street and city are not used. Cancel and error
 * only show a message.
 */
package com.lorrazo.nearby;

import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.AddressResolver;

/**
 * Opens the query screen centred on the point once its address is known.
 */
final class SearchAroundCallback implements AddressResolver.Callback {
    final NearbyMapActivity activity;
    private final String address;
    private final double lon;
    private final double lat;

    SearchAroundCallback(NearbyMapActivity activity, String address, double lon, double lat) {
        this.activity = activity;
        this.address = address;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final void onResult(String street, String resolved, String city) {
        Intent intent = new Intent(activity, NearbyQueryActivity.class);
        intent.putExtra("x", lon);
        intent.putExtra("y", lat);
        intent.putExtra("addrShort", resolved != null ? resolved : address);
        activity.startActivity(intent);
    }

    @Override
    public final void onCancel() {
        UserApp.showMessage(activity, "操作已中止");
    }

    @Override
    public final void onError(String message) {
        UserApp.showMessage(activity, message);
    }
}
