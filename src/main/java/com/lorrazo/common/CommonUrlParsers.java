package com.lorrazo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ctact.AppUrlParserIntf;

public final class CommonUrlParsers {
	/**
	 * app://tel/?tel=N opens the dialler with the number.
	 */
	public static final class CallTelUrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() { return "CallTelUrlParser"; }
		@Override
		public String getDescribe() { return "app://tel/?tel=<number>"; }
		@Override
		public String getSampleUrl() { return "app://tel/?tel=051082700000"; }
		@Override
		public String getUrlProtocol() { return "app://tel/"; }
		@Override
		public boolean isMyUrl(String url) {
			return url.startsWith(getUrlProtocol());
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			if (!isMyUrl(url))
				return false;
			// ACTION_DIAL only fills in the dialler. The tel value is put after the tel: scheme,
			// so tel=123 gives tel:123.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UrlUtil.getUrlParam(url, "tel")));
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
			// without it Android throws.
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
	}
}
