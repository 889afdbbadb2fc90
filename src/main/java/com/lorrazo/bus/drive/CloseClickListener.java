/*
 * Back-area handler that closes the drive result screen by finishing its activity.
 */
package com.lorrazo.bus.drive;

import android.view.View;

final class  CloseClickListener implements View.OnClickListener{
    final DriveResultActivity activity;

    CloseClickListener(DriveResultActivity activity) {
        this.activity=activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
