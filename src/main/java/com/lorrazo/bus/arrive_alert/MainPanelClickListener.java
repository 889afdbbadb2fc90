/*
 * Click handler that calls exitApp on its ArriveAlertMainActivity for any clicked view.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class MainPanelClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity owner;

    MainPanelClickListener(ArriveAlertMainActivity mainactivity) {
        owner = mainactivity;
    }

    public final void onClick(View view) {
        owner.exitApp();
    }
}
