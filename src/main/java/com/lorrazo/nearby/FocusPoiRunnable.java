/*
 * Captures a key when made and, when run, hands it to focusPoi on the activity's map controller,
 * which is looked up at run time rather than when the runnable is made.
 */
package com.lorrazo.nearby;

/**
 * Selects the place with the key and centres the map on it.
 */
final class FocusPoiRunnable implements Runnable {
    final NearbyMapActivity activity;
    private final String key;

    FocusPoiRunnable(NearbyMapActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public final void run() {
        activity.mapController.focusPoi(key);
    }
}
