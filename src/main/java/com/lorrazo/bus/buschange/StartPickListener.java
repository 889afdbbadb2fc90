/*
 * Each tap asks the activity's queryController for the place options in pick mode 1, which
 * showLocationOptions titles as the start.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class StartPickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    StartPickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.queryController.showLocationOptions(1);
    }
}
