/*
 * Packs the chosen start and end into a bundle, saves the pair to the route history, then opens
 * DriveResultActivity.
 */
package com.lorrazo.bus.drive;

import android.os.Bundle;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.buschange.RouteInputPanel;

/**
 * The route panel for driving: the chosen places open the driving route.
 */
public class DriveQueryHelper extends RouteInputPanel {

    @Override
    public void chooseRoute(String city, String startName, String endName, String startX, String startY, String endX, String endY) {
        Bundle b = new Bundle();
        b.putString("QueryCityName", city);
        b.putString("QueryStart", startName);
        b.putString("QueryEnd", endName);
        // x goes under Lon and y under Lat for both points.
        b.putString("QueryStartLon", startX);
        b.putString("QueryStartLat", startY);
        b.putString("QueryEndLon", endX);
        b.putString("QueryEndLat", endY);
        // History stores each point as "x,y", e.g. "121.4,31.2", and is written before the result
        // screen opens.
        saveHistory(startName, endName, startX + "," + startY, endX + "," + endY);
        UserApp.openActivity(activity, DriveResultActivity.class, false, b);
    }
}
