/*
 * Receives a one-off location for ARMapActivity, stores it as the current position and redraws the
 * labels. Cancelling is ignored, and errors are shown as a toast.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

/**
 * Makes the located position the AR view's viewpoint.
 */
final class NearPoiCallback implements LocationHelper.LocationCallback {
    private final ARMapActivity activity;

    NearPoiCallback(ARMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocated(double x, double y, String address, String cityName) {
        activity.curX = x;
        activity.curY = y;
        // A null or empty address falls back to a fixed label, so the viewpoint always has a name.
        activity.curAddress = address == null || address.length() == 0 ? "我的位置" : address;
        activity.updatePoiView();
    }

    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onError(String msg) {
        UserApp.showToast(activity, msg);
    }
}
