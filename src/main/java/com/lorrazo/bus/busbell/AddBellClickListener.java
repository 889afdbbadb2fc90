/*
 * Forwards a click to the activity so it opens the screen for adding a new bell.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class AddBellClickListener implements View.OnClickListener
{
    final BellMainActivity activity;

    AddBellClickListener(BellMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.openAddBell();
    }
}
