package com.lorrazo.bus.arrive_alert;

import android.view.View;
import android.widget.Toast;

final class AdvanceStopClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;

	AdvanceStopClickListener(ArriveAlertDetailActivity arrivealertdetailactivity) {
		activity = arrivealertdetailactivity;
	}

	@Override
	public final void onClick(View view) {
		// At station 0 there is no earlier stop, so a toast replaces the count picker.
		if (activity.stationNo <= 0) {
			Toast.makeText(activity, "没有站点可以提前",
					Toast.LENGTH_LONG).show();
		} else {
			activity.showAlertCountPicker();
		}
	}
}
