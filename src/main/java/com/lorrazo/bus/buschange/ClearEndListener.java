/*
 * Each tap empties the end field; like any setText, this fires the field's text watchers.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class ClearEndListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    ClearEndListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.endEdit.setText("");
    }
}
