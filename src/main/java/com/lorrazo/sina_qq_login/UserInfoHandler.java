/*
 * Receives QQ user info messages posted by QqInfoListener. For what 0 with a nickname field, it
 * submits a QQ login that uses tencentAuth.a() as the user id and the nickname as the token
 * argument.
 */
package com.lorrazo.sina_qq_login;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoHandler extends Handler {
	final QqLoginHelper owner;

	UserInfoHandler(QqLoginHelper helper) {
		this.owner = helper;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			JSONObject response = (JSONObject) msg.obj;
			if (response.has("nickname")) {
				try {
					this.owner.activity.submitLogin(
							this.owner.tencentAuth.a(),
							this.owner.loginType,
							response.getString("nickname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
