/*
 * Exit helper bound to the main index activity; the exit dialog listeners call stopBusServices to
 * optionally stop a bus background service and then finish the activity. bindActivity must run
 * first, since stopBusServices uses the cast activity field.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.arrive_alert.ArriveAlertManager;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BusBellService;
import com.lorrazo.common.helpers.ActivityHelper;

public final class MainExitHelper extends ActivityHelper {
    public MainIndexActivity_wuxi activity;

    @Override
    public final void bindActivity(Activity activity) {
        super.bindActivity(activity);
        // Throws ClassCastException if bound to any other activity type.
        this.activity = (MainIndexActivity_wuxi) activity;
    }

    protected final void stopBusServices(boolean exitConfirmed) {
        if (exitConfirmed) {
            // The bell setting defaults to "2", so only an explicit "1" picks BusBellService; any
            // other value stops the arrive-alert service and clears its cache instead.
            boolean busBellOn = "1".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2"));
            if (busBellOn) {
                Intent intent = new Intent(this.activity, BusBellService.class);
                this.activity.stopService(intent);
            } else {
                Intent intent = new Intent(this.activity, BusArriveAlertService.class);
                this.activity.stopService(intent);
                ArriveAlertManager.clearCache();
            }
        }
        // Runs for both answers, so declining to stop services still closes the activity.
        activity.finish();
    }
}
