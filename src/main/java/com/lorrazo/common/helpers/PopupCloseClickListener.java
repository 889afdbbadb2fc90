/*
 * Dismisses the popup it was built with when that popup is tapped.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A tap on the operation tip closes it.
 */
final class PopupCloseClickListener implements View.OnClickListener {
	private final PopupWindow popup;

	PopupCloseClickListener(Activity activity, PopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		// Dismissing a popup that is already closed has no effect.
		popup.dismiss();
	}
}
