/*
 * Bus feature loader: at init it registers the bus-bell URL parser and maps short URL names to bus
 * activity class names. On both login and logout it runs checkStopBusBells. When the current user
 * differs from the one stored last time, that method stops the running reminder service, clears
 * its cache and then records the current user.
 */
package com.lorrazo.ba.lib_loader;

import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.BusBellUrlParser;
import com.lorrazo.bus.arrive_alert.ArriveAlertManager;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BellListCache;
import com.lorrazo.bus.busbell.BusBellService;

public class NettedBusLibLoader extends AppLibLoader {

	@Override
	public void onAppInit() {
		AppUrlManager.registerParser(new BusBellUrlParser());
		AppUrlManager.registerActParser("bus", "com.lorrazo.bus.buschange.BusChangeQueryActivity");
		AppUrlManager.registerActParser("buschange", "com.lorrazo.bus.buschange.BusChangeQueryActivity");
		AppUrlManager.registerActParser("busline", "com.lorrazo.bus.busline.BusLineQueryActivity");
		AppUrlManager.registerActParser("busstation", "com.lorrazo.bus.busstation.BusStationQueryActivity");
		AppUrlManager.registerActParser("metro", "com.lorrazo.bus.metro.MetroRouteQueryActivity");
		AppUrlManager.registerActParser("bussationresult", "com.lorrazo.bus.busstation.BusStationResultActivity");
		AppUrlManager.registerActParser("drive_route", "com.lorrazo.bus.drive.DriveResultActivity");
	}

	@Override
	public void afterUserLogin() {
		checkStopBusBells();
		super.afterUserLogin();
	}

	private void checkStopBusBells() {
		// The empty default means the first run counts as a user change unless the current id is
		// also empty.
		String lastUser = UserApp.getApp().getStoredValue("APP_SETTINGS.LAST_BUS_BELL_USER", "");
		if (!UserApp.getApp().getAppUserId().equals(lastUser)) {
			// Only the side chosen by the current ENABLE_BUS_BELL setting is cleaned up; any value
			// other than "1", including none, selects the arrival-alert side.
			if ("1".equals(UserApp.getApp().getSettingValue("APP_SETTINGS.ENABLE_BUS_BELL"))) {
				// The service is stopped only when something is enabled, but the cache is cleared
				// either way.
				if (BellListCache.getEnabledCount()>0) {
					Intent i = new Intent(theApp, BusBellService.class);
					theApp.stopService(i);
				}	
				BellListCache.clear();
			} else {
				if (ArriveAlertManager.countEnabledAlerts()>0) {
					Intent i = new Intent(theApp, BusArriveAlertService.class);
					theApp.stopService(i);
				}
				ArriveAlertManager.clearCache();
			}
			// Storing the id makes a repeated login or logout call for the same user do nothing.
			UserApp.getApp().setStoredValue("APP_SETTINGS.LAST_BUS_BELL_USER", UserApp.getApp().getAppUserId());
		}
	}

	@Override
	public void afterUserLogout() {
		checkStopBusBells();
		super.afterUserLogout();
	}

}
