/*
 * Click listener that flips the line controller's direction between "0" and "1", then reloads the
 * line.
 */
package com.lorrazo.bus.busline;

import android.view.View;

final class DirectionToggleListener implements View.OnClickListener {
    final BusLineResultActivity activity;

    DirectionToggleListener(BusLineResultActivity resultActivity) {
        activity = resultActivity;
    }

    @Override
    public final void onClick(View view) {
        BusLineController toggle = activity.lineController;
        // Any value other than "0", including an unexpected one, becomes "0".
        if(toggle.direction.equals("0")) {
            toggle.direction = "1";
        }
        else {
            toggle.direction = "0";
        }

        toggle.loadLine(true, true);
    }
}
