/*
 * Refilters the city list after every edit of the search box, passing the text with outer spaces
 * trimmed.
 */
package com.lorrazo.common.switchcity;

import android.text.Editable;
import android.text.TextWatcher;

final class CitySearchWatcher implements TextWatcher {
	private final SwitchCityActivity activity;

	CitySearchWatcher(SwitchCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A search of only spaces trims to empty, which shows every row.
		activity.filter(s.toString().trim());
	}
}
