package com.lorrazo.ba.util.helpers;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.LinkedHashMap;
import java.util.Map;

/** One query history entry, a row of the table getHistoryName() in the app's store (sqldb://). */
public class HistoryItem {
	public String id;
	public String name;
	public String code;
	public String key;
	public String remark;
	public String cityCode;
	public String extra;
	public String serviceType;
	public String startName;
	public String endName;
	public String memo;
	public String tag;
	public String queryTime;

	public String getItemName() { return name; }

	public String getItemKey() { return key; }

	public String getHistoryName() { return "common_query_history"; }

	public String getName() { return name; }

	public String getServiceType() { return serviceType; }

	public String getStartName() { return startName; }

	public String getEndName() { return endName; }

	public String getMemo() { return memo; }

	public void load(Map m) {
		id = ValueConverter.toStr(m.get("id"));
		name = ValueConverter.toStr(m.get("name"));
		code = ValueConverter.toStr(m.get("code"));
		key = ValueConverter.toStr(m.get("key"));
		remark = ValueConverter.toStr(m.get("remark"));
		cityCode = ValueConverter.toStr(m.get("city"));
		extra = ValueConverter.toStr(m.get("extra"));
		serviceType = ValueConverter.toStr(m.get("param9"));
		startName = ValueConverter.toStr(m.get("start_name"));
		endName = ValueConverter.toStr(m.get("end_name"));
		memo = ValueConverter.toStr(m.get("memo"));
		tag = ValueConverter.toStr(m.get("tag"));
		queryTime = ValueConverter.toStr(m.get("query_time"));
	}

	/** Saves the entry as the newest of its history (replacing the entry with the same id). */
	public void save() {
		// The default id is the city code, "_", and the key, or the name when the key is null:
		// cityCode "021" and key "71" give "021_71", and a null city gives "null_71". A later save
		// of the same line therefore reuses the id.
		if (id == null) id = cityCode + "_" + (getItemKey() != null ? getItemKey() : getItemName());
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", id);
		m.put("name", name);
		m.put("code", code);
		m.put("key", key);
		m.put("remark", remark);
		m.put("city", cityCode);
		m.put("extra", extra);
		m.put("param9", serviceType);
		m.put("start_name", startName);
		m.put("end_name", endName);
		m.put("memo", memo);
		m.put("tag", tag);
		// A missing query time is stamped with the current time.
		m.put("query_time", queryTime != null ? queryTime : ValueConverter.getCurrentTimeStr());
		UserApp.getInstance().execDbUrl(dbUrl(getHistoryName(), "save", m));
	}

	public void delete() {
		UserApp.getInstance().execDbUrl("sqldb://" + getHistoryName() + "/delete?id=" + UrlUtil.encode(id));
	}

	/** The sqldb:// URL that lists a history, newest first; city and tag (when not null) filter it. */
	public static String buildQueryUrl(String historyName, String city, String tag) {
		// The list is capped at 20 rows.
		return listUrl(historyName, city, tag, 20);
	}

	/**
	 * Limit always comes first; city and tag are added only when not null, each encoded by
	 * UrlUtil.encode.
	 */
	static String listUrl(String table, String city, String tag, int max) {
		return "sqldb://" + table + "/list?Limit=" + max + (city != null ? "&city=" + UrlUtil.encode(city) : "")
				+ (tag != null ? "&tag=" + UrlUtil.encode(tag) : "");
	}

	static String dbUrl(String table, String op, Map<String, String> m) {
		String s = "";
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (e.getValue() != null) s += (s.length() == 0 ? "?" : "&") + e.getKey() + "=" + UrlUtil.encode(e.getValue());
		}
		return "sqldb://" + table + "/" + op + s;
	}
}
