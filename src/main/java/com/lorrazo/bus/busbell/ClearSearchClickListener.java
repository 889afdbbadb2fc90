/*
 * On click, empties the line input of the bus-line screen and gives it focus again.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class ClearSearchClickListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        activity.lineInput.setText(null);
        activity.lineInput.requestFocus();
    }

    ClearSearchClickListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    final BellBusLineActivity activity;
}
