/*
 * Mirrors a WebView's loading progress, 0 to 100, on ShowWebView's progress bar.
 */
package com.lorrazo.common.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PageProgressClient extends WebChromeClient {
	private final ShowWebView activity;

	PageProgressClient(ShowWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Visible while below 100 and taken out of layout at 100: 85 shows the bar, 100 hides it.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
