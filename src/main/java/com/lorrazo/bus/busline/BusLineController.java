/*
 * Holds the current line query and runs two background lookups through service: loadLine fetches
 * the line itself into lineData, and queryStations asks about one station of it. The busy flag
 * lets only one of them run at a time; further calls are dropped, not queued, until the running
 * task's onPostExecute clears it. Each lookup shows either a cancelable progress dialog or the
 * inline loading_progress view, and onPostExecute hides both before handing the result, object or
 * Throwable, to the activity. service must be set before either lookup, since the constructor
 * leaves it null.
 */
package com.lorrazo.bus.busline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busstation.BusStationInfo;
import com.lorrazo.bus.common.helpers.ToolbarHelper;
import com.lorrazo.maps.objmap.PoiInfo;
import com.lorrazo.maps.objmap.PoiMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current query (city, line, direction) and runs the line and station lookups through
 * the service, one at a time.
 */
public final class BusLineController {
    public BusLineResultActivity activity;
    public BusLineInfo lineData;
    /**
     * Station position as a decimal string, parsed when a line load finishes; "0" or less means no
     * jump.
     */
    String pendingPosition;
    /**
     * Dialog of the running lookup; onDismissed nulls it once it is dismissed.
     */
    ProgressDialog progressDialog;
    public BusLineManager service;
    public String lineName;
    public String cityName;
    public String direction;
    public String extraParam;
    public ToolbarHelper shareHelper;
    /**
     * While this is true, loadLine and queryStations return without doing anything. Each task's
     * onPostExecute clears it.
     */
    private boolean busy;

    public BusLineController() {
        super();
        this.progressDialog = null;
        this.service = null;
        this.lineName = "";
        this.cityName = "";
        // Direction starts at "0" and extraParam empty, so a first load asks for direction 0 with
        // no extra parameter.
        this.direction = "0";
        this.extraParam = "";
        this.shareHelper = new ToolbarHelper();
        this.busy = false;
    }

    /**
     * refresh puts "[REFRESH]" in front of the extra parameter. showProgress chooses a cancelable
     * dialog over the inline spinner and also sets the task's showResult.
     */
    public final void loadLine(boolean refresh, boolean showProgress) {
        // A second call while a lookup runs is ignored, not queued.
        if(!this.busy) {
            this.busy = true;
            if(showProgress) {
                this.progressDialog = UserApp.createProgressDialog(this.activity);
                this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
                this.progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
                this.progressDialog.setCancelable(true);
                // Both listeners receive this controller; a new pair is made for each dialog.
                LineLoadKeyListener keyListener = new LineLoadKeyListener(this);
                this.progressDialog.setOnKeyListener(keyListener);
                ProgressDismissListener dismissListener = new ProgressDismissListener(this);
                this.progressDialog.setOnDismissListener(dismissListener);
                UserApp.showDialog(this.progressDialog);
            }
            else {
                // The spinner view may be missing from the layout, so null is checked.
                View progressView = this.activity.findViewById(R.id.loading_progress);
                if(progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            LineLoadTask task = new LineLoadTask();
            // Without a dialog, error results are not passed on for display (see onPostExecute).
            task.showResult = showProgress;
            // Order matches runLoad's call: city, line, direction, extra; with refresh, an
            // extraParam of "abc" is sent as "[REFRESH]abc".
            String[] params = new String[4];
            params[0] = this.cityName;
            params[1] = this.lineName;
            params[2] = this.direction;
            // a "[REFRESH]" prefix asks the service to bypass cached data
            params[3] = (refresh ? "[REFRESH]" + this.extraParam : this.extraParam);
            task.execute(params);
        }
    }

    /**
     * If showInline is true, the inline spinner is used instead of a dialog. position reaches the
     * service as a decimal string, so 12 is sent as "12".
     */
    public final void queryStations(String stationName, int position, boolean showInline) {
        if(!this.busy) {
            this.busy = true;
            // The flag is the inverse of loadLine's: false here means a dialog.
            if(!showInline) {
                this.progressDialog = UserApp.createProgressDialog(this.activity);
                this.progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
                this.progressDialog.setMessage("\u6b63\u5728\u67e5\u8be2\u6570\u636e...");
                this.progressDialog.setCancelable(true);
                // Listener classes differ from loadLine's; each is given this controller.
                BackKeyListener keyListener = new BackKeyListener(this);
                this.progressDialog.setOnKeyListener(keyListener);
                DialogDismissListener dismissListener = new DialogDismissListener(this);
                this.progressDialog.setOnDismissListener(dismissListener);
                UserApp.showDialog(this.progressDialog);
            }
            else {
                View progressView = this.activity.findViewById(R.id.loading_progress);
                if(progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            StationQueryTask task = new StationQueryTask();
            String[] params = new String[5];
            params[0] = this.cityName;
            params[1] = this.lineName;
            params[2] = this.direction;
            params[3] = stationName;
            // Order matches queryStation's arguments: city, line, direction, station name,
            // position.
            params[4] = Integer.toString(position);
            task.execute(params);
        }
    }

    final void onDismissed() {
        // Lets onPostExecute's null check skip a dialog that is already gone.
        this.progressDialog = null;
    }

    public final void openStationResult(String cityName, String station) {
        // Direction and line come from the current state, not from the arguments.
        UserApp.openUrl(this.activity, "act://bussationresult/?QueryStationName=" + station 
                + "&QueryCityName=" + cityName + "&QueryOptions=[NOHIST]&dir=" 
                + this.direction + "&line=" + this.lineName);
    }

    /**
     * Builds one map point per station in list order, copying name and coordinates. An empty list
     * gives an empty result.
     */
    private static List<PoiInfo> toPoiItems(List<BusStationInfo> stations) {
        List<PoiInfo> poiItems = new ArrayList<PoiInfo>();
        for(int index = 0; index < stations.size(); ++index) {
            PoiInfo poi = new PoiInfo();
            poi.setName(stations.get(index).name);
            poi.setX(stations.get(index).x);
            poi.setY(stations.get(index).y);
            // Every point gets the same type tag.
            poi.setType("BusStation");
            poiItems.add(poi);
        }

        return poiItems;
    }

    public final void showOnMap() {
        // Needs a finished line load, since lineData.stations is read without a null check.
        Bundle extras = new Bundle();
        extras.putString("title", this.lineName);
        extras.putInt("defaultPoiIcon", R.drawable.poi_bus_station);
        extras.putString("showPoiLinkLine", "YES");
        extras.putString("showStartEndMark", "YES");
        // The points go to the map through shared app data under this key, not through the extras
        // bundle.
        List<PoiInfo> poiItems = BusLineController.toPoiItems(this.lineData.stations);
        UserApp.getInstance().putData("POI_INFO_DATA_LIST", poiItems);
        UserApp.openActivity(this.activity, PoiMapActivity.class, false, extras);
    }

    /**
     * Runs queryLine off the UI thread. The result is whatever the service returns, or the
     * Throwable it threw.
     */
    final class LineLoadTask extends AsyncTask<String, Integer, Object> {
        /**
         * Set to true here and overwritten by loadLine before execute.
         */
        protected boolean showResult;

        LineLoadTask() {
            super();
            this.showResult = true;
        }

        @Override
        protected final Object doInBackground(String... params) {
            return this.runLoad(params);
        }

        /**
         * Any Throwable is returned as the result, so the outcome always reaches onPostExecute on
         * the UI thread.
         */
        private Object runLoad(String[] args) {
            Object result;
            try {
                // service is read on the background thread, so it must be set before the task
                // starts.
                result = service.queryLine(args[0], args[1], args[2], args[3]);
            }
            catch(Throwable error) {
                result = error;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Cleared first, so a new lookup can start even when the activity is finishing.
            busy = false;
            // The inline spinner and the dialog are both hidden, whichever one the load used.
            View progressView = activity.findViewById(R.id.loading_progress);
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            // The dialog is cancelable, so it may already be gone when the result arrives.
            if(progressDialog != null && progressDialog.isShowing()) {
                UserApp.dismissDialog(progressDialog);
            }

            // Nothing is shown once the activity is finishing. lineData changes only on a
            // BusLineInfo result, so a failed reload keeps the previous line.
            if(!activity.isFinishing()) {
                if((result instanceof BusLineInfo)) {
                    lineData = ((BusLineInfo)result);
                }

                if(activity != null) {
                    // Loads started without a dialog drop error results silently. Loads with a
                    // dialog pass them on for display.
                    if(!this.showResult) {
                        if((UserApp.isErrorResult(result)) || ((result instanceof Throwable))) {
                            return;
                        }
                    }

                    // Successful results always reach here; with a dialog, error results do too.
                    activity.showLineResult(result);
                    // State "1" is applied after a line load. State "2" is handled after a station
                    // query.
                    if((lineData != null) && (lineData.getState().equals("1"))) {
                        activity.applyLineState();
                    }

                    // in Wuxi, jump to the pending station once the line is loaded
                    if(UserApp.getInstance().getCityName().equals("\u65e0\u9521") 
                           && (pendingPosition != null) && (Integer.parseInt(pendingPosition) > 0)) {
                        activity.selectStation(Integer.parseInt(pendingPosition));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Scrolls the list so the target sits five rows below the first visible
                        // row. For example, pending 12 scrolls to row 7. Positions of 5 or less do
                        // not scroll.
                        if(Integer.parseInt(pendingPosition) - 5 > 0) {
                            activity.stationListView.setSelection(Integer.parseInt(pendingPosition) - 5);
                        }

                        // Reset so the jump happens only once for each pending position.
                        pendingPosition = "0";
                    }
                }
            }
        }
    }

    /**
     * Runs queryStation off the UI thread and returns any Throwable as the result. Unlike line
     * loads, every result is shown, without checking isFinishing.
     */
    final class StationQueryTask extends AsyncTask<String, Integer, Object> {
        StationQueryTask() {
            super();
        }

        @Override
        protected final Object doInBackground(String... params) {
            return this.runQuery(params);
        }

        private Object runQuery(String[] args) {
            Object result;
            try {
                // Any Throwable becomes the result, so onPostExecute runs and clears busy even
                // when the query fails.
                result = service.queryStation(args[0], args[1], args[2], args[3], args[4]);
            }
            catch(Throwable error) {
                result = error;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Cleared first, as in the line load, so the next lookup may start.
            busy = false;
            if(progressDialog != null && progressDialog.isShowing()) {
                UserApp.dismissDialog(progressDialog);
            }

            View progressView = activity.findViewById(R.id.loading_progress);
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            // Error results and Throwables are passed on too; this task has no showResult filter.
            activity.showStationResult(result);
            // State "2" is applied only after a station query, and only when a line is loaded.
            if((lineData != null) && (lineData.getState().equals("2"))) {
                activity.applyStationState();
            }
        }
    }

}
