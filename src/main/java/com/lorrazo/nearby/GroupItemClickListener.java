/*
 * Click handler for a group row without children; it passes the whole group map to the activity's
 * setQueryParams.
 */
package com.lorrazo.nearby;

import android.view.View;

import java.util.Map;

final class GroupItemClickListener implements View.OnClickListener {

	GroupItemClickListener(CategoryAdapter categoryAdapter, Map map)
	{
		super();
		adapter = categoryAdapter;
		group = map;
	}

	final CategoryAdapter adapter;
	private final Map group;
	public final void onClick(View view) {
		adapter.activity.setQueryParams(group);
	}
}
