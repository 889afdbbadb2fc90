/*
 * Holds the map activity and forwards any click to its openArView, whichever view was clicked.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * Opens the AR view of the places shown.
 */
final class ArButtonClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    ArButtonClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.openArView();
    }
}
