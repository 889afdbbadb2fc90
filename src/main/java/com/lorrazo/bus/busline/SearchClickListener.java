/*
 * Handles the search button: hides the soft keyboard, then searches with the current city code and
 * the typed text.
 */
package com.lorrazo.bus.busline;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorrazo.ba.ct.UserApp;

final class SearchClickListener implements View.OnClickListener// 搜索确认按钮
{
	final BusLineQueryActivity activity;

	SearchClickListener(BusLineQueryActivity queryActivity)
	{
		activity = queryActivity;
	}
  
	@Override
	public final void onClick(View view)
	{
		((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
		// Only for city code "020" does instanceCount matter: a count of 2 runs searchStationLine,
		// and any other count runs searchLine.
		if ("020".equals(UserApp.getInstance().getCityCode()))
			switch (BusLineQueryActivity.instanceCount)
			{
			case 2:
				activity.helper.searchStationLine(UserApp.getInstance().getCityCode(), activity.searchInput.getText().toString());
				return;
			case 1:      	  
				activity.helper.searchLine(UserApp.getInstance().getCityCode(), activity.searchInput.getText().toString());
				return;
			default:
				activity.helper.searchLine(UserApp.getInstance().getCityCode(), activity.searchInput.getText().toString());
				return;
			}
		// Every other city code always runs searchLine.
		activity.helper.searchLine(UserApp.getInstance().getCityCode(), activity.searchInput.getText().toString());
	}
}
