/*
 * The constructor builds one label per place in view and, in the same step, stores its angle and
 * distance in placement. onLayout later turns each pair into a position. Index i of placement must
 * stay matched with child i, so no other children may be added to this view.
 */
package com.lorrazo.maps.ar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrazo.ba.util.GeoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels the places over the camera preview. The first item is the viewer; every other place whose
 * bearing from the viewer lies within 30 degrees of the compass azimuth (orientation[0], north while
 * there is no reading) gets a label with its name and distance, placed across the view by that
 * angle, nearer places lower.
 */
public class PoiView extends FrameLayout {
    /**
     * Half the horizontal field in degrees: a label at ±30 has its centre on the view's edge.
     */
    private static final double HALF_FIELD = 30;
    private final List<double[]> placement = new ArrayList<double[]>();

    public PoiView(Context context, List<PoiItem> items, float[] orientation) {
        super(context);
        // items must hold at least the viewer, at index 0.
        PoiItem me = items.get(0);
        double azimuth = orientation == null ? 0 : orientation[0];
        for (int i = 1; i < items.size(); i++) {
            PoiItem p = items.get(i);
            // Bearing clockwise from north. The longitude difference is scaled by the cosine of
            // the latitude so east-west degrees weigh like north-south ones; a place due east
            // gives atan2(+, 0) = 90.
            double bearing = Math.toDegrees(Math.atan2((p.x - me.x) * Math.cos(Math.toRadians(me.y)), p.y - me.y));
            // Wraps the difference into -180..180: bearing 10 and azimuth 350 give -340 % 360 =
            // -340, +540 = 200, % 360 = 200, -180 = 20.
            double angle = ((bearing - azimuth) % 360 + 540) % 360 - 180;
            if (Math.abs(angle) > HALF_FIELD) {
                continue;
            }
            double dist = GeoUtil.distance(me.x, me.y, p.x, p.y);
            TextView label = new TextView(context);
            // Below 1000 the rounded whole distance is shown with the first suffix. From 1000 on,
            // the distance is shown to one decimal with the second suffix: 1234 gives round(12.34)
            // / 10.0 = 1.2.
            label.setText(p.name + " " + (dist < 1000 ? Math.round(dist) + "米" : Math.round(dist / 100) / 10.0 + "公里"));
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x99000000);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            placement.add(new double[] {angle, dist});
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i);
            double[] p = placement.get(i);
            // The angle maps linearly to x: 0 centres the label, +30 puts its centre on the right
            // edge.
            int x = (int) (w / 2 + p[0] / HALF_FIELD * w / 2) - label.getMeasuredWidth() / 2;
            // Places within 500 sit at three quarters of the height and farther ones rise towards
            // a quarter; 1000 gives h/4 + h/2 * 0.5 = h/2.
            int y = (int) (h / 4 + h / 2 * Math.min(1, 500 / Math.max(p[1], 500)));
            label.layout(x, y, x + label.getMeasuredWidth(), y + label.getMeasuredHeight());
        }
    }
}
