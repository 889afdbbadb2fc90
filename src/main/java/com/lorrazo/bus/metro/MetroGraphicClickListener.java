/*
 * Starts the network-map screen on a tap. The bundle carries a title, map type "0" and the
 * station, which stays null for the whole-network map.
 */
package com.lorrazo.bus.metro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * Opens the network map, marking the station when one is given.
 */
final class MetroGraphicClickListener implements View.OnClickListener {
    final Activity activity;
    private final String station;

    MetroGraphicClickListener(Activity activity, String station) {
        this.activity = activity;
        this.station = station;
    }

    @Override
    public final void onClick(View view) {
        Bundle b = new Bundle();
        // With no station the fixed map title is used; otherwise the station name becomes the
        // title.
        b.putString("title", station == null ? "地铁线网图" : station);
        b.putString("mapType", "0");
        b.putString("station", station);
        UserApp.showActivity(activity, MetroGraphicViewActivity.class, false, b);
    }
}
