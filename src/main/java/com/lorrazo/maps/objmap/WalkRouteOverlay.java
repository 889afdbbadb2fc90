/*
 * Hands ClusterOverlay a two-point list, the start first and the end second, and answers true to
 * isRoute so the overlay is treated as a route.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;

import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.NmapMapView;

import java.util.Arrays;

/**
 * A walk: a straight line from one point to another, dropped with the view's routes.
 */
final class WalkRouteOverlay extends ClusterOverlay {
    WalkRouteOverlay(Context context, NmapMapView mapView, GeoPoint2 from, GeoPoint2 to) {
        super(context, mapView, Arrays.asList(from, to));
    }

    @Override
    protected boolean isRoute() {
        return true;
    }
}
