// Stand-in for the Sina Weibo SDK's request listener (RequestListener): answer text or failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
	void a(String response);

	void a(WeiboException e);
}
