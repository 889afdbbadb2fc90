/*
 * Forwards a click to the detail activity's saveAlert and keeps no state of its own.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class ConfirmClickListener implements
		android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	ConfirmClickListener(
			ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.saveAlert();
	}
}
