/*
 * Toggles the SlidingDrawer with id poiDrawer in the activity it was built with. That activity's
 * layout must contain such a drawer, or the lookup and cast fail.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.view.View;
import android.widget.SlidingDrawer;

import com.lorrazo.maps.R;

/**
 * Opens the screen's list drawer, or closes it when it is open.
 */
class ListButtonListener implements View.OnClickListener {
    private final Activity activity;

    ListButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.poiDrawer);
        // A hidden drawer counts as closed, so one click both shows it and opens it.
        if (drawer.getVisibility() == View.VISIBLE && drawer.isOpened()) {
            drawer.close();
        } else {
            drawer.setVisibility(View.VISIBLE);
            drawer.open();
        }
    }
}
