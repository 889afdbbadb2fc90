/*
 * Stores each tick or untick from the multi-choice dialog into the boolean array given at
 * construction. The dialog item position is the array index, so the array must be at least as long
 * as the item list.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

final class AlarmDayMultiChoiceListener implements
		android.content.DialogInterface.OnMultiChoiceClickListener {
	final ArriveAlertDetailActivity activity;
	private final boolean[] aryAlarmDays;

	AlarmDayMultiChoiceListener(ArriveAlertDetailActivity arrivealertdetailactivity,
			boolean[] aflag) {
		activity = arrivealertdetailactivity;
		aryAlarmDays = aflag;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i, boolean flag) {
		this.aryAlarmDays[i] = flag;
	}
}
