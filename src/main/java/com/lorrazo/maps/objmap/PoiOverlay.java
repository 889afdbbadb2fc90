/*
 * Draws a list of nmap PoiItems as markers and tracks one selected index. Taps hit-test the
 * markers from the last one down. Selecting an item records its key, replaces any popup with a new
 * BubbleView at the item's point and redraws. describe lists the names with start and end tags and
 * a star on the selected one.
 */
package com.lorrazo.maps.objmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.BubbleView;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.MapLayer;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.PoiItem;

import java.util.List;

/**
 * Markers for a list of places: each item's own marker or the layer's default. The selected item
 * is ringed and gets a popup with its name and its distance (or address); tapping a marker
 * selects it.
 */
public final class PoiOverlay extends MapLayer {
    private final NmapMapActivity activity;
    private final Drawable defaultMarker;
    private final List<PoiItem> items;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means nothing is selected; only setSelected changes it.
     */
    private int selected = -1;
    private BubbleView popup;
    /**
     * The category:id of the last selected item: category "a" and id "7" give "a:7". It is kept
     * after the popup is removed.
     */
    public String selectedKey;

    PoiOverlay(NmapMapActivity activity, NmapMapView mapView, Drawable defaultMarker, List<PoiItem> items) {
        this.activity = activity;
        this.defaultMarker = defaultMarker;
        this.items = items;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        ring.setColor(Color.RED);
    }

    int getItemCount() {
        return items.size();
    }

    PoiItem getItem(int index) {
        return items.get(index);
    }

    PoiItem getSelectedItem() {
        return selected < 0 ? null : items.get(selected);
    }

    void setSelected(int index) {
        // Out-of-range indexes, including -1, are ignored, so the selection cannot be cleared this
        // way.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        PoiItem item = items.get(index);
        selectedKey = item.getCategory() + ":" + item.getId();
        // Without a map view, only the index and key change and no popup is shown.
        if (mapView == null) {
            return;
        }
        // Removes the previous bubble first, so at most one popup is on the map.
        onRemove(mapView);
        // The snippet wins over the address. Name "A" with an empty snippet and address "B" gives
        // the title "A B"; with neither, the title is just "A".
        String more = item.getSnippet() != null && item.getSnippet().length() > 0 ? item.getSnippet() : item.getAddress();
        popup = new BubbleView(activity);
        popup.setTitle(more == null || more.length() == 0 ? item.getName() : item.getName() + " " + more);
        mapView.addOverlayView(popup.getView(), item.getPoint());
        mapView.invalidate();
    }

    @Override
    protected void onRemove(NmapMapView view) {
        if (popup != null) {
            view.removeOverlayView(popup.getView());
            popup = null;
        }
    }

    @Override
    protected boolean onTap(GeoPoint2 point, NmapMapView view) {
        Point tap = view.toPixels(point);
        // Checked from the last item down, which is the one drawn on top, so overlapping markers
        // select the topmost.
        for (int i = items.size() - 1; i >= 0; i--) {
            Point p = view.toPixels(items.get(i).getPoint());
            // The hit box is 41 by 61 pixels, centred on the point, which is the marker's bottom
            // edge and not its middle.
            if (Math.abs(p.x - tap.x) <= 20 && Math.abs(p.y - tap.y) <= 30) {
                setSelected(i);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void draw(Canvas canvas, NmapMapView view) {
        for (int i = 0; i < items.size(); i++) {
            PoiItem item = items.get(i);
            // The default drawable is shared by all items, so its bounds are reset before each
            // draw.
            Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
            Point p = view.toPixels(item.getPoint());
            int w = marker.getIntrinsicWidth();
            int h = marker.getIntrinsicHeight();
            // Bottom-centre anchoring: a 20×30 marker at (100, 200) gets bounds (90, 170, 110,
            // 200).
            marker.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
            marker.draw(canvas);
            if (i == selected) {
                // The ring centres on the marker's middle, (100, 185) in that example, with radius
                // max(w, h) = 30.
                canvas.drawCircle(p.x, p.y - h / 2, Math.max(w, h), ring);
            }
        }
    }

    @Override
    protected String describe() {
        StringBuilder sb = new StringBuilder("markers:");
        for (int i = 0; i < items.size(); i++) {
            // Three items, with the second selected and marked as a route start, read "markers: A,
            // B(起点)*, C".
            sb.append(i == 0 ? " " : ", ").append(items.get(i).getName()).append(mark(items.get(i).getMarker()))
                    .append(i == selected ? "*" : "");
        }
        return sb.toString();
    }

    /** "(起点)" or "(终点)" for the start and end markers of a route, else "" */
    private String mark(Drawable marker) {
        // Compares constant states, which drawables loaded from the same resource share, so a
        // marker built from the start or end resource is recognised.
        Drawable.ConstantState s = marker == null ? null : marker.getConstantState();
        return s == null ? "" : s == activity.getResources().getDrawable(R.drawable.a_menu_1_2_img_20).getConstantState() ? "(起点)"
                : s == activity.getResources().getDrawable(R.drawable.a_menu_1_2_img_19).getConstantState() ? "(终点)" : "";
    }
}
