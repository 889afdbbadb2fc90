/*
 * Holds one place as a map marker: the PoiInfo fields plus the map point the marker sits at, the
 * text shown beside it and the marker's own drawable.
 */
package com.lorrazo.maps.nmap;

import android.graphics.drawable.Drawable;

import com.lorrazo.maps.objmap.PoiInfo;

/**
 * One marker of a POI layer: a place (id, category, name, address, detail from PoiInfo; its key is
 * category + ":" + id) with its map point, snippet and marker.
 */
public class PoiItem extends PoiInfo {
    /**
     * PoiOverlay converts this point to pixels for every item, both when drawing and when
     * hit-testing taps.
     */
    private GeoPoint2 point;
    private String snippet;
    private Drawable marker;

    public GeoPoint2 getPoint() {
        return point;
    }

    public void setPoint(GeoPoint2 point) {
        this.point = point;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** null means the layer's default marker */
    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
