/*
 * Returns a picked point to the screen that opened the nearby map. On click it puts the given key,
 * the activity's pickMode under "sORe", and the point's x and y into a result intent. It then sets
 * RESULT_OK and finishes the activity.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrazo.maps.nmap.GeoPoint2;

final class ResultClickListener implements View.OnClickListener {
    final BusNearbyMapActivity activity;
    private final String key;
    private final GeoPoint2 point;

    ResultClickListener(BusNearbyMapActivity activity, String key, GeoPoint2 point) {
        this.activity = activity;
        this.key = key;
        this.point = point;
    }

    @Override
    public final void onClick(View v) {
        Intent retIt = new Intent();
        retIt.putExtra("key", this.key);
        retIt.putExtra("sORe", this.activity.pickMode);
        retIt.putExtra("x", this.point.getX());
        retIt.putExtra("y", this.point.getY());
        this.activity.setResult(Activity.RESULT_OK, retIt);
        this.activity.finish();
    }
}
