/*
 * Forwards any tap on its view to the detail screen's showAlertDaysPicker; the clicked view is not
 * used.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class AlertDaysClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	AlertDaysClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		// Opens the weekday picker.
		activity.showAlertDaysPicker();
	}
}
