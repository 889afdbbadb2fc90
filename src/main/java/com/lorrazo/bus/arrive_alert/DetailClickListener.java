/*
 * Click handler that tells its ArriveAlertDetailActivity to exit, whichever view was clicked.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {
    final ArriveAlertDetailActivity owner;

    DetailClickListener(ArriveAlertDetailActivity ctbusdetailactivity) {
        owner = ctbusdetailactivity;
    }

    public final void onClick(View view) {
        owner.exit();
    }
}
