package com.lorrazo.common.select;

import android.content.Context;

import com.lorrazo.ba.ctact.AppUrlParserIntf;

/**
 * Registered for app://select/; nothing in the app builds such a URL, so it opens nothing.
 */
public final class SelectParsers {
	public static final class SelectUrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() { return "SelectUrlParser"; }
		@Override
		public String getDescribe() { return "app://select/"; }
		/**
		 * The sample URL is the bare protocol.
		 */
		@Override
		public String getSampleUrl() { return getUrlProtocol(); }
		@Override
		public String getUrlProtocol() { return "app://select/"; }
		@Override
		public boolean isMyUrl(String url) {
			return url.startsWith(getUrlProtocol());
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			// Returns false for every URL, including its own, so the caller treats it as not
			// handled.
			return false;
		}
	}
}
