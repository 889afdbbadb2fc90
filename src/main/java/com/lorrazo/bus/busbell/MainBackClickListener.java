/*
 * Back button handler of the bell main screen; it keeps only that activity and ignores the clicked
 * view.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class MainBackClickListener implements
        android.view.View.OnClickListener {
    public final void onClick(View view) {
        // Calls exitIfIdle on the main screen.
        activity.exitIfIdle();
    }

    MainBackClickListener(BellMainActivity bellmainactivity) {
        activity = bellmainactivity;
    }

    final BellMainActivity activity;
}
