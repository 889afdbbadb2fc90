/*
 * On a long press of any history row, opens a delete menu built from the whole history list, with
 * a cancel button, and sets the shared deleteDialogShown flag that the cancel and item handlers
 * reset.
 */
package com.lorrazo.bus.common.helpers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

import java.util.List;

final class HistoryLongClickListener implements AdapterView.OnItemLongClickListener {
    final CustomHistoryHelper helper;
    private final List historyList;

    HistoryLongClickListener(CustomHistoryHelper historyHelper, List list) {
        this.helper = historyHelper;
        this.historyList = list;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        QueryHistoryHelper.deleteDialogShown = true;
        AlertDialog.Builder dialog = UserApp.createDialogBuilder(this.helper.activity);
        dialog.setTitle("历史记录删除");
        // The pressed position is not used; the menu offers every entry, and its order must match
        // the which-1 mapping in HistoryDeleteClickListener.
        dialog.setItems(CustomHistoryHelper.getDeleteItems(this.historyList), new HistoryDeleteClickListener(this, this.historyList));
        dialog.setPositiveButton("取消", new CancelClickListener(this));
        UserApp.showDialog(dialog.create());
        // Returning false reports the long press as not consumed.
        return false;
    }
}
