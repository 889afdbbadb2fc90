/*
 * Click handler holding the bell detail activity; any view it is attached to triggers the same
 * saveBell call.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class BellDetailSaveClickListener implements
        android.view.View.OnClickListener {
    /**
     * Saves the bell, the same action as the confirm button.
     */
    public final void onClick(View view) {
        activity.saveBell();
    }

    BellDetailSaveClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
