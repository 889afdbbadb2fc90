/*
 * Click handler that, like MainAddClickListener, calls addBell on its ArriveAlertMainActivity.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class MainRefreshClickListener implements View.OnClickListener {
    final ArriveAlertMainActivity owner;

    MainRefreshClickListener(ArriveAlertMainActivity mainactivity) {
        owner = mainactivity;
    }

    public final void onClick(View view) {
        owner.addBell();
    }
}
