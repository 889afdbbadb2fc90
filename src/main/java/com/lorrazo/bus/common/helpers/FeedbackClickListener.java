package com.lorrazo.bus.common.helpers;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

/**
 * Opens the feedback page from the activity the toolbar was bound to.
 */
final class FeedbackClickListener implements View.OnClickListener {
    final ToolbarHelper owner;

    FeedbackClickListener(ToolbarHelper toolbarHelper) {
        this.owner = toolbarHelper;
    }

    @Override
    public final void onClick(View view) {
        UserApp.openUrl(this.owner.activity, "act://feedback/");
    }
}
