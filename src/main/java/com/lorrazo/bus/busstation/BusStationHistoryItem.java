/*
 * History entry for one station query, holding the station as title and the city as both city and
 * cityName, with an id from BusStationInfo.makeId so that entries for the same city and station
 * compare equal by id.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.util.helpers.QueryHistoryItem;

public final class BusStationHistoryItem extends QueryHistoryItem {

	public BusStationHistoryItem(String city,String station,String queryTime) {
		id = BusStationInfo.makeId(city,station);
		title = station;
		this.city = city;
		cityName = city;
		this.queryTime = queryTime;
	}
	
	/**
	 * Empty entry for loadFromMap to fill when history is read back from storage.
	 */
	public BusStationHistoryItem() {
			
	}

	public final String getStationName() {
		return title;
	}

	public final String getCityName() {
		return cityName;
	}

	@Override
	public final String getSubTitle() {
		return cityName;
	}

	@Override
	public final String getHistoryType() {
		return "busstation_query_history";
	}

	@Override
	public final String toString() {
		return getTitle() + " - " + cityName + "   " + queryTime;
	}
}
