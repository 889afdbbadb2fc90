// Stand-in for the Tencent QQ SDK's Tencent object. QQ sign-in is not rebuilt: login reports that it is
// not available, and there is no open id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class c {
	public static c a(String appId, Context context) {
		return new c();
	}

	public void a(Activity activity, String scope, b listener, String p1, String p2, String p3) {
		listener.a(new d("QQ登录不可用"));
	}

	public String a() {
		return null;
	}
}
