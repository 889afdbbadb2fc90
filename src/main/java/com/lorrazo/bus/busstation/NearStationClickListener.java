/*
 * On click, opens ConnectionHelper's selection dialog for the current city, with a
 * LocationMenuListener bound to the controller.
 */
package com.lorrazo.bus.busstation;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.helpers.ConnectionHelper;

final class NearStationClickListener implements View.OnClickListener {

	final BusStationQueryActivity activity;

	NearStationClickListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		LocationMenuListener listener = new LocationMenuListener(activity.controller);
		String[] choices = null;
		// The two location choices are offered only when the config value is exactly "1";
		// otherwise choices stays null.
		if ("1".equals(UserApp.getInstance().getConfigValue("APP_SETTINGS.CAN_USE_NEAR_STATION"))) {
			choices = new String[]{"使用我的位置附近","从地图上选取附近"};
		}
		ConnectionHelper.showSelectDialog(activity.controller.activity, null, 
				"BUSSTATION",UserApp.getInstance().getCurrentCity(), listener,choices);
	}

}
