/*
 * Forwards a tracking event and its label to ActivityHelper.trackEvent, which passes them on to
 * UserApp.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;

final class StatHelper {
	static void onEvent(Activity activity, String event, String label) {
		ActivityHelper.trackEvent(activity, event, label);
	}
}
