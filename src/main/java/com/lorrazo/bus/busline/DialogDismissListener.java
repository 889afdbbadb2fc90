package com.lorrazo.bus.busline;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener// 弹出框关闭
{
	final BusLineDialog dialog;

	DialogDismissListener(BusLineDialog paramBusLineDialog)
	{
		dialog = paramBusLineDialog;
	}
	
	@Override
	public final void onDismiss(DialogInterface paramDialogInterface) {
		// Every way the dialog can close goes to the dialog's own handler.
		dialog.onDismissed();
	}
}
