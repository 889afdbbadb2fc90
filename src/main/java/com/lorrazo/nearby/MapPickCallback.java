/*
 * Receives the address found for a point picked on the map. On success it stores the address and
 * the picked lon and lat, as strings, in the helper, and shows a non-null address as the subtitle.
 * Cancel and error only show a message.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.AddressResolver;

final class MapPickCallback implements AddressResolver.Callback {
	MapPickCallback(NearbyQueryHelper nearbyQueryHelper, double lon, double lat)
	{
		super();
		owner = nearbyQueryHelper;
		this.lon = lon;
		this.lat = lat;
	}

	final NearbyQueryHelper owner;
	private final double lon;
	private final double lat;
	
	@Override
	public void onResult(String street, String address,
			String city) {
		owner.address = address;
		owner.lon = (Double.toString(lon));
		owner.lat = (Double.toString(lat));
		if (owner.address != null)
			owner.activity.titleHelper.subtitleView.setText(owner.address);
	}

	@Override
	public void onCancel() {
		UserApp.showMessage(owner.activity, "操作已中止");
	}

	@Override
	public void onError(String message) {
		UserApp.showMessage(owner.activity, message);
	}
}
