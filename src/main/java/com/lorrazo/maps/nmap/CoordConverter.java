/*
 * A holder that cannot be instantiated, kept only for ConvertCallback, one of the callback shapes
 * CoordResolver accepts.
 */
package com.lorrazo.maps.nmap;

/**
 * Holds the callback type of CoordResolver.resolve for the bus bells.
 */
public final class CoordConverter {
    private CoordConverter() {
    }

    public interface ConvertCallback {
        void onCoordResolved(GeoPoint2 point);
    }
}
