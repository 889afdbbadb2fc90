/*
 * Saves one row of the nearby list as a favourite line, finding the row in the activity's lines by
 * the position captured at bind time. Unlike the station screen's listener, it saves the line's
 * own stationName, since nearby rows come from different stations.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class RtAddFavoriteClickListener implements View.OnClickListener {
    final RtBusLineQueryActivity_wuxi.LineAdapter adapter;
    private final int position;

	RtAddFavoriteClickListener(RtBusLineQueryActivity_wuxi.LineAdapter lineAdapter, int position) {
        adapter = lineAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
		// Saves this row's line as a favorite with its current direction and station index, then
		// refreshes the helper and redraws the list.
		adapter.activity.requestHelper.addFavoriteLine(adapter.activity.lines.get(position).lineName, adapter.activity.lines.get(position).direction, String.valueOf(adapter.activity.lines.get(position).getStationIndex()), adapter.activity.lines.get(position).stationName);
		adapter.activity.requestHelper.toolbarHelper.refresh();
		adapter.notifyDataSetChanged();
    }
}
