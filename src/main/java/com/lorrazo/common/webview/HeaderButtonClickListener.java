/*
 * Sends a tap on ShowWebView's header button to the app URL held in its buttonUrl field.
 */
package com.lorrazo.common.webview;

import android.view.View;

import com.lorrazo.ba.ctact.AppUrlManager;

final class HeaderButtonClickListener implements View.OnClickListener {
	private final ShowWebView activity;

	HeaderButtonClickListener(ShowWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// buttonUrl is read at click time, so the current field value is the one used.
		AppUrlManager.gotoURL(activity, v, activity.buttonUrl);
	}
}
