/*
 * Holds the query activity, but its onClick is empty, so attaching it adds no behaviour beyond the
 * field's own.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

/**
 * A tap on the end field only selects its text (the field's own behaviour).
 */
final class EndClickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    EndClickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}
