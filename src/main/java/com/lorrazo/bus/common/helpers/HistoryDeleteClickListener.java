/*
 * Acts on a picked row of the history delete menu, after closing the menu and resetting the shared
 * delete-dialog flag.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

import java.util.List;

final class HistoryDeleteClickListener implements DialogInterface.OnClickListener {
    final HistoryLongClickListener parent;
    private final List historyList;

    HistoryDeleteClickListener(HistoryLongClickListener historyLongClickListener, List list) {
        this.parent = historyLongClickListener;
        this.historyList = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserApp.dismissDialog(dialog);
        QueryHistoryHelper.deleteDialogShown = false;
        // The first entry clears everything, the others map to history items
        if (which == 0) {
            // Clear-all goes through a second confirmation dialog instead of deleting at once.
            this.parent.helper.confirmClearAll(this.historyList);
            return;
        }
        ((HistoryItem) this.historyList.get(which - 1)).delete();
        this.parent.helper.refresh();
    }
}
