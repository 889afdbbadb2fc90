package com.lorrazo.common.helpers;

import com.lorrazo.ba.ctact.CtWebFileLoader;

final class AdVideoDownloadTask implements Runnable {
	private NotifyBar bar;
	AdVideoDownloadTask(NotifyBar nb) {
		bar = nb;
	}
	/**
	 * The URL is read when the thread runs; the loader works synchronously here, then the shared
	 * marker is cleared for the next download, unless it already names another one.
	 */
	public void run() {
		String url = NotifyBar.pendingDownloadUrl;
		if (url != null) {
			CtWebFileLoader cw = new CtWebFileLoader();
			cw.loadingMessage = null;
			cw.dontUseAsyncTask = true;
			cw.init(bar.activity, null, url);
			if (url.equals(NotifyBar.pendingDownloadUrl))
				NotifyBar.pendingDownloadUrl = null;
		}
	}
}
