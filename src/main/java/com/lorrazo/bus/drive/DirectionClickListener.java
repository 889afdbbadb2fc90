/*
 * Switch-area handler that swaps start and end and searches the driving route again.
 */
package com.lorrazo.bus.drive;

import android.view.View;

final class  DirectionClickListener implements View.OnClickListener{
    final DriveResultActivity activity;

    DirectionClickListener(DriveResultActivity activity) {
        this.activity=activity;
    }

    public final void onClick(View view) {
        activity.reverseRoute();
    }
}
