package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ctact.AppUrlParserIntf;

/**
 * Sends a text through the apps the system offers for it.
 */
public final class UrlParserHelper {
	/**
	 * app://share/?title=..&msg=.. and cmd://sendmsg/?title=..&msg=..
	 */
	public static final class UrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() { return "SendTextUrlParser"; }
		@Override
		public String getDescribe() { return "app://share/?title=&msg=, cmd://sendmsg/?title=&msg="; }
		@Override
		public String getSampleUrl() { return "cmd://sendmsg/?title=分享&msg=text"; }
		@Override
		public String getUrlProtocol() { return "app://share/"; }
		@Override
		public boolean isMyUrl(String url) {
			return url.startsWith("app://share/") || url.startsWith("cmd://sendmsg/");
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			if (!isMyUrl(url))
				return false;
			send(context, UrlUtil.getUrlParam(url, "title"), UrlUtil.getUrlParam(url, "msg"));
			return true;
		}
	}

	public static void sendText(Activity activity, String text) {
		// Uses a fixed share title as both the subject and the chooser heading.
		send(activity, "分享", text);
	}

	static void send(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser is the intent that gets started, so the new-task flag for a non-activity
		// context goes on the chooser, not on the inner intent.
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
