/*
 * Builds a Weibo authorization request and shows it. The constructor stores or creates an a that
 * holds the app key, redirect URI, scope, package name and key hash. a(listener) turns these into
 * query parameters on the authorize URL and passes that URL to a new d, shown only after the
 * INTERNET permission and an active connection are confirmed. Otherwise it shows an alert or a
 * toast; with a null context the checks are skipped, the call counts as offline, and the error is
 * only logged.
 */
package com.sina.weibo.sdk.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

public final class b {
	private Context a;
	private a b;

	public b(Context context, String appKey, String redirectUrl, String scope) {
		this.a = context;
		this.b = new a(context, appKey, redirectUrl, scope);
	}

	public b(Context context, a authInfo) {
		this.a = context;
		this.b = authInfo;
	}

	public final a a() {
		return this.b;
	}

	public final void a(c listener) {
		// A null listener makes the call do nothing.
		if (listener != null) {
			com.sina.weibo.sdk.net.d nvps = new com.sina.weibo.sdk.net.d();
			nvps.a("client_id", this.b.a);
			nvps.a("redirect_uri", this.b.b);
			nvps.a("scope", this.b.c);
			nvps.a("response_type", "code");
			nvps.a("display", "mobile");
			nvps.a("packagename", this.b.d);
			nvps.a("key_hash", this.b.e);
			String url = "https://open.weibo.cn/oauth2/authorize?" + nvps.b();
			
			// 没有上下文时不做权限检查
			boolean isNetPermissionGranted = true;
			if (this.a != null) {
				
				int permissionCode = this.a
						.checkCallingOrSelfPermission("android.permission.INTERNET");
				
				
				if (permissionCode != PackageManager.PERMISSION_GRANTED) {
					isNetPermissionGranted = false;
				}
				
				
			}
			if (isNetPermissionGranted) {
				boolean isNetConnected = false;
				
				if (this.a != null) {
					
					ConnectivityManager manager = 
							(ConnectivityManager) this.a
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = manager
							.getActiveNetworkInfo();
					
					// Only a non-null active network that reports itself connected counts; with no
					// active network, isNetConnected stays false.
					if (networkInfo != null && networkInfo.isConnected())
						isNetConnected = true;
				}
				if (isNetConnected)
					new d(this.a, url, listener, this).show();
				else {
					
					// Offline path: logs the error text, and shows it as a toast when a context
					// exists.
					String error = com.sina.weibo.sdk.b.c.a(
							2);
					
					com.sina.weibo.sdk.b.a.b("Weibo_web_login", "String: " + error);
					
					if (this.a != null)
						Toast.makeText(this.a, error, Toast.LENGTH_SHORT).show();
				}
			} else if (this.a != null) {
				
				// Reached only when a context exists and lacks the INTERNET permission.
				AlertDialog.Builder builder = new AlertDialog.Builder(this.a);
				builder.setTitle("Error").setMessage(
						"Application requires permission to access the Internet");
				builder.create().show();
			}
		}
	}

	/**
	 * Holds the request settings; the Bundle repeats the five strings under named keys, and b()
	 * returns it.
	 */
	public static final class a {
		private String a = "";
		private String b = "";
		private String c = "";
		private String d = "";
		private String e = "";
		private Bundle f = null;

		public a(Context context, String appKey, String redirectUri, String scope) {
			this.a = appKey;
			this.b = redirectUri;
			this.c = scope;
			// The package name and key hash come from the context, so context must not be null
			// here.
			this.d = context.getPackageName();
			this.e = com.sina.weibo.sdk.b.e.a(context, this.d);
			this.f = new Bundle();
			this.f.putString("appKey", this.a);
			this.f.putString("redirectUri", this.b);
			this.f.putString("scope", this.c);
			this.f.putString("packagename", this.d);
			this.f.putString("key_hash", this.e);
		}

		public final String a() {
			return this.b;
		}

		public final Bundle b() {
			return this.f;
		}
	}
}
