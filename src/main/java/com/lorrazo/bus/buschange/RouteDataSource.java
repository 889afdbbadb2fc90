/*
 * Sends one blocking route query for a city and two places, with names and coordinates, and turns
 * the JSON reply into a RouteResult holding one RoutePlan per entry of plans. The URL carries
 * routeType as rtype, so the same code serves whatever route type setRouteType chose. cancel may
 * run on another thread: it flags the query and aborts the last URL's request, after which query
 * throws a cancel exception instead of returning data.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's server for the plans between two places (blocking; run it off the UI thread).
 */
public class RouteDataSource {
    private String routeType = "BUSCHANGE";
    /**
     * volatile because cancel and query may run on different threads; query resets it at its
     * start.
     */
    private volatile boolean cancelled = false;
    private String lastUrl = null;

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public RouteResult query(String city, String startName, String endName, String startLon, String startLat,
                             String endLon, String endLat, String reversed) {
        cancelled = false;
        String url = UserApp.getServiceUrl() + "&type=30&rtype=" + routeType + "&city=" + UrlUtil.encode(city)
                + "&from=" + UrlUtil.encode(startName) + "&to=" + UrlUtil.encode(endName)
                + "&fx=" + UrlUtil.encode(startLon) + "&fy=" + UrlUtil.encode(startLat)
                + "&tx=" + UrlUtil.encode(endLon) + "&ty=" + UrlUtil.encode(endLat) + "&reverse=" + reversed;
        // The verify code is computed over the full URL built so far, so it must be appended last.
        url += "&verifyCode=" + UrlUtil.getVerifyCode(url);
        // Kept so cancel can abort this request; it stays set after the query ends.
        lastUrl = url;
        JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 0);
        // Checked after the blocking call, so a reply that arrives after cancel is discarded
        // rather than returned.
        if (cancelled)
            throw new CtRuntimeCancelException("查询被中止");
        if (jo == null)
            throw new CtRuntimeException("未查询到任何数据");
        try {
            RouteResult r = new RouteResult();
            r.startName = startName;
            r.endName = endName;
            r.fromName = jo.getString("fromName");
            r.toName = jo.getString("toName");
            r.fromX = jo.getString("fromX");
            r.fromY = jo.getString("fromY");
            r.toX = jo.getString("toX");
            r.toY = jo.getString("toY");
            JSONArray pa = jo.getJSONArray("plans");
            for (int i = 0; i < pa.length(); i++) {
                RouteResult.RoutePlan plan = new RouteResult.RoutePlan();
                // Each plan is read again from its own JSON text, so the plan keeps that text for
                // getExchangePlan.
                plan.parse(pa.getJSONObject(i).toString());
                r.plans.add(plan);
            }
            return r;
        } catch (JSONException e) {
            // A missing or mistyped field anywhere in the reply ends the whole query; no partial
            // result is returned.
            throw new CtRuntimeException("换乘数据出错");
        }
    }

    public void cancel() {
        cancelled = true;
        if (lastUrl != null)
            UrlUtil.cancelRequest(lastUrl);
    }
}
