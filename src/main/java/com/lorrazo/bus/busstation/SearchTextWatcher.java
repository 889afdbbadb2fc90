/*
 * Shows the back button while the station field has text and hides it when the field is empty;
 * only onTextChanged does any work.
 */
package com.lorrazo.bus.busstation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

	final BusStationQueryActivity activity;

	SearchTextWatcher(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; GONE also removes the button from the layout, not
		// just from view.
		if (activity.stationEdit.getText().toString().length() > 0) {
			activity.backButton.setVisibility(View.VISIBLE);
		} else {
			activity.backButton.setVisibility(View.GONE);
		}
	}
}
