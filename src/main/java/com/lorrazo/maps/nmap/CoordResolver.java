/*
 * Every constructor reduces its listener to the one Callback kept in target, so all conversions
 * end in deliver whichever callback shape the caller used. The public methods differ only in name:
 * each calls deliver, directly or through another method. deliver checks the point and hands on a
 * copy.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;

/**
 * Converts points between the server's coordinates (type 1 and the other type), the device's fixes
 * and the map's, and hands the result to the callback given at construction; null means the
 * conversion failed. The map SDK's conversion is the identity here (one coordinate space), so the
 * answer comes at once, on the calling thread; only a missing or invalid point fails.
 */
public class CoordResolver {
    public interface Callback {
        void onResolved(GeoPoint2 point);
    }

    public interface Listener {
        void onResult(GeoPoint2 point);
    }

    public interface ConvertListener {
        void onConverted(GeoPoint2 point);
    }

    private final Callback target;

    public CoordResolver(Context context, Callback callback) {
        target = callback;
    }

    public CoordResolver(Context context, Listener listener) {
        // The method reference adapts Listener to Callback; a null listener throws
        // NullPointerException here, at construction.
        target = listener::onResult;
    }

    public CoordResolver(Context context, ConvertListener listener) {
        target = listener::onConverted;
    }

    public CoordResolver(Context context, CoordConverter.ConvertCallback callback) {
        target = callback::onCoordResolved;
    }

    private void deliver(GeoPoint2 point) {
        // Null or invalid points, such as 0/0 or out-of-range values, go out as null. Valid ones
        // go out as a new GeoPoint2 with the same values, so the receiver never holds the caller's
        // object.
        target.onResolved(point == null || !point.isValid() ? null : new GeoPoint2(point.getLon(), point.getLat()));
    }

    /** server type 1 to map */
    public void convert(GeoPoint2 point) {
        deliver(point);
    }

    /** server's other type to map */
    public void reverseConvert(GeoPoint2 point) {
        deliver(point);
    }

    public void convertFromType1(GeoPoint2 point) {
        // Forwards to convert, as convertFromOther forwards to reverseConvert, so each pair
        // behaves the same.
        convert(point);
    }

    public void convertFromOther(GeoPoint2 point) {
        reverseConvert(point);
    }

    /** map to server type 1 */
    public void convertToType1(GeoPoint2 point) {
        deliver(point);
    }

    /** map to the server's other type */
    public void convertToOther(GeoPoint2 point) {
        deliver(point);
    }

    public void locateCity(GeoPoint2 point) {
        // locateCity and locate only forward to the conversions, so they give the same checked
        // copy and nothing more.
        convertToType1(point);
    }

    public void locate(GeoPoint2 point) {
        convert(point);
    }

    /** device fix to map */
    public void resolve(GeoPoint2 point) {
        deliver(point);
    }
}
