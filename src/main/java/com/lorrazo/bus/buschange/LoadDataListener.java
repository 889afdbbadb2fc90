/*
 * Feeds ToolbarHelper two items, both always of type "BUSCHANGE", plus the plan's summary as share
 * text. Index 0 reads planMap's start, fx and fy, and any other index reads end, tx and ty.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.common.helpers.ToolbarHelper;

/**
 * What the plan detail's favourite, share and send buttons act on: the plan's start and end, each
 * with its detail "city\nname\nx\ny".
 */
final class LoadDataListener implements ToolbarHelper.ItemSource {
    final BusChangeDetailActivity activity;

    LoadDataListener(BusChangeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getShareText() {
        return activity.summaryText;
    }

    @Override
    public final String getItemType(int i) {
        return "BUSCHANGE";
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final String getItemName(int i) {
        return (String) activity.planMap.get(i == 0 ? "start" : "end");
    }

    @Override
    public final String getItemDetail(int i) {
        // Example: for index 1 the detail is the current city, the end name, tx and ty, one per
        // line; a missing map value shows as "null".
        return UserApp.getInstance().getCityName() + "\n" + getItemName(i) + "\n"
                + activity.planMap.get(i == 0 ? "fx" : "tx") + "\n" + activity.planMap.get(i == 0 ? "fy" : "ty");
    }
}
