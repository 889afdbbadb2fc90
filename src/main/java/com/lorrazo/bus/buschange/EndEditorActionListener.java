/*
 * Runs the query screen's onSearchClick for every editor action, whatever the actionId or key
 * event. Returning true marks the action handled, so the keyboard's default action for it does not
 * run.
 */
package com.lorrazo.bus.buschange;

import android.view.KeyEvent;
import android.widget.TextView;

final class EndEditorActionListener implements TextView.OnEditorActionListener {
    final BusChangeQueryActivity activity;

    EndEditorActionListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BusChangeQueryActivity.onSearchClick(activity, v);
        return true;
    }
}
