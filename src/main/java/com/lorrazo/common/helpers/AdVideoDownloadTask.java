package com.lorrazo.common.helpers;

import com.lorrazo.ba.ctact.CtWebFileLoader;

final class AdVideoDownloadTask implements Runnable {
	private NotifyBar bar;
	AdVideoDownloadTask(NotifyBar nb) {
		bar = nb;
	}
	/**
	 * The URL is read when the thread runs; the loader works synchronously here, then the shared
	 * marker is cleared for the next download.
	 */
	public void run() {
		String url = NotifyBar.pendingDownloadUrl;
		if (url != null) {
			CtWebFileLoader cw = new CtWebFileLoader();
			cw.loadingMessage = null;
			cw.dontUseAsyncTask = true;
			cw.init(bar.activity, null, url);
			NotifyBar.pendingDownloadUrl = null;
		}
	}
}
