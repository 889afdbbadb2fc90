package com.lorrazo.maps.objmap;

/**
 * Opens or closes the result drawer.
 */
final class PoiListButtonListener extends ListButtonListener {
    PoiListButtonListener(PoiMapActivity activity) {
        super(activity);
    }
}
