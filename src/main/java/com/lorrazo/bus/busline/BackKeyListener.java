package com.lorrazo.bus.busline;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener// 弹出框监听返回按钮
{
	final BusLineDialog dialog;

	BackKeyListener(BusLineDialog paramBusLineDialog)
	{
		dialog = paramBusLineDialog;
	}

	@Override
	public final boolean onKey(DialogInterface paramDialogInterface,
			int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = false;
		// Key code 4 is KEYCODE_BACK; cancel the query and return true so the dialog skips its own
		// back handling.
		if (paramInt == 4) {
			dialog.service.cancel();
			bool = true;
		}
		return bool;
	}
}
