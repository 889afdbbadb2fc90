/*
 * Runs a station lookup off the main thread while a modal progress dialog is shown, then hands the
 * outcome to the result activity. startQuery builds the dialog, wires Back to cancel the service,
 * adds a dismiss listener, and starts QueryTask with city, station and options. The task stores a
 * successful result in the shared result field, which ShareInfoProvider reads. activity and
 * queryService must be set before startQuery is called.
 */
package com.lorrazo.bus.busstation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.common.helpers.ToolbarHelper;

public final class StationQuery {
    public BusStationResultActivity activity;
    public ToolbarHelper historyHelper = new ToolbarHelper();
    ProgressDialog progressDialog = null;
    public BusStationInfo result;
    public BusStationManager queryService = null;
    public String stationName = "";
    public String cityName = "";
    public String queryOptions = "";

    final class QueryTask extends AsyncTask<String, Integer, Object> {
        QueryTask() {
        }

        @Override
        protected final Object doInBackground(String... params) {
            Object obj;
            try {
                // Errors are returned as the Throwable itself rather than thrown, so onPostExecute
                // gets either the query's return value or the error.
                obj = StationQuery.this.queryService.queryStation(params[0], params[1], params[2]);
            } catch (Throwable e) {
                obj = e;
            }
            return obj;
        }

        @Override
        protected final void onPostExecute(Object res) {
            if (StationQuery.this.progressDialog != null && StationQuery.this.progressDialog.isShowing()) {
                UserApp.dismissDialog(StationQuery.this.progressDialog);
            }
            // result changes only on success; an error keeps the previous result but is still
            // passed to handleResult.
            if (res instanceof BusStationInfo) {
                StationQuery.this.result = (BusStationInfo) res;
            }
            if (StationQuery.this.activity != null) {
                StationQuery.this.activity.handleResult(res);
            }
        }
    }

    public final void startQuery() {
        this.progressDialog = UserApp.createProgressDialog(this.activity);
        this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        this.progressDialog.setMessage("正在执行查询...");
        // Because the dialog is not cancelable, Back does not just close it and instead reaches
        // BackKeyListener.
        this.progressDialog.setCancelable(false);
        DialogInterface.OnKeyListener backKeyListener = new BackKeyListener(this);
        this.progressDialog.setOnKeyListener(backKeyListener);
        DialogInterface.OnDismissListener dismissListener = new ResultDismissListener(this);
        this.progressDialog.setOnDismissListener(dismissListener);
        UserApp.showDialog(this.progressDialog);
        // The parameter order city, station, options must match what doInBackground passes to
        // queryStation.
        new QueryTask().execute(new String[]{this.cityName, this.stationName, this.queryOptions});
    }
}
