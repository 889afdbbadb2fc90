package com.lorrazo.nearby;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.PoiInfo;

final class CallClickListener implements View.OnClickListener {
	CallClickListener(final PoiListActivity.PoiAdapter poiAdapter, final PoiInfo poiInfo) {
		super();
		holder = poiAdapter;
		poi = poiInfo;
	}

	final PoiListActivity.PoiAdapter holder;
	private final PoiInfo poi;

	public final void onClick(View view) {
		String tel = poi.getTel();
		UserApp.openUrl(view.getContext(), view, "app://tel/?tel=" + tel);
	}
}
