package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.Map;
import java.util.Timer;

final class AdDataLoadListener implements CtDataLoader.OnCtDataEvent {
    final AdBannerManager owner;
    
	AdDataLoadListener(AdBannerManager adBannerManager) {
        owner = adBannerManager;
    }

    /**
     * Turns the loaded rows into three comma-separated lists, each with a trailing comma, and
     * saves them to config. Empty click URLs become "zhanwei" and empty names a blank, so click and
     * name indexes stay aligned with the images. A row without an image URL is dropped whole.
     */
    @Override
    public final void onDataLoaded(CtDataLoader dataLoader) {
		owner.adItems.clear();
		owner.adItems.addAll(owner.dataLoader.getCurrentDataListSS());
		String allImageUrls = "";
		String allName = "";
		String allclickUrl = "";
        synchronized (owner.adItems) {
        	// An empty result returns before saving, so the previously saved lists stay.
        	if (owner.adItems == null || owner.adItems.size() == 0) return;
			for (int i = 0; i < owner.adItems.size(); i++) {
				Map<String, String> item = owner.adItems.get(i);
				String imageUrl = item.get("AD_IMAGE_URL");
				String clickUrl = item.get("CLICKURL");
				String name = item.get("NAME");
				if (imageUrl == null || imageUrl.length() == 0)
					continue;
				if (name != null && name.length() > 0) {
					allName = allName + name + ",";
				} else {
					allName = allName + " " + ",";
				}
				if (clickUrl != null && clickUrl.length() > 0) {
					allclickUrl = allclickUrl + clickUrl + ",";
				} else {
					allclickUrl = allclickUrl + "zhanwei" + ",";
				}
				if (imageUrl != null && imageUrl.length() > 0) {
					allImageUrls = allImageUrls + imageUrl + ",";
				}
			}
			UserApp.getInstance().setConfig("recordImageUrl", allImageUrls);
			UserApp.getInstance().setConfig("recordclickUrl", allclickUrl);
			UserApp.getInstance().setConfig("recordName", allName);
			owner.reload();
			// Checks for uncached images now and every 4000 ms; a new load replaces the timer.
			if (owner.refreshTimer != null)
				owner.refreshTimer.cancel();
			owner.refreshTimer = new Timer();
			owner.refreshTimer.schedule(new AdImageCheckTask(owner), 0, 4000);
        }
	}
	@Override
	public final void afterFetchData() {
		//do nothing
	}
	@Override
	public final void onDataError(String msg) {
		//do nothing
	}
	@Override
	public final void onDataCanceled() {
		//do nothing
	}
}
