/*
 * Each tap calls BellDetailActivity's static showDistancePicker with the activity stored at
 * construction; the tapped view is not used.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

/**
 * 详细面板上的按钮监听器
 */
final class AlarmDistanceClickListener implements
        android.view.View.OnClickListener {
    /**
     * Opens the distance picker.
     */
    public final void onClick(View view) {
        BellDetailActivity.showDistancePicker(activity);
    }

    AlarmDistanceClickListener(BellDetailActivity belldetailactivity) {
        activity = belldetailactivity;
    }

    final BellDetailActivity activity;
}
