/*
 * Opens NearbyMapActivity for one POI row. It stores a copy of the adapter's POI list and the row
 * index in UserApp's shared data, then passes the POI's prefixed id as focusPoiId. The map is
 * started for a result with PoiListActivity.resultRequestCode.
 */
package com.lorrazo.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.maps.objmap.PoiInfo;

import java.util.ArrayList;

final class MapClickListener implements View.OnClickListener {
	MapClickListener(PoiListActivity.PoiAdapter poiAdapter, PoiInfo poiInfo, int index) {
		super();
		holder = poiAdapter;
		poi = poiInfo;
		this.index = index;
	}

	final PoiListActivity.PoiAdapter holder;
	private final PoiInfo poi;
	private final int index;

	public final void onClick(View view) {
		try {
			// An x of zero means the POI has no coordinate, so the click is ignored; if reading or
			// converting x throws, the unsupported-city message is shown instead.
			if (ValueConverter.toDouble(poi.getX()) == 0.0) {
				return;
			}
		} catch (Exception e) {
			UserApp.showMessage(holder.activity, "当前城市不支持显示地图位置");
			return;
		}
		ArrayList list = new ArrayList();
		list.addAll(holder.pois);
		UserApp.getInstance().putData("POI_INFO_DATA_LIST", list);
		UserApp.getInstance().putData("POI_INFO_DATA_SELECTED", index);
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("focusPoiId", poi.getIdPrefix() + ":" + poi.getId());
		intent.putExtras(bd);
		intent.setClass(view.getContext(), NearbyMapActivity.class);
		((Activity) view.getContext()).startActivityForResult(intent,
				PoiListActivity.resultRequestCode);
	}
}
