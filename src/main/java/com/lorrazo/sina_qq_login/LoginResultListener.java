/*
 * Receives the outcome of the CredentialLoginLoader.login call made by submitLogin. Success calls
 * the activity's onLoginSuccess, while error and cancel both hide the progress indicator and show
 * the same retry message.
 */
package com.lorrazo.sina_qq_login;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class LoginResultListener implements CtDataLoader.OnCtDataEvent {
	final LoginActivity_wuxi activity;

	LoginResultListener(LoginActivity_wuxi loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void onDataLoaded(CtDataLoader rs) {
		this.activity.onLoginSuccess();
	}

	@Override
	public void onDataError(String errMessage) {
		UserApp.hideProgress();
		UserApp.showMessage(this.activity, "登录失败,请重新登录");
	}

	@Override
	public void onDataCanceled() {
		UserApp.hideProgress();
		UserApp.showMessage(this.activity, "登录失败,请重新登录");
	}

	@Override
	public void afterFetchData() {
	}
}
