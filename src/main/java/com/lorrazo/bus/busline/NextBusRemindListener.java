/*
 * Starts the next-bus query through selectStation, then shows a two-item dialog titled with the
 * station name. StationMenuClickListener receives the choice together with the same position.
 */
package com.lorrazo.bus.busline;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;

/**
 * A tap on a station asks for its next bus and offers the station menu.
 */
final class NextBusRemindListener implements AdapterView.OnItemClickListener {
    final BusLineResultActivity activity;

    NextBusRemindListener(BusLineResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Must run first: it sets stationName, which the dialog title reads on the next line.
        activity.selectStation(position);
        AlertDialog.Builder builder = UserApp.createDialogBuilder(activity);
        builder.setTitle(activity.stationName);
        builder.setItems(new String[]{"查看经过该站的线路", "分享"}, new StationMenuClickListener(this, position));
        UserApp.showDialog(builder.create());
    }
}
