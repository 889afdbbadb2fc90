/*
 * Receives the QQ user info reply and forwards it as a what 0 Message to owner.handler, where
 * UserInfoHandler reads it. Errors show a message and close the dialog.
 */
package com.lorrazo.sina_qq_login;

import android.os.Message;

final class QqInfoListener implements com.tencent.tauth.b {
	final QqLoginHelper owner;

	QqInfoListener(QqLoginHelper helper) {
		this.owner = helper;
	}

	@Override
	public final void a(Object response) {
		Message msg = new Message();
		msg.obj = response;
		msg.what = 0;
		this.owner.handler.sendMessage(msg);
	}

	@Override
	public final void a(com.tencent.tauth.d uiError) {
		MessageUtil.showMessage(this.owner.activity, "onError: " + uiError.c);
		MessageUtil.dismissDialog();
	}

	@Override
	public final void a_() {
	}
}
