/*
 * Click handler for one child category row; it passes that row's map to the activity's
 * setQueryParams.
 */
package com.lorrazo.nearby;

import android.view.View;

import java.util.Map;

final class ChildItemClickListener implements View.OnClickListener {

	ChildItemClickListener(CategoryAdapter categoryAdapter, Map map)
	{
		super();
		adapter = categoryAdapter;
		child = map;
	}

	final CategoryAdapter adapter;
	private final Map child;
	public final void onClick(View view) {
		adapter.activity.setQueryParams(child);
	}
}
