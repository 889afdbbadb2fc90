/*
 * Each tap empties the start field; like any setText, this fires the field's text watchers.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class ClearStartListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    ClearStartListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startEdit.setText("");
    }
}
