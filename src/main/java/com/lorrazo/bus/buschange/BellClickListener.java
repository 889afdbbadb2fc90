/*
 * Passes each tap to UserApp.execUrl with the bus bell app URL marked from=buschange, together
 * with the activity and the tapped view.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class BellClickListener implements View.OnClickListener {
    final BusChangeDetailActivity activity;

    BellClickListener(BusChangeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UserApp.execUrl(activity, v, "app://busbell/?from=buschange");
    }
}
