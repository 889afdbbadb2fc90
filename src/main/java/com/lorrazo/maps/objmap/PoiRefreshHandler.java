/*
 * Bound to the main looper, so a message sent from any thread makes ARMapActivity redraw its
 * labels on the main thread; the message's content is ignored.
 */
package com.lorrazo.maps.objmap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Redraws the AR labels on the main thread.
 */
final class PoiRefreshHandler extends Handler {
    private final ARMapActivity activity;

    PoiRefreshHandler(ARMapActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.updatePoiView();
    }
}
