/*
 * Handles the add button of ArriveAlertDetailActivity in one of two ways, chosen by the activity's
 * fromBusStation flag. From a station, it searches for the activity's stationName through the
 * activity's helper. Otherwise it opens BellBusLineActivity for a result under the activity's
 * requestCode.
 */
package com.lorrazo.bus.arrive_alert;

import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.busbell.BellBusLineActivity;

final class ArriveAlertAddClickListener implements View.OnClickListener {
    final ArriveAlertDetailActivity activity;

    ArriveAlertAddClickListener(ArriveAlertDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (this.activity.fromBusStation) {
            // The loader is created once and kept on the activity, so later clicks reuse it with
            // progress display on.
            if (this.activity.dataLoader == null) {
                this.activity.dataLoader = new CvDataLoader();
                this.activity.dataLoader.init(this.activity, this.activity.loaderId);
                this.activity.dataLoader.showProgress = true;
            }

            this.activity.helper.search(this.activity.dataLoader, this.activity.stationName, "3", "station");
        } else {
            Intent intent = new Intent(this.activity, BellBusLineActivity.class);
            if (UserApp.getInstance().getCityName().equals("东莞")) {
                UserApp.getInstance().setValue("APP_SETTINGS.ENABLE_BUS_BELL", "2");
            }

            this.activity.startActivityForResult(intent, this.activity.requestCode);
        }

    }
}
