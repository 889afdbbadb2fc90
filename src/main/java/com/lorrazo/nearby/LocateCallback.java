/*
 * Receives the outcome of a location request for the map activity. Every outcome clears the
 * activity's locating flag. A fix also records longitude, latitude and address as the current
 * location, then either prompts to switch city or, if asked to, centres the map.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

/**
 * Takes the located position as the search centre. Located in another city, it offers once to
 * switch to that city (when switching is allowed); otherwise, when asked to, it centres the map.
 */
final class LocateCallback implements LocationHelper.LocationCallback {
    final NearbyMapActivity activity;
    private final boolean moveMap;

    LocateCallback(NearbyMapActivity activity, boolean moveMap) {
        this.activity = activity;
        this.moveMap = moveMap;
    }

    @Override
    public final void onLocated(final double x, final double y, String address, final String cityName) {
        activity.locating = false;
        activity.curLon = x;
        activity.curLat = y;
        activity.curLocAddr = address;
        UserApp app = UserApp.getApp();
        // All four must hold: a city name came back, it does not contain the current city's name
        // (so a located name that only adds a suffix to it counts as the same city), switching is
        // not configured off with "0", and the session value locationConfirm is the Integer 0; a
        // missing or other value skips the prompt.
        if (cityName != null && cityName.indexOf(app.getCurrentCityName()) < 0
                && !"0".equals(app.getConfig("APP_SETTINGS.CAN_SWITCH_CITY"))
                && Integer.valueOf(0).equals(app.getSessionValue("locationConfirm"))) {
            // Set before the dialog shows, so the prompt appears at most once per session whatever
            // the answer.
            app.putSessionValue("locationConfirm", 1);
            UserApp.showDialog(UserApp.createDialogBuilder(activity).setTitle("切换城市")
                    .setMessage("检测到你当前位置所在城市是“" + cityName + "”，是否要使“" + cityName + "”成为当前城市？")
                    .setPositiveButton("是", (dialog, which) -> activity.switchToCity(cityName, x, y))
                    .setNegativeButton("否", null).create());
        } else if (moveMap) {
            // Reached only when no prompt was shown; with the prompt the map is not centred even
            // when moveMap is set, and a yes passes the point to switchToCity.
            activity.centerMap(x, y);
        }
    }

    @Override
    public final void onCanceled() {
        activity.locating = false;
        UserApp.showToast(activity, "定位已取消");
    }

    @Override
    public final void onError(String msg) {
        activity.locating = false;
        UserApp.showMessage(activity, msg);
    }
}
