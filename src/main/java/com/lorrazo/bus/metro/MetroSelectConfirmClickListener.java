/*
 * On a tap in the city list, stores the row's map as the current city through UserApp, then
 * finishes the activity held by the list adapter.
 */
package com.lorrazo.bus.metro;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

/**
 * Makes the tapped city the current one and returns.
 */
final class MetroSelectConfirmClickListener implements View.OnClickListener {
    final MetroSelectActivity.CityListAdapter adapter;
    private final Map<String, String> item;

    MetroSelectConfirmClickListener(MetroSelectActivity.CityListAdapter adapter, Map<String, String> item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        UserApp.getInstance().setCurrentCity(item);
        adapter.activity.finish();
    }
}
