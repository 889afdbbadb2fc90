// Stand-in for the Tencent QQ SDK's UserInfo: without a QQ session there is no user information.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

public class a_2 {
	public a_2(Context context, String token) {
	}

	public void a(b listener) {
		listener.a(new d("QQ登录不可用"));
	}
}
