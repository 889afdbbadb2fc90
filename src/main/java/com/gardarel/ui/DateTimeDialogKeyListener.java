/*
 * Consumes the search key so it does not act on the dialog; every other key gets the default
 * handling.
 */
package com.gardarel.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DateTimeDialogKeyListener implements DialogInterface.OnKeyListener {
	DateTimeDialogKeyListener(jiangsuComplainActivity activity) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
