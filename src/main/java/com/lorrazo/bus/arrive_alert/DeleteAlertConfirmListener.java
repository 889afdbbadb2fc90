/*
 * Carries out a confirmed delete: it removes the alert map from the activity's alarm list, syncs
 * the store, then closes the detail screen.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class DeleteAlertConfirmListener implements android.content.DialogInterface.OnClickListener {
	final DeleteAlertClickListener parent;
	private final Map alarmAt;

	DeleteAlertConfirmListener(DeleteAlertClickListener deletealertclicklistener, Map map) {
		parent = deletealertclicklistener;
		alarmAt = map;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		UserApp.dismissDialog(dialoginterface);
		try {
			// Removal matches the map with equals. Any failure is only printed, so finish is
			// skipped and the screen stays open.
			parent.activity.alarmList.remove(alarmAt);
			ArriveAlertManager.syncAlertsToDb(parent.activity.activity);
			parent.activity.finish();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
