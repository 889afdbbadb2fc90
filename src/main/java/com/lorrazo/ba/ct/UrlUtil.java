/*
 * Provides URL encoding and query parsing, plus JSON fetching over HttpURLConnection with an
 * in-memory answer cache and cross-thread cancellation. getJsonData tries loadFromCache first,
 * then reloadJsonData. reloadJsonData fetches through fetchBytes and request, checks the JSON for
 * CT_ERROR_MSG and stores the text. fetchBytes wraps each fetch in every AppLibLoader's
 * beforeNetReq and afterNetReq and retries on IOException. The running and cancelled collections,
 * both keyed by URL, let cancelRequest stop a fetch from another thread.
 */
package com.lorrazo.ba.ct;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UrlUtil {
	/**
	 * Maps a cacheKey to {store time as Long, response text}. Every access holds its lock, and
	 * entries leave only through removeCache.
	 */
	private static final Map<String, Object[]> jsonCache = new HashMap<String, Object[]>();
	/**
	 * Holds the live connection per URL so cancelRequest can disconnect it, with one slot per URL.
	 */
	private static final Map<String, HttpURLConnection> running = new ConcurrentHashMap<String, HttpURLConnection>();
	/**
	 * fetchBytes clears a URL's mark when it starts and consumes it when it ends.
	 */
	private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();

	public static String urlEncode(String s) {
		// Uses UTF-8 form encoding: "a b&c" becomes "a+b%26c".
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String encode(String s) { return urlEncode(s); }

	public static String encodeUrlParam(String s) { return urlEncode(s); }

	/** For builders that write the key, then this: "=" + value + "&". */
	public static String encodeParam(String s) {
		return "=" + urlEncode(s) + "&";
	}

	/** Decodes when it can; raw text (e.g. unencoded Chinese, a lone %) stays as it is. */
	public static String decode(String s) {
		try {
			// A + also turns into a space. A malformed % sequence makes URLDecoder throw, which
			// the catch absorbs.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The query parameters of a URL in order. A value wrapped in [[ ]] is taken literally (its &amp;, = and :
	 * included) without the brackets; an unclosed [[ runs to the end. Other values are decoded.
	 */
	public static Map<String, String> getUrlParams(String url) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int i = url.indexOf('?') + 1;
		if (i == 0) return m;
		// Trace of x?a=1&b&c=[[p&q]]&d=%41: a gives "1"; b has no = before the next & and gives
		// ""; c gives "p&q" and scanning resumes after ]]; d decodes to "A". A repeated key keeps
		// its first position but takes the later value.
		while (i < url.length()) {
			int amp = url.indexOf('&', i);
			int eq = url.indexOf('=', i);
			if (amp < 0) amp = url.length();
			// An = beyond the next & belongs to a later pair, so this pair is a bare key. An empty
			// pair such as && is skipped.
			if (eq < 0 || eq > amp) {
				if (amp > i) m.put(url.substring(i, amp), "");
				i = amp + 1;
				continue;
			}
			String key = url.substring(i, eq);
			if (url.startsWith("[[", eq + 1)) {
				int end = url.indexOf("]]", eq + 3);
				if (end < 0) end = url.length();
				m.put(key, url.substring(eq + 3, end));
				// Searching from end + 2 skips the closing brackets, and any text between ]] and
				// the next & is dropped.
				amp = url.indexOf('&', Math.min(end + 2, url.length()));
				if (amp < 0) amp = url.length();
			} else {
				m.put(key, decode(url.substring(eq + 1, amp)));
			}
			i = amp + 1;
		}
		return m;
	}

	public static String getParamValue(String url, String name) {
		return url == null ? null : getUrlParams(url).get(name);
	}

	public static String getUrlParam(String url, String name) { return getParamValue(url, name); }

	/** MD5 hex of the request as built so far (the server ignores it). */
	public static String getVerifyCode(String url) {
		// Hashes the UTF-8 bytes of the whole URL; makeVerifyCode and sign return this same value.
		return CryptoUtil.md5Hex(url.getBytes(StandardCharsets.UTF_8));
	}

	public static String makeVerifyCode(String url) { return getVerifyCode(url); }

	public static String sign(String url) { return getVerifyCode(url); }

	private static String cacheKey(String cacheName, int cacheType, String url) {
		// Type 1 keeps separate entries per user name, while other types share one entry for all
		// users.
		String user = cacheType == 1 ? UserApp.getInstance().getUserName() : "";
		// Any &tk= with its digits is stripped so requests differing only in it share an entry:
		// cache "bus", type 0 and u?x=1&tk=42&y=2 give "bus||u?x=1&y=2". A tk placed first, right
		// after the ?, stays in the key.
		return cacheName + "|" + user + "|" + url.replaceAll("&tk=\\d*", "");
	}

	/** The cached answer to url while it is younger than expireMs, else null. */
	public static JSONObject loadFromCache(String cacheName, int cacheType, String url, long expireMs) {
		Object[] e;
		synchronized (jsonCache) {
			e = jsonCache.get(cacheKey(cacheName, cacheType, url));
		}
		// An entry exactly expireMs old counts as expired, so an expireMs of 0 or less always
		// misses. The text is parsed afresh on each hit, so callers never share a JSONObject.
		if (e == null || System.currentTimeMillis() - (Long) e[0] >= expireMs) return null;
		try {
			return new JSONObject((String) e[1]);
		} catch (JSONException ex) {
			return null;
		}
	}

	/** Drops the cached answers of every request carrying paramName=id. */
	public static void removeCache(String paramName, int id) {
		synchronized (jsonCache) {
			for (Iterator<String> it = jsonCache.keySet().iterator(); it.hasNext();) {
				// paramName is used as regex text, and the value must end at & or at the key's
				// end. So removeCache("id", 5) drops u?id=5 and u?a=1&id=5&b=2 but keeps u?id=50.
				if (it.next().matches(".*[?&]" + paramName + "=" + id + "(&.*)?")) it.remove();
			}
		}
	}

	/** GET (POST when postParams is set) url, answered from the cache while it is younger than cacheExpireMs. */
	public static JSONObject getJsonData(String cacheName, int cacheType, String url, Map<String, Object> postParams,
			Context ctx, long cacheExpireMs, int retries) {
		// A zero or negative expiry skips the cache both for reading here and for storing in
		// reloadJsonData.
		if (cacheExpireMs > 0) {
			JSONObject jo = loadFromCache(cacheName, cacheType, url, cacheExpireMs);
			if (jo != null) return jo;
		}
		return reloadJsonData(cacheName, cacheType, url, postParams, ctx, cacheExpireMs, retries);
	}

	/** Like getJsonData, but always asks the server. The server's CT_ERROR_MSG becomes a CtRuntimeException. */
	public static JSONObject reloadJsonData(String cacheName, int cacheType, String url, Map<String, Object> postParams,
			Context ctx, long cacheExpireMs, int retries) {
		String text = new String(fetchBytes(url, postParams, retries), StandardCharsets.UTF_8);
		JSONObject jo;
		try {
			jo = new JSONObject(text);
		} catch (JSONException e) {
			throw new CtRuntimeException("服务器返回的数据有误");
		}
		// Error answers throw before the cache step, so they are never stored.
		if (jo.has("CT_ERROR_MSG")) throw new CtRuntimeException(jo.optString("CT_ERROR_MSG"));
		if (cacheExpireMs > 0) {
			synchronized (jsonCache) {
				jsonCache.put(cacheKey(cacheName, cacheType, url), new Object[] { System.currentTimeMillis(), text });
			}
		}
		return jo;
	}

	/** The body of url; cancelRequest(url) from another thread makes it throw CtRuntimeCancelException. */
	public static byte[] fetchBytes(String url, Map<String, Object> postParams, int retries) {
		// A cancel mark left from an earlier fetch of the same URL is cleared here, so a
		// cancelRequest made before this point has no effect.
		cancelled.remove(url);
		Object tag = null;
		for (AppLibLoader l : UserApp.getInstance().libLoaders) tag = l.beforeNetReq(url, null, postParams, postParams != null);
		byte[] result = null;
		IOException last = null;
		try {
			// Makes at least one attempt even when retries is 0 or less; with retries 3 it tries
			// up to three times, stopping at the first body. Only IOException is retried. The
			// CtRuntimeException for an HTTP error is unchecked and leaves at once, after the
			// finally step.
			for (int i = 0; i < Math.max(1, retries) && result == null; i++) {
				if (cancelled.contains(url)) break;
				try {
					result = request(url, postParams);
				} catch (IOException e) {
					last = e;
				}
			}
		} finally {
			// Runs on success, failure and cancellation, passing a null result when nothing
			// arrived.
			for (AppLibLoader l : UserApp.getInstance().libLoaders) l.afterNetReq(url, null, postParams, result, tag);
		}
		// A cancel made during the fetch wins even over a body already read.
		if (cancelled.remove(url)) throw new CtRuntimeCancelException("操作已取消");
		if (result == null) throw new CtRuntimeException("网络连接失败: " + last.getMessage());
		return result;
	}

	private static byte[] request(String url, Map<String, Object> postParams) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		running.put(url, c);
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (postParams != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> e : postParams.entrySet())
					sb.append(sb.length() > 0 ? "&" : "").append(urlEncode(e.getKey())).append('=').append(urlEncode(String.valueOf(e.getValue())));
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os = c.getOutputStream()) {
					os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = c.getResponseCode();
			// For codes of 400 and up, the error body's CT_ERROR_MSG is preferred; otherwise the
			// message names the HTTP code.
			if (code >= 400) {
				String body = c.getErrorStream() == null ? "" : new String(readAll(c.getErrorStream()), StandardCharsets.UTF_8);
				String msg = null;
				try {
					msg = new JSONObject(body).optString("CT_ERROR_MSG", null);
				} catch (JSONException e) {
				}
				throw new CtRuntimeException(msg != null ? msg : "服务器错误: HTTP " + code);
			}
			return readAll(c.getInputStream());
		} finally {
			running.remove(url);
			c.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until end of stream, and the try-with-resources closes the stream even on
			// failure.
			for (int n; (n = is.read(buf)) > 0;) bo.write(buf, 0, n);
			return bo.toByteArray();
		}
	}

	public static void cancelRequest(String url) {
		if (url == null) return;
		// The mark is set before disconnecting, so when fetchBytes sees the broken read it stops
		// retrying and throws the cancel exception.
		cancelled.add(url);
		HttpURLConnection c = running.get(url);
		if (c != null) c.disconnect();
	}

	public static void cancelUrl(String url) { cancelRequest(url); }

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static void beginLog() {
		Log.d("UrlUtil", "----");
	}

	public static void log(String s) {
		Log.d("UrlUtil", String.valueOf(s));
	}
}
