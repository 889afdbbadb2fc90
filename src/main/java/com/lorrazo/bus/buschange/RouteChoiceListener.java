/*
 * Closes the route dialog and calls chooseRoute with the owner's city name. The origin name, X and
 * Y come from the options map fixed at construction, and the destination's come from the entry at
 * the clicked index in the owner's choices.
 */
package com.lorrazo.bus.buschange;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class RouteChoiceListener implements DialogInterface.OnClickListener {
    final RouteInputPanel owner;
    private final Map options;

    RouteChoiceListener(RouteInputPanel selectRoutePanel, Map map) {
     	owner = selectRoutePanel;
     	options=map;
     }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	UserApp.dismissDialog(dialogInterface);
    	Map<String,Object> choice = owner.choices.get(i);
    	owner.chooseRoute(owner.cityName, (String)options.get("Name"), (String)choice.get("Name"), (String)options.get("X"),(String)options.get("Y"), (String)choice.get("X"), (String)choice.get("Y"));
    }
}
