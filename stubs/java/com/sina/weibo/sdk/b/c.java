// Stand-in for the Sina Weibo SDK's message texts (ResourceManager): the text for a message number.
package com.sina.weibo.sdk.b;

public class c {
	public static String a(int id) {
		return id == 2 ? "网络不可用，请检查网络" : "出错了";
	}
}
