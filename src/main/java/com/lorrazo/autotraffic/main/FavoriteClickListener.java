/*
 * Click handler that only shows a toast on the result screen saying the line is already a
 * favorite. It changes no data.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class FavoriteClickListener implements View.OnClickListener {
    final BusStationResultActivity_wuxi.ResultAdapter adapter;
    
	FavoriteClickListener(BusStationResultActivity_wuxi.ResultAdapter resultAdapter) {
        adapter = resultAdapter;
    }

    @Override
    public final void onClick(View v) {
	    UserApp.showToast(adapter.activity, "已经收藏此线路");
    }
}
