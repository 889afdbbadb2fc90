/*
 * Station-query tab: an alphabetical list of metro stations for the current city, built on
 * SwitchCityActivity with its own layout, view id 610171 and switching mode off. onCreate sets
 * those fields before super.onCreate, remembers the city code and wires the tab buttons, the map
 * button and the header button to other metro activities. The parent's list loader supplies rows
 * to setListData, which installs a StationListAdapter. The adapter fills the activity's
 * letterIndexMap and sections from each row's LETTER value. onResume reloads the list when the
 * app's city code no longer matches the remembered one.
 */
package com.lorrazo.bus.metro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.R;
import com.lorrazo.common.switchcity.SwitchCityActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroStationQueryActivity extends SwitchCityActivity {
    private ImageButton routeTab;
    private ImageButton lineTab;
    private ImageButton stationTab;
    /**
     * City code of the list last loaded; onResume compares it with the app's current code.
     */
    private String cityCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.layoutId = R.layout.metro_station_query;
        super.cvtId = 610171;
        super.switchCityMode = false;
        super.onCreate(savedInstanceState);
        this.cityCode = UserApp.getInstance().getCityCode();
        this.initViews();

    }

	@Override
	protected final void initViews() {
        // The parent's views are set up first, so the inherited searchLayout exists before it is
        // hidden below.
        super.initViews();
        this.routeTab = (ImageButton) this.findViewById(R.id.route_tab);
        this.lineTab = (ImageButton) this.findViewById(R.id.line_tab);
        this.stationTab = (ImageButton) this.findViewById(R.id.station_tab);

        this.routeTab.setSelected(false);
        this.lineTab.setSelected(false);
        this.stationTab.setSelected(true);

        this.routeTab.setOnClickListener(new MetroTabClickListener(this, MetroRouteQueryActivity.class, true));
        this.lineTab.setOnClickListener(new MetroTabClickListener(this, MetroLineQueryActivity.class, true));
        this.stationTab.setOnClickListener(new MetroTabClickListener(this, null, true));

        // The search area is hidden. The header's left button opens MetroSelectActivity with false
        // as the third argument, where the tabs pass true.
        super.searchLayout.setVisibility(View.GONE);
        RelativeLayout bn = (RelativeLayout) findViewById(R.id.map_button);
        bn.setOnClickListener(new MetroGraphicClickListener(this, null));
        RelativeLayout bn2 = (RelativeLayout) findViewById(R.id.header_left_layout);
        bn2.setVisibility(View.VISIBLE);
        bn2.setOnClickListener(new MetroTabClickListener(this, MetroSelectActivity.class, false));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the title to the current city name on every resume.
        super.titleView.setText(UserApp.getInstance().getCityName());
        // reload the list when the current city has changed
        if (!this.cityCode.equals(UserApp.getInstance().getCityCode())) {
            this.cityCode = UserApp.getInstance().getCityCode(); // the city of the list now shown
            // The remembered code is updated before loading, so a later resume with no city change
            // skips the reload.
            super.listLoader.load(this);
        }
    }

	@Override
	public final void setListData(java.util.List<java.util.Map<String,String>> resultList) {
        StationListAdapter adapter = new StationListAdapter(this, resultList);
        super.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}


    public final class StationListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String,String>> items;
        SwitchCityActivity activity;

        public StationListAdapter(Context context, List<Map<String,String>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            // Each new adapter replaces the activity's letterIndexMap and sections, both of which
            // are sized and indexed by this row list.
            MetroStationQueryActivity.this.letterIndexMap = new HashMap<String,Integer>();
            MetroStationQueryActivity.this.sections = new String[items.size()];
            activity = (SwitchCityActivity) context;
            // index the first position of each letter group
            for (int i = 0; i < items.size(); i++) {
                final String current = items.get(i).get("LETTER");
                // Example: LETTER values A, A, B, C, C give letterIndexMap {A=0, B=2, C=3} and
                // sections [A, null, B, C, null]. Row 0 is compared with a single space, so it
                // starts a group. If a letter comes back after a gap, put overwrites it with the
                // later position.
                final String previous = i - 1 >= 0 ? items.get(i - 1).get("LETTER") : " ";
                if (!previous.equals(current)) {
                    final String s = items.get(i).get("LETTER");
                    activity.letterIndexMap.put(s,i);
                    MetroStationQueryActivity.this.sections[i] = s;
                }
            }
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder = null;
            // Inflates and looks up child views only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.letter_list_item, null);
                holder = new ViewHolder();
                holder.letterView = (TextView) view.findViewById(R.id.letter_text);
                holder.nameView = (TextView) view.findViewById(R.id.name_text);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            Map<String, String> item = items.get(position);
            holder.nameView.setText(item.get("NAME"));
            String s = item.get("LETTER");
            // The heading is shown only where LETTER changes from the previous row and is
            // explicitly hidden otherwise, because a recycled view may carry a visible heading
            // from another row.
            String previous = position - 1 >= 0 ? items.get(position - 1).get("LETTER") : " ";
            if (!previous.equals(s)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(s);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
            // Each bind attaches a fresh listener holding the current row's map, so a recycled
            // view never keeps an old item.
            holder.itemLayout.setOnClickListener(new MetroStationQueryInfoUrlClickListener(this, item));
            return view;
        }


        /**
         * Child views of one station row, kept in the row view's tag.
         */
        public final class ViewHolder {
            TextView nameView;
            TextView letterView;
            RelativeLayout itemLayout;
        }
    }

}
