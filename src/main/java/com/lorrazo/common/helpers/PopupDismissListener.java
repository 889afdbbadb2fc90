/*
 * Dismiss callback for popups from PopupHelper.showPopup; it does nothing.
 */
package com.lorrazo.common.helpers;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	@Override
	public void onDismiss() {}
};
