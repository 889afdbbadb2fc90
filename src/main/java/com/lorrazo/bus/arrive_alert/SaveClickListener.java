/*
 * Forwards every tap on its view to the detail screen's saveAlert; the clicked view is ignored.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class SaveClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	SaveClickListener(
		ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.saveAlert();
	}
}
