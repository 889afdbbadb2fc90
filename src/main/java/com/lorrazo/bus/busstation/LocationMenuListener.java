/*
 * Handles a choice from the station location menu: one label starts a device location lookup,
 * another opens a map picker, and any other label is used as the station name.
 */
package com.lorrazo.bus.busstation;

import android.content.Intent;

import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.maps.objmap.MapHost;
import com.lorrazo.maps.objmap.SelectMapPointActivity;

final class LocationMenuListener implements ConnectionHelper.MenuListener {
    final BusStationQueryController owner;

    LocationMenuListener(BusStationQueryController ctrl) {
        this.owner = ctrl;
    }

    @Override
    public final void onMenuItemSelected(ConnectionHelper.MenuItem mi) {
        // A null item is ignored, and labels are matched by exact text, so the menu strings must
        // equal these literals.
        if (mi != null) {
            if (mi.getText().equals("使用我的位置附近")) {
                LocationCallback locationCallback = new LocationCallback(this.owner);
                MapHost.requestLocation(this.owner.activity, locationCallback);
            } else if (mi.getText().equals("从地图上选取附近")) {
                Intent intent = new Intent(this.owner.activity, SelectMapPointActivity.class);
                intent.putExtra("title", "选择地点");
                // The picked point comes back through the activity's result callback under request
                // code 3001.
                this.owner.activity.startActivityForResult(intent, 3001);
            } else {
                // Any other label is taken as a location name and passed to setStationName.
                this.owner.activity.setStationName(mi.getText());
            }
        }
    }
}
