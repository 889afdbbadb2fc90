/*
 * Fills the start field with the fixed my-location label and moves focus to the end field for the
 * next input.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class GpsClickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    GpsClickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startEdit.setText("我的位置");
        activity.endEdit.requestFocus();
    }
}
