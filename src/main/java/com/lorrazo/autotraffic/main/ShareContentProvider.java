/*
 * Describes one bus line favorite to ToolbarHelper. It is a single item of type "BUSLINE" named by
 * the line, with fixed details, and share text built from the searcher's loaded line.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.common.helpers.ToolbarHelper;

final class ShareContentProvider implements ToolbarHelper.ItemSource {
    final BusStationSearcher owner;
    private final String lineName;
    private final String direction;
    private final String stationIndex;
    private final String stationName;
    
	ShareContentProvider(BusStationSearcher busStationSearcher, String lineName, String direction, String stationIndex, String stationName) {
        this.owner = busStationSearcher;
		this.lineName = lineName;
		this.direction = direction;
		this.stationIndex = stationIndex;
		this.stationName = stationName;
    }
 
	@Override
	public final String getItemType(int index) {
		return "BUSLINE";
	}

	@Override
	public final String getItemName(int index) {
		return lineName;
	}

	@Override
	public final String getItemDetail(int index) {
		// The details are city code, line, direction, station index and station name, one per line
		// in that order. The index argument is ignored because getItemCount returns 1.
		return UserApp.getInstance().getCityCode() + "\n" + lineName + "\n" + direction + "\n" + stationIndex + "\n" + stationName;
	}

	@Override
	public final String getShareText() {
		// busLine is set only after a line query with station number 0 loads a line. Until then
		// there is no share text.
		if (owner.busLine == null) {
			return null;
		}
		return UserApp.buildItemUrl(owner.busLine.getShareKey());
	}

	@Override
	public final int getItemCount() {
		return 1;
	}
}
