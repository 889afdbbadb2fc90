/*
 * Keeps no state: the constructor ignores its arguments and clear does nothing. MoveListener
 * reports a move as longitude and latitude in microdegrees plus a zoom.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;

/**
 * The map's search-result layer; searches here open the result screens instead, so it holds
 * nothing to clear.
 */
public final class SearchLayer {
    public interface MoveListener {
        void onMove(int lonE6, int latE6, int zoom);
    }

    SearchLayer(NmapMapActivity activity, NmapMapView mapView, MoveListener listener) {
    }

    void clear() {
    }
}
