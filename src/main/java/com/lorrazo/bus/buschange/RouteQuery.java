/*
 * Holds the parameters of one bus route query and runs it off the main thread. startQuery shows a
 * progress dialog, then starts RouteQueryTask, which calls the data service with eight string
 * parameters in a fixed order. On the main thread the task hands the outcome to the result
 * activity. The dialog listeners and the result screen's buttons read and change these fields
 * directly. With a null queryService the task's call throws, and showResult receives that error.
 */
package com.lorrazo.bus.buschange;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrazo.ba.ct.UserApp;

public final class RouteQuery {
    public BusChangeResultActivity activity;
    /**
     * Set by startQuery and cleared by ProgressDismissListener when the dialog closes.
     */
    ProgressDialog progressDialog = null;
    /**
     * Holds only the last successful result; a failed run leaves the previous value in place.
     */
    protected RouteResult result;
    public RouteDataSource queryService = null;
    public String startName = "";
    public String endName = "";
    public String startLon = "";
    public String startLat = "";
    public String endLon = "";
    public String endLat = "";
    public String cityName = "";
    public String routeType = "";
    /**
     * Kept as text because it is passed to the service with the other string arguments;
     * SwapRouteClickListener sets it to "true".
     */
    public String reversed = "false";

    final class RouteQueryTask extends AsyncTask<String, Integer, Object> {
        RouteQueryTask() {
        }

        @Override
        protected final Object doInBackground(String... paramArgs) {
            return queryInBackground(paramArgs);
        }

        // Returns the query result, or the thrown error on failure
        private Object queryInBackground(String... paramArgs) {
            try {
                // Argument order is city, start name, end name, start lon, start lat, end lon, end
                // lat, reversed, matching the array built in startQuery.
                return RouteQuery.this.queryService.query(paramArgs[0], paramArgs[1], paramArgs[2], paramArgs[3], paramArgs[4], paramArgs[5], paramArgs[6], paramArgs[7]);
            } catch (Throwable e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (result instanceof RouteResult) {
                RouteQuery.this.result = (RouteResult) result;
            }
            if (RouteQuery.this.activity != null) {
                // showResult gets either the service's return value or the caught Throwable, so it
                // has to tell them apart.
                RouteQuery.this.activity.showResult(result);
            }
            // Skipped when the dialog was already dismissed, because ProgressDismissListener nulls
            // the field.
            if ((RouteQuery.this.progressDialog != null) && RouteQuery.this.progressDialog.isShowing()) {
                UserApp.dismissDialog(RouteQuery.this.progressDialog);
            }
        }
    }

    public final void startQuery() {
        this.progressDialog = UserApp.createProgressDialog(this.activity);
        this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        this.progressDialog.setMessage("正在加载...");
        // Back and outside touches do not dismiss the dialog; ProgressKeyListener handles back
        // instead.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        this.progressDialog.setOnDismissListener(new ProgressDismissListener(this));
        UserApp.showDialog(this.progressDialog);
        new RouteQueryTask().execute(new String[]{this.cityName, this.startName, this.endName, this.startLon, this.startLat, this.endLon, this.endLat, this.reversed});
    }
}
