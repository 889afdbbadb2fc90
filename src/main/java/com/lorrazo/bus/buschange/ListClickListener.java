/*
 * Each tap just calls finish on the map activity; the clicked view is not used.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

/**
 * Back from the plan's map to the plan.
 */
final class ListClickListener implements View.OnClickListener {
    final BusChangeMapActivity activity;

    ListClickListener(BusChangeMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
