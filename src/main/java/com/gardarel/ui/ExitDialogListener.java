/*
 * Dismisses the dialog and then finishes the activity; the handler argument is not kept.
 */
package com.gardarel.ui;

import android.content.DialogInterface;

/**
 * The result dialog's button: closes the form.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
	private final jiangsuComplainActivity activity;

	ExitDialogListener(jiangsuComplainActivity.MessageHandler handler, jiangsuComplainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed first so its window does not outlive the finishing activity.
		activity.finish();
	}
}
