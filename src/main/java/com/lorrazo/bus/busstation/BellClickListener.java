/*
 * Opens the bell screen on each click by passing a fixed app URL, tagged as coming from the
 * station page, to UserApp.execUrl.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class BellClickListener implements View.OnClickListener {

	final BusStationQueryActivity activity;

	BellClickListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		UserApp.execUrl(activity, v, "app://busbell/?from=busstation");
	}
}
