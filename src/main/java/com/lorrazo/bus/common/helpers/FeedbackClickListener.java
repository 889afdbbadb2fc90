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
        ToolbarHelper toolbarHelper = this.owner;
        UserApp.getInstance();
        UserApp.openUrl(toolbarHelper.activity, "act://feedback/");
    }
}
