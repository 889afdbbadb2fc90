/*
 * Immutable longitude/latitude pair. The many getter names each return one of the two values,
 * either in degrees or as rounded microdegrees.
 */
package com.lorrazo.maps.nmap;

import java.util.Locale;

/**
 * A point on the map: x is the longitude and y the latitude, in degrees. The E6 getters give
 * microdegrees (degrees times 1e6), the unit of the int constructor.
 */
public class GeoPoint2 {
    private final double lon;
    private final double lat;

    public GeoPoint2(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public GeoPoint2(int lonE6, int latE6) {
        // Dividing by the double 1e6 avoids integer division: 116400000 becomes 116.4.
        this(lonE6 / 1e6, latE6 / 1e6);
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public double getX() {
        return lon;
    }

    public double getY() {
        return lat;
    }

    public int getLonE6() {
        // Rounded, not truncated: 116.4000004 gives 116400000. Valid points, at most ±180, stay
        // well inside int range.
        return (int) Math.round(lon * 1e6);
    }

    public int getLatE6() {
        return (int) Math.round(lat * 1e6);
    }

    public int getXE6() {
        return getLonE6();
    }

    public int getYE6() {
        return getLatE6();
    }

    public int getLongitudeE6() {
        return getLonE6();
    }

    public int getLatitudeE6() {
        return getLatE6();
    }

    public boolean isValid() {
        return isValidCoord(lon, lat);
    }

    /** 0/0 (no position) and values out of range are not valid. */
    public static boolean isValidCoord(double lon, double lat) {
        // (0, 0) and (181, 10) are rejected, while (0, 10) passes.
        return !(lon == 0 && lat == 0) && Math.abs(lon) <= 180 && Math.abs(lat) <= 90;
    }

    @Override
    public String toString() {
        // Locale.US keeps the dot as the decimal separator, so the state line reads the same on
        // every device.
        return String.format(Locale.US, "%.6f,%.6f", lon, lat);
    }
}
