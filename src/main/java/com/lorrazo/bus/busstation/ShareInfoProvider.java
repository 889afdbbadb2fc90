/*
 * Supplies the toolbar with the current station query's share and favourite data: two items, a
 * BUSSTATION entry at index 0 and a BUSCHANGE entry at index 1, both named after the station.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.common.helpers.ToolbarHelper;

final class ShareInfoProvider implements ToolbarHelper.ItemSource {
    final StationQuery owner;

    ShareInfoProvider(StationQuery query) {
        this.owner = query;
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final String getItemType(int index) {
        // Any index other than 1, including out-of-range ones, gets the BUSSTATION type.
        if (index == 1) {
            return "BUSCHANGE";
        }
        return "BUSSTATION";
    }

    @Override
    public final String getItemName(int index) {
        return this.owner.stationName;
    }

    @Override
    public final String getItemDetail(int index) {
        if (index != 1) {
            return this.owner.cityName + "\n" + this.owner.stationName;
        } else if (this.owner.result == null) {
            return this.owner.cityName + "\n" + this.owner.stationName + "\n\n";
        } else {
            return this.owner.cityName + "\n" + this.owner.stationName + "\n" + this.owner.result.detail + "\n" + this.owner.result.note;
        }
    }

    @Override
    public final String getShareText() {
        // With no result yet there is no share text, and the toolbar receives null.
        if (this.owner.result == null) {
            return null;
        }
        BusStationInfo result = this.owner.result;
        String shareText = result.stationName + " 途经线路: ";
        if (result.lines != null) {
            for (int i = 0; i < result.lines.size(); i++) {
                BusLineInfo rl = result.lines.get(i);
                if (i > 0) {
                    shareText += ",";
                }
                shareText += rl.lineName;
            }
        }
        return UserApp.formatShareText(shareText);
    }
}
