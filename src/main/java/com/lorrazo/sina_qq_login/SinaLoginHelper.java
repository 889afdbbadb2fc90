/*
 * Drives the Weibo path after authorization. SinaAuthListener parses the returned bundle; when
 * that yields a usable token, it records the numeric user id and requests that user's info, and
 * the reply goes to SinaUserInfoListener. userId is the state both listeners share.
 */
package com.lorrazo.sina_qq_login;

import android.os.Bundle;

import com.lorrazo.ba.ct.UserApp;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 处理新浪登录
 * 
 */
public final class SinaLoginHelper {

	private com.sina.weibo.sdk.net.c weiboListener = new SinaUserInfoListener(this);
	LoginActivity_wuxi activity;
	long userId;

	public SinaLoginHelper(LoginActivity_wuxi loginActivity) {
		this.activity = loginActivity;
	}

	final class SinaAuthListener implements com.sina.weibo.sdk.a.c {
		@Override
		public final void a(Bundle values) {
			a_2 auth = a_2.a(values);
			if (auth != null && auth.a()) {
				com.sina.weibo.sdk.openapi.c userAPI = new com.sina.weibo.sdk.openapi.c(auth);
				// userId is set before the request so that SinaUserInfoListener can read it when
				// the reply arrives.
				userId = Long.parseLong(auth.b());
				userAPI.a(userId, weiboListener);
			}
		}

		@Override
		public final void a() {
			UserApp.hideProgress();
			UserApp.showMessage(SinaLoginHelper.this.activity, "新浪登录取消");
		}

		@Override
		public final void a(WeiboException e) {
			UserApp.hideProgress();
			UserApp.showMessage(SinaLoginHelper.this.activity, "新浪登录失败,请重新登录");
			e.printStackTrace();
		}
	}
}
