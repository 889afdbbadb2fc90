/*
 * Clears the query's progress dialog reference on dismissal, so the finished task's null check
 * skips dismissing it again.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final RouteQuery owner;

    ProgressDismissListener(RouteQuery owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.owner.progressDialog = null;
    }
}
