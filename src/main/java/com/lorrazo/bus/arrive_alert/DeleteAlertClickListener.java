/*
 * On click, asks the user to confirm deleting the alert map given at construction. Only the
 * positive button acts, through DeleteAlertConfirmListener; the negative button has no listener
 * and just closes the dialog.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.AlertDialog;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class DeleteAlertClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final Map alarmAt;

	DeleteAlertClickListener(ArriveAlertDetailActivity arrivealertdetailactivity, Map map) {
		activity = arrivealertdetailactivity;
		alarmAt = map;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = UserApp.createDialogBuilder(this.activity);
		builder.setTitle("温馨提示");
		builder.setMessage("确定要删除此到站提醒吗？");
		// Passes itself so the confirm listener can reach the activity through parent.
		builder.setPositiveButton("删除", new DeleteAlertConfirmListener(
				this, alarmAt));
		builder.setNegativeButton("取消", null);
		UserApp.showDialog(builder.create());
	}
}
