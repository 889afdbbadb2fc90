/*
 * On click, empties the station input and gives it focus again so a new name can be typed.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

	final BusStationQueryActivity activity;

	ClearClickListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.stationEdit.setText(null);
		activity.stationEdit.requestFocus();
	}
}
