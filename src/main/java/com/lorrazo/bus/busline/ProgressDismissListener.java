/*
 * Dismiss listener that clears the controller's progress dialog reference once that dialog closes.
 */
package com.lorrazo.bus.busline;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final BusLineController controller;

    ProgressDismissListener(BusLineController lineController) {
        controller = lineController;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Nulling this drops the controller's reference to the closed dialog.
        controller.progressDialog = null;
    }
}
