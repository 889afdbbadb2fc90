/*
 * Opens the click URL of one banner in ShowWebView, with url, title and zoom "0" in a Bundle.
 * Empty entries and entries containing "zhanwei" do nothing.
 */
package com.lorrazo.autotraffic.main;

import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.webview.ShowWebView;

final class AdClickListener implements View.OnClickListener {
    final AdBannerManager owner;
    private final String[] urls;
    private final int index;
    private final String title;
    
	AdClickListener(AdBannerManager adBannerManager, String[] clickArr, int i,
			String name) {
        owner = adBannerManager;
		urls = clickArr;
		index = i;
		title = name;
    }

    @Override
    public final void onClick(View v) {
		Bundle bundle = new Bundle();
		// The array is shared with showAd, which checked index against its length before creating
		// this listener.
		String url = urls[index];
		if (url == null || url.length() == 0 || url.contains("zhanwei"))
			return;
		// Any URL without "http" gets the base URL prepended as it stands, so "ad/1.html" becomes
		// the base URL + "ad/1.html".
		if (!url.contains("http")) {
			url = UserApp.getBaseUrl() + url;
		}
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putString("zoom", "0");
		UserApp.openActivity(owner.activity, ShowWebView.class, false, bundle);
		System.out.println("clickurl");
    }
}
