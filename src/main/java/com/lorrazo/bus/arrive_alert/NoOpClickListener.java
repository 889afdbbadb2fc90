/*
 * Click listener with an empty onClick, so clicks have no effect; the activity field is never
 * read.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class NoOpClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	NoOpClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
	}
}
