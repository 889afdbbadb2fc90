/*
 * Finishes SelectMapPointActivity on click; no point is converted or returned here.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

/**
 * Leaves the point picker without a point.
 */
final class CloseClickListener implements View.OnClickListener {
    private final SelectMapPointActivity activity;

    CloseClickListener(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
