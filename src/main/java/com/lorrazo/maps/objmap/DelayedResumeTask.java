/*
 * Selects the map centre only when nothing is selected yet and the map reports a centre, so it
 * never replaces a point the user already picked.
 */
package com.lorrazo.maps.objmap;

/**
 * Once the map has settled after resuming, offers its centre as the point to pick.
 */
final class DelayedResumeTask implements Runnable {
    private final SelectMapPointActivity activity;

    DelayedResumeTask(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.selectedPoint == null && activity.mapController.mapView.getCenter2() != null) {
            activity.onPointSelected(activity.mapController.mapView.getCenter2());
        }
    }
}
