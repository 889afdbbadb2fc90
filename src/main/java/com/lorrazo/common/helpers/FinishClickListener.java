/*
 * Finishes the given activity on a tap; ActivityHelper attaches it to the title bar's back button.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private final Activity activity;

	FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
