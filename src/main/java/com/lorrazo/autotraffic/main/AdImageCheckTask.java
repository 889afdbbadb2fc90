/*
 * Timer task that scans the saved image list, finds the first image not yet in "ct_img_cache" and
 * asks AdImageRefreshHandler to download it. It handles one image per tick.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;

import java.util.TimerTask;

final class AdImageCheckTask extends TimerTask {
    final AdBannerManager owner;

	AdImageCheckTask(AdBannerManager adBannerManager) {
        owner = adBannerManager;
    }

    @Override
    public final void run() {
    	// This runs on the Timer thread, so the download itself is handed to imageHandler's thread
    	// through a message.
    	if (!owner.readyToLoad || owner.paused) {
    		return;
    	}
		final String imageUrlValue = UserApp.getInstance().getConfig("recordImageUrl", "");
		// The flag is cleared before the scan and restored only when an uncached image is found.
		// Once every image is cached, later ticks return immediately.
		owner.readyToLoad = false;
		// Saved lists always end with a comma, so even a single image "a.png," passes this check.
		if (imageUrlValue != null && imageUrlValue.contains(",")) {
			String[] imgUrlArr = imageUrlValue.split(",");
			boolean loaded = true;
			for (String url : imgUrlArr) {
				if (!url.contains("://")) {
					if (url.startsWith("/")) {
						url = url.substring(1);
					}
					url = UserApp.getBaseUrl() + url;
				}
				// 找到第一张未缓存的图片并交给Handler下载
				if (CtWebImageLoader.loadImageOfUrlFromCache(url, "ct_img_cache") == null) {
					loaded = false;
					owner.readyToLoad = true;
					// Repeated ticks that find the same missing URL post no further messages.
					if (!url.equals(owner.pendingImageUrl)) {
						owner.pendingImageUrl = url;
						owner.imageHandler.sendEmptyMessage(0);
					}
					break;
				}
			}
			System.out.println("是否有图片下载:" + !loaded);
		}
    }
}
