/*
 * Click handler for the bus station tab: it opens the bus station query screen from the clicked
 * view's context, then turns off the transition animation on the tab bar's activity.
 */
package com.lorrazo.bus;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busstation.BusStationQueryActivity;

final class BusStationClickListener implements View.OnClickListener
{
    final BusTabBar tabBar;
    BusStationClickListener(final BusTabBar tabBar) {
        this.tabBar = tabBar;
    }
    
    @Override
    public final void onClick(final View comp) {
        UserApp.openActivity(comp.getContext(), BusStationQueryActivity.class, true, null);
        // Both animation arguments are 0, so the screen change shows no animation.
        this.tabBar.activity.overridePendingTransition(0, 0);
    }
}
