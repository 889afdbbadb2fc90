/*
 * Looks up a resource id by name and type in the app's own package; an unknown name gives 0.
 */
package com.gardarel.ui;

import android.content.Context;

/**
 * The complaint form finds its resources by name, so it works under any R class.
 */
public class ResourceIds {
	public static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
