/*
 * Callback for one CtDataLoader run. Cancel and error each show a message in the helper's
 * activity, and the error passes on the loader's own text. A finished load hands the "names" list
 * to showLineChoices.
 */
package com.lorrazo.bus.common.helpers;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.List;

/**
 * Receives the line-name lookup that search starts for type "2".
 */
final class BusLineDataListener implements CtDataLoader.OnCtDataEvent  {
    final BusLineQueryHelper owner;
    private final CvDataLoader loader;

    BusLineDataListener(BusLineQueryHelper busLineQueryHelper, CvDataLoader loader) {
        this.owner=busLineQueryHelper;
        this.loader=loader;
    }

    public final void onDataCanceled() {
        UserApp.showMessage(owner.activity, "操作中止");
    }

    public final void onDataError(String s) {
        UserApp.showMessage(owner.activity, s);
    }

    public final void onDataLoaded(CtDataLoader dataSource) {
        List list =null;
        if(loader.getCurrentDataMap()!=null) {
            // The list is read from the loader captured at construction, not from the dataSource
            // argument. When that loader's data map is null, nothing is shown.
            list = (List)loader.getCurrentDataMap().get("names");
            owner.showLineChoices(list);
        }
    }

    public final void afterFetchData() {
    }

}
