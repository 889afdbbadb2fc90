/*
 * Fetches result pages on background tasks and writes each page straight into the list activity's
 * views. load keeps the activity and requests page 1; a PageTask builds its URL on the calling
 * thread, fetches the JSON off it, and on the main thread turns the rows into PoiInfo objects
 * behind a new adapter. pageIndex and totalCount keep the last page shown and the server's total.
 */
package com.lorrazo.nearby;

import android.os.AsyncTask;
import android.os.Bundle;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.objmap.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the result list a page of ten places at a time from the server's place search (type=8)
 * around the query point, nearest first, for the keywords and, from a category, its type. Without a
 * query point, or when the query is "我的位置", it searches around the device's last position.
 */
public final class PoiPager {
    static final int PAGE_SIZE = 10;
    /**
     * One-based, and updated only when a page arrives, so during a load it still names the page on
     * screen.
     */
    int pageIndex = 1;
    int totalCount;
    private PoiListActivity activity;

    void load(PoiListActivity activity) {
        this.activity = activity;
        loadPage(1);
    }

    void loadPage(int page) {
        new PageTask(page).execute();
    }

    private String buildUrl(int page) {
        Bundle b = activity.launchIntent.getExtras();
        String lon = b.getString("queryLon");
        String lat = b.getString("queryLat");
        // The stored point gives way to the user's location when the address is the literal
        // "我的位置", when either coordinate is missing, or when the pair fails
        // GeoPoint2.isValidCoord.
        if ("我的位置".equals(b.getString("queryAddress")) || lon == null || lat == null || !GeoPoint2.isValidCoord(ValueConverter.toDouble(lon), ValueConverter.toDouble(lat))) {
            // Split on a comma as longitude then latitude; with no location both coordinates go
            // out empty.
            String me = UserApp.getInstance().getUserLocation();
            lon = me == null ? "" : me.split(",")[0];
            lat = me == null ? "" : me.split(",")[1];
        }
        String type = b.getString("poiType");
        // The radius defaults to 5000 when the extras carry no distance, and a null poiType is
        // sent as an empty tp.
        String url = UserApp.getServiceUrl() + "&type=8&city=" + UrlUtil.encode(UserApp.getInstance().getCityCode())
                + "&x=" + lon + "&y=" + lat + "&r=" + b.getInt("distance", 5000)
                + "&key=" + UrlUtil.encode(b.getString("keywords"))
                + "&tp=" + UrlUtil.encode(type == null ? "" : type) + "&pg=" + page + "&ps=" + PAGE_SIZE;
        return url + "&verifyCode=" + UrlUtil.getVerifyCode(url);
    }

    private final class PageTask extends AsyncTask<Void, Void, Object> {
        private final int page;
        private final String url;

        PageTask(int page) {
            this.page = page;
            // Built in the constructor, so the URL and every extra it uses are read on the thread
            // that calls loadPage.
            this.url = buildUrl(page);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return UserApp.getInstance().getJsonByUrl(url, 0);
            } catch (RuntimeException e) {
                // A runtime failure is returned rather than thrown, so onPostExecute can show its
                // message on the main thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Throwable) {
                UserApp.showMessage(activity, ((Throwable) result).getMessage());
                return;
            }
            JSONObject json = (JSONObject) result;
            JSONArray rows = json.optJSONArray("PoiInfos");
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            // Each row is a positional array of name, address, phone, category, distance, id, x
            // and y; without PoiInfos the list stays empty.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONArray r = rows.optJSONArray(i);
                PoiInfo p = new PoiInfo();
                p.setName(r.optString(0));
                p.setAddress(r.optString(1));
                p.setPhone(r.optString(2));
                p.setCategory(r.optString(3));
                // The int cast truncates, so a distance of 152.9 becomes 152.
                p.setDistance((int) ValueConverter.toDouble(r.optString(4)));
                p.setId(r.optString(5));
                p.setX(r.optString(6));
                p.setY(r.optString(7));
                pois.add(p);
            }
            pageIndex = page;
            // Without TotalCount the number of rows received on this page is used.
            totalCount = (int) ValueConverter.toDouble(json.optString("TotalCount", String.valueOf(pois.size())));
            if (totalCount > PAGE_SIZE) {
                // A trailing null entry is added whenever the total exceeds one page, e.g. a total
                // of 23 gives ten places plus a null, which the adapter receives as its last row.
                pois.add(null);
            }
            String where = activity.launchIntent.getExtras().getString("queryAddress");
            activity.headerView.setText(activity.launchIntent.getExtras().getString("keywords"));
            activity.summaryView.setText("在" + (where == null ? "我的位置" : where) + "附近找到" + totalCount + "个结果");
            // Each page replaces the adapter, so the list never holds more than one page.
            activity.poiListView.setAdapter(new PoiListActivity.PoiAdapter(activity, pois));
        }
    }
}
