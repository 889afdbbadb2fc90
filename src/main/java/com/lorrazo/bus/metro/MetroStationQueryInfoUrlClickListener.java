/*
 * Opens the metro station info screen for one row of the station list, using the adapter's
 * activity as context and the row's NAME value as the P_STATION parameter.
 */
package com.lorrazo.bus.metro;

import android.view.View;

import com.lorrazo.ba.ctact.AppUrlManager;

import java.util.Map;

final class MetroStationQueryInfoUrlClickListener implements View.OnClickListener {
    final MetroStationQueryActivity.StationListAdapter adapter;
    private final Map<String, String> item;

    MetroStationQueryInfoUrlClickListener(MetroStationQueryActivity.StationListAdapter adapter, Map<String, String> item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // NAME is read from the row map at click time, so a change to that same map shows up here.
        AppUrlManager.gotoURL(adapter.activity, view,
                "act://com.lorrazo.bus.metro.MetroStationInfoActivity/?extraParams=[[&addparam=P_STATION:" + item.get("NAME") + "]]");
    }
}
