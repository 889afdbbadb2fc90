/*
 * Connects the loader's callbacks to a NotifyBar: a finished load refreshes the ads, and the other
 * three callbacks do nothing.
 */
package com.lorrazo.common.helpers;

import com.lorrazo.ba.ctact.CtDataLoader;

final class AdDataEventListener implements CtDataLoader.OnCtDataEvent {
	private NotifyBar bar;

	AdDataEventListener(NotifyBar nb) { bar = nb; }

	public void onDataLoaded(CtDataLoader ctLoader) { bar.refreshAds(); }
	public void onDataError(String msg) {}
	public void onDataCanceled() {}
	public void afterFetchData() {}
};
