/*
 * Click handler holding the bell detail activity; it ignores the clicked view, so it can be
 * attached to any view.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class BellDetailConfirmClickListener implements
        android.view.View.OnClickListener {
    /**
     * Saves the bell, the same action as the save button.
     */
    public final void onClick(View view) {
        activity.saveBell();
    }

    BellDetailConfirmClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
