/*
 * Handles the remind-later choice of the arrival dialog. Under a lock on
 * ArriveAlertManager.alertTextByBell, it clears the activity's alert dialog and marks each bell
 * with pending alert text by storing that bell's bus numbers under "remindlater". It then empties
 * the pending texts. After the lock, it syncs alerts to the database and sends a "remindlater" op
 * with the alerts JSON to BusArriveAlertService.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class RemindLaterClickListener implements DialogInterface.OnClickListener {
    final ArriveAlertMainActivity activity;

    RemindLaterClickListener(ArriveAlertMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The lock is held on the same map object that is read and cleared here, so its keys
        // cannot change between the loop and the clear.
        synchronized (ArriveAlertManager.alertTextByBell) {
            ArriveAlertMainActivity.clearAlertDialog(this.activity);
            // With nothing pending, the method returns before syncing, starting the service or
            // dismissing the dialog.
            if (ArriveAlertManager.alertTextByBell.size() == 0) {
                return;
            }

            // Pending ids with no matching bell are skipped. Each match is marked with the bus
            // numbers reported for it.
            for (String bellId : ArriveAlertManager.alertTextByBell.keySet()) {
                for (Map bell : this.activity.alerts) {
                    String id = (String) bell.get("ID");
                    if (bellId.equals(id)) {
                        bell.put("remindlater", ArriveAlertManager.busNosByBell.get(id));
                        break;
                    }
                }
            }

            // Clearing here means the next remind-later click does not mark these bells again.
            ArriveAlertManager.alertTextByBell.clear();
        }

        ArriveAlertManager.syncAlertsToDb(this.activity.activity);
        Intent mIntent = new Intent(this.activity, BusArriveAlertService.class);
        mIntent.putExtra("op", "remindlater");
        mIntent.putExtra("bells", ArriveAlertManager.getAlertsJson());
        this.activity.startService(mIntent);
        UserApp.dismissDialog(dialog);
    }
}
