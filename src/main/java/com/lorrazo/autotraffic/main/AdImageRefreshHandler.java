/*
 * Starts a new CtWebImageLoader for owner.pendingImageUrl on every message, ignoring what the
 * message contains. The work runs on the thread whose looper the handler was created with.
 */
package com.lorrazo.autotraffic.main;

import android.os.Handler;
import android.os.Message;

import com.lorrazo.ba.ctact.CtWebImageLoader;

final class AdImageRefreshHandler extends Handler {
    final AdBannerManager owner;
    
	AdImageRefreshHandler(AdBannerManager adBannerManager) {
        owner = adBannerManager;
    }

    @Override
    public final void handleMessage(Message msg) {
		CtWebImageLoader loader = new CtWebImageLoader();
		loader.loadingMessage = null;
		loader.init(owner.activity, null, owner.pendingImageUrl);
	}
}
