/*
 * Checks that a line has been chosen on the detail activity and, if so, loads its stations for the
 * stored direction.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

final class LineQueryClickListener implements View.OnClickListener {
    final ArriveAlertDetailActivity activity;

    LineQueryClickListener(ArriveAlertDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        String line = (String) this.activity.alarmInfo.get("line");
        // The placeholder line value given to new bells counts as no line, like null or empty.
        // With a valid line and fromBusStation set, the click does nothing.
        if (line != null && !"获取线路".equals(line) && line.length() != 0) {
            if (!this.activity.fromBusStation) {
                this.activity.loadStations(line, ValueConverter.asString(this.activity.alarmInfo.get("bus_dir")));
            }
        } else {
            UserApp.showMessage(this.activity, "请先选择线路");
        }

    }
}
