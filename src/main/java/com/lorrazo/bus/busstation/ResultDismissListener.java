/*
 * Clears the owning StationQuery's progressDialog field once the dialog is dismissed, so the query
 * stops referencing it.
 */
package com.lorrazo.bus.busstation;

import android.content.DialogInterface;

final class ResultDismissListener implements DialogInterface.OnDismissListener
{

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        query.progressDialog = null;
    }

    ResultDismissListener( StationQuery stationQuery)
    {
        query = stationQuery;
    }

    final StationQuery query;
}
