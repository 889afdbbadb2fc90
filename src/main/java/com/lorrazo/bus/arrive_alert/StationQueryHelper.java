/*
 * Adapts the shared bus line query helper to the detail screen by forwarding chosen platforms to
 * onLineSelected.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;

import com.lorrazo.bus.common.helpers.BusLineQueryHelper;

final class StationQueryHelper extends BusLineQueryHelper {
	final ArriveAlertDetailActivity owner;

	StationQueryHelper(ArriveAlertDetailActivity arrivealertdetailactivity,
			Activity activity) {
		super(activity);
		owner = arrivealertdetailactivity;
	}

	@Override
	public final void onPlatformsChosen(String lineStationId, String stationList,
			String startDirectionId) {
		// The arguments are reordered: onLineSelected takes the direction ID second and the
		// station list third.
		owner.onLineSelected(lineStationId, startDirectionId, stationList);
	}
}
