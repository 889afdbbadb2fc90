/*
 * Shows one line's stations and the next-bus text of a chosen station, leaving the loading to
 * BusLineController. onCreate copies the intent extras into the controller, wires the listeners
 * and starts loadLine once the views exist. showLineResult fills the header and the list.
 * selectStation asks the controller for a station's next bus, and showStationResult prints the
 * answer. applyStationState schedules one DelayedRefreshTask on the handler 30 s later, and
 * onDestroy removes it.
 */
package com.lorrazo.bus.busline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busstation.BusStationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A line's stations in one direction with the next-bus information of a chosen station.
 */
public class BusLineResultActivity extends Activity {
    public BusLineController lineController = new BusLineController();
    /**
     * Null until showLineResult accepts a BusLineInfo; StationMenuClickListener checks for that.
     */
    public List<BusStationInfo> stations;
    public String stationName;
    public int stationPosition;
    public ListView stationListView;
    private final Handler handler = new Handler();
    /**
     * The only pending refresh; each scheduling replaces it.
     */
    private DelayedRefreshTask refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bus_line_result);
        Bundle extras = getIntent().getExtras();
        lineController.activity = this;
        lineController.service = BusLineManager.getInstance();
        lineController.lineName = extras.getString("QueryBusName");
        // Missing extras fall back to the app's city name, direction "0" and empty options.
        lineController.cityName = extras.getString("QueryCityName", UserApp.getInstance().getCityName());
        lineController.direction = extras.getString("QueryBusDir", "0");
        lineController.extraParam = extras.getString("QueryOptions", "");
        lineController.pendingPosition = extras.getString("OnclickIndex");
        // Prefers the "stationName" extra and falls back to "queryStationName".
        stationName = extras.getString("stationName", extras.getString("queryStationName"));
        lineController.shareHelper.init(this, new ShareInfoProvider(lineController));
        findViewById(R.id.line_dir).setOnClickListener(new DirectionToggleListener(this));
        findViewById(R.id.map_button).setOnClickListener(new MapClickListener(lineController));
        findViewById(R.id.refresh_button).setOnClickListener(new RefreshClickListener(this));
        stationListView = (ListView) findViewById(R.id.station_list);
        stationListView.setOnItemClickListener(new NextBusRemindListener(this));
        ((TextView) findViewById(R.id.titleText)).setText(lineController.lineName);
        CtActEnvHelper.createCtTagUI(this, null, null);
        // Called last, so the views and listeners exist before any result arrives.
        lineController.loadLine(false, true);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending refresh so it cannot run after the activity is gone.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /** A BusLineInfo fills the header and the station list; an error is shown as a message. */
    public void showLineResult(Object result) {
        if (!(result instanceof BusLineInfo)) {
            // Any result other than a BusLineInfo leaves the header and list as they were and only
            // shows a message.
            UserApp.showMessage(this, result instanceof Throwable ? ((Throwable) result).getMessage() : "未查询到线路信息");
            return;
        }
        BusLineInfo line = (BusLineInfo) result;
        stations = line.stations;
        ((TextView) findViewById(R.id.titleText)).setText(line.lineName);
        ((TextView) findViewById(R.id.linedesc)).setText(line.startStation + " → " + line.endStation);
        ((TextView) findViewById(R.id.line_time)).setText("首末班: " + line.startTime + "--" + line.endTime);
        ((TextView) findViewById(R.id.price)).setText("票价: " + line.price + "元" + (line.ticketType.length() > 0 ? "(" + line.ticketType + ")" : ""));
        ((TextView) findViewById(R.id.arr_info_tv)).setText("");
        List<String> names = new ArrayList<String>();
        for (BusStationInfo station : stations) {
            // Numbered from 1, e.g. "1. X", "2. Y", while list position 0 still maps to
            // stations.get(0).
            names.add((names.size() + 1) + ". " + station.name);
        }
        // The rows keep the order of stations, so the position passed to selectStation indexes
        // that list directly.
        stationListView.setAdapter(new ArrayAdapter<String>(this, R.layout.busstatitem, R.id.station_name, names));
    }

    public void applyLineState() {
        ((TextView) findViewById(R.id.arr_info_tv)).setText("该线路暂未开通实时到站服务");
    }

    /**
     * Sets stationName before NextBusRemindListener reads it as its dialog title.
     */
    public void selectStation(int position) {
        stationPosition = position;
        stationName = stations.get(position).name;
        stationListView.setItemChecked(position, true);
        lineController.queryStations(stationName, position, true);
    }

    /** The next-bus rows of the chosen station, or the error of the query. */
    public void showStationResult(Object result) {
        String text;
        // Tested before the Throwable case because the cancel exception is itself a Throwable.
        if (UserApp.isCancelled(result)) {
            text = "查询被中止";
        } else if (result instanceof Throwable) {
            text = ((Throwable) result).getMessage();
        } else {
            // Any other result is taken as the next-bus JSON. Example: two rows give
            // "Name:\nA\nB"; no InfoList gives just "Name:".
            JSONArray rows = ((JSONObject) result).optJSONArray("InfoList");
            text = stationName + ":";
            for (int i = 0; rows != null && i < rows.length(); i++) {
                text += "\n" + rows.optJSONObject(i).optString("NEXTBUSINFO");
            }
        }
        ((TextView) findViewById(R.id.arr_info_tv)).setText(text);
    }

    /** Real-time lines requery the chosen station after a while. */
    public void applyStationState() {
        // The old task is removed before the new one is posted, so at most one refresh is pending.
        handler.removeCallbacks(refreshTask);
        refreshTask = new DelayedRefreshTask(this);
        // 30000 ms, i.e. 30 seconds.
        handler.postDelayed(refreshTask, 30000);
    }
}
