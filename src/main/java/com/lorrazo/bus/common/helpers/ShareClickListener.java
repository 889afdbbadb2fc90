/*
 * Click handler for the share button; it calls ToolbarHelper.share, which opens the share URL.
 */
package com.lorrazo.bus.common.helpers;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    final ToolbarHelper owner;

    ShareClickListener(ToolbarHelper toolbarHelper) {
        this.owner = toolbarHelper;
    }

    @Override
    public final void onClick(View view) {
        this.owner.share();
    }
}
