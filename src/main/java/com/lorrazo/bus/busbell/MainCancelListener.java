/*
 * Cancelling the notice dialog on the main screen dismisses the arrived alerts, the same as
 * pressing one of its buttons.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;

/**
 * 主面板上通告信息的取消回调
 */
final class MainCancelListener implements DialogInterface.OnCancelListener {
    public final void onCancel(DialogInterface dialoginterface) {
        activity.dismissArrivedAlerts();
    }

    MainCancelListener(BellMainActivity bellmainactivity) {
        activity = bellmainactivity;
    }

    final BellMainActivity activity;
}
