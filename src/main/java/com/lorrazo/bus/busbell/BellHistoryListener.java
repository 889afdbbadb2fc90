/*
 * Forwards query-history events to the bus-line screen: recalling an entry selects that index, and
 * a reload request reloads the history.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

/**
 * 历史查询结果监听器
 */
final class BellHistoryListener implements QueryHistoryHelper.HistoryListener {

    BellHistoryListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    @Override
    public final void onRecallHistory(int i) {
        activity.selectHistory(i);
    }

    @Override
    public final void onReloadHistory() {
        activity.loadHistory();
    }

    final BellBusLineActivity activity;

}
