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
    public String direction = "0";
    /** The station this line was found through. */
    public String stationName;
    /** Load state of a real-time row: 1 loading, 2 failed, 3 loaded, 4 refreshing. */
    public int state = 1;
    public int nextStationNum;
    public String nextBusInfo;
    public long updateTime;
    private int stationIndex;
    /** "2" when the line has real-time service, else "1". */
    private String lineState = "1";

    public static BusLineInfo create(String cityCode, String lineName, String dir) {
        BusLineInfo line = new BusLineInfo();
        line.cityCode = cityCode;
        line.lineName = lineName;
        line.direction = dir;
        return line;
    }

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

    /** The line of the gateway's line answer: Props read by position, Stations as name, x, y triples. */
    void loadFromJson(JSONObject jo) throws JSONException {
        JSONArray props = jo.getJSONArray("Props");
        String[] p = new String[props.length()];
        for (int i = 0; i < p.length; i++) {
            p[i] = value(props, i);
        }
        lineName = p[1];
        lineKey = p[2];
        startTime = p[3];
        endTime = p[4];
        price = p[5];
        ticketType = p[6];
        startStation = p[7];
        endStation = p[8];
        lineState = Integer.parseInt(p[16]) > 0 ? "2" : "1";
        JSONArray rows = jo.getJSONArray("Stations");
        stations.clear();
        for (int i = 0; i + 2 < rows.length(); i += 3) {
            BusStationInfo station = new BusStationInfo();
            station.name = value(rows, i);
            station.x = value(rows, i + 1);
            station.y = value(rows, i + 2);
            stations.add(station);
        }
    }

    private static String value(JSONArray rows, int i) throws JSONException {
        JSONObject row = rows.getJSONObject(i);
        return row.getString(row.keys().next());
    }
}
