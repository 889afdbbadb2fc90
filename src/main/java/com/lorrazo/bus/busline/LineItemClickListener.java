package com.lorrazo.bus.busline;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;

import java.util.List;
import java.util.Map;

final class LineItemClickListener implements AdapterView.OnItemClickListener {
	final RtBusLineQueryActivity activity;

	LineItemClickListener(RtBusLineQueryActivity queryActivity) {
		activity = queryActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, // 选择一个线路
			View view, int position, long id) {
		// position indexes LINELIST directly, so the list must be shown in LINELIST order. The
		// name is URL-encoded because it can hold non-ASCII text.
		String url = "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName="
				+ UrlUtil.encode((String) ((Map) ((List) activity.dataLoader.dataMap
						.get("LINELIST")).get(position)).get("LINENAME"));
		UserApp.execUrl(activity, view, url);
	}
}
