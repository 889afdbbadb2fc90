/*
 * On OK, reads the text field, stores its content on the activity and closes the dialog; the
 * button passed in is not kept.
 */
package com.gardarel.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Takes the typed place as the location of the problem.
 */
final class DetailsDialogOkListener implements View.OnClickListener {
	private final jiangsuComplainActivity activity;
	private final EditText content;
	private final Dialog dialog;

	DetailsDialogOkListener(jiangsuComplainActivity activity, EditText content, Button okButton, Dialog dialog) {
		this.activity = activity;
		this.content = content;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Blank input sets the location to "" and leaves the label showing its previous text.
		activity.occurLocation = content.getText().toString().trim();
		if (activity.occurLocation.length() > 0) {
			activity.locationText.setText(activity.occurLocation);
		}
		// The keyboard is hidden before the dialog is dismissed, while the field still has focus.
		activity.hideSoftInput(content);
		dialog.dismiss();
	}
}
