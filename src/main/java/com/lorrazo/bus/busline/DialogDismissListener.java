package com.lorrazo.bus.busline;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener// 弹出框关闭
{
	final BusLineController controller;

	DialogDismissListener(BusLineController lineController)
	{
		controller = lineController;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Every way the dialog can close goes to the controller's own handler.
		controller.onDismissed();
	}
}
