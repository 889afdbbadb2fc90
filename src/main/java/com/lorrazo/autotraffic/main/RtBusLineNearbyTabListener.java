/*
 * Switches to the nearby tab, using lineAdapter as the sign that stations have loaded. Until the
 * first successful answer, every tap shows the spinner and starts a new location search. This
 * includes retrying after a failure, since showResult leaves lineAdapter null in that case. Once
 * stations have loaded, a tap only shows the list.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

// 这是页面上方第二个标签的事件处理
final class RtBusLineNearbyTabListener implements View.OnClickListener {
    final RtBusLineQueryActivity_wuxi activity;

    RtBusLineNearbyTabListener(RtBusLineQueryActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.titleTvFirst.setSelected(false);
        activity.titleTvSecond.setSelected(true);
        activity.lineGrid.setVisibility(View.GONE);
        if (activity.lineAdapter == null) {
            activity.nearList.setVisibility(View.GONE);
            activity.progressLayout.setVisibility(View.VISIBLE);
            activity.requestHelper.locateAndSearch();
        } else {
            activity.nearList.setVisibility(View.VISIBLE);
        }
    }
}
