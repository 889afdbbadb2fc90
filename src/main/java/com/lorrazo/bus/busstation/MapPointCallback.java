/*
 * Receives the address resolved for a point picked on the map, shows its street text in the
 * station edit field, and stores the point's own coordinates in the field's tag rather than any
 * from the resolver.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.AddressResolver;

final class MapPointCallback implements AddressResolver.Listener {
    private final double lat;
    private final double lng;
    final BusStationQueryController owner;

    MapPointCallback(BusStationQueryController busStationQueryController, double lat, double lng) {
        this.owner = busStationQueryController;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final void onResolved(String addrInfo, String streetView, String errMsg) {
        // The errMsg argument is not read on this path.
        this.owner.activity.stationEdit.setText(streetView);
        // Coordinates come from the values given at construction, formatted as "lat,lng".
        String sxy = Double.toString(this.lat) + "," + Double.toString(this.lng);
        this.owner.activity.stationEdit.setTag(sxy);
    }

    @Override
    public final void onResolveCancelled() {
        UserApp.showMessage(this.owner.activity, "操作已中止");
    }

    @Override
    public final void onResolveFailed(String errMsg) {
        UserApp.showMessage(this.owner.activity, errMsg);
    }
}
