/*
 * On click, passes the busbell link tagged from=busline and the clicked view to UserApp.execUrl
 * from the line query screen.
 */
package com.lorrazo.bus.busline;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class BusBellClickListener implements View.OnClickListener {
	final BusLineQueryActivity activity;

	BusBellClickListener(BusLineQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		UserApp.execUrl(activity, v, "app://busbell/?from=busline");
	}
}
