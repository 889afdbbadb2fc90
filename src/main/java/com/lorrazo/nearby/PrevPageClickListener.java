/*
 * Loads the page before the one it was built with, never going below 1, so page 1 reloads itself,
 * then scrolls the POI list back to its top row.
 */
package com.lorrazo.nearby;

import android.view.View;

final class PrevPageClickListener implements android.view.View.OnClickListener {
	PrevPageClickListener(PoiListActivity.PoiAdapter poiAdapter, Integer page) {
		super();
		holder = poiAdapter;
		this.page = page;
	}
	
	final PoiListActivity.PoiAdapter holder;
	private final Integer page;
	
	public final void onClick(View view) {
		int previousPage = (page.intValue() - 1);
		if (previousPage <= 0)
			previousPage = 1;
		holder.activity.pager.loadPage(previousPage);
		holder.activity.poiListView.setSelection(0);
	}
}
