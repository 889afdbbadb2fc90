/*
 * Turns a tap in the station picker into a station choice on the detail activity.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.ArrayMap;

import java.util.List;

final class StationPickListener implements
		android.content.DialogInterface.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final List stations;

	StationPickListener(ArriveAlertDetailActivity arrivealertdetailactivity, List list) {
		activity = arrivealertdetailactivity;
		stations = list;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		UserApp.dismissDialog(dialoginterface);
		// The list holds three entries per station, so item i reads entries i*3, i*3+1 and i*3+2,
		// each reduced by firstValue. For example, item 1 reads entries 3, 4 and 5. The same index
		// is also stored as maxAlertNo.
		activity.onStationChosen(i, ArriveAlertDetailActivity
				.firstValue((ArrayMap) stations.get(i * 3)),
				ArriveAlertDetailActivity.firstValue((ArrayMap) stations
						.get(i * 3 + 1)), ArriveAlertDetailActivity
						.firstValue((ArrayMap) stations.get(i * 3 + 2)));
        activity.maxAlertNo = i;
	}
}
