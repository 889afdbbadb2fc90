/*
 * Continues QQ login after authorization succeeds: when tencentInstance exists and its b() is
 * true, creates owner's user info client and requests info with a QqInfoListener.
 */
package com.lorrazo.sina_qq_login;

import com.tencent.connect.a_2;

final class QqAuthListener extends QqLoginHelper.AuthListener {
	final QqLoginHelper owner;

	QqAuthListener(QqLoginHelper outer, QqLoginHelper owner) {
		// AuthListener is an inner class, so it needs an enclosing QqLoginHelper, given here as
		// outer.
		outer.super();
		this.owner = owner;
	}

	@Override
	protected final void onAuthSuccess() {
		if (QqLoginHelper.tencentInstance != null && QqLoginHelper.tencentInstance.b()) {
			QqInfoListener infoListener = new QqInfoListener(owner);
			owner.userInfoClient = new a_2(this.owner.activity, QqLoginHelper.tencentInstance.a());
			owner.userInfoClient.a(infoListener);
		}
	}
}
