package com.lorrazo.bus.busstation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

	final BusStationQueryController controller;

	DialogKeyListener(BusStationQueryController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onKey(DialogInterface dia, int keyId, KeyEvent ke) {
		// Back cancels the running query and consumes the key, so the dialog is not dismissed
		// here.
		if(keyId == KeyEvent.KEYCODE_BACK) {
			controller.manager.cancel();
			return true;
		}
		return false;
	}
}
