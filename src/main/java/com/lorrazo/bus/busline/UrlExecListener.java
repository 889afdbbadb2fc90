/*
 * Acts on command URLs from the query screen: a return command finishes the host, and a
 * clear-all-history command empties the store for the helper's history item id.
 */
package com.lorrazo.bus.busline;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class UrlExecListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
	final BusLineQueryActivity activity;

	UrlExecListener(BusLineQueryActivity queryActivity) {
		activity = queryActivity;
	}

	@Override
	public final boolean doExecUrl(Activity host, View sender,
			String url) {
		if (url != null) {
			if (url.startsWith("cmd://return/"))
				host.finish();
			else if (url.startsWith("cmd://clearallhistory/")) {
				BaseLineLoader helper = activity.helper;
				helper.historyStore.clearAll(helper.historyItem.id);
			}
		}
		return false;
	}
}
