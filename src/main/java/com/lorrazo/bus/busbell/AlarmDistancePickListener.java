/*
 * Handles a pick from the alarm-distance dialog: it closes the dialog, stores the chosen text
 * minus its last character under "alarm_dist" in the activity's bell data, then shows that value
 * in space_tv with 米 appended.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;

/**
 * 提醒距离改变监听器
 */
final class AlarmDistancePickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserApp.dismissDialog(dialogInterface);
        String distance = distances[i];
        // Drops the final character, so an entry "300米" is stored as "300" and shown again as
        // "300米".
        distance = distance.substring(0, distance.length() - 1);
        activity.bellData.put("alarm_dist", distance);
        ((TextView) activity.findViewById(R.id.space_tv)).setText((new StringBuilder(String.valueOf((String) activity.bellData
                .get("alarm_dist")))).append("米").toString());
    }

    AlarmDistancePickListener(BellDetailActivity belldetailactivity,
            String as[]) {
        activity = belldetailactivity;
        distances = as;
    }

    private final String distances[];
    final BellDetailActivity activity;
}
