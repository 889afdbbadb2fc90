/*
 * Gives the query's non-cancelable progress dialog a back key action: it cancels the data
 * service's query and consumes the key, and this listener does not dismiss the dialog itself.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final RouteQuery owner;

    ProgressKeyListener(RouteQuery owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back key cancels the running query
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.owner.queryService.cancel();
            return true;
        }
        return false;
    }
}
