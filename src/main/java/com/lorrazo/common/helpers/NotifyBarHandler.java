/*
 * Drives NotifyBar's rotation: each 8001 message tries ads in turn until one displays, then queues
 * itself again after switchIntervalMs, until stopRotation removes it.
 */
package com.lorrazo.common.helpers;

import android.os.Handler;
import android.os.Message;

final class NotifyBarHandler extends Handler {
	private NotifyBar bar;	
	
	NotifyBarHandler(NotifyBar nb) { bar = nb; }

	/**
	 * Skips while a video plays and tries at most n ads; with 3 ads from index 2 it tries 2, 0, 1.
	 */
	private static void showNextAds(NotifyBar bar) {
		if (bar.adList != null && (bar.adVideoView == null || !bar.adVideoView.isPlaying())) {
			int n = bar.adList.size();
			for (int i = 0; i < n; i++) {
				boolean success = bar.showNextAd();
				bar.currentIndex++;
				synchronized (bar.adList) {
					if (bar.currentIndex > bar.adList.size()-1)
						bar.currentIndex = 0;
				}
				if (success) break;
			}
		}
	}

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 8001: //广告移动 
        	try {
        		showNextAds(bar);
        	}
        	catch (Exception e) { e.printStackTrace(); }
        	catch (Throwable t) { t.printStackTrace(); }
        	// Queued again even after an exception, so one bad ad never ends rotation.
        	bar.handler.sendMessageDelayed(Message.obtain(bar.handler,8001),bar.switchIntervalMs);
            break;
        }
        super.handleMessage(msg);
    }
};
