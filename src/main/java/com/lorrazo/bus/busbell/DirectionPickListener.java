/*
 * Handles a pick from the direction dialog: it stores the chosen index, shows the line name
 * followed by the chosen direction in parentheses, and resets the station text so a station must
 * be chosen again.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

/**
 * 方向选择监听器
 */
final class DirectionPickListener implements
        android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserApp.dismissDialog(dialogInterface);
        // Index 1 is stored as "1", the value SearchClickListener later reads back through toInt.
        activity.bellData.put("bus_dir", Integer.toString(i));
        activity.lineText.setText((new StringBuilder(String
                .valueOf(lineName))).append("(").append(directions[i])
                .append(")").toString());
        activity.stationText.setText("请选择站点");
    }

    DirectionPickListener(BellDetailActivity belldetailactivity,
            String s, String as[]) {
        activity = belldetailactivity;
        lineName = s;
        directions = as;
    }

    private final String lineName;
    private final String directions[];
    final BellDetailActivity activity;
}
