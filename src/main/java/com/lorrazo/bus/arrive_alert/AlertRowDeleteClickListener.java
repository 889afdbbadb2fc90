/*
 * BellListAdapter.getView creates one per row. confirmDelete only shows a dialog, so nothing is
 * removed unless the user confirms there.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Asks the host to confirm deleting the row at the index captured at construction.
 */
final class AlertRowDeleteClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity.BellListAdapter holder;
    private final int index;

    AlertRowDeleteClickListener(ArriveAlertMainActivity.BellListAdapter bellListAdapter, int i) {
        holder = bellListAdapter;
        index = i;
    }

    public final void onClick(View view) {
        holder.host.confirmDelete(index);
    }
}
