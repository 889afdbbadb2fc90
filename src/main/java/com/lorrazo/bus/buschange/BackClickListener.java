/*
 * Back button of the plan detail screen: each tap simply finishes that activity.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final BusChangeDetailActivity activity;

    BackClickListener(BusChangeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
