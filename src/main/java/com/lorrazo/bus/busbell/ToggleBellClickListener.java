/*
 * Binds a row position to its switch image, so that a tap flips the enabled state of the bell at
 * that position.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class ToggleBellClickListener implements View.OnClickListener
{
    final BellMainActivity.BellListAdapter adapter;
    private final int position;

    ToggleBellClickListener(BellMainActivity.BellListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        this.adapter.activity.toggleBell(this.position);
    }
}
