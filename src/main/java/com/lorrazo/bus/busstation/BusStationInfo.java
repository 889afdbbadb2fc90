/*
 * A station is built in one of two ways. The no-argument constructor makes a stop inside a line's
 * station list; the city and name constructor makes a station query, which loadFromJson then fills
 * with a header and the lines through it. loadFromJson keeps the raw JSON text with its hash and
 * expire values. saveToCache writes them to bus_station_info under the id city|station, and
 * loadFromCache reads that row back through the same parser.
 */
package com.lorrazo.bus.busstation;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A station: either one stop of a line (name, x, y) or the answer of a station query with the lines
 * through it, cached in the local table bus_station_info.
 */
public final class BusStationInfo {
    public String name;
    public String x;
    public String y;
    public String city;
    public String station;
    public String stationName;
    public String detail = "";
    public String note = "";
    public List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
    /**
     * hash, expire and json stay "", 0 and null until loadFromJson runs.
     */
    private String hash = "";
    private long expire = 0;
    private String json;

    public BusStationInfo() {
    }

    /**
     * station and stationName both start as the given name. loadFromJson may replace stationName
     * with the server's name, while station stays the cache key.
     */
    public BusStationInfo(String city, String stationName) {
        this.city = city;
        this.station = stationName;
        this.stationName = stationName;
    }

    /**
     * Only the station is used; all whitespace is removed, e.g. "A  B" becomes "AB".
     */
    public static String formatStationName(String city, String station) {
        return station.replaceAll("\\s+", "");
    }

    /**
     * Example: makeId("c", "S") gives "c|S", the id both cache methods use.
     */
    public static String makeId(String city, String station) {
        return city + "|" + station;
    }

    public void loadFromJson(JSONObject jo) throws JSONException {
        // The text is kept before parsing, for saveToCache to write.
        json = jo.toString();
        hash = jo.optString("hash");
        expire = jo.optLong("expire");
        // Falls back to the name given to the constructor.
        stationName = jo.optString("stationName", station);
        x = jo.optString("x");
        y = jo.optString("y");
        detail = jo.optString("detail");
        note = jo.optString("note");
        lines.clear();
        // The lines array is required; a missing array throws after the header fields are already
        // set.
        JSONArray ja = jo.getJSONArray("lines");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject l = ja.getJSONObject(i);
            // Each line takes this station's city field, its own name, and its direction or "0".
            BusLineInfo line = BusLineInfo.create(city, l.getString("lineName"), l.optString("direction", "0"));
            line.setStationIndex(l.optInt("stationIndex"));
            line.lineKey = l.optString("lineKey");
            line.startStation = l.optString("startStation");
            line.endStation = l.optString("endStation");
            line.startTime = l.optString("startTime");
            line.endTime = l.optString("endTime");
            line.price = l.optString("price");
            line.ticketType = l.optString("ticketType");
            // The name after loading, so each line knows which station it was found through.
            line.stationName = stationName;
            lines.add(line);
        }
    }

    public boolean loadFromCache(String city, String stationName) {
        // The id comes from the arguments, but loadFromJson still uses the city and station fields
        // for each line's city and as the name fallback.
        Object o = UserApp.getInstance().getUrlData("sqldb://bus_station_info/getobj?id="
                + UrlUtil.encodeUrlParam(makeId(city, stationName)) + "&SelectFields=data");
        // Returns false when there is no row or no data; bad JSON also returns false.
        if (!(o instanceof Map) || ((Map) o).get("data") == null) {
            return false;
        }
        try {
            loadFromJson(new JSONObject((String) ((Map) o).get("data")));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void saveToCache() {
        // Writes what the last loadFromJson stored, under an id from the city and station fields.
        UserApp.getInstance().execDbUrl("sqldb://bus_station_info/save?id=" + UrlUtil.encodeUrlParam(makeId(city, station))
                + "&expire_time=" + expire + "&hash_val=" + UrlUtil.encodeUrlParam(hash) + "&data=" + UrlUtil.encodeUrlParam(json));
    }
}
