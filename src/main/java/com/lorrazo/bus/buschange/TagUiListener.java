/*
 * Handles command URLs raised by the query screen's views: the return command finishes the host
 * activity, and the clear-all command asks the query controller's history helper to confirm
 * clearing all its items. Matching is by prefix, so anything after the slash is ignored; null and
 * other URLs do nothing.
 */
package com.lorrazo.bus.buschange;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class TagUiListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
    final BusChangeQueryActivity activity;

    TagUiListener(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean doExecUrl(Activity host, View sender, String url) {
        if (url != null) {
            if (url.startsWith("cmd://return/")) {
                host.finish();
            } else if (url.startsWith("cmd://clearallhistory/")) {
                activity.queryController.helper.confirmClearAll(activity.queryController.helper.historyItems);
            }
        }
        // false is returned for every URL, the two handled ones included.
        return false;
    }
}
