/*
 * Dialog button handler that calls remindLater on its ArriveAlertMainActivity, ignoring the dialog
 * and the button index passed in.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

final class MainConfirmDialogListener implements DialogInterface.OnClickListener {
    final ArriveAlertMainActivity owner;

    MainConfirmDialogListener(ArriveAlertMainActivity mainactivity) {
        owner = mainactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.remindLater();
    }
}
