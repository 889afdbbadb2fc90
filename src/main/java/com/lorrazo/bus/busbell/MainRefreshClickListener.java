/*
 * A click calls openAddBell on the main bell activity; nothing is refreshed here.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class MainRefreshClickListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        activity.openAddBell();
    }

    MainRefreshClickListener(BellMainActivity bellmainactivity) {
        activity = bellmainactivity;
    }

    final BellMainActivity activity;
}
