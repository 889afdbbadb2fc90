/*
 * Click handler that only shows a toast on the line-query screen saying the line is already a
 * favorite. It changes no data.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

final class RtFavoriteClickListener implements View.OnClickListener {
    final RtBusLineQueryActivity_wuxi.LineAdapter adapter;
    
	RtFavoriteClickListener(RtBusLineQueryActivity_wuxi.LineAdapter lineAdapter) {
        adapter = lineAdapter;
    }

    @Override
    public final void onClick(View v) {
	    UserApp.showToast(adapter.activity, "已经收藏此线路");
    }
}
