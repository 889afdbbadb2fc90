/*
 * Switches CommonMapActivity's map controller into follow mode on click; this listener never turns
 * follow mode off.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

/**
 * Makes the map follow the device's position.
 */
final class LocateButtonListener implements View.OnClickListener {
    private final CommonMapActivity activity;

    LocateButtonListener(CommonMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.mapController.setFollowMode(true);
    }
}
