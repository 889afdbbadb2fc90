/*
 * Each tap copies the plan text this detail screen was started with into a new bundle, adds the
 * listener's fixed mode and opens BusChangeMapActivity with it. The extra's key is reused as it
 * stands, so both screens read the same spelling.
 */
package com.lorrazo.bus.buschange;

import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * A step's icon on the plan detail: opens the plan on the map in that step's mode (0 the walk to the first
 * station, 1 the walk from the last station, 2 the ride).
 */
final class StepMapClickListener implements View.OnClickListener {
    final BusChangeDetailActivity activity;
    final int mode;

    StepMapClickListener(BusChangeDetailActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // If the intent carries no plan, null is passed on.
        bundle.putString("bus_exchang_plan", activity.getIntent().getStringExtra("bus_exchang_plan"));
        bundle.putInt("mode", mode);
        UserApp.openActivity(activity, BusChangeMapActivity.class, false, bundle);
    }
}
