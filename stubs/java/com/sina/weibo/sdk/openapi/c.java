// Stand-in for the Sina Weibo SDK's users API (UsersAPI.show): answers the user that the stand-in token
// was built from, as Weibo's JSON.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
	private final a_2 token;

	public c(a_2 token) {
		this.token = token;
	}

	/**
	 * Answers at once, unlike the SDK, which fetches asynchronously over the network.
	 */
	public void a(long uid, com.sina.weibo.sdk.net.c listener) {
		if (!token.a()) {
			listener.a(new WeiboException("invalid token"));
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("idstr", Long.toString(uid));
			user.put("screen_name", a_2.fromHex(token.c()));
			listener.a(user.toString());
		} catch (JSONException e) {
			listener.a(new WeiboException(e.getMessage()));
		}
	}
}
