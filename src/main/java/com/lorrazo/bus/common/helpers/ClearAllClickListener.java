/*
 * Confirm button of the clear-all dialog: it deletes each history item in the given list one by
 * one, then refreshes the helper and closes the dialog.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.HistoryItem;

import java.util.List;

final class ClearAllClickListener implements DialogInterface.OnClickListener {
    final CustomHistoryHelper helper;
    private final List historyList;

    ClearAllClickListener(CustomHistoryHelper customHistoryHelper, List list) {
        this.helper = customHistoryHelper;
        this.historyList = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Items are deleted individually rather than through clearAll, and the list must hold
        // HistoryItem objects or the cast fails.
        for (int i = 0; i < this.historyList.size(); i++) {
            ((HistoryItem) this.historyList.get(i)).delete();
        }
        this.helper.refresh();
        UserApp.dismissDialog(dialog);
    }
}
