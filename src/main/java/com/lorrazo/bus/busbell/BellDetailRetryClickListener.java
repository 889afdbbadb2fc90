package com.lorrazo.bus.busbell;

import android.view.View;

final class BellDetailRetryClickListener implements
        android.view.View.OnClickListener {
    /**
     * Retrying means saving the bell again.
     */
    public final void onClick(View view) {
        activity.saveBell();
    }

    BellDetailRetryClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
