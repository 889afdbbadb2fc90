package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.bus.busline.BusLineInfo;

final class DirectionToggleListener implements View.OnClickListener {
    final BusStationResultActivity_wuxi.ResultAdapter adapter;
    private final BusLineInfo busLine;

	DirectionToggleListener(BusStationResultActivity_wuxi.ResultAdapter resultAdapter, BusLineInfo busLine) {
        adapter = resultAdapter;
        this.busLine = busLine;
    }

    @Override
    public final void onClick(View v) {
    	// Only states 2 and 3 can flip direction. A direction other than "0" or "1" is kept as is,
    	// but the line is still passed to checkLine and redrawn.
    	if (busLine.state == 2 || busLine.state == 3) {
    		if ("0".equals(busLine.direction)) {
    			busLine.direction = "1";
    		}
    		else if ("1".equals(busLine.direction)) {
    			busLine.direction = "0";
    		}
    		adapter.activity.checkLine(busLine);
            adapter.notifyDataSetChanged();
    	}
    }
}
