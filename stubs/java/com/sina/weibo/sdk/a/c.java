// Stand-in for the Sina Weibo SDK's authorisation listener (WeiboAuthListener): done, cancelled, failed.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
	void a(Bundle values);

	void a();

	void a(WeiboException e);
}
