/*
 * Each tap is forwarded to the static BusChangeQueryActivity.onSearchClick with this listener's
 * activity and the tapped view.
 */
package com.lorrazo.bus.buschange;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final BusChangeQueryActivity activity;

    SearchClickListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BusChangeQueryActivity.onSearchClick(activity, v);
    }
}
