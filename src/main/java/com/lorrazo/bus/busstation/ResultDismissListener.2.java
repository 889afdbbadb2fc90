package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

final class ResultDismissListener implements DialogInterface.OnDismissListener {
    final StationQuery owner;

    ResultDismissListener(StationQuery query) {
        this.owner = query;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Cleared so onPostExecute skips dismissing a dialog that is already gone.
        this.owner.progressDialog = null;
    }
}
