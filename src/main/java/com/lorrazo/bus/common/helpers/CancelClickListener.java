/*
 * Cancel button of the history delete dialog: it closes the dialog and clears the shared
 * deleteDialogShown flag that the long-click handler set when opening it.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final HistoryLongClickListener parent;

    CancelClickListener(HistoryLongClickListener historyLongClickListener) {
        this.parent = historyLongClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserApp.dismissDialog(dialog);
        QueryHistoryHelper.deleteDialogShown = false;
    }
}
