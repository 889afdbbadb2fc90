/*
 * A runnable that dismisses the popup when it runs.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Closes the operation tip when its time is up.
 */
final class PopupTimeoutTask implements Runnable {
	private final Activity activity;
	private final PopupWindow popup;

	PopupTimeoutTask(Activity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void run() {
		// Does nothing when the popup is already closed, for example by a tap, or when the screen
		// is finishing.
		if (popup.isShowing() && !activity.isFinishing())
			popup.dismiss();
	}
}
