/*
 * Handles the Weibo user info reply: a non-empty response is parsed and submitted as a "sina"
 * login with the user id saved by SinaLoginHelper. An empty response is ignored, and an error
 * hides progress and shows a retry message.
 */
package com.lorrazo.sina_qq_login;

import android.text.TextUtils;

import com.lorrazo.ba.ct.UserApp;
import com.sina.weibo.sdk.exception.WeiboException;

final class SinaUserInfoListener implements com.sina.weibo.sdk.net.c {
	final SinaLoginHelper sinaHelper;

	SinaUserInfoListener(SinaLoginHelper helper) {
		this.sinaHelper = helper;
	}

	@Override
	public final void a(String response) {
		if (!TextUtils.isEmpty(response)) {
			com.sina.weibo.sdk.openapi.a.a model = com.sina.weibo.sdk.openapi.a.a.a(response);
			this.sinaHelper.activity.submitLogin(String.valueOf(this.sinaHelper.userId), "sina", model.c);
		}
	}

	@Override
	public final void a(WeiboException e) {
		UserApp.hideProgress();
		UserApp.showMessage(this.sinaHelper.activity, "新浪授权失败,请重新登录");
		e.printStackTrace();
	}
}
