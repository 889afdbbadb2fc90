/*
 * Opens MetroRouteQueryActivity from the line-query tab through UserApp.showActivity, then passes
 * 0, 0 to overridePendingTransition so the switch runs without an animation.
 */
package com.lorrazo.bus.metro;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class OpenRouteQueryClickListener implements View.OnClickListener {
	final MetroLineQueryActivity activity;

	OpenRouteQueryClickListener(MetroLineQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		UserApp.showActivity(this.activity, MetroRouteQueryActivity.class, true, null);
		this.activity.overridePendingTransition(0, 0);
	}
}
