package com.lorrazo.bus.busbell;

import android.view.View;

final class BellDetailRefreshClickListener implements
        android.view.View.OnClickListener {
    /**
     * Saves the bell, the same action as the retry button.
     */
    public final void onClick(View view) {
        activity.saveBell();
    }

    BellDetailRefreshClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
