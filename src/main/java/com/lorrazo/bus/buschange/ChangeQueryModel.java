/*
 * Builds the signed type-31 lookup URL and fetches its JSON through UserApp. The "places" array
 * becomes maps with Name, X and Y, and entries of the "cities" array are appended to the caller's
 * list as CITY_CODE and NAME. A missing response or a malformed field ends in CtRuntimeException.
 */
package com.lorrazo.bus.buschange;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks a typed place name up on the server (blocking): the places of the city that match it, or,
 * when there are none, the other cities that know it.
 */
public class ChangeQueryModel {

    public List<Map<String, Object>> lookup(String city, String name, List<Map<String, String>> cities) {
        String url = UserApp.getServiceUrl() + "&type=31&city=" + UrlUtil.encode(city) + "&key=" + UrlUtil.encode(name);
        // The verify code is computed over the URL built so far and then appended, so it must come
        // last.
        url += "&verifyCode=" + UrlUtil.getVerifyCode(url);
        JSONObject jo = UserApp.getInstance().getJsonByUrl(url, 0);
        if (jo == null)
            throw new CtRuntimeException("未查询到任何数据");
        List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
        try {
            JSONArray pa = jo.optJSONArray("places");
            // A missing array counts as empty rather than as an error.
            for (int i = 0; pa != null && i < pa.length(); i++) {
                JSONObject po = pa.getJSONObject(i);
                Map<String, Object> m = new HashMap<String, Object>();
                // getString throws on a missing field, which aborts the whole lookup; cities
                // already appended stay in the caller's list.
                m.put("Name", po.getString("Name"));
                m.put("X", po.getString("X"));
                m.put("Y", po.getString("Y"));
                places.add(m);
            }
            JSONArray ca = jo.optJSONArray("cities");
            for (int i = 0; ca != null && i < ca.length(); i++) {
                JSONObject co = ca.getJSONObject(i);
                Map<String, String> m = new HashMap<String, String>();
                m.put("CITY_CODE", co.getString("CITY_CODE"));
                m.put("NAME", co.getString("NAME"));
                cities.add(m);
            }
        } catch (JSONException e) {
            throw new CtRuntimeException("地名数据出错");
        }
        return places;
    }
}
