// Stand-in for the Sina Weibo SDK's log helper (LogUtil).
package com.sina.weibo.sdk.b;

import android.util.Log;

public class a {
	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}
}
