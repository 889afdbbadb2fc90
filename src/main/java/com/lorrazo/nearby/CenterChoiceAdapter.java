/*
 * Backs a list with the caller's CenterChoiceItem list, one row per item, with the position
 * doubling as the row id. Each row is inflated from the chooser's row layout named in NearbyRes
 * and filled from the item's icon, label and selected flag.
 */
package com.lorrazo.nearby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * The centre chooser's rows: icon, label and a mark on the current choice.
 */
final class CenterChoiceAdapter extends BaseAdapter {
    private final NearbyQueryActivity activity;
    /**
     * The caller's list itself, not a copy; it is read on every call.
     */
    private final List<CenterChoiceItem> items;

    CenterChoiceAdapter(NearbyQueryActivity activity, List<CenterChoiceItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh row, so no row carries state
        // over from another item.
        View v = activity.getLayoutInflater().inflate(NearbyRes.layout.center_choice_item, parent, false);
        CenterChoiceItem item = items.get(position);
        ((ImageView) v.findViewById(NearbyRes.id.choice_icon)).setImageResource(item.icon);
        ((TextView) v.findViewById(NearbyRes.id.choice_label)).setText(item.label);
        ((RadioButton) v.findViewById(NearbyRes.id.choice_mark)).setChecked(item.selected);
        return v;
    }
}
