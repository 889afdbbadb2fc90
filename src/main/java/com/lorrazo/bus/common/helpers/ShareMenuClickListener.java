/*
 * Click handler for the send button; it calls sendMessage, which sends the item source's share
 * text.
 */
package com.lorrazo.bus.common.helpers;

import android.view.View;

final class ShareMenuClickListener implements View.OnClickListener {
    final ToolbarHelper owner;

    ShareMenuClickListener(ToolbarHelper toolbarHelper) {
        this.owner = toolbarHelper;
    }

    @Override
    public final void onClick(View view) {
        this.owner.sendMessage();
    }
}
