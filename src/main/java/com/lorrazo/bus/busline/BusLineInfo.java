/*
 * Holds one line in one direction, filled either from the gateway's line answer or, field by
 * field, from a station answer. create sets only the identity: city, name and direction.
 * loadFromJson then overwrites the header and replaces the station list. buildKey and getShareKey
 * join the same three identity values with "|", so equal values always give equal keys.
 * getShareContent turns the header and stations into one line of share text.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.bus.busstation.BusStationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bus line in one direction: its header, its stations in order, and the live state the real-time
 * screens keep for it.
 */
public final class BusLineInfo {
    /**
     * City code given to create; loadFromJson never changes it, so it stays the caller's value.
     */
    public String cityCode;
    public String lineName;
    public String lineKey;
    public String startTime;
    public String endTime;
    public String startStation;
    public String endStation;
    public String price;
    public String ticketType;
    public List<BusStationInfo> stations = new ArrayList<BusStationInfo>();
    /**
     * Defaults to "0", the same value BusLineResultActivity falls back to when no QueryBusDir
     * extra is given.
     */
    public String direction = "0";
    /** The station this line was found through. */
    public String stationName;
    /** Load state of a real-time row: 1 loading, 2 failed, 3 loaded, 4 refreshing. */
    public int state = 1;
    public int nextStationNum;
    public String nextBusInfo;
    public long updateTime;
    /**
     * Set by BusStationInfo.loadFromJson from each line's "stationIndex", which is 0 when that key
     * is absent.
     */
    private int stationIndex;
    /** The server's mode of the line: "2" real-time service, "1" none. */
    private String lineState = "";

    public static BusLineInfo create(String cityCode, String lineName, String dir) {
        BusLineInfo line = new BusLineInfo();
        line.cityCode = cityCode;
        line.lineName = lineName;
        line.direction = dir;
        return line;
    }

    /**
     * Example: buildKey("021", "49", "1") gives "021|49|1"; the parts are joined as they are, with
     * no escaping.
     */
    public static String buildKey(String code, String name, String dir) {
        return code + "|" + name + "|" + dir;
    }

    public String getState() {
        return lineState;
    }

    public String getShareKey() {
        return buildKey(cityCode, lineName, direction);
    }

    public void setStationIndex(int index) {
        stationIndex = index;
    }

    public int getStationIndex() {
        return stationIndex;
    }

    /**
     * Example: name "49", ends "A" and "B", times "5:00" and "23:00", stations X and Y give "49:
     * A-B (5:00--23:00) 途经: X,Y". The time part depends on startTime alone.
     */
    public String getShareContent() {
        StringBuilder text = new StringBuilder(lineName).append(": ").append(startStation).append("-").append(endStation);
        if (startTime != null && startTime.length() > 0) {
            text.append(" (").append(startTime).append("--").append(endTime).append(")");
        }
        text.append(" 途经: ");
        for (int i = 0; i < stations.size(); i++) {
            text.append(i > 0 ? "," : "").append(stations.get(i).name);
        }
        return text.toString();
    }

    /** The gateway's line answer; "state" "2" marks a line with real-time service. */
    void loadFromJson(JSONObject jo) throws JSONException {
        // getString throws JSONException when lineName is missing, unlike the optString fields,
        // which fall back to "". The name read here replaces the one given to create.
        lineName = jo.getString("lineName");
        lineKey = jo.optString("lineKey");
        startTime = jo.optString("startTime");
        endTime = jo.optString("endTime");
        startStation = jo.optString("startStation");
        endStation = jo.optString("endStation");
        price = jo.optString("price");
        ticketType = jo.optString("ticketType");
        lineState = jo.optString("state");
        // The station array is required, and it is fetched before clear. A missing array therefore
        // throws with the previous stations still in place, though the header fields above are
        // already overwritten.
        JSONArray rows = jo.getJSONArray("stations");
        // Clearing makes a reload replace the stations instead of appending to them.
        stations.clear();
        for (int i = 0; i < rows.length(); i++) {
            BusStationInfo station = new BusStationInfo();
            // Each row must have a name; x and y become "" when absent.
            station.name = rows.getJSONObject(i).getString("name");
            station.x = rows.getJSONObject(i).optString("x");
            station.y = rows.getJSONObject(i).optString("y");
            stations.add(station);
        }
    }
}
