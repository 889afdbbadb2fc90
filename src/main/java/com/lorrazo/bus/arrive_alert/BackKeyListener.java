package com.lorrazo.bus.arrive_alert;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.UserApp;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final ArriveAlertMainActivity activity;

    BackKeyListener(ArriveAlertMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;
        // 4 is the platform back-key code. It closes the dialog, ends the activity and consumes
        // the key. Other keys return false and pass through.
        if (keyCode == 4) {
            UserApp.dismissDialog(dialog);
            this.activity.finish();
            ret = true;
        }

        return ret;
    }
}
