/*
 * Whenever the nearby map's progress dialog is dismissed, clears the activity's reference to it
 * through a static helper.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;

final class MapDismissListener implements DialogInterface.OnDismissListener {
    final BusNearbyMapActivity activity;

    MapDismissListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BusNearbyMapActivity.clearProgressDialog(this.activity);
    }
}
