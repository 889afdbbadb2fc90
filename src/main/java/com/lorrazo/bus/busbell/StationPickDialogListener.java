/*
 * Handles a pick from the station dialog, whose flat list holds three ArrayMap entries per
 * station. It closes the dialog and hands the first value of each of the three entries to
 * setStation.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;

final class StationPickDialogListener implements
        android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserApp.dismissDialog(dialogInterface);
        // Picking index 2 reads entries 6, 7 and 8, so the list must hold at least 3 × (i + 1)
        // entries.
        activity.setStation(
                BellDetailActivity.firstValue((ArrayMap) list
                        .get(i * 3)), BellDetailActivity
                        .firstValue((ArrayMap) list
                                .get(i * 3 + 1)),
                BellDetailActivity.firstValue((ArrayMap) list
                        .get(i * 3 + 2)));
    }

    StationPickDialogListener(BellDetailActivity belldetailactivity,
            List<?> list) {
        activity = belldetailactivity;
        this.list = list;
    }

    private final List<?> list;
    final BellDetailActivity activity;
}
