/*
 * Click handler for the favourite button that runs the toolbar's addFavorite with its current
 * activity and item source.
 */
package com.lorrazo.bus.common.helpers;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {
    final ToolbarHelper owner;

    FavoriteClickListener(ToolbarHelper toolbarHelper) {
        this.owner = toolbarHelper;
    }

    @Override
    public final void onClick(View view) {
        this.owner.addFavorite();
    }
}
