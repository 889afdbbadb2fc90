/*
 * Lists the lines passing one station and keeps each line's next-bus text current. onCreate reads
 * the station, city and options from the intent and runs StationTask off the UI thread. Its result
 * fills lines, sends each line one query through checkLine and starts a 30 s timer for refreshAll.
 * Each line's state picks its row text: 1 while querying, 2 on failure, 3 or more once it has
 * next-bus text. The static bindLineRow and bindFavorite are shared with
 * RtBusLineQueryActivity_wuxi.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busstation.BusStationInfo;
import com.lorrazo.bus.busstation.BusStationManager;
import com.lorrazo.common.helpers.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines through one station, each with its live next bus, refreshed on a timer.
 */
public class BusStationResultActivity_wuxi extends Activity {
    String stationName;
    List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
    BusStationSearcher requestHelper = new BusStationSearcher(this);
    private ResultAdapter adapter;
    private final Handler handler = new Handler();
    private final BusStationRefreshRunnable refreshTask = new BusStationRefreshRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rtbus_station_result);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras is used without a check.
        // QueryStationName becomes the title and goes with every query.
        stationName = extras.getString("QueryStationName");
        ((TextView) findViewById(R.id.title_text)).setText(stationName);
        adapter = new ResultAdapter(this);
        ((ListView) findViewById(R.id.result_list)).setAdapter(adapter);
        CtActEnvHelper.createCtTagUI(this, null, null);
        // A missing QueryCityName falls back to the user's current city, and missing QueryOptions
        // to an empty string.
        new StationTask().execute(extras.getString("QueryCityName", UserApp.getInstance().getCityName()), stationName,
                extras.getString("QueryOptions", ""));
    }

    @Override
    protected void onDestroy() {
        // Removing the pending refresh stops the 30 s rounds once the screen is gone.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /** Asks one line's next bus afresh, as after a change of direction. */
    void checkLine(BusLineInfo line) {
        // State 1 shows the querying text. Station index 0 is passed here, where refreshAll passes
        // the index the line already knows.
        line.state = 1;
        requestHelper.queryBusLineDetail(line.direction, line.lineName, stationName, 0, new BusLineCallback(this, line));
    }

    void refreshAll() {
        for (BusLineInfo line : lines) {
            // Only lines at state 3 are asked again. Moving them to 4 keeps them out of later
            // rounds until their state is set back to 3, while 4 still shows their last next-bus
            // text. Lines still querying (1) or failed (2) are skipped.
            if (line.state == 3) {
                line.state = 4;
                requestHelper.queryBusLineDetail(line.direction, line.lineName, stationName, line.getStationIndex(), new BusLineCallback(this, line));
            }
        }
        // Schedules the next round 30 s from now.
        handler.postDelayed(refreshTask, 30000);
    }

    void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /** Fills a row of list_station_item with a line, its direction and its next-bus text (with the stations away) by state. */
    static View bindLineRow(Activity activity, View row, ViewGroup parent, BusLineInfo line, String station) {
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_station_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.tv_linename)).setText(line.lineName);
        ((TextView) row.findViewById(R.id.tv_dir)).setText("开往 " + ("1".equals(line.direction) ? line.startStation : line.endStation));
        ((TextView) row.findViewById(R.id.tv_nearstation)).setText(station);
        String text = "正在查询...";
        // State 2 shows the failure text, and 3 and above show the line's nextBusInfo. State 1 and
        // any lower value keep the querying text.
        if (line.state == 2) {
            text = "查询失败";
        } else if (line.state >= 3) {
            text = line.nextBusInfo;
        }
        ((TextView) row.findViewById(R.id.tv_nearbus)).setText(text);
        return row;
    }

    /** Marks the favourite button of a row; a favourite is the line at this station in its direction. */
    static boolean bindFavorite(Activity activity, BusStationSearcher searcher, View row, BusLineInfo line, String station) {
        // The lookup uses the BUSLINE category, the query city, the line name and
        // ShareContentProvider's first item detail as the key.
        String detail = new ShareContentProvider(searcher, line.lineName, line.direction, String.valueOf(line.getStationIndex()), station).getItemDetail(0);
        boolean favorite = ConnectionHelper.isFavorite(activity, "BUSLINE", UserApp.getInstance().getQueryCityName(), line.lineName, detail);
        ((TextView) row.findViewById(R.id.tv_collect)).setText(favorite ? "已收藏" : "收藏");
        return favorite;
    }

    final class StationTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            try {
                // Any Throwable, not only Exception, is returned as the result so that
                // onPostExecute can report it on the UI thread.
                return BusStationManager.getInstance().queryStation(params[0], params[1], params[2]);
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Anything other than a BusStationInfo is taken to be the caught Throwable. A failed
            // load shows its message, leaves the list empty and schedules no timer.
            if (!(result instanceof BusStationInfo)) {
                UserApp.showMessage(BusStationResultActivity_wuxi.this, ((Throwable) result).getMessage());
                return;
            }
            lines.addAll(((BusStationInfo) result).lines);
            for (BusLineInfo line : lines) {
                checkLine(line);
            }
            adapter.notifyDataSetChanged();
            // The refresh rounds start only here, after every line has had its first query sent.
            handler.postDelayed(refreshTask, 30000);
        }
    }

    final class ResultAdapter extends BaseAdapter {
        final BusStationResultActivity_wuxi activity;

        ResultAdapter(BusStationResultActivity_wuxi activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BusLineInfo line = lines.get(position);
            View row = bindLineRow(activity, convertView, parent, line, stationName);
            // Listeners are set anew on every bind because recycled rows would otherwise keep the
            // previous line's listeners.
            row.findViewById(R.id.tv_switch_dir).setOnClickListener(new DirectionToggleListener(this, line));
            boolean favorite = bindFavorite(activity, requestHelper, row, line, stationName);
            // A collected line gets the FavoriteClickListener; an uncollected one gets the add
            // listener holding this row's position.
            row.findViewById(R.id.tv_collect).setOnClickListener(favorite ? new FavoriteClickListener(this) : new AddFavoriteClickListener(this, position));
            return row;
        }
    }
}
