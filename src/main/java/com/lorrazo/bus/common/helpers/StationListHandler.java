/*
 * Runs on the Looper it was created on. For any message, it shows the names StationFetchTask last
 * stored in stationNames.
 */
package com.lorrazo.bus.common.helpers;

import android.os.Handler;
import android.os.Message;

final class StationListHandler extends Handler{
    final BusLineQueryHelper owner;

    StationListHandler(BusLineQueryHelper busLineQueryHelper) {
        this.owner=busLineQueryHelper;
    }

    @Override
    public final void handleMessage(Message message){
        owner.showLineChoices(owner.stationNames);
    }
}
