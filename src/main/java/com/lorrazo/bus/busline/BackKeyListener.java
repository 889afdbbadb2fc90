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
		// Back cancels the query and returns true so the dialog skips its own back handling.
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			dialog.service.cancel();
			bool = true;
		}
		return bool;
	}
}
