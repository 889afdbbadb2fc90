// Stand-in for the Tencent QQ SDK's UiError: the error detail.
package com.tencent.tauth;

public class d {
	public String c;

	public d(String detail) {
		this.c = detail;
	}
}
