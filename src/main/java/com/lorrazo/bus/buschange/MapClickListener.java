/*
 * Any tap on the view this listener is set on asks the activity's queryController for the place
 * options in pick mode 2.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    MapClickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.queryController.showLocationOptions(2);
    }
}
