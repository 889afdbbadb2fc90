/*
 * Receives the outcome of a location request and writes the found address into the station edit
 * field, keeping the coordinates in the field's tag; cancellation and failure only show a message.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

final class LocationCallback implements LocationHelper.Listener {
    final BusStationQueryController owner;

    LocationCallback(BusStationQueryController ctrl) {
        this.owner = ctrl;
    }

    @Override
    public final void onLocated(double lat, double lon, String addrInfo, String streetView) {
        if (addrInfo == null || addrInfo.length() == 0) {
            addrInfo = "我的位置";
        }
        this.owner.activity.stationEdit.setText(addrInfo);
        // The tag holds "lat,lon" as plain decimal text, e.g. 31.5 and 120.3 give "31.5,120.3".
        String sxy = Double.toString(lat) + "," + Double.toString(lon);
        this.owner.activity.stationEdit.setTag(sxy);
    }

    @Override
    public final void onCancelled() {
        UserApp.showMessage(this.owner.activity, "操作已中止");
    }

    @Override
    public final void onFailed(String errMsg) {
        UserApp.showMessage(this.owner.activity, errMsg);
    }
}
