/*
 * Any button of the notice dialog, whatever its index, dismisses the arrived alerts on the main
 * bell screen.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;

/**
 * 主面板上通告信息的监听回调
 */
final class MainDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.dismissArrivedAlerts();
    }

    MainDialogClickListener(BellMainActivity bellmainactivity) {
        activity = bellmainactivity;
    }

    final BellMainActivity activity;
}
