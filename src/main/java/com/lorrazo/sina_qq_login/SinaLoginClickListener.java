/*
 * Each click builds a fresh Weibo auth request and handler, stores the handler on the activity so
 * that onActivityResult can pass results to it, and starts authorization with a new
 * SinaAuthListener.
 */
package com.lorrazo.sina_qq_login;

import android.view.View;

final class SinaLoginClickListener implements View.OnClickListener {
	final SinaLoginHelper sinaHelper;

	SinaLoginClickListener(SinaLoginHelper helper) {
		this.sinaHelper = helper;
	}

	@Override
	public final void onClick(View v) {
		com.sina.weibo.sdk.a.b weiBoAuth = new com.sina.weibo.sdk.a.b(this.sinaHelper.activity, "YOUR_SINA_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The handler is stored before authorization starts, because activity results go only to
		// the handler in this field.
		this.sinaHelper.activity.sinaAuthHandler = new com.sina.weibo.sdk.a.a.a(this.sinaHelper.activity, weiBoAuth);
		this.sinaHelper.activity.sinaAuthHandler.a(this.sinaHelper.new SinaAuthListener());
	}
}
