/*
 * Renders one route from RouteSearch as a map layer. The points are taken once at construction.
 * Each draw projects them through the view, strokes the line, then fills the start and end dots.
 * Reporting isRoute as true makes NmapMapView.clearRoute remove it.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

/**
 * Draws a driving route: its line, a green start and a red end.
 */
public class DrivingRouteOverlay extends MapLayer {
    private final List<GeoPoint2> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrivingRouteOverlay(Context context, NmapMapView view, RouteSearch route) {
        points = route.getPoints();
        // The width is in pixels. Style and colour are set again on every draw because one Paint
        // serves both the line and the dots.
        paint.setStrokeWidth(6);
    }

    @Override
    protected boolean isRoute() {
        return true;
    }

    @Override
    protected void draw(Canvas canvas, NmapMapView view) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        drawLine(canvas, view, points, paint);
        paint.setStyle(Paint.Style.FILL);
        // The dots are drawn after the line so they sit on top; the list must hold at least one
        // point.
        Point s = view.toPixels(points.get(0));
        Point e = view.toPixels(points.get(points.size() - 1));
        paint.setColor(Color.GREEN);
        canvas.drawCircle(s.x, s.y, 10, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(e.x, e.y, 10, paint);
    }

    @Override
    protected String describe() {
        // Feeds the view's state line, e.g. "route 116.300000,39.900000 > 116.400000,39.950000 (42
        // points)".
        return "route " + points.get(0) + " > " + points.get(points.size() - 1) + " (" + points.size() + " points)";
    }
}
