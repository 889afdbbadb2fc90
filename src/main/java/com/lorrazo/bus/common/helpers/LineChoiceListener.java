/*
 * Handles a tap in the line chooser. It closes the dialog first, then opens the route for the
 * entry of lineNames at the tapped index, which matches the order the names were listed.
 */
package com.lorrazo.bus.common.helpers;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class  LineChoiceListener implements DialogInterface.OnClickListener{
    final BusLineQueryHelper owner;

    LineChoiceListener(BusLineQueryHelper busLineQueryHelper) {
        this.owner=busLineQueryHelper;
    }

    public final void onClick(DialogInterface dialog, int i) {
        UserApp.dismissDialog(dialog);
        String name = owner.lineNames[i];
        owner.showBusLine(name);

    }
}
