/*
 * Picks a loader for a SwitchCityActivity, tries its cache first, and hands the loaded rows to
 * showRows. Errors are shown as a message.
 */
package com.lorrazo.common.switchcity;

import android.app.Activity;
import android.text.format.DateUtils;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.common.helpers.NotifyDataLoader;

/**
 * Loads the rows of a SwitchCityActivity: the city list in its own mode, else the rows of its cvtId
 * for the current city.
 */
public final class CityListLoader implements CtDataLoader.OnCtDataEvent {
	private SwitchCityActivity activity;
	private CvtDataLoader loader;

	public void load(Activity a) {
		// Only a SwitchCityActivity works here; any other activity fails this cast.
		activity = (SwitchCityActivity) a;
		if (activity.switchCityMode) {
			NotifyDataLoader cities = new NotifyDataLoader();
			cities.configure(a);
			loader = cities;
		} else {
			loader = new CvtDataLoader();
			loader.init(a, activity.cvtId);
			loader.extraParams = "addparam=P_CITYCODE:${GPARAM[CUR_CITYCODE]}&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}";
			// Cached rows stay valid for one week.
			loader.cacheExpireTm = DateUtils.WEEK_IN_MILLIS;
		}
		loader.setCtDataEvt(this);
		// A cache hit calls onDataLoaded at once and skips the network; otherwise the loader calls
		// back when the data arrives.
		if (loader.tryLoadFromCache())
			onDataLoaded(loader);
		else
			loader.loadData();
	}

	@Override
	public void onDataLoaded(CtDataLoader l) {
		// Reads the rows, as a list of string maps, from the stored loader.
		activity.showRows(loader.getCurrentDataListSS());
	}

	@Override
	public void onDataError(String msg) {
		UserApp.showMessage(activity, msg);
	}

	@Override
	public void onDataCanceled() {
	}

	@Override
	public void afterFetchData() {
	}
}
