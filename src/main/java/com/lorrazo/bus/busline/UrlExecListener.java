package com.lorrazo.bus.busline;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class UrlExecListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
	final BusLineQueryActivity activity;

	UrlExecListener(BusLineQueryActivity paramBusLineQueryActivity) {
		activity = paramBusLineQueryActivity;
	}

	@Override
	public final boolean doExecUrl(Activity paramActivity, View paramView,
			String paramString) {
		// A null URL does nothing.
		if (paramString != null) {
			if (paramString.startsWith("cmd://return/"))
				paramActivity.finish();
			else if (paramString.startsWith("cmd://clearallhistory/")) {
				BaseLineLoader helper = activity.helper;
				// Removes every history entry stored under the helper's history item id.
				helper.historyStore.clearAll(helper.historyItem.id);
			}
		}
		// Always returns false, even after a command has been handled here.
		return false;
	}
}
