/*
 * Lets the back key on the line-loading dialog stop the shared BusLineManager's running request.
 */
package com.lorrazo.bus.busline;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LineLoadKeyListener implements DialogInterface.OnKeyListener {
    final BusLineController controller;

    LineLoadKeyListener(BusLineController lineController) {
        controller = lineController;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent ev) {
        // Other keys fall through to the dialog's default handling.
        boolean handled;
        // back key cancels the running request
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // cancel sets the manager's flag and drops the last URL, so the background query ends
            // in CtRuntimeCancelException instead of a result. Both the down and the up event of
            // the key arrive here, so cancel may run twice for one press.
            controller.service.cancel();
            // Returning true consumes the press, so the dialog does not cancel itself here.
            handled = true;
        }
        else {
            handled = false;
        }

        return handled;
    }
}
