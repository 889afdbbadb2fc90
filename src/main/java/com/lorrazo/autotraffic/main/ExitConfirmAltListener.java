/*
 * Dialog button listener that passes true to MainExitHelper.stopBusServices, so one bus service,
 * picked by the bell setting, is stopped before the main activity finishes.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

// 退出确定按钮处理
final class ExitConfirmAltListener implements
        android.content.DialogInterface.OnClickListener {
    final MainExitHelper exitHelper;

    ExitConfirmAltListener(MainExitHelper exitHelper) {
        this.exitHelper = exitHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.exitHelper.stopBusServices(true);
    }
}
