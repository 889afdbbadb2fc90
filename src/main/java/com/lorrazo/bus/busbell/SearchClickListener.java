/*
 * Checks the line held in the detail screen's bell data, then loads the stations for that line and
 * the stored direction.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * 搜索功能点击监听回调
 */
final class SearchClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {
        String line = (String) activity.bellData.get("line");
        // A null, empty or placeholder "获取线路" line only shows a message, and no stations are
        // loaded.
        if (line == null || "获取线路".equals(line) || line.length() == 0) {
            UserApp.showMessage(activity, "线路不能不空");
        } else {
            // The direction is sent as a decimal string, so 1 becomes "1".
            int dir = com.lorrazo.ba.ct.ValueConverter.toInt(activity.bellData.get("bus_dir"));
            activity.loadStations(line, String.valueOf(dir));
        }
    }

    SearchClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
