/*
 * Answers a driving-route request with a single route of three points: the start, a corner and the
 * end. The route goes to RouteSearchCallback from a runnable posted to the main looper. Results
 * and errors both arrive after searchDrivingRoute has returned.
 */
package com.lorrazo.maps.nmap;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the map SDK's driving-route search. A route found between two points runs along
 * the start's latitude to the end's longitude, then along that longitude to the end. The answer
 * comes later, on the main thread; invalid points give an error.
 */
public class RouteSearch {
    public interface RouteSearchCallback {
        void onSearchResult(List<RouteSearch> routes);

        void onSearchError();
    }

    private final List<GeoPoint2> points;

    private RouteSearch(List<GeoPoint2> points) {
        this.points = points;
    }

    public List<GeoPoint2> getPoints() {
        return points;
    }

    public static void searchDrivingRoute(GeoPoint2 from, GeoPoint2 to, RouteSearchCallback callback) {
        // Validation runs inside the posted runnable, so even a null or invalid point is reported
        // later and never during the call.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (from == null || to == null || !from.isValid() || !to.isValid()) {
                callback.onSearchError();
                return;
            }
            // The corner takes the end's longitude and the start's latitude: from (116.3, 39.9) to
            // (116.5, 40.0), the corner is at (116.5, 39.9).
            GeoPoint2 corner = new GeoPoint2(to.getLon(), from.getLat());
            callback.onSearchResult(Collections.singletonList(new RouteSearch(Arrays.asList(from, corner, to))));
        });
    }
}
