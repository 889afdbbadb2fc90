/*
 * Loads the page after the one it was built with, capped at maxPage so the last page reloads
 * itself (page 5 of 5 loads 5), then scrolls the POI list back to its top row.
 */
package com.lorrazo.nearby;

import android.view.View;

final class NextPageClickListener implements android.view.View.OnClickListener {
	NextPageClickListener(PoiListActivity.PoiAdapter poiAdapter, Integer page, int maxPage) {
		super();
		holder = poiAdapter;
		this.page = page;
		this.maxPage = maxPage;
	}

	final PoiListActivity.PoiAdapter holder;
	private final Integer page;
	private final int maxPage;

	public final void onClick(View view) {
		int nextPage = page.intValue() + 1;
		if (nextPage > maxPage)
			nextPage = maxPage;
		holder.activity.pager.loadPage(nextPage);
		holder.activity.poiListView.setSelection(0);
	}
}
