// Stand-in for the Sina Weibo SDK's request parameters (WeiboParameters): add, and encode as a query.
package com.sina.weibo.sdk.net;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class d {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void a(String key, String value) {
		params.put(key, value);
	}

	public String b() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
		return sb.toString();
	}
}
