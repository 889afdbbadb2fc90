/*
 * Receives a line's route data and decides what to return. Row values come from
 * BusLineQueryHelper.toValueArray: index 1 is sent as the line name, 7 and 8 as the start and end
 * platforms, and 16 is parsed as realtimeService. Unless the bus-bell setting is "2", the line
 * name goes back at once. Otherwise a line with real-time service returns its platforms, and one
 * without shows an alert kept in the helper's dialog field.
 */
package com.lorrazo.bus.common.helpers;

import android.app.AlertDialog;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.List;
import java.util.Map;

final class RouteDataListener implements  CtDataLoader.OnCtDataEvent {
    final BusLineQueryHelper owner;
    private final CvDataLoader loader;
    private final Intent resultIntent;
    private final String busName;

    RouteDataListener(BusLineQueryHelper busLineQueryHelper, CvDataLoader loader,
                      Intent intent, String name) {
        this.owner=busLineQueryHelper;
        this.loader=loader;
        resultIntent=intent;
        this.busName=name;
    }

    public final void onDataCanceled() {
        UserApp.showMessage(owner.activity, "操作中止");
    }

    public final void onDataError(String err) {
        // The loader's error text is not shown; a fixed message appears instead.
        UserApp.showMessage(owner.activity, "加载数据出错");
    }

    public final void onDataLoaded(CtDataLoader dataSource) {
        if(loader.getCurrentDataMap()!=null) {
            Map map = loader.getCurrentDataMap();
            System.out.println("props:" + map.get("Props"));
            String values[] = BusLineQueryHelper.toValueArray((List) map.get("Props"));

            // Any value other than "2" takes this branch, which reads values[1], so the route
            // needs at least two Props rows.
            if (!"2".equals(UserApp.getInstance().getConfigValue("APP_SETTINGS.ENABLE_BUS_BELL"))) {
                resultIntent.putExtra("busName", values[1]);
                owner.activity.setResult(555, resultIntent);
                owner.activity.finish();
                // After the first delivery in one named city the setting becomes "2", so later
                // lookups there take the real-time branch.
                if (UserApp.getInstance().getCityName().equals("东莞")) {
                    UserApp.getInstance().setConfigValue("APP_SETTINGS.ENABLE_BUS_BELL", "2");
                }
            } else {
                int realtimeService;
                // Fewer than 17 rows count as 0, meaning no service. With 17 or more rows,
                // values[16] is parsed, and any result above 0 means the platforms are returned.
                realtimeService = values.length>=17?ValueConverter.IntParser.parse(values[16]):0;
                if (realtimeService > 0) {
                    resultIntent.putExtra("strPlatName", values[7]);
                    resultIntent.putExtra("endPlatName", values[8]);
                    // queryType comes from search. Any other value stores the extras but
                    // delivers nothing.
                    if ("2".equals(owner.queryType)) {
                        owner.activity.setResult(555, resultIntent);
                        owner.activity.finish();
                    } else if ("3".equals(owner.queryType)) {
                        owner.onPlatformsChosen(busName, resultIntent.getStringExtra("strPlatName"), resultIntent.getStringExtra("endPlatName"));
                    }
                } else {
                    android.app.AlertDialog.Builder builder = UserApp
                            .createDialogBuilder(owner.activity)
                            .setTitle("温馨提示")
                            .setMessage("很抱歉，该线路还没开通实时到站和提醒服务")
                            .setPositiveButton("确定", new DismissDialogListener(this));
                    AlertDialog alertDialog = builder.create();
                    // Kept in the helper so DismissDialogListener can close and clear it.
                    owner.dialog = alertDialog;
                    UserApp.showDialog(owner.dialog);
                }
            }
        }
    }

    public final void afterFetchData() {

    }
}
