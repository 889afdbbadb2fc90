// Stand-in for the Tencent QQ SDK's QQAuth: there is never a QQ session.
package com.tencent.connect.b;

import android.app.Activity;
import android.content.Context;

public class i {
	public static i a(String appId, Context context) {
		return new i();
	}

	public boolean b() {
		return false;
	}

	public String a() {
		return null;
	}

	public void a(Activity activity) {
	}
}
