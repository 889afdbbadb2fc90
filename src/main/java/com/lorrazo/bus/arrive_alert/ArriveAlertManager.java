/*
 * Keeps one process-wide cache of the current user's arrival alerts, loaded from the favorites
 * store, and writes it back. getBellList loads the cache on first use, or when the user name
 * differs from the one it was built for, and returns the live list. Callers edit that list and
 * then call syncAlertsToDb, which diffs it by ID against the stored rows to save, add or remove
 * them, and then stamps a new last-modified time. updateStationAlertText fills two static maps
 * keyed by alert ID with display HTML and bus numbers.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.MapKeyComparator;
import com.lorrazo.common.helpers.ConnectionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ArriveAlertManager {
	/**
	 * Filled by updateStationAlertText while it holds this map's lock; busNosByBell is written
	 * under the same lock.
	 */
	public static Map<String,String> alertTextByBell = new HashMap<String,String>();
	public static Map<String, String> busNosByBell = new HashMap<String,String>();
	public static String[] timeSlots = { "06:00-09:00", "09:00-12:00",
			"12:00-15:00", "15:00-18:00", "18:00-21:00", "06:00-12:00",
			"12:00-21:00", "00:00-23:59" };

	public static String[] dayRangeOptions = { "周一到周五", "周一到周六", "周一到周日", "周六和周日" };
	/**
	 * Null until loadAlertCache runs, and null again after clearCache. Once loaded it holds
	 * bell_list (the alert maps), UserName (the user they were loaded for) and last_modified_time.
	 */
	private static Map<String, Object> alertCache;
	/**
	 * Indexed 0 to 6 by the day numbers that AlarmDayConfirmListener stores under alert_day.
	 */
	public static String[] weekdayNames = { "周一", "周二", "周三", "周四", "周五", "周六", "周日",};
	public static String[] weekdayShortNames = { "一", "二", "三", "四", "五", "六", "日",};
	/**
	 * Returns true for null or for any value that differs from getLastModifiedTime. A caller
	 * holding the stamp from the latest load or sync therefore gets false.
	 */
	public static boolean isModified(String modifiedTime) {
		if(modifiedTime==null)
			return true;
		if(!modifiedTime.equals(getLastModifiedTime()))
			return true;
		return false;
	}

	public static String getLastModifiedTime() {
		if(alertCache==null)
			return "";
		return (String)alertCache.get("last_modified_time");
	}

	public static String getAlertsJson() {
		return ValueConverter.mapToJson(alertCache);
	}

	/**
	 * Does nothing until the cache has been loaded.
	 */
	public static synchronized void syncAlertsToDb(Context ctx) {
    	if(alertCache==null)
    		return;
		//从数据库读出现有的所有铃铛，与当前列表的数据比较，如果还在当前列表中，则更新，如不在，则删除;
		//如果当前列表中存在，而数据库中读不到，则新增到数据库；
		List<Map<String,Object>> dbList = new ArrayList<Map<String, Object>>();
		//从数据库读取出旧的到站提醒的列表，转换为map列表
		List<ConnectionHelper.FavItem> list = ConnectionHelper.loadFavorites(ctx, "BUS_ARRIVE_ALERT",
													UserApp.getInstance().getUserCode());
		if(list!=null) {
			for(int i=0;i<list.size();i++)
			{
				Map<String,Object> alarmInfo= ValueConverter.jsonToMap(list.get(i).getData());
        		dbList.add(alarmInfo);
			}
		}
		// Works on the same live list that callers edited, loading it first if needed.
		List<Map<String, Object>> currList = getBellList(ctx);
		String db_jsonStr=null;
		for (int i=0;i<currList.size();i++){
			Map<String,Object> cur = currList.get(i);
			String alertId = (String)cur.get("ID");
			// Each alert's position is stored as order_num, so the next load sorts the alerts back
			// into this order.
			cur.put("order_num", i);
			Map<String,Object> db_map = null;
			//在已有列表中找到相同ID的
			for(int m=0;m<dbList.size();m++)
			{
				// Matching is by ID string. An alert with a null ID never matches, so it is added
				// as new.
				if(alertId!=null && dbList.get(m)!=null && alertId.equals(dbList.get(m).get("ID")))
				{
					db_map=dbList.get(m);
					break;
				}
			}

			db_jsonStr = ValueConverter.mapToJson(cur);
			ConnectionHelper.FavItem noti = new ConnectionHelper.FavItem(ctx, "BUS_ARRIVE_ALERT", //type
																					 UserApp.getInstance().getUserCode(),    //usercode
																					 alertId,    //fav_id
																					 db_jsonStr,     //fav_data
																					 UserApp.getInstance().getUserName() //user
																					 );
			noti.title="到站提醒";
			if(db_map!=null)
			{
                // Only the listed fields count as a change. Any other difference, such as
                // order_num, is still saved, but save receives false.
                boolean hasChange=false;
                for(String prop:"city,line,bus_dir,station,stno,alarm_dist,alert_day,alarm_time,vibrate,ring".split(","))
				{
					// Null on both sides counts as equal; null on one side counts as a change.
					if(db_map.get(prop) ==null && cur.get(prop) ==null)
						continue;
					if(db_map.get(prop) ==null || cur.get(prop) == null
							|| !db_map.get(prop).equals(cur.get(prop))) {
						UserApp.log("prop changed: "+prop);
						hasChange = true;
						break;
					}
				}
                noti.save(hasChange);
                if(hasChange)
                	UserApp.log("fav saved to db: "+noti.getData());
                else
                	UserApp.log("fav saved to fav: "+noti.getData());
			}
			else {
				// No stored row has this ID, so the item is inserted.
				noti.add();
				UserApp.log("fav added to db: "+noti.getData());
			}
		}
		//遍历旧的列表。
		for(int k=0;k<dbList.size();k++)
		{
			// Any stored row whose ID no longer appears in the current list is removed below.
			String db_alert_id = (String)dbList.get(k).get("ID");
			boolean isRemove=true;
			//在当前列表中寻找这个旧的数据库项，如果找不到就可以从数据库中删除了
			for (int m = 0; m < currList.size(); m++) {
				if (db_alert_id.equals(currList.get(m).get("ID"))) {
					isRemove = false;
					break;
				}
			}
			if(isRemove)
			{
				//执行删除
				ConnectionHelper.FavItem noti_item = new ConnectionHelper.FavItem(ctx, "BUS_ARRIVE_ALERT", //type
						UserApp.getInstance().getUserCode(),    //usercode
						db_alert_id,    //fav_id
						db_jsonStr,     //fav_data
						UserApp.getInstance().getUserName() //user
				);
				noti_item.title="到站提醒";
                noti_item.remove();
				UserApp.log("fav removed: "+noti_item.getData());
			}
		}
        // The new stamp goes into both the cache and the app settings. loadAlertCache reads it
        // back from the settings whenever it rebuilds the cache.
        String modified_ts = Long.toString(System.currentTimeMillis());
        alertCache.put("last_modified_time", modified_ts);//记录最后更新的时间戳
        UserApp.getInstance().setSetting("APP_SETTINGS.BUS_ARRIVE_ALERT.LAST_MODIFYDATE", modified_ts);
    }

	public static synchronized void clearCache() {
		alertCache = null;
	}

	/**
	 * Rebuilds only when the cache is empty or was built for another user name; otherwise it does
	 * nothing.
	 */
	private synchronized static void loadAlertCache(Context ctx) {
		if (alertCache == null || !UserApp.getInstance().getUserName().equals(alertCache.get("UserName"))) {
			List<Map<String, Object>> bellList = new ArrayList<Map<String, Object>>();
			alertCache = new HashMap<String, Object>();
			alertCache.put("bell_list", bellList);
			alertCache.put("UserName",UserApp.getInstance().getUserName());
			List<ConnectionHelper.FavItem> list = ConnectionHelper.loadFavorites(ctx,
					"BUS_ARRIVE_ALERT", UserApp.getInstance().getUserCode());
			// A stored row is kept only if its key ends with this suffix. Rows of other users, and
			// repeats of an ID already kept, are passed to discard(false) instead of being loaded.
			String userName = "&user="+UserApp.getInstance().getUserName(); 
			if (list != null) {
                for (int i = 0; i < list.size(); i++) {
					Map<String, Object> alarmInfo = ValueConverter.jsonToMap(list
							.get(i).getData());
					String itemId = (String)alarmInfo.get("ID");
					boolean isExists = false;
					for(Map<String,Object> item : bellList) {
						if(itemId.equals(item.get("ID"))) {
							isExists = true;
							break;
						}
					}
                    if (!list.get(i).getKey().endsWith(userName)) {
                        //如果不属于这个用户，就不加载
                        list.get(i).discard(false);
                    } else if (isExists) {
                        list.get(i).discard(false);
					} else {
						bellList.add(alarmInfo);
						UserApp.log("fav loaded: "+list.get(i).getData());
					}
				}
			}
			// Sorting on order_num restores the order in which syncAlertsToDb wrote the alerts.
			Collections.sort(bellList, new MapKeyComparator("order_num", true, true));
            // Falls back to "0" when no sync has stored a stamp yet.
            String last_modify_time = UserApp.getInstance().getSetting("APP_SETTINGS.BUS_ARRIVE_ALERT.LAST_MODIFYDATE","0");
			alertCache.put("last_modified_time",last_modify_time);//记录上次加载的时间戳
		}
	}

	/**
	 * Returns the cached list itself, so changes callers make to it are what syncAlertsToDb later
	 * persists. Holds the class lock, so clearCache can't empty the cache between load and read.
	 */
	public static synchronized List<Map<String, Object>> getBellList(Context ctx) {
		loadAlertCache(ctx);
		List<Map<String, Object>> bellList;
		synchronized (alertCache) {
			bellList = (List<Map<String, Object>>) alertCache.get("bell_list");
		}
		return bellList;
	}

	/**
	 * Counts entries whose enabled value is the string "1". Returns 0 when nothing is loaded; this
	 * does not trigger a load. Holds the class lock, so clearCache can't empty the cache after the
	 * null check.
	 */
	public static synchronized int countEnabledAlerts() {
		int count = 0;
		if(alertCache!=null) {
			synchronized (alertCache) {
				List<Map<String, Object>> bellList = (List<Map<String, Object>>) alertCache
						.get("bell_list");
				for (Map<String, Object> item : bellList) {
					if ("1".equals(item.get("enabled")))
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * bellIds, distances and busNos are parallel lists: the first two are comma-separated and
	 * the third semicolon-separated. For example, bellIds "12,15" with distances "3,1" puts
	 * "...还有3站..." under 12 if an alert has ID 12. An ID with no matching alert maps to null
	 * text.
	 */
	public static void updateStationAlertText(String bellIds,String distances,String busNos,Activity ctx) {
		// Null or empty bell IDs leave both maps untouched. distances and busNos must have at
		// least as many entries as bellIds, or the array reads throw.
		if(bellIds==null || bellIds.length()==0)
			return;
		String[] bellIdArr=bellIds.split("\\,");
		String[] distArr=distances.split("\\,");
		String[] busNoArr=busNos.split("\\;");
        synchronized (ArriveAlertManager.alertTextByBell) {
            for (int i = 0; i < bellIdArr.length; i++) {
            	String bellId = bellIdArr[i];
            	String distance = distArr[i];
            	String html = null;
            	//找到对应的到站提醒，生成提示内容
            	if (bellId != null) {
            		// getBellList may load the cache here while the alertTextByBell lock is held.
            		for (Map<String,Object> alert : getBellList(ctx)) {
            			if (bellId.equals(alert.get("ID"))) {
            				String title=formatStationTitle(alert);
            				html = "<h1><font size=\"18\" color=\"#6666FF\">"+title+"</h1>"+
            				"<h6><font size=\"10\" >"+"距离您所乘坐站点还有"+distance+"站,请做好准备"+"</h6>";
            				break;
            			}
            		}
            	}
                // Written even when html is null, which replaces any earlier text for that ID.
                ArriveAlertManager.alertTextByBell.put(bellIdArr[i], html);
                busNosByBell.put(bellIdArr[i], busNoArr[i]);
            }
        }
    }


	public static String formatStationTitle(Map<String, Object> alert) {
		Object line = alert.get("line");
		String bus_dir = "1".equals(alert.get("bus_dir"))?"下行":"上行";
		String title = (String)alert.get("station");
		return new StringBuilder(String.valueOf(title)).append("(").append(line).append(bus_dir)
				.append(")").toString();
	}
}
