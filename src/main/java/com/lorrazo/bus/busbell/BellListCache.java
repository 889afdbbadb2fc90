/*
 * Keeps the bell list in memory as a map parsed from JSON stored under "bus_bell_list_data", with
 * keys "last_modified_time" and "bell_list". load fills the map only while it is null, falling
 * back to an empty list when nothing is stored or "bell_list" is absent. save stamps the current
 * time and writes the map back, and clear drops it so the next load rereads storage. cacheStations
 * maps alarm IDs to station names in a separate static map.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BellListCache {
    private static Map<String, Object> bellData;
    public static Map<String, String> stationNames = new HashMap();

    /**
     * 检查数据是否需要更新
     */
    public static boolean isOutdated(String last_modified_time) {
        // 检查上次修改时间
        return last_modified_time == null || !last_modified_time.equals(BellListCache.getLastModifiedTime());
    }

    /**
     * 获取最后修改时间
     */
    public static String getLastModifiedTime() {
        if (bellData == null) {
            // Before any load, the time is "", so isOutdated treats any non-empty time passed to
            // it as outdated.
            return "";
        } else {
            return (String) bellData.get("last_modified_time");
        }
    }

    /**
     * 获取到原始JSON字符串
     */
    public static String toJsonString() {
        return com.lorrazo.ba.ct.ValueConverter.mapToJson(bellData);
    }

    /**
     * 清除缓存的数据
     */
    public static synchronized void clear() {
        bellData = null;
    }

    /**
     * 保存到缓存中
     */
    public static synchronized void save() {
        if (bellData == null) {
            return;
        }

        long modifyTime = System.currentTimeMillis();
        // The stamp is a decimal string of milliseconds, compared as a string by isOutdated.
        bellData.put("last_modified_time", Long.toString(modifyTime));

        // 序列化成JSON
        String jsonStr = com.lorrazo.ba.ct.ValueConverter.mapToJson(bellData);
        UserApp.getInstance().saveUserData("bus_bell_list_data", jsonStr);
    }

    /**
     * 加载到缓存列表
     */
    public static synchronized void load() {
        if (bellData == null) {
            Object data = UserApp.getInstance().loadUserData("bus_bell_list_data");
            if (data instanceof String) {
                // 有数据则转换成Map
                bellData = ValueConverter.jsonToMap((String) data);
                if (bellData.get("bell_list") == null) {
                    // 数据无效，新建一个空的
                    bellData = ValueConverter.jsonToMap("{\"last_modified_time\":\"0\",\"bell_list\":[]}");
                }
            } else {
                // 没有数据，新建一个空的
                bellData = ValueConverter.jsonToMap("{\"last_modified_time\":\"0\",\"bell_list\":[]}");
            }
        }
    }

    /**
     * 获取列表数据
     */
    public static List<Map<String, Object>> getBellList() {
        load();
        // load has just run, so bellData is non-null; the list returned is the one held in
        // bellData, so edits to it are written by the next save.
        synchronized (bellData) {
            return (List<Map<String, Object>>) bellData.get("bell_list");
        }
    }

    /**
     * 获取打开闹铃数目
     */
    public static int getEnabledCount() {
        int count = 0;
        // Returns 0 without loading while the cache is empty; only items whose "enabled" equals
        // the string "1" are counted.
        if (bellData != null) {
            synchronized (bellData) {
                for (Map<String, Object> item : BellListCache.getBellList())
                    if ("1".equals(item.get("enabled")))
                        count++;
            }
        }
        return count;
    }

    /**
     * 记录逗号分隔的闹铃ID对应的站点名
     */
    public static void cacheStations(String ids) {
        if (ids == null || ids.length() == 0) {
            return;
        }

        // Splitting "3,7" gives IDs "3" and "7"; an ID that matches no item's "ID" is still
        // stored, mapped to null.
        String[] idArray = ids.split("\\,");
        synchronized (stationNames) {
            for (String id : idArray) {
                String name = null;
                if (id != null) {
                    for (Map<String, Object> item : BellListCache.getBellList())
                        if (id.equals(item.get("ID"))) {
                            name = (String) item.get("station");
                            break;
                        }
                }
                stationNames.put(id, name);
            }
        }
    }
}
