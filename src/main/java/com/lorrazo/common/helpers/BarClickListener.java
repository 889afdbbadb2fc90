/*
 * Sends every tap on the bar's root view to NotifyBar.onBarClicked.
 */
package com.lorrazo.common.helpers;

import android.view.View;

final class BarClickListener implements View.OnClickListener	{
	private NotifyBar bar;
	BarClickListener(NotifyBar nb) { bar = nb; }
	public void onClick(View v) { bar.onBarClicked(); }
};
