/*
 * Bridges history events to the controller: a recall looks up the entry at the given position in
 * the manager's newest-first list, and a reload clears that list and the keyword before
 * refreshing.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.util.helpers.QueryHistoryHelper;

final class HistoryListener implements QueryHistoryHelper.HistoryEventListener {

	final BusStationQueryController controller;

	HistoryListener(BusStationQueryController controller) {
		this.controller = controller;
	}

	@Override
	public final void onRecallHistory(int position) {
		BusStationHistoryItem item = controller.manager.history.get(position);
		controller.recallStation(item.getStationName());
	}

	@Override
	public final void onReloadHistory() {
		controller.manager.history.clear();
		controller.keyword = "";
		controller.refresh();
	}
}
