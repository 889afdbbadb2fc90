/*
 * Closes the city dialog, then passes the entry at the clicked index in the owner's cities list to
 * selectCity, so the dialog items must be in the same order as that list.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

final class CitySelectListener implements DialogInterface.OnClickListener{
    final RouteInputPanel owner;

    CitySelectListener(RouteInputPanel selectCityPanel) {
        owner = selectCityPanel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserApp.dismissDialog(dialogInterface);
        owner.selectCity(owner.cities.get(i));
    }
}
