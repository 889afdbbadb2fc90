/*
 * Tap handler for the metro tabs and the city button. With a target class it starts that screen
 * through UserApp, either replacing this one or stacking on top of it.
 */
package com.lorrazo.bus.metro;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * A metro tab (or the header's city button): opens its screen, replacing this one for the tabs. The
 * tab of the screen itself has no target and does nothing.
 */
final class MetroTabClickListener implements View.OnClickListener {
    final Activity activity;
    private final Class<?> target;
    private final boolean replace;

    MetroTabClickListener(Activity activity, Class<?> target, boolean replace) {
        this.activity = activity;
        this.target = target;
        this.replace = replace;
    }

    @Override
    public final void onClick(View view) {
        if (target != null) {
            UserApp.showActivity(activity, target, replace, null);
            // Both transition animations are set to none, so switching tabs shows no animation.
            activity.overridePendingTransition(0, 0);
        }
    }
}
