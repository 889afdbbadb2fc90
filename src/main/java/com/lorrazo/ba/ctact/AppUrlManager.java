package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.lib_loader.AppLibLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Dispatches the app's URLs: registered parsers first, then act://NAME/?k=v (NAME a registered name, cv, cvt or
 * an activity class; every parameter becomes a String extra), cmd://return/ and sqldb://.
 */
public final class AppUrlManager {
	private static final List<AppUrlParserIntf> parsers = new ArrayList<AppUrlParserIntf>();
	private static final Map<String, String> actNames = new HashMap<String, String>();
	/**
	 * Loaded by name through reflection; when the class is absent only a log line is written.
	 */
	static final String LOGIN_ACTIVITY = "com.lorrazo.sina_qq_login.LoginActivity_wuxi";
	/** The URL that waits for a login (checkLogin=1); UserApp.notifyLoginChanged opens it. */
	public static String pendingLoginUrl;

	static {
		actNames.put("cv", CvActivity.class.getName());
		actNames.put("cvt", CvtActivity.class.getName());
		actNames.put("feedback", "com.lorrazo.account.FeedbackActivity");
	}

	/** Parsers are asked in registration order; registering a parser class again replaces the old one. */
	public static void registerParser(AppUrlParserIntf parser) {
		for (Iterator<AppUrlParserIntf> it = parsers.iterator(); it.hasNext();) {
			// Matching is by exact class, so a second instance of the same parser replaces the
			// first and moves to the end.
			if (it.next().getClass() == parser.getClass()) it.remove();
		}
		parsers.add(parser);
	}

	public static void registerActParser(String name, String activityClassName) {
		actNames.put(name, activityClassName);
	}

	/** true when something handled the URL. */
	public static boolean gotoURL(Context ctx, View from, String url) {
		if (url == null) return false;
		// Each loader receives the URL returned by the one before it, in libLoaders order.
		for (AppLibLoader l : UserApp.getInstance().libLoaders) url = l.onAppURLCall(ctx, from, url);
		url = expandGParams(url.trim());
		// Walks a copy so a parser may register others while handling a URL; a parser that claims
		// a URL but returns false lets the next one try.
		for (AppUrlParserIntf p : new ArrayList<AppUrlParserIntf>(parsers)) {
			if (p.isMyUrl(url) && p.gotoUrl(ctx, url)) return true;
		}
		if (url.startsWith("act://")) return startActivity(ctx, url);
		if (url.startsWith("cmd://return/")) {
			if (ctx instanceof Activity) ((Activity) ctx).finish();
			return true;
		}
		if (url.startsWith("sqldb://")) {
			UserApp.getInstance().execDbUrl(url);
			return true;
		}
		UserApp.log("no handler for " + url);
		return false;
	}

	/** Starts the activity of an act:// URL (checkLogin=1: after a login; cv_finish_parent=1: finishes ctx). */
	public static boolean startActivity(Context ctx, String url) {
		Map<String, String> params = UrlUtil.getUrlParams(url);
		if ("1".equals(params.get("checkLogin")) && !UserApp.getInstance().isLoggedIn()) {
			// The whole URL is kept, so after login gotoURL runs it again and this check then
			// passes.
			showLoginFormEx(ctx, url, "1", null);
			return true;
		}
		String name = url.substring("act://".length()).split("[/?]", 2)[0];
		String cls = actNames.containsKey(name) ? actNames.get(name) : name;
		Intent i;
		try {
			i = new Intent(ctx, Class.forName(cls));
		} catch (ClassNotFoundException e) {
			UserApp.log("no activity for " + url);
			return false;
		}
		i.putExtra("appUrl", url);
		// Every parameter goes in as a String extra, control keys such as checkLogin included,
		// next to the full URL under appUrl.
		for (Map.Entry<String, String> e : params.entrySet()) i.putExtra(e.getKey(), e.getValue());
		if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
		if ("1".equals(params.get("cv_finish_parent")) && ctx instanceof Activity) ((Activity) ctx).finish();
		return true;
	}

	/** Opens the login screen; nextUrl (may be null) opens after a successful login. */
	public static void showLoginFormEx(Context ctx, String nextUrl, String mode, String reason) {
		pendingLoginUrl = nextUrl;
		try {
			Intent i = new Intent(ctx, Class.forName(LOGIN_ACTIVITY));
			i.putExtra("loginMode", mode);
			i.putExtra("loginReason", reason);
			if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		} catch (ClassNotFoundException e) {
			UserApp.log("no login screen");
		}
	}

	/** ${GPARAM[CUR_CITYCODE]}, ${GPARAM[DEMO_MODE]} and ${GPARAM[setting key]}; URL-encoded inside a query. */
	public static String expandGParams(String s) {
		if (s == null) return null;
		UserApp app = UserApp.getInstance();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// The key starts 9 characters after b, the length of ${GPARAM[; the loop stops at a marker
		// with no closing ]}, and the rest of the string, that marker included, is copied
		// unchanged.
		for (int b, e; (b = s.indexOf("${GPARAM[", i)) >= 0 && (e = s.indexOf("]}", b)) >= 0; i = e + 2) {
			String key = s.substring(b + 9, e);
			// Any other key reads the setting of that name and expands to an empty string when
			// none exists.
			String v = "CUR_CITYCODE".equals(key) ? app.getCityCode()
					: "DEMO_MODE".equals(key) ? app.getSetting("APP_SETTINGS.DEMO_MODE", "0") : app.getSetting(key, "");
			sb.append(s, i, b).append(s.lastIndexOf('?', b) >= 0 ? UrlUtil.urlEncode(v) : v);
		}
		return sb.append(s.substring(i)).toString();
	}

	/** res://TYPE/NAME (or res://NAME, a drawable) to its resource id, 0 when there is none. */
	public static int getAndroidResourceIdOfURL(String url) {
		if (url == null || !url.startsWith("res://")) return 0;
		String[] p = url.substring(6).split("/", 2);
		String type = p.length > 1 ? p[0] : "drawable";
		String name = p[p.length - 1].replaceAll("\\.\\w+$", "");
		UserApp app = UserApp.getInstance();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	public static String getAndroidResourceString(Context ctx, String name) {
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		// A missing string resource gives null rather than an exception.
		return id == 0 ? null : ctx.getString(id);
	}
}
