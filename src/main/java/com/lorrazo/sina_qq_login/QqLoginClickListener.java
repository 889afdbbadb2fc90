/*
 * Starts QQ login on click: shows a status message, then begins authorization through tencentAuth
 * with a QqAuthListener. When tencentInstance.b() is true, it calls tencentInstance.a instead.
 */
package com.lorrazo.sina_qq_login;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class QqLoginClickListener implements View.OnClickListener {
	final QqLoginHelper owner;

	QqLoginClickListener(QqLoginHelper helper) {
		this.owner = helper;
	}

	@Override
	public final void onClick(View v) {
		UserApp.showMessage(this.owner.activity, "正在启动QQ登录...");

		// tencentInstance is set in bindButton before this listener is attached, so it is non-null
		// by the first click.
		if (!QqLoginHelper.tencentInstance.b()) {
			QqAuthListener tencentLoginListener = new QqAuthListener(owner, owner);
			this.owner.tencentAuth.a(this.owner.activity, "all", tencentLoginListener, 
					"10000144", "10000144", "xxxx");
		} else {
			QqLoginHelper.tencentInstance.a(this.owner.activity);
		}
	}
}
