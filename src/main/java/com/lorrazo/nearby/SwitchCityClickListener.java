/*
 * Unlike CitySwitchClickListener, this listener hands the clicked view as well as the map activity
 * to UserApp.openUrl with the switchcity link.
 */
package com.lorrazo.nearby;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * Opens the city switch.
 */
final class SwitchCityClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    SwitchCityClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        UserApp.openUrl(activity, view, "act://switchcity/");
    }
}
