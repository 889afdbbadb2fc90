/*
 * Closes the route result screen when its view is clicked, by finishing the activity it was built
 * for.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final BusChangeResultActivity activity;

    FinishClickListener(BusChangeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
