package com.lorrazo.bus.busline;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener// 弹出框监听返回按钮
{
	final BusLineController controller;

	BackKeyListener(BusLineController lineController)
	{
		controller = lineController;
	}

	@Override
	public final boolean onKey(DialogInterface dialog,
			int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back cancels the query and returns true so the dialog skips its own back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			controller.service.cancel();
			handled = true;
		}
		return handled;
	}
}
