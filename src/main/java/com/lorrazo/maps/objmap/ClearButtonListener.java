/*
 * Casts the clicked view's context to CommonMapActivity, so this listener only works on views
 * inside that activity.
 */
package com.lorrazo.maps.objmap;

import android.view.View;

/**
 * Clears the places and routes from the map.
 */
final class ClearButtonListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        ((CommonMapActivity) view.getContext()).mapController.clearOverlays();
    }
}
