/*
 * Reacts to broadcasts for the main bell screen by reading two optional extras, each handled on
 * its own. A non-empty "bellIds" starts the bell service, records station names for those
 * comma-separated IDs and then schedules a refresh. A non-empty "msglogs" is written to a newly
 * begun log section.
 */
package com.lorrazo.bus.busbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrazo.ba.ct.UrlUtil;

/**
 * 广播的监听器
 */
final class BellBroadcastReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String bellIds = bundle.getString("bellIds");
            if (bellIds != null && bellIds.length() > 0) {
                activity.startBellService();
                BellListCache.cacheStations(bellIds);
                activity.scheduleRefresh();
            }

            String msgLog = bundle.getString("msglogs");
            if (msgLog != null && msgLog.length() > 0) {
                UrlUtil.beginLog();
                UrlUtil.log("Bus Bell Logs");
                UrlUtil.log(msgLog);
            }
        }
    }

    BellBroadcastReceiver(BellMainActivity bellmainactivity) {
        super();
        activity = bellmainactivity;
    }

    final BellMainActivity activity;
}
