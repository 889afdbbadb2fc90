/*
 * Binds a row position to its delete button, so that a tap asks the activity to confirm deleting
 * the bell at that position.
 */
package com.lorrazo.bus.busbell;

import android.view.View;

final class DeleteBellClickListener implements View.OnClickListener
{
    final BellMainActivity.BellListAdapter adapter;
    private final int position;

    DeleteBellClickListener(BellMainActivity.BellListAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        this.adapter.activity.confirmDeleteBell(this.position);
    }
}
