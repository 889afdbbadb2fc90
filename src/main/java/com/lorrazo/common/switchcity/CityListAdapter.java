/*
 * Adapter over row maps with NAME and LETTER. When built, it records on the activity which row
 * starts each letter group, and getView then shows the letter only on those rows.
 */
package com.lorrazo.common.switchcity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.common.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City rows; a letter heads the first row of its group.
 */
final class CityListAdapter extends BaseAdapter {
	private final SwitchCityActivity activity;
	private final List<Map<String, String>> items;

	CityListAdapter(SwitchCityActivity activity, List<Map<String, String>> items) {
		this.activity = activity;
		this.items = items;
		// Each new adapter replaces both structures, so after filtering they refer to the filtered
		// rows. Example: letters A, A, B give sections [A, null, B] and the map A to 0, B to 2.
		activity.letterIndexMap = new HashMap<String, Integer>();
		activity.sections = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			String letter = items.get(i).get("LETTER");
			// A row with no LETTER never heads a group.
			if (letter != null && !letter.equals(previousLetter(i))) {
				activity.letterIndexMap.put(letter, i);
				activity.sections[i] = letter;
			}
		}
	}

	private String previousLetter(int position) {
		return position > 0 ? items.get(position - 1).get("LETTER") : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so both the letter text and its visibility are reset below.
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.act_comm_switch_city_item, parent, false);
		TextView letter = (TextView) view.findViewById(R.id.letter);
		letter.setText(activity.sections[position]);
		letter.setVisibility(activity.sections[position] != null ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.city_name)).setText(items.get(position).get("NAME"));
		return view;
	}
}
