/*
 * Keeps all map state in one view: centre, zoom, mode, an ordered layer list, and child views
 * placed on points through PointParams. Every setter goes through changed(), which requests layout
 * so point-placed children move, and redraws so layers repaint and the state line is rewritten.
 * Projection uses the view's middle as the map centre and one scale for both axes. toPixels and
 * fromPixels therefore invert each other up to pixel rounding.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the map SDK's renderer. It keeps the centre, zoom, map mode, layers and the views
 * placed on points, projects points to pixels (a plain degrees-per-pixel scale that halves with each
 * zoom level), passes touches and long presses on, offers taps to the layers and draws their marks,
 * but no tiles. Its first child is a state line, "center LON,LAT zoom Z; <layers>", which the console
 * and the tests read.
 */
public class NmapMapView extends FrameLayout {
    /**
     * setZoom2 clamps every level into MIN_ZOOM..MAX_ZOOM.
     */
    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 19;
    private GeoPoint2 center;
    /**
     * The zoom used until setZoom2 is first called.
     */
    private int zoom = 12;
    /**
     * Anything other than 1 adds " satellite" to the state line.
     */
    private int mapMode = 1;
    private final List<MapLayer> layers = new ArrayList<MapLayer>();
    /**
     * Child 0, added first in the constructor; clearOverlayViews leaves it in place because its
     * params are not PointParams.
     */
    private final TextView stateView;

    public NmapMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns it on so the layers get drawn.
        setWillNotDraw(false);
        stateView = new TextView(context);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Writes the first line, "center - zoom 12", before any centre is set.
        showState();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setCenter2(GeoPoint2 point) {
        center = point;
        changed();
    }

    public void setCenter(GeoPoint2 point) {
        setCenter2(point);
    }

    public void animateTo2(GeoPoint2 point) {
        // No animation: the centre jumps exactly as in setCenter2.
        setCenter2(point);
    }

    /** null until a centre is set */
    public GeoPoint2 getCenter2() {
        return center;
    }

    public void setZoom2(int level) {
        // 25 becomes 19 and 1 becomes 3.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        changed();
    }

    public void setZoom(int level) {
        setZoom2(level);
    }

    public int getZoom() {
        return zoom;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public int getMinZoom() {
        return MIN_ZOOM;
    }

    /** 1 is the normal map, 2 the satellite view. */
    public void setMapMode(int mode) {
        mapMode = mode;
        changed();
    }

    public void addLayer(MapLayer layer) {
        // Links the layer back to this view before it joins the list. Adding the same layer twice
        // lists it twice, which addLayerIfAbsent avoids.
        layer.mapView = this;
        layers.add(layer);
        changed();
    }

    public void addLayerIfAbsent(MapLayer layer) {
        if (!layers.contains(layer)) {
            addLayer(layer);
        }
    }

    public void removeLayer(MapLayer layer) {
        // onRemove runs only if the layer was in the list; the redraw happens either way.
        if (layers.remove(layer)) {
            layer.onRemove(this);
        }
        changed();
    }

    /** Drops every layer but the base ones. */
    public void clearLayers() {
        // Walks backwards so removing by index does not skip the next layer.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (!layers.get(i).isBase()) {
                layers.remove(i).onRemove(this);
            }
        }
        changed();
    }

    public void clearRoute() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).isRoute()) {
                layers.remove(i).onRemove(this);
            }
        }
        changed();
    }

    public List<MapLayer> getLayers() {
        // The live list, not a copy; changes made through it skip changed(), so nothing redraws
        // until the next setter or invalidate.
        return layers;
    }

    /** Places the view with its bottom centre on the point; the point travels in its layout params. */
    public void addOverlayView(View view, GeoPoint2 point) {
        addView(view, new PointParams(point));
    }

    public void removeOverlayView(View view) {
        removeView(view);
    }

    public void clearOverlayViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // Only point-placed views go; the state line, with ordinary params, stays.
            if (getChildAt(i).getLayoutParams() instanceof PointParams) {
                removeViewAt(i);
            }
        }
    }

    /** The point a view was placed on with addOverlayView, or null. */
    public static GeoPoint2 pointOf(View view) {
        return view.getLayoutParams() instanceof PointParams ? ((PointParams) view.getLayoutParams()).point : null;
    }

    public Point getScreenCenter() {
        return new Point(getWidth() / 2, getHeight() / 2);
    }

    public GeoPoint2 fromPixels(int x, int y) {
        double d = degreesPerPixel();
        // With no centre set, projection runs around 0/0.
        GeoPoint2 c = center != null ? center : new GeoPoint2(0.0, 0.0);
        // Screen y grows downwards and latitude upwards, hence the minus on the y term.
        return new GeoPoint2(c.getLon() + (x - getWidth() / 2) * d, c.getLat() - (y - getHeight() / 2) * d);
    }

    public Point toPixels(GeoPoint2 point) {
        double d = degreesPerPixel();
        GeoPoint2 c = center != null ? center : new GeoPoint2(0.0, 0.0);
        // Math.round before the int cast puts a point on the nearest pixel rather than truncating
        // towards the centre.
        return new Point(getWidth() / 2 + (int) Math.round((point.getLon() - c.getLon()) / d),
                getHeight() / 2 - (int) Math.round((point.getLat() - c.getLat()) / d));
    }

    private double degreesPerPixel() {
        // At zoom 12: 360 / 256 / 4096 ≈ 0.000343 degrees per pixel; at zoom 13 the shift gives
        // 8192.
        return 360.0 / 256 / (1 << zoom);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The null check covers any call made before the constructor has assigned stateView.
        if (stateView != null) {
            showState();
        }
    }

    private void changed() {
        // Layout comes first so point-placed children follow the new centre or zoom.
        requestLayout();
        invalidate();
    }

    private void showState() {
        StringBuilder sb = new StringBuilder("center ").append(center == null ? "-" : center.toString())
                .append(" zoom ").append(zoom);
        if (mapMode != 1) {
            sb.append(" satellite");
        }
        for (MapLayer layer : layers) {
            String s = layer.describe();
            if (s != null) {
                sb.append("; ").append(s);
            }
        }
        // Comparing first skips setText, and the relayout and redraw it brings, when nothing has
        // changed.
        if (!sb.toString().equals(stateView.getText().toString())) {
            stateView.setText(sb);
        }
    }

    /** A short tap goes to the layers, from the top, before the view's own touch handling. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is an up event that comes before the long-press timeout; longer presses are left
        // to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            GeoPoint2 p = fromPixels((int) event.getX(), (int) event.getY());
            for (int i = layers.size() - 1; i >= 0; i--) {
                // The last-added layer sees the tap first, and the first one to return true ends
                // the search.
                if (layers.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        super.onTouchEvent(event);
        // Always consuming the event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in list order, so later layers paint over earlier ones.
        for (MapLayer layer : layers) {
            layer.draw(canvas, this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass lays out the state line and gives every child a default spot;
        // point-placed children are then moved.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof PointParams) {
                Point p = toPixels(((PointParams) child.getLayoutParams()).point);
                int w = child.getMeasuredWidth();
                // Bottom centre on the point: a 100×40 child at pixel (300, 200) spans x 250..350
                // and y 160..200.
                child.layout(p.x - w / 2, p.y - child.getMeasuredHeight(), p.x - w / 2 + w, p.y);
            }
        }
    }

    /**
     * Layout params that carry the anchor point, which is how pointOf, onLayout and
     * clearOverlayViews recognise and place these children.
     */
    static final class PointParams extends LayoutParams {
        final GeoPoint2 point;

        PointParams(GeoPoint2 point) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.point = point;
        }
    }
}
