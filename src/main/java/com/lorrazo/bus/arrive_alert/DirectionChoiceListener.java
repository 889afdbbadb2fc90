/*
 * Applies the chosen direction. The item index becomes bus_dir, and the line view shows the line
 * with that direction's label.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class DirectionChoiceListener implements android.content.DialogInterface.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final String line;
	private final String[] busDirsArr;

	DirectionChoiceListener(ArriveAlertDetailActivity arrivealertdetailactivity, String s,
			String[] as) {
		activity = arrivealertdetailactivity;
		line = s;
		busDirsArr = as;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		UserApp.dismissDialog(dialoginterface);
		activity.alarmInfo.put("bus_dir", Integer.toString(i));
		activity.lineView
				.setText((new StringBuilder(String.valueOf(line))).append("(")
						.append(busDirsArr[i]).append(")").toString());

		activity.alarmInfo.put("stno", "0");
		activity.alarmInfo.put("towhere", this.activity.lineView.getText()
				.toString());

		// When opened from a bus station, the stations for the new direction are loaded. Otherwise
		// the station view prompts the user to pick a station.
		if (!this.activity.fromBusStation)
			activity.stationView.setText("请选择站点");
		else
			activity.loadStations(line, String.valueOf(i));
	}
}
