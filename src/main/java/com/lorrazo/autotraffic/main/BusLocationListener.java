package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

final class BusLocationListener implements LocationHelper.LocationCallback {
	final BusStationSearcher owner;

	BusLocationListener(BusStationSearcher busStationSearcher) {
        owner = busStationSearcher;
    }

    @Override
	public final void onLocated(double latitude, double longitude, String description, String extra) {
		if (description != null) {
			description.length();
		}
	    // Stores "lat,lng", so 1.5 and 2.25 give "1.5,2.25". NearbyStationsTask splits this on the
	    // first comma.
	    owner.location = new StringBuilder(String.valueOf(Double.toString(latitude))).append(",").append(Double.toString(longitude)).toString();
	    // The nearby search starts here only while the second title tab is selected. Otherwise the
	    // location waits for locateAndSearch.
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
		owner.busLineActivity.progressLayout.setVisibility(8);
	}

}
