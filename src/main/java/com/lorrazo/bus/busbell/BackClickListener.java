/*
 * On click, closes the bus-line screen by finishing its activity.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class BackClickListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        activity.finish();
    }

    BackClickListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    final BellBusLineActivity activity;
}
