/*
 * Immutable record of a coordinate pair and a name, read directly by PoiView within the package.
 */
package com.lorrazo.maps.ar;

/**
 * A place shown in the AR view: x is the longitude, y the latitude.
 */
public class PoiItem {
    final double x;
    final double y;
    final String name;

    public PoiItem(double x, double y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }
}
