// Stand-in for the Sina Weibo SDK's web authorisation dialog: instead of Weibo's login page it asks for an
// account name and hands back a token and a numeric uid built from that name.
package com.sina.weibo.sdk.a;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.sina.weibo.sdk.exception.WeiboException;

public class d extends AlertDialog {

	public d(Context context, String url, final c listener, b auth) {
		super(context);
		final EditText account = new EditText(context);
		account.setHint("微博账号");
		account.setContentDescription("微博账号");
		setTitle("微博登录");
		setView(account);
		setButton(BUTTON_POSITIVE, "授权", (dialog, which) -> {
			String name = account.getText().toString().trim();
			if (name.length() == 0) {
				listener.a(new WeiboException("empty account"));
				return;
			}
			Bundle values = new Bundle();
			values.putString("uid", Long.toString(name.hashCode() & 0x7fffffffL));
			values.putString("access_token", a_2.toHex(name));
			values.putString("expires_in", "86400");
			listener.a(values);
		});
		setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> listener.a());
	}
}
