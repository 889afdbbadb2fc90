/*
 * Base type for marks drawn on NmapMapView. The view sets mapView when the layer is added, calls
 * draw on every redraw, onTap on short taps and describe for its state line, and onRemove when it
 * drops the layer. isBase and isRoute decide which clear methods remove a subclass.
 */
package com.lorrazo.maps.nmap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

/**
 * One layer of marks on an NmapMapView. The view draws its layers in order and offers a tap to them
 * from the top down.
 */
public abstract class MapLayer {
    /**
     * Set by NmapMapView.addLayer; null until the layer is added.
     */
    protected NmapMapView mapView;

    public void addTo(NmapMapView view) {
        // addTo and removeFrom only forward to the view, which owns the list.
        view.addLayer(this);
    }

    public void removeFrom(NmapMapView view) {
        view.removeLayer(this);
    }

    /** Base layers (the device's position) stay when the view's overlays are cleared. */
    protected boolean isBase() {
        return false;
    }

    /** Route layers go with NmapMapView.clearRoute. */
    protected boolean isRoute() {
        return false;
    }

    /** Called when the view drops the layer. */
    protected void onRemove(NmapMapView view) {
    }

    protected abstract void draw(Canvas canvas, NmapMapView view);

    /** Returns true when the layer takes the tap. */
    protected boolean onTap(GeoPoint2 point, NmapMapView view) {
        return false;
    }

    /** What the layer shows, in words, for the view's state line; null shows nothing. */
    protected abstract String describe();

    protected static void drawLine(Canvas canvas, NmapMapView view, List<GeoPoint2> points, Paint paint) {
        // One path strokes the whole line in a single pass with joined segments; an empty list
        // draws nothing.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = view.toPixels(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
