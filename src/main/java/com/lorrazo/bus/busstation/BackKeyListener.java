/*
 * Lets the Back key stop a running station query while its progress dialog is up, by cancelling
 * the owning query's service.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final StationQuery owner;

    BackKeyListener(StationQuery query) {
        this.owner = query;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back key cancels the running query
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys pass through.
            return false;
        }
        this.owner.queryService.cancel();
        // Returning true consumes the key, so the dialog's own Back handling does not also run.
        return true;
    }
}
