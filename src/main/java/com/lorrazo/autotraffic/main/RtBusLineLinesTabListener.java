/*
 * Switches to the line tab: it marks the tab selected, shows the line grid and hides the nearby
 * list and its spinner. A nearby search already running is left to finish, and showResult reveals
 * the list only while the second tab is selected.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

// 这是页面上方第一个标签的事件处理
final class RtBusLineLinesTabListener implements View.OnClickListener {
    final RtBusLineQueryActivity_wuxi activity;

    RtBusLineLinesTabListener(RtBusLineQueryActivity_wuxi activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.titleTvFirst.setSelected(true);
        activity.titleTvSecond.setSelected(false);
        activity.lineGrid.setVisibility(View.VISIBLE);
        activity.nearList.setVisibility(View.GONE);
        activity.progressLayout.setVisibility(View.GONE);
    }
}
