/*
 * Passes each click on to the activity's updateToggle, with the image view and key given at
 * construction and true as the third argument. Each toggle gets its own listener instance.
 */
package com.lorrazo.bus.arrive_alert;

import android.view.View;
import android.widget.ImageView;

/**
 * Flips the toggle whose view and key were captured at construction.
 */
final class ImageClickListener implements android.view.View.OnClickListener {
	final ArriveAlertDetailActivity activity;
	private final ImageView imgView;
	private final String key;

	ImageClickListener(ArriveAlertDetailActivity arrivealertdetailactivity, ImageView imageview,
			String s) {
		activity = arrivealertdetailactivity;
		imgView = imageview;
		key = s;
	}

	@Override
	public final void onClick(View view) {
		activity.updateToggle(imgView, key, true);
	}
}
