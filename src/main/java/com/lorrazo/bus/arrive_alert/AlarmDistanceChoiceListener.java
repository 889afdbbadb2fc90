/*
 * Handles a tap on a distance item. It dismisses the dialog, shows the item text and stores a
 * trimmed copy under alarm_dist in alarmInfo. It then sets alertCountChosen.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.res.ResIds;

final class AlarmDistanceChoiceListener implements DialogInterface.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final String[] aryDistItems;

	AlarmDistanceChoiceListener(ArriveAlertDetailActivity arrivealertdetailactivity,
			String[] as) {
		activity = arrivealertdetailactivity;
		aryDistItems = as;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		UserApp.dismissDialog(dialoginterface);
		String s = this.aryDistItems[i];
		((TextView) activity.findViewById(ResIds.alarm_dist_text)).setText(s);
		// Drops the first two characters and the last one. For example, a four-character item
		// keeps only its third character. Items shorter than three characters make substring
		// throw.
		s = s.substring(2);
		s = s.substring(0, s.length() - 1);
		this.activity.alarmInfo.put("alarm_dist", s);
		this.activity.alertCountChosen = true;
	}
}
