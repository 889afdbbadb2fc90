/*
 * Zoom-in button handler for MetroGraphicViewActivity. It multiplies the map's current image
 * matrix by 1.2 about the origin, unless the x-scale is already 3.0 or more.
 */
package com.lorrazo.bus.metro;

import android.view.View;

final class ZoomInClickListener implements View.OnClickListener {
    final MetroGraphicViewActivity activity;

    ZoomInClickListener(MetroGraphicViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentMatrix.set(activity.mapImage.getImageMatrix());
        float[] values = new float[9];
        activity.currentMatrix.getValues(values);
        // Example: a scale of 2.6 passes the check and becomes 3.12, so the next press does
        // nothing.
        if (!(values[android.graphics.Matrix.MSCALE_X] >= 3.0f)) {
            activity.savedMatrix.set(activity.currentMatrix);
            activity.currentMatrix.postScale(1.2f, 1.2f);
            activity.mapImage.setImageMatrix(activity.currentMatrix);
        }
    }
}
