/*
 * Shows a multi-choice dialog of LocationLayer's names, ticked from the location layer's
 * layerEnabled flags.
 */
package com.lorrazo.nearby;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.LocationLayer;

/**
 * Lets the user choose which of the map's place levels are shown.
 */
final class LayerButtonClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    LayerButtonClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // The dialog gets the live array and every tick writes straight into it, so the flags
        // change as each box is toggled, not on OK; the OK button has no handler and only closes
        // the dialog.
        final boolean[] enabled = activity.mapController.locationLayer.layerEnabled;
        UserApp.showDialog(UserApp.createDialogBuilder(activity).setTitle("图层")
                .setMultiChoiceItems(LocationLayer.NAMES, enabled, (dialog, which, checked) -> enabled[which] = checked)
                .setPositiveButton("确定", null).create());
    }
}
