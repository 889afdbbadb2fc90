package com.lorrazo.bus.res;

import com.lorrazo.bus.R;

/** Drawable ids under the names the screens use; each is the generated R constant. */
public final class DrawableIds {
    // bell: busbell, arrive_alert
    public static final int notify_icon = R.drawable.bus_clock;
    public static final int notificationIcon = R.drawable.bus_clock;
    public static final int switch_on = R.drawable.icon_clock_open;
    public static final int switch_off = R.drawable.icon_clock_close;
    public static final int toggleOn = R.drawable.huz_btn_check_on;
    public static final int toggleOff = R.drawable.huz_btn_check_off;
}
