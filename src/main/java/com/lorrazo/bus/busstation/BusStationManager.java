/*
 * Runs bus-station lookups against the service and keeps the recent-query history in one lazily
 * created shared instance. queryStation chooses between the local station cache and a network
 * request using the stored expire_time, and sends the stored hash_val so the server can answer
 * that the cached copy still applies. queryStationNames and both POI queries always go to the
 * network. Every query resets cancelled and records lastUrl before its request, so cancel() can
 * abort that URL, and the query throws a cancel exception once the request returns. History is
 * kept newest first and deduplicated by id when entries are added, and each added item is saved.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusStationManager {
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static BusStationManager instance=null;
	/**
	 * Newest entry at index 0; getLastQuery and the history recall listener depend on that order.
	 * addHistory leaves at most one entry per id.
	 */
	public List<BusStationHistoryItem> history = new ArrayList<BusStationHistoryItem>();
	/**
	 * Set by cancel and cleared at the start of each query; it is only checked after getJsonByUrl
	 * returns.
	 */
	private boolean cancelled = false;
	private String lastUrl = null;

	
	public static BusStationManager getInstance() {
		if(instance == null) {
			instance = new BusStationManager();
		}
		return instance;
	}

	// 将查询记录放到历史列表最前面，并去除重复的记录
	private void addHistory(BusStationHistoryItem h) {
		// Matches are collected first and removed afterwards, because removing from history inside
		// the for-each loop would throw ConcurrentModificationException.
		List<BusStationHistoryItem> finList = null;
		for(BusStationHistoryItem item : history) {
			if(item.getId().equals(h.getId())) {
				if(finList == null) {
					finList = new ArrayList<BusStationHistoryItem>();
				}
				finList.add(item);
			}
		}
		if(finList != null) {
			for(BusStationHistoryItem item : finList) {
				history.remove(item);
			}
		}
		// Inserting at index 0 moves a repeated query to the front, e.g. [B, A] plus a new A
		// becomes [A, B].
		history.add(0,h);
		h.save();
	}

	// 将站点加入查询历史
	private void saveStation(BusStationInfo stationInfo) {
		BusStationHistoryItem h = new BusStationHistoryItem(stationInfo.city,stationInfo.station,ValueConverter.getCurrentTimeStr());
		addHistory(h);
	}

	// 加载历史
	public final void loadHistory() {
		history.clear();
		// The cache key is built from the history type, the current city and 12; a result that is
		// not a List leaves history empty after the clear.
		String cacheKey = BusStationHistoryItem.getHistoryListUrl("busstation_query_history", UserApp.getInstance().getCurrentCity(), 12);
		Object rsList = UserApp.getInstance().getUrlData(cacheKey);
		if (rsList instanceof List) {
			for(Map rsMap : (List<Map>)rsList) {
				BusStationHistoryItem h= new BusStationHistoryItem();
				h.loadFromMap(rsMap);
				history.add(h);
			}
		}
	}
	
	// 获取最后浏览的站点
	public final BusStationHistoryItem getLastQuery() {
		if(history.size() > 0) {
			return history.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Only the most recent request URL is cancelled; before any query has run, only the flag is
	 * set.
	 */
	public final void cancel() {
		cancelled = true;
		if (lastUrl != null) {
			UrlUtil.cancelUrl(lastUrl);
		}
	}
	
	/**
	 * 查询公交站点信息
	 * @param city 城市名
	 * @param station 站点名
	 * @param options 选项
	 * @return	公交站点对象
	 */
	public final BusStationInfo queryStation(String city,String station,String options)
	{
		cancelled = false;
		station = station.trim();
		String stationName = BusStationInfo.formatStationName(city, station);
		// 如果选项中没有NOHIST
		if(!options.contains("[NOHIST]")) {
			// Recorded before the lookup, so the query appears in history even if it then fails;
			// on success saveStation adds it again and addHistory replaces this entry when the id
			// is the same.
			BusStationHistoryItem h = new BusStationHistoryItem(city,stationName,ValueConverter.getCurrentTimeStr());
			addHistory(h);
		}
		// 1 means fetch from the network; it stays 1 when [REFRESH] is given or no cached row with
		// expire_time is found.
		int expired = 1;
		BusStationInfo bi = null;
		if(!options.contains("[REFRESH]")) {
			String expireKey = "sqldb://bus_station_info/getobj?id="
					+ UrlUtil.encodeUrlParam(BusStationInfo.makeId(city,stationName)) + "&SelectFields=id,expire_time";
			Object o=UserApp.getInstance().getUrlData(expireKey);
			if (o instanceof Map) {
				Map m=(Map)o;
				Long ftime=ValueConverter.objToLong(m.get("expire_time"));
				// An expire_time of 0 counts as never expiring; otherwise the cache is used only
				// while the time is still ahead, e.g. one hour ahead gives 0 and one hour ago
				// gives 1.
				expired = ftime == 0 ? 0 
					: (ftime > System.currentTimeMillis() ? 0 : 1);
			}
		}
	
		// 首先查找是否已经存在缓存内，如有则不需要从网络重新下载
		if(expired == 0) {
			bi = new BusStationInfo(city, stationName);
			if(!bi.loadFromCache(city, stationName)) {
				throw new CtRuntimeException("加载站点缓存失败");
			}
		} else {
			// Stays empty when no hash is stored, so the request still carries an empty hash
			// parameter.
			String md5 = "";
			String hashKey = "sqldb://bus_station_info/getobj?id="
					+ UrlUtil.encodeUrlParam(BusStationInfo.makeId(city,stationName)) + "&SelectFields=id,hash_val";
			Object o = UserApp.getInstance().getUrlData(hashKey);
			if (o instanceof Map) {
				Map m=(Map)o;
				String h=ValueConverter.objToStr(m.get("hash_val"));
				md5 = h != null ? h : "";
			}
			String url = buildQueryUrl("BUS_STATION_QUERY");
			try {
				// The trimmed text as typed is sent, not the formatted stationName used for cache
				// ids. UTF-8 is always supported in Java, so the empty catch is not reached.
				url += "&station=" + URLEncoder.encode(station, "UTF-8");
				url += "&city=" + URLEncoder.encode(city, "UTF-8");
				url += "&hash=" + URLEncoder.encode(md5, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// The verify code is computed over all parameters added so far, so it has to be
			// appended last; parameters added after this line would fall outside it.
			String verifyCode = UrlUtil.getVerifyCode(url);
			url += "&verifyCode="+verifyCode;
			// Stored before the request so that cancel() can abort this URL while the request is
			// in progress.
			lastUrl = url;
			System.out.println("queryingUrl:"+url);
			// 从网络下载下来
			JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 86400000L);
			// Checked before the null test, so a cancelled request reports a cancel rather than
			// missing data.
			if(cancelled){
				throw new CtRuntimeCancelException("操作中止");
			}
			if(jo == null){
				throw new CtRuntimeException("未查询到任何数据");
			}
			try{
				bi = new BusStationInfo(city, stationName);
				int type = jo.getInt("type");
				// 如果下载得到的是数据
				if(type == 1) {
					bi.loadFromJson(jo);
					bi.saveToCache();
				}
				// 类型2：从本地缓存加载
				else if(type == 2) {
					if(bi.loadFromCache(city, stationName)) {
						bi.saveToCache();
					} else {
						throw new CtRuntimeException("加载站点缓存数据失败");
					}
				}
				// 其他情况
				else {
					throw new CtRuntimeException("站点数据类型出错");
				}
			} catch(JSONException e) {
				e.printStackTrace();
				throw new CtRuntimeException("站点数据解释出错");
			}
		}
		// Skipped under [NOHIST], the same rule as the first history step.
		if(!options.contains("[NOHIST]")) {
			saveStation(bi);
		}
		return bi;
	}

	/**
	 * 查询公交站点名称
	 * @param city	城市名称
	 * @param station	查询关键字
	 * @return	站点名称列表
	 */
	public final List<String> queryStationNames(String city,String station)
	{
		// An empty names array becomes an exception, so a returned list always holds at least one
		// name; a missing names key fails as a parse error.
		cancelled = false;
		station = station.trim();
		String url = buildQueryUrl("BUS_STATION_NAME_QUERY");
		try {
			url += "&station=" + URLEncoder.encode(station, "UTF-8");
			url += "&city=" + URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		String verifyCode = UrlUtil.getVerifyCode(url);
		url += "&verifyCode="+verifyCode;
		lastUrl = url;
		// 从网络下载下来
		JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 86400000L);
		if(cancelled){
			throw new CtRuntimeCancelException("操作中止");
		}
		if(jo == null){
			throw new CtRuntimeException("未查询到任何信息");
		}
		try {
			JSONArray jsonArray = jo.getJSONArray("names");
			if (jsonArray.length() == 0) {
				throw new CtRuntimeException("未查询到此站点信息");
			}else{
				List<String> nameList = new ArrayList<String>();
				for (int i = 0,count=jsonArray.length(); i < count; i++) {			
					nameList.add(jsonArray.getString(i));
				}
				return nameList;
			}
		} catch (JSONException e) {
			throw new CtRuntimeException("站点查询数据解释出错");
		}
	}
	
	/**
	 * 查询POI中的公交站点
	 * @param city 城市名
	 * @param x x坐标
	 * @param y y坐标
	 * @return	公交站点名称列表
	 */
	public final List<String> queryPoiNames(String city,String x,String y)
	{
		cancelled = false;
		String url = buildQueryUrl("POI_GEO_SEARCH");
		try {
			url += "&city=" + URLEncoder.encode(city, "UTF-8");
			// x and y are appended without URL encoding, unlike city; r=750, the fixed search
			// text, tp=BUS and pg=1 complete the request.
			url += "&x=" + x;
			url += "&y=" + y;
			url += "&r=750";
			url += "&key="+ URLEncoder.encode("公交车站", "UTF-8");
			url += "&tp=BUS";
			url += "&pg=1";
		} catch (UnsupportedEncodingException e1) {
		}
		String verifyCode = UrlUtil.getVerifyCode(url);
		url += "&verifyCode="+verifyCode;
		UserApp.logUrl(url);
		lastUrl = url;
		// 从网络下载下来
		JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 86400000L);
		if(cancelled){
			throw new CtRuntimeCancelException("操作中止");
		}
		if(jo == null){
			throw new CtRuntimeException("未查询到任何信息");
		}
		List<String> nameList = new ArrayList<String>();
		// Each PoiInfos entry is an array whose first element is taken as the name; an empty
		// PoiInfos array returns an empty list, unlike queryStationNames, while a missing key
		// throws.
		if(jo.has("PoiInfos")) {
			try {
				JSONArray ja = jo.getJSONArray("PoiInfos");
				for(int i=0,count=ja.length();i<count;i++) {
					JSONArray arr = ja.getJSONArray(i);
					nameList.add(arr.getString(0));
				}
			} catch(JSONException e) {
				e.printStackTrace();
				throw new CtRuntimeException("站点POI查询数据解释出错");
			}
		} else {
			throw new CtRuntimeException("未查询到站点POI信息");
		}
		return nameList;
	}
	
	/**
	 * 查询POI中的指定类型
	 * @param city 城市名
	 * @param x x坐标
	 * @param y y坐标
	 * @param type POI类型
	 * @return	名称列表
	 */
	public final List<String> queryPoiNamesByType(String city,String x,String y,String type)
	{
		// Same request as queryPoiNames except that tp comes from type; the search text stays
		// fixed.
		cancelled = false;
		String url = buildQueryUrl("POI_GEO_SEARCH");
		try {
			url += "&city=" + URLEncoder.encode(city, "UTF-8");
			url += "&x=" + x;
			url += "&y=" + y;
			url += "&r=750";
			url += "&key="+ URLEncoder.encode("公交车站", "UTF-8");
			url += "&tp="+type;
			url += "&pg=1";
		} catch (UnsupportedEncodingException e1) {
		}
		String verifyCode = UrlUtil.getVerifyCode(url);
		url += "&verifyCode="+verifyCode;
		UserApp.logUrl(url);
		lastUrl = url;
		// 从网络下载下来
		JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 86400000L);
		if(cancelled){
			throw new CtRuntimeCancelException("操作中止");
		}
		if(jo == null){
			throw new CtRuntimeException("未查询到任何信息");
		}
		List<String> nameList = new ArrayList<String>();
		if(jo.has("PoiInfos")) {
			try {
				JSONArray ja = jo.getJSONArray("PoiInfos");
				for(int i=0,count=ja.length();i<count;i++) {
					JSONArray arr = ja.getJSONArray(i);
					nameList.add(arr.getString(0));
				}
			} catch(JSONException e) {
				e.printStackTrace();
				throw new CtRuntimeException("站点POI查询数据解释出错");
			}
		} else {
			throw new CtRuntimeException("未查询到站点POI信息");
		}
		return nameList;
	}
	
	/**
	 * Maps each query kind to its service type number (3, 4 or 8) and appends the app type and
	 * version; an unrecognised kind returns null.
	 */
	private static String buildQueryUrl(String type) {
		String url=null;
		if(type.equals("BUS_STATION_QUERY")) {
			url = UserApp.getServiceUrl();
			url += "&type=3";
		} else if(type.equals("BUS_STATION_NAME_QUERY")) {
			url = UserApp.getServiceUrl();
			url += "&type=4";
		} else if(type.equals("POI_GEO_SEARCH")) {
			url = UserApp.getServiceUrl();
			url += "&type=8";
		}
		if(url != null) {
			url += "&addparam=P_APPTYPE:"+UserApp.getAppType();
			url += "&addparam=P_CURVER:"+UserApp.getCurVersion();
		}
		return url;
	}
}
