// Stand-in for the Sina Weibo SDK's user model (User.parse): the screen name.
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
	public String c;

	public static a a(String json) {
		try {
			a user = new a();
			user.c = new JSONObject(json).optString("screen_name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
