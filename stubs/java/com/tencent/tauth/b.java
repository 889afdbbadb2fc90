// Stand-in for the Tencent QQ SDK's UI listener (IUiListener): done, failed, cancelled.
package com.tencent.tauth;

public interface b {
	void a(Object response);

	void a(d error);

	void a_();
}
