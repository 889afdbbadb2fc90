/*
 * Wires the three bus query tab buttons of an activity's layout. setupBusTabs attaches a fresh
 * helper to the activity, looks up each button, marks the one matching the given index as selected
 * and gives each a listener that keeps the helper, so a click can reach its activity. City
 * switching is then set up unless the setting turns it off.
 */
package com.lorrazo.bus;

import android.app.Activity;
import android.widget.Button;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.helpers.ActivityHelper;

public final class BusTabBar extends ActivityHelper
{
    public Button busLineButton;
    public Button busStationButton;
    public Button busChangeButton;
    
    /**
     * busTabIndex 1 selects the line tab, 2 the station tab and 3 the change tab; any other value
     * leaves all three unselected.
     */
    public static void setupBusTabs(final Activity activity, final int busTabIndex) {
        final BusTabBar h = new BusTabBar();
        // Attaching runs first because every lookup below reads h.activity.
        h.attach(activity);
        h.busLineButton = (Button)h.activity.findViewById(R.id.bus_line_bt);
        // A layout without this button is tolerated: the tab simply gets no selection and no
        // listener.
        if (h.busLineButton != null) {
            if (busTabIndex == 1) {
                h.busLineButton.setSelected(true);
            }
            h.busLineButton.setOnClickListener(new BusLineClickListener(h));
        }
        h.busStationButton = (Button)h.activity.findViewById(R.id.bus_station_bt);
        if (h.busStationButton != null) {
            if (busTabIndex == 2) {
                h.busStationButton.setSelected(true);
            }
            h.busStationButton.setOnClickListener(new BusStationClickListener(h));
        }
        h.busChangeButton = (Button)h.activity.findViewById(R.id.bus_change_bt);
        if (h.busChangeButton != null) {
            if (busTabIndex == 3) {
                h.busChangeButton.setSelected(true);
            }
            h.busChangeButton.setOnClickListener(new BusChangeClickListener(h));
        }
        // City switching is on unless the setting is explicitly "0"
        if (!"0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.CAN_SWITCH_CITY"))) {
            h.initCitySwitch(h.activity);
        }
    }
}
