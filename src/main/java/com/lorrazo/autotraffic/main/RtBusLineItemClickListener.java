/*
 * Opens BusLineResultActivity for the tapped row of the real-time line list. It reads the
 * activity's lines entry at the clicked position and passes its line name, the current city, the
 * station index, station name and direction as extras.
 */
package com.lorrazo.autotraffic.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineResultActivity;

// 这是列表的点击事件
final class RtBusLineItemClickListener implements AdapterView.OnItemClickListener {
    final RtBusLineQueryActivity_wuxi activity;

    RtBusLineItemClickListener(RtBusLineQueryActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position comes straight from the adapter, so lines must stay in step with the list
        // shown, or a different line is opened or get throws.
        intent.putExtra("QueryBusName", activity.lines.get(position).lineName);
        intent.putExtra("QueryCityName", UserApp.getInstance().getCityName());
        // The station index is sent as text, for example 5 becomes "5".
        intent.putExtra("OnclickIndex", String.valueOf(activity.lines.get(position).getStationIndex()));
        intent.putExtra("queryStationName", activity.lines.get(position).stationName);
        // The index is the station's place in the row's direction, so the line opens in that direction.
        intent.putExtra("QueryBusDir", activity.lines.get(position).direction);
        intent.setClass(activity, BusLineResultActivity.class);
        activity.startActivity(intent);
    }

}
