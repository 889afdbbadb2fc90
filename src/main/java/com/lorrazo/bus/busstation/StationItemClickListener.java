package com.lorrazo.bus.busstation;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.UserApp;

final class StationItemClickListener implements AdapterView.OnItemClickListener {
    final BusStationQueryController owner;

    StationItemClickListener(BusStationQueryController ctrl) {
        this.owner = ctrl;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the history list directly, so it must match the list the adapter
        // shows.
        String stationName = this.owner.stationHistory.history.get(position).getStationName();
        UserApp.openUrl(this.owner.activity, "act://bussationresult/?QueryStationName=" + stationName + "&QueryCityName=" + UserApp.getInstance().getQueryCityName() + "&QueryOptions=[NOHIST]");
    }
}
