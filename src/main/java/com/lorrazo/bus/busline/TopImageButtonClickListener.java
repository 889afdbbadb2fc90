/*
 * Opens ConnectionHelper's select dialog for the current city's BUSLINE items and, as the menu
 * listener, receives the chosen item.
 */
package com.lorrazo.bus.busline;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.helpers.ConnectionHelper;

/**
 * Offers the stored lines (favourites and history of type BUSLINE); a chosen one fills the search input.
 */
final class TopImageButtonClickListener implements View.OnClickListener, ConnectionHelper.MenuListener {
	final BusLineQueryActivity activity;

	TopImageButtonClickListener(BusLineQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ConnectionHelper.showSelectDialog(activity, null, "BUSLINE", UserApp.getInstance().getCurrentCity(), this, null);
	}

	@Override
	public final void onMenuItemSelected(ConnectionHelper.MenuItem mi) {
		// A null item leaves the search text as it was.
		if (mi != null) {
			activity.setSearchText(mi.getText());
		}
	}
}
