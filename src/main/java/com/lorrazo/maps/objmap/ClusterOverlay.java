/*
 * Draws a polyline through a list of points with a fixed 5-pixel anti-aliased stroke, handing the
 * drawing to MapLayer's drawLine. describe reports only the point count.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.MapLayer;
import com.lorrazo.maps.nmap.NmapMapView;

import java.util.List;

/**
 * A line joining the points in their order, as the stations of a line.
 */
class ClusterOverlay extends MapLayer {
    /**
     * Kept as passed and not copied, so the line follows the caller's order.
     */
    private final List<GeoPoint2> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The context and map view are accepted but not stored.
     */
    ClusterOverlay(Context context, NmapMapView mapView, List<GeoPoint2> points) {
        this.points = points;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.rgb(0x1e, 0x6f, 0xb8));
    }

    @Override
    protected void draw(Canvas canvas, NmapMapView view) {
        drawLine(canvas, view, points, paint);
    }

    @Override
    protected String describe() {
        return "line of " + points.size() + " points";
    }
}
