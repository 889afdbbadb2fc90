/*
 * Extends the real-time line screen with a nearby tab. showResult takes each station answer,
 * appends its lines and queries each one through checkLine. The first successful answer creates
 * LineAdapter and starts the 30 s refresh timer, and refreshAll then re-queries the answered
 * lines. Rows are bound by BusStationResultActivity_wuxi's static helpers, using each line's own
 * station name.
 */
package com.lorrazo.autotraffic.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.bus.busline.BusLineInfo;
import com.lorrazo.bus.busline.RtBusLineQueryActivity;
import com.lorrazo.bus.busstation.BusStationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-time bus: the line tab is the real-time line grid, the nearby tab lists the lines of the stations
 * around the device with their next bus, refreshed on a timer.
 */
public class RtBusLineQueryActivity_wuxi extends RtBusLineQueryActivity {
    TextView titleTvFirst;
    TextView titleTvSecond;
    View lineGrid;
    ListView nearList;
    View progressLayout;
    View footerProgress;
    TextView moreText;
    LineAdapter lineAdapter;
    BusStationSearcher requestHelper;
    List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
    private final Handler handler = new Handler();
    private final RtBusLineLoadTask refreshTask = new RtBusLineLoadTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        titleTvFirst = (TextView) findViewById(R.id.first_tv);
        titleTvSecond = (TextView) findViewById(R.id.second);
        lineGrid = findViewById(R.id.lineGrid);
        nearList = (ListView) findViewById(R.id.lv_near);
        progressLayout = findViewById(R.id.layout_progress);
        View footer = getLayoutInflater().inflate(R.layout.listview_footer, nearList, false);
        footerProgress = footer.findViewById(R.id.progressBar1);
        moreText = (TextView) footer.findViewById(R.id.tv_more);
        moreText.setOnClickListener(new RtBusLineMoreStationsListener(this));
        // The footer is not selectable, so the item click listener never receives it and taps
        // reach tv_more's own listener.
        nearList.addFooterView(footer, null, false);
        nearList.setOnItemClickListener(new RtBusLineItemClickListener(this));
        titleTvFirst.setOnClickListener(new RtBusLineLinesTabListener(this));
        titleTvSecond.setOnClickListener(new RtBusLineNearbyTabListener(this));
        titleTvFirst.setSelected(true);
        requestHelper = new BusStationSearcher(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /** A station's answer adds its lines and asks each for its next bus; an error is told. */
    void showResult(Object busStationResult) {
        // Both spinners hide and the more text returns whatever the answer, success or failure.
        progressLayout.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        if (!(busStationResult instanceof BusStationInfo)) {
            // A Throwable shows its message. Any other non-station answer, null included, shows
            // the no-station text.
            UserApp.showToast(this, busStationResult instanceof Throwable ? ((Throwable) busStationResult).getMessage() : "查询不到相关站点");
            return;
        }
        for (BusLineInfo line : ((BusStationInfo) busStationResult).lines) {
            // Lines are appended, so each further station adds to the list rather than replacing
            // it.
            lines.add(line);
            checkLine(line);
        }
        // The adapter and the refresh timer are created only once, on the first successful answer.
        // A null adapter is what the nearby tab reads as nothing loaded yet.
        if (lineAdapter == null) {
            lineAdapter = new LineAdapter(this);
            nearList.setAdapter(lineAdapter);
            handler.postDelayed(refreshTask, 30000);
        }
        // The list is revealed only if the nearby tab is still selected.
        if (titleTvSecond.isSelected()) {
            nearList.setVisibility(View.VISIBLE);
        }
    }

    /** Asks the line's next bus afresh; the station's place on the line is looked up by name. */
    void checkLine(BusLineInfo line) {
        line.state = 1;
        // Uses the line's own stationName, because lines here come from several stations. Index 0
        // is passed, where refreshAll passes the known index.
        requestHelper.queryBusLineDetail(line.direction, line.lineName, line.stationName, 0, new RtBusLineQueryCallback(this, line));
    }

    void refreshAll() {
        for (BusLineInfo line : lines) {
            // As on the station screen, only state 3 lines are asked again, marked 4 meanwhile,
            // and the next round is posted 30 s on.
            if (line.state == 3) {
                line.state = 4;
                requestHelper.queryBusLineDetail(line.direction, line.lineName, line.stationName, line.getStationIndex(), new RtBusLineQueryCallback(this, line));
            }
        }
        handler.postDelayed(refreshTask, 30000);
    }

    void refreshAdapter() {
        lineAdapter.notifyDataSetChanged();
    }

    final class LineAdapter extends BaseAdapter {
        final RtBusLineQueryActivity_wuxi activity;

        LineAdapter(RtBusLineQueryActivity_wuxi activity) {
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
            // The row's station is the line's own, not one shared by the whole list.
            View row = BusStationResultActivity_wuxi.bindLineRow(activity, convertView, parent, line, line.stationName);
            row.findViewById(R.id.tv_switch_dir).setOnClickListener(new RtDirectionToggleListener(this, line));
            // Tapping the station name opens that station's full line list.
            row.findViewById(R.id.tv_nearstation).setOnClickListener(new RtStationClickListener(activity, line.stationName));
            boolean favorite = BusStationResultActivity_wuxi.bindFavorite(activity, requestHelper, row, line, line.stationName);
            row.findViewById(R.id.tv_collect).setOnClickListener(favorite ? new RtFavoriteClickListener(this) : new RtAddFavoriteClickListener(this, position));
            return row;
        }
    }
}
