/*
 * Empties the query activity's search input and puts focus back on it, so a new line name can be
 * typed at once.
 */
package com.lorrazo.bus.busline;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
	final BusLineQueryActivity activity;

	ClearClickListener(BusLineQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.searchInput.setText(null);
		activity.searchInput.requestFocus();
	}
}
