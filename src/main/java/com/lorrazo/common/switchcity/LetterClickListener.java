/*
 * Index bar item handler for SwitchCityActivity.
 */
package com.lorrazo.common.switchcity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A letter of the index bar scrolls the list to the first row of that letter.
 */
final class LetterClickListener implements AdapterView.OnItemClickListener {
	private final SwitchCityActivity activity;

	LetterClickListener(SwitchCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped entry is a letter string. The map comes from the latest adapter, so a letter
		// that is gone after filtering finds no row and nothing scrolls.
		Integer row = activity.letterIndexMap.get(parent.getItemAtPosition(position));
		if (row != null)
			activity.listView.setSelection(row);
	}
}
