/*
 * When a line's state is 2 or 3, flips its direction between "0" and "1", asks the line-query
 * activity to check the line again, and redraws the list. Other states ignore the click.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.bus.busline.BusLineInfo;

final class RtDirectionToggleListener implements View.OnClickListener {
    final RtBusLineQueryActivity_wuxi.LineAdapter adapter;
    private final BusLineInfo busLine;

	RtDirectionToggleListener(RtBusLineQueryActivity_wuxi.LineAdapter lineAdapter, BusLineInfo busLine) {
        adapter = lineAdapter;
        this.busLine = busLine;
    }

    @Override
    public final void onClick(View v) {
    	// A direction other than "0" or "1" is kept as it is, but the line is still checked and
    	// redrawn.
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
