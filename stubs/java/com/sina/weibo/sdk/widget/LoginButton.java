// Stand-in for the Sina Weibo SDK's login button: a plain button whose click starts the authorisation.
package com.sina.weibo.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(int style) {
		setText("微博登录");
	}

	public void a(b.a authInfo, c listener) {
		setOnClickListener(v -> new com.sina.weibo.sdk.a.a.a((Activity) getContext(), new b(getContext(), authInfo)).a(listener));
	}
}
