/*
 * Hands SelectMapPointActivity's current selected point to convertAndReturn when the bubble is
 * clicked; the conversion and the return happen there.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

/**
 * Tapping the bubble returns the picked point.
 */
final class PopupClickListener implements View.OnClickListener {
    private final SelectMapPointActivity activity;

    PopupClickListener(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.convertAndReturn(activity.selectedPoint);
    }
}
