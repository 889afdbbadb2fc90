/*
 * Keeps the latest fix from its own LocationTracker, repaints the map view on each fix and
 * forwards every tracker callback to the listener given at construction. Drawing depends only on
 * the enabled flag and on having a position. startTracking and stopTracking drive the tracker on
 * their own, so fixes keep arriving and reaching the listener while the dot is hidden.
 */
package com.lorrazo.maps.objmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;
import com.lorrazo.maps.nmap.MapLayer;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;

/**
 * The device's position on the map: a tracker feeds it, it draws the dot while enabled and passes
 * each fix on to the listener.
 */
public final class TrackLayer extends MapLayer implements LocationTracker.LocationCallback {
    private final LocationTracker tracker;
    private final LocationTracker.LocationCallback listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gates only draw and describe; it neither starts nor stops the tracker.
     */
    private boolean enabled;
    private GeoPoint2 position;

    TrackLayer(NmapMapActivity activity, NmapMapView mapView, LocationTracker.LocationCallback listener) {
        this.tracker = new LocationTracker(activity, this);
        this.listener = listener;
        paint.setColor(Color.BLUE);
    }

    boolean isEnabled() {
        return enabled;
    }

    void enable() {
        enabled = true;
    }

    void disable() {
        enabled = false;
    }

    void startTracking() {
        tracker.start();
    }

    void stopTracking() {
        tracker.stop();
    }

    public boolean isTracking() {
        return tracker.isStarted();
    }

    @Override
    public void onFirstLocation(GeoPoint2 point) {
        // The fix is stored and a repaint asked for before the listener hears of it, and the
        // listener is called whether or not the layer is enabled.
        moved(point);
        listener.onFirstLocation(point);
    }

    @Override
    public void onLocationChanged(GeoPoint2 point) {
        moved(point);
        listener.onLocationChanged(point);
    }

    @Override
    public void onLocationStopped() {
        // The position is not cleared, so an enabled layer keeps drawing the last fix after
        // tracking stops.
        listener.onLocationStopped();
    }

    private void moved(GeoPoint2 point) {
        position = point;
        // mapView is the field inherited from MapLayer, since the constructor's mapView argument
        // is not stored here; with no view the position is still kept and shows on the next draw.
        if (mapView != null) {
            mapView.invalidate();
        }
    }

    @Override
    protected boolean isBase() {
        return true;
    }

    @Override
    protected void draw(Canvas canvas, NmapMapView view) {
        if (enabled && position != null) {
            Point p = view.toPixels(position);
            // A blue dot of radius 8 pixels, anti-aliased by the paint's flag, at the screen point
            // the view computes for the fix.
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }

    @Override
    protected String describe() {
        // Null exactly when draw paints nothing, so the description matches what is on screen.
        return enabled && position != null ? "me " + position : null;
    }
}
