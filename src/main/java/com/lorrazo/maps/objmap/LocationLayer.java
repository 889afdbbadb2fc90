/*
 * Keeps on/off flags for two named place levels; the constructor, load and clear do nothing.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;

/**
 * The map's switchable place levels and which of them are shown. This app has no data for them,
 * so loading and clearing have nothing to fetch or drop.
 */
public final class LocationLayer {
    public static final String[] NAMES = {"图层0", "图层1"};
    /**
     * Indexed like NAMES; both levels start enabled.
     */
    public final boolean[] layerEnabled = {true, true};

    LocationLayer(NmapMapActivity activity, NmapMapView mapView) {
    }

    void load() {
    }

    void clear() {
    }

    /** One character per level, "1" shows it: "10" shows level 0 only. */
    public void showLayers(String flags) {
        // Only the levels covered by both the array and the string change: "1" enables level 0 and
        // leaves level 1 as it was. Any character other than '1' disables a level, and a null
        // string throws NullPointerException.
        for (int i = 0; i < layerEnabled.length && i < flags.length(); i++) {
            layerEnabled[i] = flags.charAt(i) == '1';
        }
    }
}
