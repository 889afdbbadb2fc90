/*
 * Builds gateway URLs for the line lookups, fetches them through UserApp.getJsonByUrl with a cache
 * age, and returns a BusLineInfo, a name list or the raw JSON. Every gateway call goes through
 * query, which appends the app type, version and verify code, records the URL for cancel, and
 * turns a cancel or a null answer into runtime exceptions for the callers' background tasks to
 * catch. The single instance is shared, so cancel reaches whichever query is in flight, and each
 * new query clears the cancelled flag. queryMetroLines does not go through query and returns an
 * empty list instead of throwing.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the line, line-name and next-bus lookups against the bus gateway through one shared instance.
 */
public final class BusLineManager {
	private static BusLineManager instance = null;
	/**
	 * Set by cancel, reset at the start of each query, and checked after the fetch returns.
	 */
	private boolean cancelled = false;
	/**
	 * URL of the latest query, kept so cancel can ask UrlUtil to drop that request.
	 */
	private String lastUrl = null;

	public static BusLineManager getInstance() {
		if (instance == null) {
			instance = new BusLineManager();
		}
		return instance;
	}

	/**
	 * LineLoadKeyListener calls this while a background fetch runs. The flag makes query throw
	 * even if the fetch still returns an answer.
	 */
	public final void cancel() {
		cancelled = true;
		if (lastUrl != null) {
			UrlUtil.cancelUrl(lastUrl);
		}
	}

	/**
	 * Names of the lines matching key; param "bus" matches line names, "station" the lines through a
	 * station. Entries are Strings or maps holding the name under VALUE.
	 */
	public final List<String> queryLineNames(String city, String param, String key) {
		// A type=2 lookup cached for one hour (3600000 ms); the key is trimmed before it is
		// encoded.
		JSONObject jo = query("&type=2&city=" + UrlUtil.encode(city) + "&" + param + "=" + UrlUtil.encode(key.trim()), 3600000L);
		List<String> names = new ArrayList<String>();
		JSONArray ja = jo.optJSONArray("names");
		// A missing "names" array gives an empty list rather than an error.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			Object o = ja.opt(i);
			// Example: ["49", {"VALUE":"50"}] gives ["49", "50"]; an object without VALUE gives
			// "".
			names.add(o instanceof JSONObject ? ((JSONObject) o).optString("VALUE") : String.valueOf(o));
		}
		return names;
	}

	/**
	 * Options: "[REFRESH]" skips the cached answer, "[NOHIST]" keeps the line out of the query history.
	 */
	public final BusLineInfo queryLine(String city, String line, String dir, String options) {
		// "[REFRESH]" turns the cache age into 0, which forces a fresh fetch; otherwise the answer
		// may be up to an hour old.
		JSONObject jo = query("&type=1&city=" + UrlUtil.encode(city) + "&bus=" + UrlUtil.encode(line) + "&dir=" + dir,
				options.contains("[REFRESH]") ? 0 : 3600000L);
		BusLineInfo info = BusLineInfo.create(city, line, dir);
		try {
			// A parse failure becomes a CtRuntimeException, so the screen shows it the same way as
			// query's own errors.
			info.loadFromJson(jo);
		} catch (JSONException e) {
			throw new CtRuntimeException("线路数据解释出错");
		}
		// History is written only after a successful parse and uses the parsed line name with
		// "start-end" as its description.
		if (!options.contains("[NOHIST]")) {
			new BusLineHistory(city, info.lineName, city, dir, info.startStation + "-" + info.endStation).save();
		}
		return info;
	}

	/** The next-bus answer for a station of a line: InfoList rows with STATIONNUM and NEXTBUSINFO. */
	public final JSONObject queryStation(String city, String line, String dir, String stationName, String position) {
		// Cache age 0, so next-bus data is always fetched fresh; the station's list position is
		// sent as index.
		return query("&type=9&city=" + UrlUtil.encode(city) + "&bus=" + UrlUtil.encode(line) + "&dir=" + dir
				+ "&station=" + UrlUtil.encode(stationName) + "&index=" + position, 0);
	}

	public final JSONObject queryNextBus(String city, String line, String dir, String stationName, String position) {
		return queryStation(city, line, dir, stationName, position);
	}

	/** The metro lines of a city from the metro line list (CVT 610172), rows with LineName. */
	public final List<Map> queryMetroLines(String cityCode, String dir) {
		// Builds its URL from the server address instead of calling query. It therefore gets no
		// verify code, is not recorded for cancel, and skips the cancelled check.
		JSONObject jo = UserApp.getInstance().getJsonByUrl(UserApp.getServerUrl() + "ct/utf8cvt.nx?&cvtId=610172&addparam=P_CITYCODE:"
				+ cityCode + "&addparam=P_DIRECT:" + dir, 3600000L);
		// A null answer or a missing list gives an empty list.
		JSONArray ja = jo == null ? null : jo.optJSONArray("DataBand_CvtList");
		List<Map> lines = new ArrayList<Map>();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			// The key is renamed from LINENAME to LineName, the key
			// BusLineQueryHelper.getLineNames reads.
			row.put("LineName", ja.optJSONObject(i).optString("LINENAME"));
			lines.add(row);
		}
		return lines;
	}

	private JSONObject query(String params, long cacheMs) {
		// Cleared first so that a cancel of an earlier request does not abort this one.
		cancelled = false;
		String url = UserApp.getServiceUrl() + params
				+ "&addparam=P_APPTYPE:" + UserApp.getAppType() + "&addparam=P_CURVER:" + UserApp.getCurVersion();
		// The verify code is computed over the URL as built so far, so any parameter appended
		// after this line is not covered by it.
		url += "&verifyCode=" + UrlUtil.getVerifyCode(url);
		lastUrl = url;
		JSONObject jo = UserApp.getInstance().getJsonByUrl(url, cacheMs);
		// Checked before the null test, so a cancelled fetch raises CtRuntimeCancelException (the
		// case UserApp.isCancelled is checked for) even when the answer is null.
		if (cancelled) {
			throw new CtRuntimeCancelException("操作中止");
		}
		if (jo == null) {
			throw new CtRuntimeException("未查询到任何信息");
		}
		return jo;
	}
}
