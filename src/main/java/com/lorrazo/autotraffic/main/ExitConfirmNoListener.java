/*
 * Dialog button listener that passes false to MainExitHelper.stopBusServices, which then stops no
 * service and only finishes the main activity.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

// 退出但不停止后台服务
final class ExitConfirmNoListener implements
        android.content.DialogInterface.OnClickListener {
    final MainExitHelper exitHelper;

    ExitConfirmNoListener(MainExitHelper exitHelper) {
        this.exitHelper = exitHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.exitHelper.stopBusServices(false);
    }
}
