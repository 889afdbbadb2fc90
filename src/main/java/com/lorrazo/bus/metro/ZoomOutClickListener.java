/*
 * Zoom-out button handler that scales the map's current image matrix by 0.8 about the origin,
 * unless its x-scale is already 0.4 or less.
 */
package com.lorrazo.bus.metro;

import android.graphics.Matrix;
import android.view.View;

final class ZoomOutClickListener implements View.OnClickListener {
	final MetroGraphicViewActivity activity;

	ZoomOutClickListener(MetroGraphicViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.currentMatrix.set(activity.mapImage.getImageMatrix());
        float[] values = new float[9];
        activity.currentMatrix.getValues(values);
        // Example: a scale of 0.45 passes the check and becomes 0.36, and later presses do
        // nothing.
        if (!(values[Matrix.MSCALE_X] <= 0.4f)) {
            activity.savedMatrix.set(activity.currentMatrix);
            activity.currentMatrix.postScale(0.8f, 0.8f);
            activity.mapImage.setImageMatrix(activity.currentMatrix);
        }
	}
}
