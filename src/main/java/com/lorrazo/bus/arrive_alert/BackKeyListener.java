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
        // The back key closes the dialog, ends the activity and is consumed. Other keys return
        // false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserApp.dismissDialog(dialog);
            this.activity.finish();
            ret = true;
        }

        return ret;
    }
}
