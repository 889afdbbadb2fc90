/*
 * List item handler for SwitchCityActivity: the tapped row's map becomes the chosen city through
 * chooseCity.
 */
package com.lorrazo.common.switchcity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class CityChoiceListener implements AdapterView.OnItemClickListener {
	private final SwitchCityActivity activity;

	CityChoiceListener(SwitchCityActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's getItem returns the row map, which is why this unchecked cast holds.
		activity.chooseCity((Map<String, String>) parent.getItemAtPosition(position));
	}
}
