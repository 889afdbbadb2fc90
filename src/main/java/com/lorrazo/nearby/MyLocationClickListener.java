/*
 * On any click, calls the activity's locateMe with both of its flags set to true, whichever view
 * was clicked.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * Locates the device, with progress, and centres the map on it.
 */
final class MyLocationClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    MyLocationClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.locateMe(true, true);
    }
}
