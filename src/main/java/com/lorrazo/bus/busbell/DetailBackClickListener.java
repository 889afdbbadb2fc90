/*
 * On click, asks the bell detail screen to close through its closeScreen method instead of
 * finishing it directly.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class DetailBackClickListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        activity.closeScreen();
    }

    DetailBackClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
