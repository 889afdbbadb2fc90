package com.lorrazo.maps.nmap;

import android.graphics.drawable.Drawable;

/**
 * One marker of a POI layer. category + ":" + id is its key.
 */
public class PoiItem {
    private String id;
    private String category;
    private GeoPoint2 point;
    private String name;
    private String snippet;
    private String address;
    private String detail;
    private Drawable marker;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public GeoPoint2 getPoint() {
        return point;
    }

    public void setPoint(GeoPoint2 point) {
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** null means the layer's default marker */
    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
