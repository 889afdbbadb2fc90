/*
 * Receives broadcasts for ArriveAlertMainActivity and acts on two independent parts of the extras:
 * arrival data and log text. An intent without extras is ignored.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrazo.ba.ct.UrlUtil;

final class BellMessageReceiver extends BroadcastReceiver {
    final ArriveAlertMainActivity activity;

    BellMessageReceiver(ArriveAlertMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String ids = bundle.getString("bellIds");
            String busnos = bundle.getString("busnos");
            String dists = bundle.getString("distances");
            // Bells are reloaded before the alert text is updated and the arrival dialog
            // requested. A missing or empty id string skips all three, even when bus numbers or
            // distances are present.
            if (ids != null && ids.length() > 0) {
                this.activity.loadBells();
                ArriveAlertManager.updateStationAlertText(ids, dists, busnos, this.activity.activity);
                this.activity.requestArrivalDialog();
            }

            // Log text is handled whether or not bell ids came with it, and is written as a new
            // log under a fixed heading.
            String logs = bundle.getString("msglogs");
            if (logs != null && logs.length() > 0) {
                UrlUtil.beginLog();
                UrlUtil.log("Bus Bell Logs");
                UrlUtil.log(logs);
            }
        }

    }
}
