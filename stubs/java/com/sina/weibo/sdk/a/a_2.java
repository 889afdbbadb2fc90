// Stand-in for the Sina Weibo SDK's access token (Oauth2AccessToken); the token is the account name in hex
// (see the stand-in dialog d).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class a_2 {
	private String uid;
	private String token;
	private long expires;

	public static a_2 a(Bundle values) {
		a_2 t = new a_2();
		t.uid = values.getString("uid");
		t.token = values.getString("access_token");
		t.expires = System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0"));
		return t;
	}

	public boolean a() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expires;
	}

	public String b() {
		return uid;
	}

	public String c() {
		return token;
	}

	static String toHex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8))
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	public static String fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
