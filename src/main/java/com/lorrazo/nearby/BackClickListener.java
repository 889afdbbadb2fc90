package com.lorrazo.nearby;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	BackClickListener(PoiListActivity poiListActivity) {
		activity = poiListActivity;
	}

	final PoiListActivity activity;

	/**
	 * Closes the POI list and returns to the screen below it.
	 */
	public final void onClick(final View view) {
		activity.finish();
	}
}
