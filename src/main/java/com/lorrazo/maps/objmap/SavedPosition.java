/*
 * Parses and formats a stored map view, keeping longitude and latitude as integer microdegrees.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.maps.nmap.GeoPoint2;

/**
 * A stored map view, "lon,lat[,zoom[,userId]]". lon and lat are kept in microdegrees; parse also
 * takes degrees (a user's location, a city's centre). The zoom defaults to 12.
 */
final class SavedPosition {
    String userId;
    int lon;
    int lat;
    int zoom = 12;

    boolean parse(String s) {
        if (s == null) {
            return false;
        }
        // The -1 limit keeps trailing empty fields, so "1,2,3," has four fields and an empty
        // userId.
        String[] f = s.split(",", -1);
        if (f.length < 2) {
            return false;
        }
        try {
            double x = Double.parseDouble(f[0].trim());
            double y = Double.parseDouble(f[1].trim());
            // Values beyond degree range are treated as microdegrees: "116400000,39900000" becomes
            // 116.4, 39.9, while "116.4,39.9" is used as it is.
            if (Math.abs(x) > 180 || Math.abs(y) > 90) {
                x /= 1e6;
                y /= 1e6;
            }
            if (!GeoPoint2.isValidCoord(x, y)) {
                return false;
            }
            // At most 180000000, well inside int range.
            lon = (int) Math.round(x * 1e6);
            lat = (int) Math.round(y * 1e6);
            if (f.length > 2) {
                zoom = Integer.parseInt(f[2].trim());
            }
        } catch (NumberFormatException e) {
            // A bad number in lon, lat or zoom rejects the whole string.
            return false;
        }
        userId = f.length > 3 ? f[3] : null;
        return true;
    }

    @Override
    public String toString() {
        return lon + "," + lat + "," + zoom + "," + userId;
    }
}
