/*
 * Holds the reply of one route query: the names as queried, the names and coordinates the server
 * settled on, and the plans in server order. Each RoutePlan is built by parse from its JSON text,
 * which it keeps for getExchangePlan, into segments whose pass stations are maps of a name and two
 * coordinates. getPassStations flattens those stations across all segments of a plan.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plans of one transfer, bus-route or metro-route query, as the server computed them.
 */
public class RouteResult {
    /**
     * Names the server resolved; RouteDataSource fills startName and endName with the names as
     * queried.
     */
    public String fromName, toName;
    public String startName, endName, fromX, fromY, toX, toY;
    public List<RoutePlan> plans = new ArrayList<RoutePlan>();

    public static class RoutePlan {
        public List<RouteSegment> segments = new ArrayList<RouteSegment>();
        /**
         * Stays "0" when the reply lacks the field.
         */
        public String endWalkDistance = "0";
        private String exchangePlan;

        public void parse(String text) {
            exchangePlan = text;
            // Cleared so a second parse replaces the segments instead of adding to them;
            // exchangePlan is set before parsing, so it holds the text even when parsing fails.
            segments.clear();
            try {
                JSONObject jo = new JSONObject(text);
                endWalkDistance = jo.optString("endWalkDistance", "0");
                JSONArray sa = jo.getJSONArray("segments");
                for (int i = 0; i < sa.length(); i++) {
                    JSONObject so = sa.getJSONObject(i);
                    RouteSegment seg = new RouteSegment();
                    seg.name = so.getString("name");
                    // Optional fields default to "0"; the getString fields are required, and a
                    // missing one fails the whole plan.
                    seg.lineType = so.optString("lineType", "0");
                    seg.startWalkDistance = so.optString("startWalkDistance", "0");
                    seg.startStation = so.getString("startStation");
                    seg.endStation = so.getString("endStation");
                    seg.passStationNum = so.getString("passStationNum");
                    seg.stopCount = so.getString("stopCount");
                    JSONArray pa = so.optJSONArray("passStations");
                    // passStations may be absent, leaving the list empty; each entry present must
                    // have all three keys.
                    for (int j = 0; pa != null && j < pa.length(); j++) {
                        JSONObject po = pa.getJSONObject(j);
                        Map<String, String> m = new HashMap<String, String>();
                        for (String k : new String[]{"passDepotName", "passDepotX", "passDepotY"})
                            m.put(k, po.getString(k));
                        seg.passStations.add(m);
                    }
                    segments.add(seg);
                }
            } catch (JSONException e) {
                // Any JSON error is rethrown as the app's runtime exception, so callers see one
                // exception type.
                throw new CtRuntimeException("换乘方案数据出错");
            }
        }

        public String getExchangePlan() {
            return exchangePlan;
        }

        public List<Map<String, String>> getPassStations() {
            List<Map<String, String>> l = new ArrayList<Map<String, String>>();
            // Stations are concatenated in segment order; the maps are the segments' own, not
            // copies.
            for (RouteSegment seg : segments)
                l.addAll(seg.passStations);
            return l;
        }
    }

    public static class RouteSegment {
        /**
         * Readable outside the package only through getName.
         */
        String name;
        public String stopCount, startWalkDistance, startStation, endStation, passStationNum, lineType;
        List<Map<String, String>> passStations = new ArrayList<Map<String, String>>();

        public String getName() {
            return name;
        }
    }
}
