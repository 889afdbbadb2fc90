/*
 * On click, hides the soft keyboard and starts a controller search for the current city with the
 * text in the station field.
 */
package com.lorrazo.bus.busstation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorrazo.ba.ct.UserApp;

final class SearchClickListener implements View.OnClickListener {

	final BusStationQueryActivity activity;

	SearchClickListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);//取消虚拟键盘 
		// Hiding the keyboard needs the field's window token, so stationEdit must be attached to a
		// window.
		imm.hideSoftInputFromWindow(activity.stationEdit.getWindowToken(), 0); 
		activity.controller.search(UserApp.getInstance().getCurrentCity(), activity.stationEdit.getText().toString());
	}
}
