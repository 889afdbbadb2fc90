/*
 * Forwards every tap to BellBusLineActivity's static searchLine with the activity stored at
 * construction; the view is unused.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class LineSearchClickListener implements android.view.View.OnClickListener {
    /**
     * Runs the line search of the bus line screen.
     */
    public final void onClick(View view) {
        BellBusLineActivity.searchLine(activity);
    }

    LineSearchClickListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    final BellBusLineActivity activity;
}
