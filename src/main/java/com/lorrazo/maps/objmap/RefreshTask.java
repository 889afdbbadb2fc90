/*
 * Self-rescheduling runnable for ARMapActivity that works through the screen's handler.
 */
package com.lorrazo.maps.objmap;

/**
 * Asks for the AR labels to be redrawn each second; the first run also locates the viewer when
 * the screen came without a position.
 */
final class RefreshTask implements Runnable {
    private final ARMapActivity activity;
    private boolean asked;

    RefreshTask(ARMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // asked limits the location request to the first run of this task, even if the address is
        // still empty later.
        if (!asked && (activity.curAddress == null || activity.curAddress.length() == 0)) {
            activity.handler.post(activity::requestLocation);
        }
        asked = true;
        activity.handler.sendEmptyMessage(0);
        // Re-posts itself, so one run starts a refresh request every 1000 ms.
        activity.handler.postDelayed(this, 1000);
    }
}
