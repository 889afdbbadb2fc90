/*
 * Keeps only the detail activity and forwards every tap to its pickEndTime; the clicked view is
 * not used.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Opens the end-time picker.
 */
final class EndTimeClickListener implements View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	EndTimeClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.pickEndTime();
	}
}
