/*
 * Handles command URLs from the station screen: a return command closes the host activity, and a
 * clear-all command empties the manager's history through the controller's history helper.
 */
package com.lorrazo.bus.busstation;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class BusStationUrlListener implements CtActEnvHelper.OnCtViewUrlExecEvent {

	final BusStationQueryActivity activity;

	BusStationUrlListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean doExecUrl(Activity host, View sender, String url) {
		if(url != null) {
			if(url.startsWith("cmd://return/")) {
				host.finish();
			} else if(url.startsWith("cmd://clearallhistory/")) {
				activity.controller.historyHelper.clearAllHistory(activity.controller.manager.history);
			}
		}
		// Returns false in every case, including after a command has been handled.
		return false;
	}
}
