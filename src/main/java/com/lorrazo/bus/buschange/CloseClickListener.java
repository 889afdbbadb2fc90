/*
 * Closes the nearby-map screen when its view is clicked, by finishing the activity it was built
 * for.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final BusNearbyMapActivity activity;

    CloseClickListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
