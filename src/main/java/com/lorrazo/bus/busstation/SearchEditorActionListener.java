/*
 * Runs the same search as the search button whenever the station field reports an editor action,
 * after hiding the soft keyboard; actionId is not checked, so any action triggers it.
 */
package com.lorrazo.bus.busstation;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final BusStationQueryActivity activity;

	SearchEditorActionListener(BusStationQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);//取消虚拟键盘
		imm.hideSoftInputFromWindow(activity.stationEdit.getWindowToken(), 0);
		activity.controller.search(UserApp.getInstance().getCurrentCity(), activity.stationEdit.getText().toString());
		// Returning false leaves the event unconsumed, so the default editor action handling still
		// runs.
		return false;
	}
}
