package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class ToggleClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	ToggleClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		// Opens the weekday picker.
		activity.showAlertDaysPicker();
	}
}
