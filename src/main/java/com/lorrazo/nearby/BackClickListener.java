/*
 * Closes the given activity on click by calling finish on it.
 */
package com.lorrazo.nearby;

import android.app.Activity;
import android.view.View;

final class BackClickListener implements View.OnClickListener {
	BackClickListener(Activity poiListActivity) {
		activity = poiListActivity;
	}

	final Activity activity;

	public final void onClick(final View view) {
		activity.finish();
	}
}
