// Stand-in for the Sina Weibo SDK's single-sign-on handler (SsoHandler). No Weibo app is present, so it
// goes to the web authorisation, as the SDK does without one.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

public class a {
	private final b auth;

	public a(Activity activity, b auth) {
		this.auth = auth;
	}

	public void a(c listener) {
		auth.a(listener);
	}

	// Results of the Weibo app's SSO activity; it is never started here.
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
