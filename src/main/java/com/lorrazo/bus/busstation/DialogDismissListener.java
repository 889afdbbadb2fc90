/*
 * When the controller's dialog is dismissed, passes the controller to the static
 * BusStationQueryController.dismissDialog method.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

	final BusStationQueryController controller;

	DialogDismissListener(BusStationQueryController controller) {
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface arg0) {
		BusStationQueryController.dismissDialog(controller);
	}
}
