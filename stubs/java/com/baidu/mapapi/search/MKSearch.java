// Stand-in for the Baidu map SDK's reverse geocoder (com.baidu.mapapi.search.MKSearch.reverseGeocode).
// The address is computed from the point: the nearest of a few city centres within 100 km, then the
// direction and distance from that centre, e.g. "江苏省无锡市市中心东北1.2公里". The answer comes
// later on the main thread; error 100 when no city centre is that near.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
    public interface MKSearchListener {
        void onGetAddrResult(MKAddrInfo result, int error);
    }

    public static class MKAddrInfo {
        public GeoPoint geoPt;
        public String strAddr;
        public String city;
        public String street;
    }

    private static final String[][] CITIES = {
            {"江苏省", "无锡市", "120.3030", "31.5760"},
            {"江苏省", "苏州市", "120.5853", "31.2989"},
            {"江苏省", "常州市", "119.9741", "31.8112"},
            {"江苏省", "南京市", "118.7969", "32.0603"},
            {"上海市", "上海市", "121.4737", "31.2304"},
    };
    private static final String[] DIRECTIONS = {"东", "东北", "北", "西北", "西", "西南", "南", "东南"};

    private final MKSearchListener listener;

    public MKSearch(MKSearchListener listener) {
        this.listener = listener;
    }

    public int reverseGeocode(final GeoPoint point) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MKAddrInfo info = locate(point);
            listener.onGetAddrResult(info, info == null ? 100 : 0);
        });
        return 0;
    }

    private static MKAddrInfo locate(GeoPoint point) {
        double lon = point.getLongitudeE6() / 1e6;
        double lat = point.getLatitudeE6() / 1e6;
        String[] best = null;
        double bestDx = 0, bestDy = 0, bestKm = 100;
        for (String[] c : CITIES) {
            double dx = (lon - Double.parseDouble(c[2])) * 111.32 * Math.cos(Math.toRadians(lat));
            double dy = (lat - Double.parseDouble(c[3])) * 110.57;
            double km = Math.hypot(dx, dy);
            if (km < bestKm) {
                best = c;
                bestKm = km;
                bestDx = dx;
                bestDy = dy;
            }
        }
        if (best == null) {
            return null;
        }
        MKAddrInfo info = new MKAddrInfo();
        info.geoPt = point;
        info.city = best[1];
        info.street = "市中心";
        if (bestKm >= 0.3) {
            int sector = (int) Math.round(Math.toDegrees(Math.atan2(bestDy, bestDx)) / 45 + 8) % 8;
            info.street += DIRECTIONS[sector] + String.format(Locale.US, "%.1f公里", bestKm);
        }
        info.strAddr = (best[0].equals(best[1]) ? "" : best[0]) + best[1] + info.street;
        return info;
    }
}
