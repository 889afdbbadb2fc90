/*
 * Click handler that calls addBell on its ArriveAlertMainActivity for any clicked view.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class MainAddClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity owner;

    MainAddClickListener(ArriveAlertMainActivity mainactivity) {
        owner = mainactivity;
    }

    public final void onClick(View view) {
        owner.addBell();
    }
}
