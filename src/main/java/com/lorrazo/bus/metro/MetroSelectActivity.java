/*
 * Lists metro choices grouped by initial letter, reusing SwitchCityActivity with switching mode
 * off and view id 610173. onCreate sets those fields before super.onCreate, then hides the header
 * and the current-city row. When the parent delivers list data, setListData installs a
 * CityListAdapter. The adapter records section letters and draws each row with a letter heading at
 * the start of each group. Tapping a row hands that row's map to MetroSelectConfirmClickListener.
 */
package com.lorrazo.bus.metro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.bus.R;
import com.lorrazo.common.switchcity.SwitchCityActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetroSelectActivity extends SwitchCityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate so the parent sees these values during its own
        // setup.
        super.switchCityMode = false;
        super.cvtId = 610173;
        super.onCreate(savedInstanceState);
        // Called after the parent's creation because it hides views that must already exist.
        this.initViews();

    }

    @Override
    protected final void initViews() {
        super.headerView.setVisibility(View.GONE);
        RelativeLayout cityLayout = (RelativeLayout) this.findViewById(R.id.current_city_layout);
        cityLayout.setVisibility(View.GONE);
    }

    @Override
    public final void setListData(java.util.List<java.util.Map<String,String>> resultList) {
        // A new adapter is built for each result list instead of updating the old one.
        MetroSelectActivity.CityListAdapter adapter = new MetroSelectActivity.CityListAdapter(this, resultList);
        super.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public final class CityListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String,String>> items;
        SwitchCityActivity activity;

        public CityListAdapter(Context context, List<Map<String,String>> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            // Each construction replaces the activity's letterIndexMap and sections, so every new
            // list rebuilds them; sections has one slot per row.
            MetroSelectActivity.this.letterIndexMap = new HashMap<String,Integer>();
            MetroSelectActivity.this.sections = new String[items.size()];
            activity = (SwitchCityActivity) context;
            // record the letter at each position where a new letter group starts
            for (int i = 0; i < items.size(); i++) {
                final String current = items.get(i).get("LETTER");
                // Row 0 is compared with a single space, so it starts a group unless its LETTER is
                // a single space. Example: LETTER values A, A, B give sections [A, null, B].
                final String previous = i - 1 >= 0 ? items.get(i - 1).get("LETTER") : " ";
                if (!previous.equals(current)) {
                    final String s = items.get(i).get("LETTER");
                    MetroSelectActivity.this.sections[i] = s;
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
            // The position doubles as the id, so ids do not stay with an item when the data
            // changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            MetroSelectActivity.CityListAdapter.ViewHolder holder = null;
            // Inflates the row and looks up its child views once, then reuses the holder kept in
            // the tag when a row view is recycled.
            if (convertView == null) {
                view = inflater.inflate(R.layout.letter_list_item, null);
                holder = new ViewHolder();
                holder.letterView = (TextView) view.findViewById(R.id.letter_text);
                holder.nameView = (TextView) view.findViewById(R.id.name_text);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MetroSelectActivity.CityListAdapter.ViewHolder) view.getTag();
            }

            Map<String, String> item = items.get(position);
            holder.nameView.setText(item.get("NAME"));
            String s = item.get("LETTER");
            // Uses the same group rule as the constructor. The heading is shown when LETTER
            // differs from the previous row's; otherwise it is explicitly hidden, because a
            // recycled view may still show a heading from another row.
            String previous = position - 1 >= 0 ? items.get(position - 1).get("LETTER") : " ";
            if (!previous.equals(s)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(s);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
            // A fresh listener is attached on every bind, so a recycled row always acts on its
            // current item.
            holder.itemLayout.setOnClickListener(new MetroSelectConfirmClickListener(this, item));
            return view;
        }

        /**
         * Child views of one row, kept in the row view's tag.
         */
        public final class ViewHolder {
            TextView nameView;
            TextView letterView;
            RelativeLayout itemLayout;


        }
    }

}
