/*
 * A click makes the bus-line screen load its bus lines again through loadBusLines.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class ReloadClickListener implements
        android.view.View.OnClickListener {

    ReloadClickListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    public final void onClick(View view) {
        activity.loadBusLines();
    }

    final BellBusLineActivity activity;
}
