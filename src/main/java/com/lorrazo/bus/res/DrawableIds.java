/*
 * Maps the names the bus screens use for icons, switches, markers and backgrounds onto generated
 * drawable ids. The drawable behind a name can change without touching the screens.
 */
package com.lorrazo.bus.res;

import com.lorrazo.bus.R;

/** Drawable ids under the names the screens use; each is the generated R constant. */
public final class DrawableIds {
    // bus bell and arrival alert screens
    public static final int notify_icon = R.drawable.bus_clock;
    /**
     * Points at the same drawable as notify_icon, but the two names are separate, so changing one
     * does not change the other.
     */
    public static final int notificationIcon = R.drawable.bus_clock;
    public static final int switch_on = R.drawable.icon_clock_open;
    public static final int switch_off = R.drawable.icon_clock_close;
    /**
     * These are a separate on/off pair from switch_on and switch_off and use different drawables.
     */
    public static final int toggleOn = R.drawable.huz_btn_check_on;
    public static final int toggleOff = R.drawable.huz_btn_check_off;
    // transfer, drive and metro screens
    public static final int direct_icon = R.drawable.icon_zd1;
    public static final int transfer_icon = R.drawable.icon_huancheng_lamp;
    public static final int icon_walk = R.drawable.icon_peo;
    public static final int icon_bus = R.drawable.icon_bus;
    public static final int icon_subway = R.drawable.icon_metroin;
    public static final int step_background = R.drawable.bg_plan;
    public static final int list_button_bg = R.drawable.comm_btn_bg_more;
    /**
     * The three markers differ only by drawable, so swapping two ids swaps them on every screen
     * that uses these names.
     */
    public static final int marker_start = R.drawable.poi_start;
    public static final int marker_station = R.drawable.busstat_p;
    public static final int marker_end = R.drawable.poi_end;
    public static final int locate_button_bg = R.drawable.comm_icon_locate;
    public static final int bubble_arrow = R.drawable.comm_arrow_right;
}
