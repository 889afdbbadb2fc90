/*
 * Gives static callers the application instance as a Context.
 */
package com.gardarel;

import android.content.Context;

import cn.raltenex.anchovy.apricot.TheApp1;

public class AppStarter {
	public static Context getContext() {
		return TheApp1.getInstance();
	}
}
