/*
 * Reacts to a device location on the nearby map. If the located city name does not contain the
 * current city name, it offers a city switch when the CAN_SWITCH_CITY setting parses to 1. In the
 * current city, or with no city name, it recentres on the helper's last point at zoom 17 and
 * searches around the located x and y.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.helpers.LocationHelper;
import com.lorrazo.maps.nmap.GeoPoint2;

final class NearbyLocationListener implements LocationHelper.LocationListener {
    final BusNearbyMapActivity activity;

    NearbyLocationListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocated(double x, double y, String address, String cityName) {
        int canSwitchCity = ValueConverter.IntParser.parse(UserApp.getInstance().getSetting("APP_SETTINGS.CAN_SWITCH_CITY"));
        // Located in another city: offer to switch if allowed, otherwise search around the current position
        if (cityName != null && cityName.indexOf(UserApp.getInstance().getCityName()) == -1) {
            // Any other setting value leaves a located point in another city with no dialog and no
            // search.
            if (canSwitchCity == 1) {
                // The "no" button has no listener, so it only closes the dialog; "yes" goes
                // through CitySwitchConfirmListener.
                UserApp.showDialog(UserApp.createDialogBuilder(this.activity).setTitle("切换城市").setMessage("检测到你当前位置所在城市是“" + cityName + "”，是否要使“" + cityName + "”成为当前城市？").setPositiveButton("是", new CitySwitchConfirmListener(this, cityName, x, y)).setNegativeButton("否", null).create());
            }
        } else {
            GeoPoint2 pt = this.activity.mapHelper.lastPoint;
            if (pt != null) {
                this.activity.mapHelper.mapView.setCenter(pt);
                this.activity.mapHelper.mapView.setZoom(17);
            }
            // The search uses the located coordinates even when lastPoint is null and the map was
            // not moved.
            this.activity.searchNearby(String.valueOf(x), String.valueOf(y), true);
        }
    }

    @Override
    public final void onCanceled() {
        UserApp.showToast(this.activity, "操作已中止");
    }

    @Override
    public final void onError(String msg) {
        UserApp.showToast(this.activity, msg);
    }
}
