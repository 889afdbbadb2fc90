/*
 * Closes the no-real-time-service alert held in BusLineQueryHelper.dialog, reaching it through its
 * RouteDataListener. It clears the field even when the dialog is already gone.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final RouteDataListener owner;

    DismissDialogListener(RouteDataListener listener) {
        this.owner = listener;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
        if (owner.owner.dialog != null && owner.owner.dialog.isShowing()) {
            UserApp.dismissDialog(owner.owner.dialog);
        }
        owner.owner.dialog = null;
    }
}
