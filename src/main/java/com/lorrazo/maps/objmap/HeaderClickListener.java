/*
 * Same drawer toggle as ListButtonListener, restricted to a PoiMapActivity.
 */
package com.lorrazo.maps.objmap;

/**
 * Opens or closes the result drawer.
 */
final class HeaderClickListener extends ListButtonListener {
    HeaderClickListener(PoiMapActivity activity) {
        super(activity);
    }
}
