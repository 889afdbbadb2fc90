/*
 * Deletes one bell after the user confirms in the dialog: it dismisses the dialog, removes the
 * bell map from the activity's list, saves the cache and refreshes the list.
 */
package com.lorrazo.bus.busbell;

import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final BellMainActivity activity;
    private final Map bell;

    DeleteConfirmListener(BellMainActivity activity, Map map)
    {
        this.activity = activity;
        this.bell = map;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        UserApp.dismissDialog(dialog);
        // Removal is by the map object captured when the dialog opened, not by position.
        this.activity.bells.remove(this.bell);
        BellListCache.save();
        this.activity.refreshList();
    }
}
