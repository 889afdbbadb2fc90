/*
 * Runs on the UI thread through MessageUtil.showMessage. Before showing a new short toast, it
 * cancels any toast still held in the shared MessageUtil.toast field, so new messages replace old
 * ones instead of queueing.
 */
package com.lorrazo.sina_qq_login;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	private final Activity activity;
	private final String message;

	ToastRunnable(Activity context, String message) {
		this.activity = context;
		this.message = message;
	}

	@Override
	public final void run() {
		if (MessageUtil.toast != null) {
			MessageUtil.toast.cancel();
			MessageUtil.toast = null;
		}
		MessageUtil.toast = Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT);
		MessageUtil.toast.show();
	}
}
