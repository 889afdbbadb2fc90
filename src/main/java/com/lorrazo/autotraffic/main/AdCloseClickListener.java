/*
 * Hides the whole ad bar on a tap, and GONE also frees the space it took.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {
	private final View bar;

	AdCloseClickListener(View bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		bar.setVisibility(View.GONE);
	}
}
