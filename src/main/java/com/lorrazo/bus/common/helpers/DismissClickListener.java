/*
 * Cancel button of the clear-all confirmation: it only closes the dialog and leaves the history
 * untouched.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final CustomHistoryHelper helper;

    DismissClickListener(CustomHistoryHelper customHistoryHelper) {
        this.helper = customHistoryHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserApp.dismissDialog(dialog);
    }
}
