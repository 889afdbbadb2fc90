package com.lorrazo.bus.arrive_alert;

import android.view.View;

final class RefreshClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	RefreshClickListener(
		ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.saveAlert();
	}
}
