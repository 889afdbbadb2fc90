/*
 * Click handler for the bus change tab: it opens the bus change query screen from the clicked
 * view's context, then clears the transition animation on the tab bar's activity.
 */
package com.lorrazo.bus;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.buschange.BusChangeQueryActivity;

final class BusChangeClickListener implements View.OnClickListener
{
    final BusTabBar tabBar;
    BusChangeClickListener(final BusTabBar tabBar) {
        this.tabBar = tabBar;
    }
    
    @Override
    public final void onClick(final View comp) {
        UserApp.openActivity(comp.getContext(), BusChangeQueryActivity.class, true, null);
        // Passing 0 for both animations makes the tab switch happen without a visible slide.
        this.tabBar.activity.overridePendingTransition(0, 0);
    }
}
