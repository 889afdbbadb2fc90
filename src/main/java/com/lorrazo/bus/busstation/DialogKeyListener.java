/*
 * Turns the back key on the dialog into a cancel of the manager's running query; returning true
 * consumes the key, and other keys pass through.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

	final BusStationQueryController controller;

	DialogKeyListener(BusStationQueryController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			controller.manager.cancel();
			return true;
		}
		return false;
	}
}
