/*
 * Connects the shared history list to the route panel: the helper calls back with a row position
 * or a reload request, and both calls are passed through the panel and its activity. The position
 * indexes the same historyItems list that the helper shows.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

/**
 * A tapped history entry fills both places (with their coordinates) and runs the query again.
 */
final class PanelLoadListener implements QueryHistoryHelper.DataSource {
    final RouteInputPanel panel;

    PanelLoadListener(RouteInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onRecallHistory(int position) {
        HistoryItem h = (HistoryItem) panel.helper.historyItems.get(position);
        // The text goes in before the tag because the start field's watcher clears the tag on
        // every text change; the reverse order would drop the saved coordinates.
        panel.activity.startEdit.setText(h.startName);
        // remark and extra hold the start and end "x,y" that saveHistory wrote, so the lookup can
        // use them instead of searching by name.
        panel.activity.startEdit.setTag(h.remark);
        panel.activity.endEdit.setText(h.endName);
        panel.activity.endEdit.setTag(h.extra);
        panel.activity.search(h.startName, h.endName);
    }

    @Override
    public final void onReloadHistory() {
        panel.refresh(panel.activity.getModuleName());
    }
}
