/*
 * A plain bean for a place; its coordinates are kept as strings and parsed only when a GeoPoint2
 * or the AR list is built. Several accessors are aliases for the same fields: lon and lat for x
 * and y, type and id prefix for category, and tel for phone. toDataList turns a page of places
 * into the AR view's own PoiItem type.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.ar.PoiItem;
import com.lorrazo.maps.nmap.GeoPoint2;

import java.util.ArrayList;
import java.util.List;

/**
 * A place passed between the screens: x is the longitude and y the latitude, in degrees. Its
 * category (also called type and id prefix) and id make its key "category:id".
 */
public class PoiInfo {
    private String x;
    private String y;
    private String id;
    private String category;
    private String name;
    private String address;
    private String phone;
    private String detail;
    /**
     * Set by callers; nothing here computes it.
     */
    private int distance;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getLon() {
        return getX();
    }

    public String getLat() {
        return getY();
    }

    public void setLongitude(String lon) {
        setX(lon);
    }

    public void setLatitude(String lat) {
        setY(lat);
    }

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

    public void setType(String type) {
        setCategory(type);
    }

    public String getIdPrefix() {
        return getCategory();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** A second number; the places here carry one, so there is none. */
    public String getAltPhone() {
        return null;
    }

    /** The number to dial. */
    public String getTel() {
        return getPhone();
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** metres */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public GeoPoint2 getGeoPoint() {
        // Builds a new point on each call, longitude first, so changes to x or y show up in the
        // next call.
        return new GeoPoint2(ValueConverter.toDouble(x), ValueConverter.toDouble(y));
    }

    /**
     * The places for the AR view; item 0 is a placeholder that the AR view replaces with the
     * viewer's position; null entries (a list's pager row) are left out. null gives null.
     */
    public static List toDataList(List<PoiInfo> pois) {
        if (pois == null) {
            return null;
        }
        List<PoiItem> items = new ArrayList<PoiItem>();
        // Added even for an empty input, so a non-null result always has at least one item.
        items.add(new PoiItem(0, 0, ""));
        for (PoiInfo p : pois) {
            if (p != null) items.add(new PoiItem(ValueConverter.toDouble(p.x), ValueConverter.toDouble(p.y), p.name));
        }
        return items;
    }
}
