/*
 * Hides the keyboard, then passes the input's text together with the activity's current longitude,
 * latitude and address to searchPois, the coordinates turned into strings with String.valueOf.
 */
package com.lorrazo.nearby;

import android.view.View;

import com.lorrazo.common.ui.DisplayUtil;

/**
 * Searches the typed keywords around the located position.
 */
final class MapSearchClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    MapSearchClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DisplayUtil.hideSoftInput(view);
        activity.searchPois(activity.searchInput.getText().toString(), String.valueOf(activity.curLon),
                String.valueOf(activity.curLat), activity.curLocAddr);
    }
}
