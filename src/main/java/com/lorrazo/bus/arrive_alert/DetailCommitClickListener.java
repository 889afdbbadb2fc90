package com.lorrazo.bus.arrive_alert;

import android.view.View;

/**
 * Opens the end-time picker.
 */
final class DetailCommitClickListener implements View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	DetailCommitClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.pickEndTime();
	}
}
