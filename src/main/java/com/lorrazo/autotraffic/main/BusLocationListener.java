/*
 * Receives location results for BusStationSearcher. It stores the fix and starts the nearby search
 * when the second title tab is selected, and shows a toast on cancel or error.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

final class BusLocationListener implements LocationHelper.LocationCallback {
	final BusStationSearcher owner;

	BusLocationListener(BusStationSearcher busStationSearcher) {
        owner = busStationSearcher;
    }

    @Override
	public final void onLocated(double x, double y, String address, String cityName) {
	    // Stores "x,y" (longitude, latitude), so 1.5 and 2.25 give "1.5,2.25". NearbyStationsTask
	    // splits this on the first comma.
	    owner.location = x + "," + y;
	    // When the tab is not selected, the location is only stored. A later locateAndSearch call
	    // uses it.
	    if (owner.busLineActivity.titleTvSecond.isSelected()) {
	    	owner.queryNearby();
	    }
    }

	@Override
	public final void onCanceled() {
		UserApp.showToast(owner.busLineActivity, "操作已中止");
	}

	@Override
	public final void onError(String message) {
		UserApp.showToast(owner.busLineActivity, message);
		// Hides the progress layout so the failed search does not leave the loading view shown.
		owner.busLineActivity.progressLayout.setVisibility(View.GONE);
	}

}
