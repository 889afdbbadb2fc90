/*
 * Reacts to the detail screen's data loader. A cancel or an error only shows a short message. A
 * successful load passes the "Stations" list from the loader's current data map to
 * showStationChoices. Nothing is done after fetching, and a load without a current map is ignored.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.List;
import java.util.Map;

/**
 * 获取数据的监听回调
 */
final class DataLoadListener implements com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent {

    @Override
    public final void afterFetchData() {
    }

    @Override
    public final void onDataCanceled() {
        UserApp.showMessage(activity, "操作中止");
    }

    @Override
    public final void onDataError(String s) {
        UserApp.showMessage(activity, "加载数据出错");
    }

    @Override
    public final void onDataLoaded(CtDataLoader ctdataloader) {
        if (activity.loader.getCurrentDataMap() != null)
            activity.showStationChoices((List<Map<String, Object>>) activity.loader.getCurrentDataMap().get("Stations"));
    }

    DataLoadListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
