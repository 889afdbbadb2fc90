/*
 * Dispatches messages to ArriveAlertMainActivity by code: 1001 shows the arrival dialog, 1 updates
 * loading, 2 initializes data, and any other code is ignored.
 */
package com.lorrazo.bus.arrive_alert;

import android.os.Handler;
import android.os.Message;

final class MainMessageHandler extends Handler {
    final ArriveAlertMainActivity activity;

    MainMessageHandler(ArriveAlertMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 1001) {
            ArriveAlertMainActivity.showArrivalDialog(this.activity);
        } else if (msg.what == 1) {
            this.activity.updateLoading();
        } else if (msg.what == 2) {
            this.activity.initData();
        }
    }
}
