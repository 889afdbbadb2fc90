/*
 * Click handler that closes the station result activity it was built with, by calling finish on
 * it.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final BusStationResultActivity activity;

    FinishClickListener(BusStationResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
