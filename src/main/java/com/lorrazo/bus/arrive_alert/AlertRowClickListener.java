/*
 * BellListAdapter.getView creates one per row with the adapter and position; the tap reaches the
 * activity through the adapter's host field.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Opens the detail screen for the row index captured when this listener was created.
 */
final class AlertRowClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity.BellListAdapter holder;
    private final int index;

    AlertRowClickListener(ArriveAlertMainActivity.BellListAdapter bellListAdapter, int i) {
        holder = bellListAdapter;
        index = i;
    }

    public final void onClick(View view) {
        holder.host.openDetail(index);
    }
}
