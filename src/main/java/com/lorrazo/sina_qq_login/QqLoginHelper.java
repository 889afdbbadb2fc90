/*
 * Holds the state shared by the QQ login classes: the activity, the handler that receives user
 * info, and the two SDK objects created from appId. bindButton must run before any click, because
 * it creates the handler and the SDK objects and only then attaches QqLoginClickListener.
 * AuthListener sends success to the overridable onAuthSuccess and reports errors and cancel by
 * message.
 */
package com.lorrazo.sina_qq_login;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.widget.Button;

import com.tencent.connect.a_2;

@SuppressLint("HandlerLeak")
public final class QqLoginHelper {

	/*** 申请的APPId */
	String appId = "YOUR_QQ_APP_ID";

	String loginType = "QQ";

	com.tencent.tauth.c tencentAuth;
	a_2 userInfoClient;

	/**
	 * This field is static, so each bindButton call replaces the instance that all helpers see.
	 */
	public static com.tencent.connect.b.i tencentInstance;
	LoginActivity_wuxi activity;
	protected Handler handler;

	public QqLoginHelper(LoginActivity_wuxi loginActivity) {
		this.activity = loginActivity;
	}

	public final void bindButton(Button qqLoginButton) {
		this.handler = new UserInfoHandler(this);
		tencentInstance = com.tencent.connect.b.i.a(this.appId, this.activity);
		this.tencentAuth = com.tencent.tauth.c.a(this.appId, this.activity);
		qqLoginButton.setOnClickListener(new QqLoginClickListener(this));
	}

	class AuthListener implements com.tencent.tauth.b {
		@Override
		public final void a(Object response) {
			onAuthSuccess();
		}

		protected void onAuthSuccess() {
		}

		@Override
		public final void a(com.tencent.tauth.d uiError) {
			MessageUtil.showMessage(QqLoginHelper.this.activity, "onError: " + uiError.c);
			MessageUtil.dismissDialog();
		}

		@Override
		public final void a_() {
			MessageUtil.showMessage(QqLoginHelper.this.activity, "onCancel: ");
			MessageUtil.dismissDialog();
		}
	}
}
