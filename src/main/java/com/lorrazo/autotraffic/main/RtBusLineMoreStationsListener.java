/*
 * Handles taps on the load-more footer. It shows the progress view, then either reports that no
 * stations remain and restores the footer text, or asks the request helper to query the next
 * station.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

// 这是加载更多按钮的事件处理
final class RtBusLineMoreStationsListener implements
        View.OnClickListener {
    final RtBusLineQueryActivity_wuxi activity;

    RtBusLineMoreStationsListener(RtBusLineQueryActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A visible footerProgress means a query is already running, so repeated taps are ignored
        // until it is hidden again.
        if (!this.activity.footerProgress.isShown()) {
            this.activity.footerProgress.setVisibility(View.VISIBLE);
            this.activity.moreText.setVisibility(View.GONE);
            // An index past the last stationNames slot means every station was queried; with 3
            // names, index 3 > 2 takes the no-more branch.
            boolean noMoreStations = activity.requestHelper.index > activity.requestHelper.stationNames.size() - 1;
            if (noMoreStations) {
                UserApp.showToast(this.activity, "没有更多站点");
                this.activity.footerProgress.setVisibility(View.GONE);
                this.activity.moreText.setText("没有更多");
                this.activity.moreText.setVisibility(View.VISIBLE);
            } else {
                this.activity.requestHelper.queryNextStation();
            }
        }
    }
}
