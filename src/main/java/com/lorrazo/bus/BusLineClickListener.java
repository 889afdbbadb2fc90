/*
 * Click handler for the bus line tab: it opens the bus line query screen from the clicked view's
 * context, then turns off the transition animation on the tab bar's activity.
 */
package com.lorrazo.bus;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.busline.BusLineQueryActivity;

final class BusLineClickListener implements View.OnClickListener
{
    final BusTabBar tabBar;
    BusLineClickListener(final BusTabBar tabBar) {
        this.tabBar = tabBar;
    }
    
    @Override
    public final void onClick(final View comp) {
        UserApp.openActivity(comp.getContext(), BusLineQueryActivity.class, true, null);
        // Zero for the enter and exit animations means the new screen appears with no animation.
        this.tabBar.activity.overridePendingTransition(0, 0);
    }
}
