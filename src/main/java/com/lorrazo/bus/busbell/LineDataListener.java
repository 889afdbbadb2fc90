/*
 * Passes the data of a finished connection to the bus-line screen's busLineHelper; a null result
 * leaves the helper unchanged.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.common.helpers.ConnectionHelper;

/**
 * 线路数据连接回调
 */
final class LineDataListener implements ConnectionHelper.ResultListener {
    @Override
    public final void onResult(ConnectionHelper.Result result) {
        if (result != null)
            activity.busLineHelper.setData(result.getData());
    }

    LineDataListener(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    final BellBusLineActivity activity;
}
