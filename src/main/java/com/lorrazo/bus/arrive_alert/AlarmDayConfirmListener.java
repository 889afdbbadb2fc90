/*
 * Collects the days ticked in the day dialog when it is confirmed. It writes them to two places:
 * the day indexes, comma-joined, go under alert_day in the activity's alarmInfo, and the matching
 * weekdayNames entries go into the alarm day text view.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lorrazo.bus.res.ResIds;

final class AlarmDayConfirmListener implements android.content.DialogInterface.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final boolean[] aryAlarmDays;

	AlarmDayConfirmListener(ArriveAlertDetailActivity arrivealertdetailactivity, boolean[] aflag) {
		activity = arrivealertdetailactivity;
		aryAlarmDays = aflag;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The button index passed in is not used; i is reused as the day counter from 0.
		i = 0;
		String dayIndexes = new String();
		String dayNames = new String();
		do {
			// The loop ends only here, after the last index. For example, ticks at 0, 2 and 4
			// store "0,2,4". With no ticks, both strings are stored empty.
			if (i >= aryAlarmDays.length) {
				((TextView) activity.findViewById(ResIds.alarm_day_text))
						.setText(dayNames);
				activity.alarmInfo.put("alert_day",dayIndexes);
				return;
			}
			if (aryAlarmDays[i]) {
				// An empty index string marks the first ticked day, so that day gets no leading
				// comma.
				if (dayIndexes.length() == 0) {
					dayIndexes = String.valueOf(i);
					dayNames = ArriveAlertManager.weekdayNames[i];
				} else {
					dayIndexes = (new StringBuilder(String.valueOf(dayIndexes))).append(",")
							.append(i).toString();
					dayNames = (new StringBuilder(String.valueOf(dayNames))).append(",")
							.append(ArriveAlertManager.weekdayNames[i])
							.toString();
				}
			}
			i++;
		} while (true);
	}
}
