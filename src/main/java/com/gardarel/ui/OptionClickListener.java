/*
 * Each popup list gets its own instance. The target view it was built with decides which activity
 * field the picked row updates, found by comparing it with the activity's view fields.
 */
package com.gardarel.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A row picked in one of the form's option lists: shows it and keeps it in the field of that list.
 */
final class OptionClickListener implements AdapterView.OnItemClickListener {
	private final jiangsuComplainActivity activity;
	private final PopupWindow popup;
	private final View target;
	private final String[] items;

	OptionClickListener(jiangsuComplainActivity activity, PopupWindow popup, View target, String[] items) {
		this.activity = activity;
		this.popup = popup;
		this.target = target;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((TextView) target).setText(items[position]);
		popup.dismiss();
		// Views are compared by identity, so the target must be the exact view object the activity
		// holds.
		if (target == activity.dateText) {
			activity.handleDateOption(items, position);
		} else if (target == activity.locationText) {
			activity.handleLocationOption(position);
		} else if (target == activity.frequencyText) {
			activity.occurFrequency = items[position];
		} else if (target == activity.typeText) {
			activity.problemType = items[position];
			activity.problemTypeIndex = position;
			// problemOptionsByType is indexed by the type's row, so it must line up with the type
			// list. A type with no problem list gives an empty detail.
			String[] problems = activity.problemOptionsByType[position];
			activity.problemDetail = problems == null ? "" : problems[0];
			activity.problemText.setText(activity.problemDetail);
		} else if (target == activity.problemText) {
			activity.problemDetail = items[position];
		}
	}
}
