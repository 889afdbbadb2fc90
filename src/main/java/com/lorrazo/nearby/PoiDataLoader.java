/*
 * Set activity and helper before calling load, which passes activity to init. The loader registers
 * itself for its own data events, so a cache hit and a finished network load both end in
 * helper.showGroups with the loader's current rows.
 */
package com.lorrazo.nearby;

import android.text.format.DateUtils;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;

/**
 * Loads the nearby category tree (CVT 610081, cached for a day) and hands its rows to the query
 * helper.
 */
public final class PoiDataLoader extends CvtDataLoader implements CtDataLoader.OnCtDataEvent {
    public NearbyQueryActivity activity;
    public NearbyQueryHelper helper;

    public void load() {
        init(activity, 610081);
        cacheExpireTm = DateUtils.DAY_IN_MILLIS;
        setCtDataEvt(this);
        // A cache hit shows the groups at once and starts no network load; only a miss goes
        // through loadData and onDataLoaded.
        if (tryLoadFromCache()) {
            helper.showGroups(getCurrentDataList());
        } else {
            loadData();
        }
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        helper.showGroups(getCurrentDataList());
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
