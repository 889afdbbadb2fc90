/*
 * Handles the confirm button of a remove-bell dialog: it dismisses the dialog, removes the given
 * bell map from the activity's alerts, and writes the alerts back through
 * ArriveAlertManager.syncAlertsToDb. It then refreshes the list, and any failure is logged instead
 * of thrown.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class BellRemoveDialogListener implements DialogInterface.OnClickListener {
    final ArriveAlertMainActivity owner;
    private final Map bell;

    BellRemoveDialogListener(ArriveAlertMainActivity mainactivity, Map map) {
        owner = mainactivity;
        bell = map;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        UserApp.dismissDialog(dialoginterface);
        try{
            owner.alerts.remove(bell);
            ArriveAlertManager.syncAlertsToDb(owner.activity);
            owner.refreshList();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
