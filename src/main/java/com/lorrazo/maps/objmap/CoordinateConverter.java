/*
 * Cannot be instantiated; it only holds the interface through which MapLocator reports a converted
 * point or a failure message.
 */
package com.lorrazo.maps.objmap;

/**
 * Holds MapLocator's callback: the converted point (x longitude, y latitude) or the failure.
 */
public final class CoordinateConverter {
    private CoordinateConverter() {
    }

    public interface Callback {
        void onConverted(double x, double y);

        void onConvertFailed(String message);
    }
}
