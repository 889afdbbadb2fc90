/*
 * Base for line histories; each subclass's getHistoryKey is the name of its table.
 */
package com.lorrazo.ba.util.helpers;

import com.lorrazo.bus.busline.BusLineInfo;

/** A line history entry kept under the key getHistoryKey(). */
public abstract class HistoryHelper extends HistoryItem {

	public abstract String getHistoryKey();

	@Override
	public String getHistoryName() { return getHistoryKey(); }

	public void setBusLine(BusLineInfo line) {
		// setBusName sets name and key together, so save derives the id from the line name; the
		// direction goes into extra.
		setBusName(line.lineName);
		extra = line.direction;
	}

	public void setCityCode(String cityCode) { this.cityCode = cityCode; }

	public void setCity(String city) { setCityCode(city); }

	public void setBusName(String busName) {
		name = busName;
		key = busName;
	}

	public void setTime(String time) { queryTime = time; }

	public String getLineName() { return name; }

	/** The sqldb:// URL that lists the newest max entries of history historyKey in a city. */
	public static String buildKey(String historyKey, String cityCode, int max) {
		return listUrl(historyKey, cityCode, null, max);
	}
}
