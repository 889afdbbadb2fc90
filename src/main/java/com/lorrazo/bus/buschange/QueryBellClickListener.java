/*
 * On click, hands the busbell link tagged from=buschange, together with the clicked view, to
 * UserApp.execUrl from the transfer query screen.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class QueryBellClickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    QueryBellClickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UserApp.execUrl(activity, v, "app://busbell/?from=buschange");
    }
}
