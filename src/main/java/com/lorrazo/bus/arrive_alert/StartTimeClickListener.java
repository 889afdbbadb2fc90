/*
 * Click handler for the detail screen's start-time control; it keeps only the activity and ignores
 * the clicked view.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class StartTimeClickListener implements View.OnClickListener {
    final ArriveAlertDetailActivity activity;

    StartTimeClickListener(ArriveAlertDetailActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Hands the click straight to the activity.
     */
    public final void onClick(View v) {
        this.activity.pickStartTime();
    }
}
