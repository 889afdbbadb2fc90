/*
 * Saves one row of the station screen as a favourite line when its collect button is tapped. The
 * line is read from the activity's lines by the position captured when the row was bound.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class AddFavoriteClickListener implements View.OnClickListener {
    final BusStationResultActivity_wuxi.ResultAdapter adapter;
    private final int position;

	AddFavoriteClickListener(BusStationResultActivity_wuxi.ResultAdapter resultAdapter, int position) {
        adapter = resultAdapter;
        this.position = position;
    }

    @Override
    public final void onClick (View v) {
		// The saved station name is this screen's stationName, not the line's own, together with
		// the line's direction and station index.
		adapter.activity.requestHelper.addFavoriteLine(adapter.activity.lines.get(position).lineName, adapter.activity.lines.get(position).direction, String.valueOf(adapter.activity.lines.get(position).getStationIndex()), adapter.activity.stationName);
		adapter.activity.requestHelper.toolbarHelper.refresh();
		// Redrawing re-runs bindFavorite, so the row now shows as collected and gets a
		// FavoriteClickListener instead.
		adapter.notifyDataSetChanged();
    }
}
