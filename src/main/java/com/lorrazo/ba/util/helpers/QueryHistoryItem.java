/*
 * Maps one stored query row to fields and back. loadFromMap reads the columns id, title, city,
 * city_name and query_time, and save writes the same five keys through UserApp.execDbUrl.
 * Subclasses supply the history type, which picks the table, and the subtitle.
 */
package com.lorrazo.ba.util.helpers;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One query of a history, a row of the table getHistoryType() in the app's store (sqldb://); shown and deleted
 * like the other history entries, under its title.
 */
public abstract class QueryHistoryItem extends HistoryItem {
	public String title;
	public String city;
	public String cityName;

	/**
	 * id is inherited from HistoryItem and filled by loadFromMap.
	 */
	public String getId() { return id; }

	public String getTitle() { return title; }

	@Override
	public String getName() { return title; }

	@Override
	public String getItemName() { return title; }

	@Override
	public String getHistoryName() { return getHistoryType(); }

	public abstract String getSubTitle();

	public abstract String getHistoryType();

	/**
	 * Every column goes through ValueConverter.toStr, so these keys must match the ones save
	 * writes.
	 */
	public void loadFromMap(Map m) {
		id = ValueConverter.toStr(m.get("id"));
		title = ValueConverter.toStr(m.get("title"));
		city = ValueConverter.toStr(m.get("city"));
		cityName = ValueConverter.toStr(m.get("city_name"));
		queryTime = ValueConverter.toStr(m.get("query_time"));
	}

	/** Saves the query as the newest of its history (replacing the one with the same id). */
	public void save() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", id);
		m.put("title", title);
		m.put("city", city);
		m.put("city_name", cityName);
		m.put("query_time", queryTime);
		UserApp.getInstance().execDbUrl(HistoryItem.dbUrl(getHistoryType(), "save", m));
	}

	/** The sqldb:// URL that lists the newest max queries of history type in a city. */
	public static String getHistoryListUrl(String type, String city, int max) {
		// From this method the third listUrl argument is always null.
		return HistoryItem.listUrl(type, city, null, max);
	}
}
