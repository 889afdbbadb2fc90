/*
 * Starts NearbyQueryActivity with the activity's current longitude and latitude as x and y; unlike
 * SearchAroundCallback it sends no addrShort.
 */
package com.lorrazo.nearby;

import android.content.Intent;
import android.view.View;

/**
 * Opens the query screen around the device's position.
 */
final class TitleRightClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    TitleRightClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(activity, NearbyQueryActivity.class);
        intent.putExtra("x", activity.curLon);
        intent.putExtra("y", activity.curLat);
        activity.startActivity(intent);
    }
}
