/*
 * Keeps one shared instance. init casts the application context to UserApp, so it works only where
 * the Application class is UserApp.
 */
package com.lorrazo.ba.ct;

import android.content.Context;

/** Opens the app's shared services at start: the data store. */
public final class AppInitializer {
	private static final AppInitializer instance = new AppInitializer();

	public static AppInitializer getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		((UserApp) ctx.getApplicationContext()).getDatabase();
	}
}
