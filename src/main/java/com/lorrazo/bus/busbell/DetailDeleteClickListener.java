/*
 * Delete handler bound to one bell map at construction. The removal goes through activity.bells
 * and is persisted with BellListCache.save before finish, so the deletion is stored even though
 * the screen closes right after.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

import java.util.Map;

final class DetailDeleteClickListener implements View.OnClickListener {
    public final void onClick(View view) {
        // Removes the bell from the activity's list and persists at once, then closes the screen.
        activity.bells.remove(bell);
        BellListCache.save();
        activity.finish();
    }

    DetailDeleteClickListener(BellDetailActivity belldetailactivity, Map map) {
        activity = belldetailactivity;
        bell = map;
    }

    private final Map bell;
    final BellDetailActivity activity;
}
