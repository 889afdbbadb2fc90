/*
 * BellListAdapter.getView creates one per row. toggleEnabled flips the flag, saves through
 * ArriveAlertManager and redraws the list, so one tap covers all three steps.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Toggles the enabled flag of the row at the captured index, which is never updated afterwards.
 */
final class AlertSwitchClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity.BellListAdapter holder;
    private final int index;

    AlertSwitchClickListener(ArriveAlertMainActivity.BellListAdapter bellListAdapter, int i) {
        holder = bellListAdapter;
        index = i;
    }

    public final void onClick(View view) {
        holder.host.toggleEnabled(index);
    }
}
