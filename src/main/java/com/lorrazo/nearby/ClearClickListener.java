/*
 * Sets the query activity's keyword input to the empty string on any click, leaving the rest of
 * the query screen untouched.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * Empties the keyword input.
 */
final class ClearClickListener implements View.OnClickListener {
    final NearbyQueryActivity activity;

    ClearClickListener(NearbyQueryActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.queryInput.setText("");
    }
}
