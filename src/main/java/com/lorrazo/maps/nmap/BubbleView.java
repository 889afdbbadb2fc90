/*
 * Wraps one TextView as a map callout: title, icon and click handling all live on that view. Its
 * map position comes from the layout params NmapMapView gives it in addOverlayView. A view can
 * have only one parent at a time, so reset() must detach the bubble before it is placed again.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The map's callout: a title with an icon on its right, put on the map with
 * NmapMapView.addOverlayView.
 */
public class BubbleView {
    private final TextView view;

    public BubbleView(Context context) {
        view = new TextView(context);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        // Padding is in raw pixels, not dip.
        view.setPadding(12, 8, 12, 8);
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    public String getTitle() {
        return view.getText().toString();
    }

    public void setClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /** The icon is part of the bubble; a listener given here takes the bubble's clicks. */
    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        // The drawable goes in the right-hand slot at its intrinsic size; the 0s leave the other
        // slots empty.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        if (listener != null) {
            // A null listener keeps whatever click listener was set before.
            view.setOnClickListener(listener);
        }
    }

    public View getView() {
        return view;
    }

    /** Takes the bubble off the map it is on, ready to be placed again. */
    public void reset() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The point the bubble was placed on, or null. */
    public GeoPoint2 getPoint() {
        // Reads the point from the view's PointParams, so it is null until the bubble has been
        // placed with addOverlayView.
        return NmapMapView.pointOf(view);
    }
}
