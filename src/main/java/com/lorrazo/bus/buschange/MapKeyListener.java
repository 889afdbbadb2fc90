/*
 * Lets the back key cancel the nearby map's running search while its dialog is shown. Back cancels
 * the search and, if a request URL was recorded, that request too, and the key is consumed. Other
 * keys return false and pass through.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.UrlUtil;

final class MapKeyListener implements DialogInterface.OnKeyListener {
    final BusNearbyMapActivity activity;

    MapKeyListener(BusNearbyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        BusNearbyMapActivity.cancelSearch(this.activity);
        if (this.activity.lastRequestUrl != null) {
            UrlUtil.cancelRequest(this.activity.lastRequestUrl);
        }
        return true;
    }
}
