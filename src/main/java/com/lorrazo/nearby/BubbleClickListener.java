/*
 * On click, searches around the activity's tapPoint as it stands at click time, passing null
 * first, then longitude, then latitude.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * Searches around the point the bubble stands on.
 */
final class BubbleClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    BubbleClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.searchAround(null, activity.tapPoint.getLon(), activity.tapPoint.getLat());
    }
}
