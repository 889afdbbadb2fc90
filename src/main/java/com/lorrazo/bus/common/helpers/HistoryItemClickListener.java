/*
 * Passes the row position of a tapped history item to the helper's data source, which recalls that
 * entry. The position must match the order in which the history list was shown.
 */
package com.lorrazo.bus.common.helpers;

import android.view.View;
import android.widget.AdapterView;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final CustomHistoryHelper helper;

    HistoryItemClickListener(CustomHistoryHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        helper.dataSource.onRecallHistory(position);
    }
}
