/*
 * Closes the choice dialog, then searches for the station at the chosen index of
 * controller.choices, so that array must match the items shown.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class DialogChoiceListener implements DialogInterface.OnClickListener {

	final BusStationQueryController controller;

	DialogChoiceListener(BusStationQueryController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UserApp.closeDialog(dialog);
		String station = controller.choices[which];
		controller.activity.search(station);
	}
}
