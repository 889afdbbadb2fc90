/*
 * Opens BellBusLineActivity from the bell detail screen. getCityName must not return null, since
 * equals is called on it. In that city the config key is written as "1" on every tap and is never
 * reset here.
 */
package com.lorrazo.bus.busbell;

import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * 增加闹钟按钮监听器
 */
final class LinePickClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, BellBusLineActivity.class);
        // For one specific city name, the bus bell setting is switched on before the line screen
        // opens.
        if (UserApp.getInstance().getCityName().equals("东莞")) {
            // 东莞默认开启公交闹钟
            UserApp.getInstance().setConfig("APP_SETTINGS.ENABLE_BUS_BELL", "1");
        }
        // Started for a result with the activity's requestCode, so the outcome returns to this
        // screen under that code.
        activity.startActivityForResult(intent, activity.requestCode);
    }

    LinePickClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
