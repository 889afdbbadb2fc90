/*
 * Binds a row position to its click, so that tapping a list row opens the detail screen for the
 * bell at that position.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class BellItemClickListener implements View.OnClickListener
{
    final BellMainActivity.BellListAdapter adapter;
    private final int position;

    BellItemClickListener(BellMainActivity.BellListAdapter adapter, int position)
    {
        this.adapter = adapter;
        // The position is fixed when the row is bound, and getView makes a new listener on every
        // bind.
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        this.adapter.activity.openBellDetail(this.position);
    }
}
